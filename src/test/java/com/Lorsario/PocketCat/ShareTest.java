/*
 * Covers UnityCall's authorize and share entry points, WXEntryActivity's handling of WeChat
 * answers and MainActivity's Weibo result path. Results are read from the intents Robolectric
 * records as started and from the Unity log lines TestSupport collects. WeChat and Weibo count as
 * installed only after a test registers fake packages with the shadow PackageManager, so each test
 * decides what the SDKs find. Every test starts from a fresh reset and a paid launch.
 */
package com.Lorsario.PocketCat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.Lorsario.PocketCat.wxapi.WXEntryActivity;
import com.VeldaRa.UnityCall;
import com.VeldaRa.WXService;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Jobs 10 to 14: WeChat authorize and its answers, sharing to WeChat and Weibo. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * A type-1 share payload; the web-page test expects its title, content and webUrl to become
     * the message title, description and page URL.
     */
    private static final String WEB_PAGE = "{\"type\":1,\"title\":\"T\",\"content\":\"C\",\"webUrl\":\"https://example.com/p\"}";
    /**
     * Kept so weiboResultReachesBridge can deliver new intents to the same running activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
        controller = TestSupport.launchPaid();
        activity = controller.get();
    }

    /** Plays the WeChat app: installed, signed as the WeChat SDK checks for. */
    private void installWeChat() throws ReflectiveOperationException {
        // Reads by reflection the signature string the WeChat SDK compares against, then installs
        // a com.tencent.mm package signed with it, so the SDK's installed-and-signed check passes
        // without the real app.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** The requests the WeChat app was started with. */
    private List<Bundle> sentToWeChat() {
        // Drains every intent recorded as started since the last drain and keeps only the extras
        // of those aimed at the WeChat package; because it drains, a later call sees only later
        // requests, which is why each test calls it once per request.
        List<Bundle> sent = new ArrayList<>();
        for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null;
                intent = shadowOf(activity).getNextStartedActivity()) {
            if (intent.getComponent() != null && "com.tencent.mm".equals(intent.getComponent().getPackageName())) {
                sent.add(intent.getExtras());
            }
        }
        return sent;
    }

    private String imageFile(String name) throws IOException {
        // Writes a 4x3 PNG into the cache dir and returns its path; the Weibo test later checks
        // that the shared bitmap keeps these dimensions.
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private void answer(BaseResp resp) {
        // Each call builds a fresh WXEntryActivity and hands it the response directly instead of
        // through a WeChat intent; the entry activity must finish after any answer.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void authorizeSendsAuthRequestAndCachesState() throws ReflectiveOperationException {
        installWeChat();
        // Platform type 4 (Weibo in the share tests) sends no WeChat request; type 1 sends exactly
        // one auth request with scope snsapi_userinfo and the caller's id as state, which
        // WXService also caches.
        UnityCall.thirdPlatformAuthorize("state-1", 4);
        assertTrue(sentToWeChat().isEmpty());

        UnityCall.thirdPlatformAuthorize("state-1", 1);
        List<Bundle> sent = sentToWeChat();
        assertEquals(1, sent.size());
        SendAuth.Req req = new SendAuth.Req(sent.get(0));
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("state-1", req.state);
        assertEquals("state-1", WXService.weChatService.sendAuthStateCache);
    }

    @Test
    public void authAnswerReachesBridgeWithStateFromResponseOrCache() {
        // First pass: the response carries its own state, which wins over the cached id, and the
        // cache is cleared after the answer.
        UnityCall.thirdPlatformAuthorize("cached", 1);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "code-1";
        resp.state = "given";
        answer(resp);
        assertEquals("UnitySendMessage(AndroidBridge, OnAuthorizeBack, "
                + "{\"reqId\":\"given\",\"platformType\":1,\"responseCode\":1,\"value\":\"code-1\"})", TestSupport.lastUnityMessage());
        assertNull(WXService.weChatService.sendAuthStateCache);

        // Second pass: the response has no state, so the id cached by this new authorize call is
        // reported as reqId, and the cache is again cleared.
        UnityCall.thirdPlatformAuthorize("cached", 1);
        resp.state = null;
        answer(resp);
        assertEquals("UnitySendMessage(AndroidBridge, OnAuthorizeBack, "
                + "{\"reqId\":\"cached\",\"platformType\":1,\"responseCode\":1,\"value\":\"code-1\"})", TestSupport.lastUnityMessage());
        assertNull(WXService.weChatService.sendAuthStateCache);
    }

    @Test
    public void shareAnswerMapsErrCodeToResponseCode() {
        // Pairs each WeChat error code with the responseCode sent to Unity: OK gives 1, auth
        // denied 2, user cancel 3, unsupported 4 and send failed 0; the transaction comes back as
        // reqId and value stays empty.
        int[] errCodes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_AUTH_DENIED,
                BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_UNSUPPORT, BaseResp.ErrCode.ERR_SENT_FAILED};
        int[] responseCodes = {1, 2, 3, 4, 0};
        for (int i = 0; i < errCodes.length; i++) {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.transaction = "share-" + i;
            resp.errCode = errCodes[i];
            answer(resp);
            assertEquals("UnitySendMessage(AndroidBridge, OnShareBack, {\"reqId\":\"share-" + i
                    + "\",\"platformType\":1,\"responseCode\":" + responseCodes[i] + ",\"value\":\"\"})", TestSupport.lastUnityMessage());
        }
    }

    @Test
    public void weChatMissingShowsToastAndSendsNothing() {
        // Without installWeChat, both the chat share (1) and the moments share (3) show the
        // not-installed toast (微信未安装), one toast each, and start nothing.
        UnityCall.thirdPlatformShare("s", 1, WEB_PAGE);
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast());
        UnityCall.thirdPlatformShare("s", 3, WEB_PAGE);
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(sentToWeChat().isEmpty());
    }

    @Test
    public void webPageGoesToChatAndImageToMomentsAsContentUri() throws Exception {
        installWeChat();
        // Scene 1 maps to WXSceneSession, the transaction is the caller's id, and the JSON fields
        // land on the message and its web-page object.
        UnityCall.thirdPlatformShare("web", 1, WEB_PAGE);
        SendMessageToWX.Req web = new SendMessageToWX.Req(sentToWeChat().get(0));
        assertEquals("web", web.transaction);
        assertEquals(SendMessageToWX.Req.WXSceneSession, web.scene);
        assertEquals("T", web.message.title);
        assertEquals("C", web.message.description);
        assertEquals("https://example.com/p", ((WXWebpageObject) web.message.mediaObject).webpageUrl);

        String source = imageFile("source.png");
        // A type-2 image share to scene 3 goes to WXSceneTimeline and passes a content URI under
        // com.Lorsario.PocketCat/share_data instead of the source path; the name is eight digits,
        // an underscore, six digits and .jpg.
        UnityCall.thirdPlatformShare("image", 3, "{\"type\":2,\"imageUri\":\"" + source + "\"}");
        SendMessageToWX.Req image = new SendMessageToWX.Req(sentToWeChat().get(0));
        assertEquals("image", image.transaction);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, image.scene);
        String uri = ((WXImageObject) image.message.mediaObject).imagePath;
        assertTrue(uri, uri.matches("content://com\\.Lorsario\\.PocketCat/share_data/\\d{8}_\\d{6}\\.jpg"));
        // The file behind that URI must be a byte-for-byte copy of the source, kept in shareData
        // under the external files dir.
        File copy = new File(activity.getExternalFilesDir(null), "shareData/" + uri.substring(uri.lastIndexOf('/') + 1));
        assertArrayEquals(Files.readAllBytes(new File(source).toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void missingImageFileSendsNothing() throws ReflectiveOperationException {
        installWeChat();
        // A path to no file must stop the share before any intent reaches WeChat, even with WeChat
        // installed.
        UnityCall.thirdPlatformShare("image", 1, "{\"type\":2,\"imageUri\":\"/no/such/file.png\"}");
        assertTrue(sentToWeChat().isEmpty());
    }

    @Test
    public void weiboShareHandsMessageWithImageToWeiboApp() throws IOException {
        // Before com.sina.weibo is installed, platform 4 toasts 微博未安装 and starts nothing.
        UnityCall.thirdPlatformShare("w", 4, WEB_PAGE);
        assertEquals("微博未安装", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        // A bare PackageInfo is enough for Weibo, unlike WeChat, whose signature is checked; the
        // web-page payload goes out carrying the app key from MainActivity.Constants and no image
        // extra.
        shadowOf(activity.getPackageManager()).installPackage(weibo);
        UnityCall.thirdPlatformShare("w", 4, WEB_PAGE);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.sina.weibo", page.getPackage());
        assertEquals(MainActivity.Constants.APP_KEY, page.getStringExtra(WbShareHandler.EXTRA_APP_KEY));
        assertFalse(page.hasExtra(WbShareHandler.EXTRA_IMAGE));

        // A type-2 payload must be loaded from the file into a bitmap and attached, so the 4x3
        // size that imageFile wrote has to come through.
        UnityCall.thirdPlatformShare("w", 4, "{\"type\":2,\"imageUri\":\"" + imageFile("weibo.png") + "\"}");
        Bitmap sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(WbShareHandler.EXTRA_IMAGE);
        assertEquals(4, sent.getWidth());
        assertEquals(3, sent.getHeight());
    }

    @Test
    public void weiboResultReachesBridge() {
        int[] results = {WbShareHandler.RESULT_SUCCESS, WbShareHandler.RESULT_CANCEL, WbShareHandler.RESULT_FAIL};
        int[] codes = {1, 3, 3};
        for (int i = 0; i < results.length; i++) {
            // Each Weibo result arrives through newIntent on the same activity: success gives
            // responseCode 1, while cancel and fail both give 3, always with reqId weibo.
            controller.newIntent(new Intent().putExtra(WbShareHandler.EXTRA_RESULT, results[i]));
            assertEquals("UnitySendMessage(AndroidBridge, OnShareBack, "
                    + "{\"reqId\":\"weibo\",\"platformType\":4,\"responseCode\":" + codes[i] + ",\"value\":\"\"})", TestSupport.lastUnityMessage());
        }
        // Exactly three messages means each new intent produced one and the launch sent none.
        assertEquals(3, TestSupport.unityMessages().size());
    }
}
