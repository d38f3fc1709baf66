/*
 * Wraps the WeChat SDK API for login, sharing and intent handling in one static instance.
 * getInstance creates that instance once, but on every call unregisters the previous API, stores
 * the given context and creates and registers a new API, so later calls use the latest caller's
 * context. sendAuth stores its state in sendAuthStateCache, which WXEntryActivity reads and clears
 * when the login response arrives. Share methods build a WXMediaMessage and send it with
 * shareState as the transaction; image shares on Android N and later copy the file into app
 * storage and pass a FileProvider content URI that WeChat is granted read access to.
 */
package com.VeldaRa;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.Lorsario.PocketCat.MainActivity;
import com.Lorsario.PocketCat.Util;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.List;

public class WXService {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Shared instance; WXEntryActivity reads and clears sendAuthStateCache through this field
     * directly.
     */
    public static WXService weChatService;

    private IWXAPI wxapi;
    private Context context;
    /**
     * State of the latest login request, kept for a response whose state comes back null.
     */
    public String sendAuthStateCache;

    public static WXService getInstance(Context context) {
        if (WXService.weChatService == null) {
            WXService.weChatService = new WXService();
        }
        if (WXService.weChatService.wxapi != null)
            WXService.weChatService.wxapi.unregisterApp();
        WXService.weChatService.context = context;
        // The third argument turns on the SDK's signature check.
        WXService.weChatService.wxapi = WXAPIFactory.createWXAPI(context, APP_ID, true);
        WXService.weChatService.wxapi.registerApp(APP_ID);
        return WXService.weChatService;
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // A null API means the intent is dropped and the handler is never called.
        if (wxapi != null)
            wxapi.handleIntent(intent, handler);
    }

    /**
     * scene is the request scene: SendMessageToWX.Req.WXSceneSession for a chat, WXSceneTimeline
     * for Moments.
     */
    public boolean shareWebPage(String shareState, String title, String content, String thumbImage, String webUrl, int scene) {
        WXWebpageObject webObj = new WXWebpageObject();
        webObj.webpageUrl = webUrl;
        return share(shareState, webObj, title, thumbImage, content, scene);
    }

    public boolean shareImage(String shareState, String imagePath, int scene) {
        try {
            WXImageObject imageObj = new WXImageObject();
            // From Android N, file URIs cannot be handed to another app, so the image is copied
            // into a shareData folder under the app's external files directory and sent as a
            // content URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File newFileDir=new File(context.getExternalFilesDir(null) + "/shareData");
                if(!newFileDir.exists())
                    newFileDir.mkdirs();

                File newFile = new File(newFileDir, Util.getImageFileName());
                // A failed copy returns false without sending anything to WeChat.
                if(!Util.copyFile(imagePath,newFile.getCanonicalPath()))
                    return false;
                
                imageObj.imagePath = getFileUri(context, newFile);
            } else {
                imageObj.imagePath = imagePath;
            }
            // Image shares carry no title or description.
            return share(shareState,imageObj, null, null, null, scene);
        } catch (Exception e) {
            Log.e("Unity", e.toString());
            return false;
        }
    }

    private boolean share(String shareState, WXMediaMessage.IMediaObject wxobj, String title, String thumbImage, String content, int scene) {
        try {
            WXMediaMessage shareObj = new WXMediaMessage(wxobj);
            // An empty title or content leaves that message field unset rather than setting an
            // empty string.
            if (!TextUtils.isEmpty(title))
                shareObj.title = title;
            if (!TextUtils.isEmpty(content))
                shareObj.description = content;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // transaction comes back as resp.transaction in WXEntryActivity, which is how the
            // share result is matched to shareState.
            req.transaction = shareState;
            req.message = shareObj;
            req.scene = scene;
            // Returns the SDK's sendReq result, or false if building or sending the request
            // throws.
            return wxapi.sendReq(req);
        } catch (Exception e) {
            Log.e("Unity", e.toString());
            return false;
        }

    }

    public void sendAuth(String state) {
        SendAuth.Req req = new SendAuth.Req();
        // Login scope that asks for the user's profile information.
        req.scope = "snsapi_userinfo";
        req.state = state;
        // Cached before sending so WXEntryActivity can still recover the state when the response
        // omits it.
        sendAuthStateCache = state;
        wxapi.sendReq(req);
    }


    public String getFileUri(Context context, File file) {
        String contentUriStr = null;
        if (file != null && file.exists()) {
            // The provider authority is the package name, so a FileProvider must be declared with
            // that authority or getUriForFile throws; the resulting URI is then readable by the
            // WeChat package.
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName(), file);

            context.grantUriPermission("com.tencent.mm", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            contentUriStr = contentUri.toString();
        }
        // Returns null when the file is null or does not exist.
        return contentUriStr;
    }

    public static boolean isAppInstalled(String pkgName) {
        // Linear scan of all installed packages, matching names without regard to case;
        // MainActivity.Instance must be set before this runs.
        List<PackageInfo> packages =   MainActivity.Instance.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                if (packages.get(i).packageName.equalsIgnoreCase(pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }
    public boolean isWeiXinAppInstalled() {
        // The package scan only runs when the SDK reports WeChat as not installed.
        if (wxapi.isWXAppInstalled()) {
            return true;
        }else {
            return isAppInstalled("com.tencent.mm");
        }
    }
}
