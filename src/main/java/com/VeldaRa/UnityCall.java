/*
 * Static entry points for login and sharing. thirdPlatformAuthorize starts a WeChat login only for
 * the WeChat code. thirdPlatformShare parses the share JSON and sends a web page or image to a
 * WeChat chat or Moments through WXService, or an image to Weibo through the Weibo SDK. Each
 * platform branch first checks that the target app is installed and, if not, replaces any showing
 * toast with a new one and returns. Every WXService call goes through getInstance with
 * MainActivity.Instance, which registers the WeChat API again against that activity.
 */
package com.VeldaRa;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.Lorsario.PocketCat.MainActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityCall {
    /**
     * Holds the last toast so a repeated not-installed message cancels the earlier one instead of
     * queueing behind it.
     */
    static Toast toastShow;
    //service 入口
    public static void thirdPlatformAuthorize(String state, int platformType) {
        // Any other platform code is ignored and nothing is sent.
        if (TPlatformType.WeChat == platformType) {
            WXService.getInstance(MainActivity.Instance).sendAuth(state);
        }
    }

    /**
     * shareJson keys are type (1 web page, 2 image), title, smallImageUri, webUrl, content and
     * imageUri. A missing key reads as 0 or "", and an unknown type or text that is not JSON
     * shares nothing.
     */
    public static void thirdPlatformShare(String shareState, int shareToPlatformType, String shareJson) {
        JSONObject obj= null;
        try {
            obj = new JSONObject(shareJson);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        int type = obj.optInt("type");
        String title = obj.optString("title");
        String smallImageUri = obj.optString("smallImageUri");
        String webUrl = obj.optString("webUrl");
        String content = obj.optString("content");


        // The WeChat and Moments branches are identical except for the scene constant handed to
        // WXService.
        if(shareToPlatformType==TPlatformType.WeChat) {
            // isWeiXinAppInstalled asks the SDK first and falls back to scanning the installed
            // package list.
            if (!WXService.getInstance(MainActivity.Instance).isWeiXinAppInstalled()) {
                if(toastShow!=null)
                {
                    toastShow.cancel();
                }
                toastShow=Toast.makeText(MainActivity.Instance,"微信未安装",Toast.LENGTH_SHORT);
                toastShow.show();
                return;
            }
            if (type == 1) {
                // The last argument is the WeChat scene: a chat here, Moments below.
                WXService.getInstance(MainActivity.Instance).shareWebPage(shareState, title, content, smallImageUri, webUrl, SendMessageToWX.Req.WXSceneSession);
            }
            // imageUri is read only for image shares; the title, content and URL fields are not
            // used on this path.
            if (type == 2) {
                String imageUri = obj.optString("imageUri");
                WXService.getInstance(MainActivity.Instance).shareImage(shareState, imageUri, SendMessageToWX.Req.WXSceneSession);
            }
        }

        if (shareToPlatformType==TPlatformType.WeChatMoments) {
            if (!WXService.getInstance(MainActivity.Instance).isWeiXinAppInstalled()) {
                if(toastShow!=null)
                {
                    toastShow.cancel();
                }
                toastShow=Toast.makeText(MainActivity.Instance,"微信未安装",Toast.LENGTH_SHORT);
                toastShow.show();
                return;
            }
            if (type == 1) {
                WXService.getInstance(MainActivity.Instance).shareWebPage(shareState, title, content, smallImageUri, webUrl, SendMessageToWX.Req.WXSceneTimeline);
            }
            if (type == 2) {
                String imageUri = obj.optString("imageUri");
                WXService.getInstance(MainActivity.Instance).shareImage(shareState, imageUri, SendMessageToWX.Req.WXSceneTimeline);
            }
        }

        if(shareToPlatformType==TPlatformType.WeiBo){
            // The returned instance is unused; the call only registers the WeChat API again, and
            // isAppInstalled is static and reads the package list through MainActivity.Instance.
            WXService.getInstance(MainActivity.Instance);
            if(!WXService.isAppInstalled("com.sina.weibo"))
            {
                if(toastShow!=null)
                {
                    toastShow.cancel();
                }
                toastShow=Toast.makeText(MainActivity.Instance,"微博未安装",Toast.LENGTH_SHORT);
                toastShow.show();
                return;
            }

            // A new Weibo handler is created and registered with MainActivity.Instance on each
            // share call.
            WbShareHandler weiboHandler=new WbShareHandler(MainActivity.Instance);
            weiboHandler.registerApp();
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            if (type == 2) {
                weiboMessage.imageObject=getImageObj(obj.optString("imageUri"));
            }
            weiboHandler.shareMessage(weiboMessage, false);
        }

    }
    /**
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
     * that null bitmap is placed in the ImageObject as is.
     */
    private static ImageObject getImageObj(String imagePath) {
        ImageObject imageObject = new ImageObject();
        Bitmap bitmap= BitmapFactory.decodeFile(imagePath);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }
}
