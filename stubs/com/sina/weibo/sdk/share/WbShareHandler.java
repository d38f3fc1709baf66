// Stand-in for the Weibo SDK (not served in this API). shareMessage hands the message to the
// Weibo app as an intent for package com.sina.weibo that carries the app key and the image;
// doResultIntent reads the result the Weibo app sends back (EXTRA_RESULT) and calls the
// matching WbShareCallback method.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String EXTRA_APP_KEY = "weibo_app_key";
    public static final String EXTRA_IMAGE = "weibo_image";
    public static final String EXTRA_ONLY_CLIENT = "weibo_only_client";
    public static final String EXTRA_RESULT = "weibo_share_result";
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_FAIL = 2;

    private final Activity activity;
    private String appKey;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        appKey = WbSdk.getAuthInfo() == null ? null : WbSdk.getAuthInfo().getAppKey();
        return appKey != null;
    }

    public void shareMessage(WeiboMultiMessage message, boolean onlyClient) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE);
        intent.putExtra(EXTRA_APP_KEY, appKey);
        intent.putExtra(EXTRA_ONLY_CLIENT, onlyClient);
        if (message.imageObject != null && message.imageObject.bitmap != null) {
            intent.putExtra(EXTRA_IMAGE, message.imageObject.bitmap);
        }
        activity.startActivity(intent);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(EXTRA_RESULT)) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_RESULT, RESULT_FAIL)) {
            case RESULT_SUCCESS:
                callback.onWbShareSuccess();
                break;
            case RESULT_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
