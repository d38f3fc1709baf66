/*
 * Calls MainActivity's Unity-facing methods directly after a paid launch. It checks what reaches
 * Unity through TestSupport's log reader, and also checks toasts, started intents and the shadow
 * process-kill record. Permission state is driven through ShadowApplication grants and the shadow
 * PackageManager's rationale flag. Camera requests are followed through PermissionActivity and the
 * PermissionManager callback list.
 */
package com.Lorsario.PocketCat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.Toast;

import com.cy.permissionniubility.PermissionActivity;
import com.cy.permissionniubility.PermissionManager;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Jobs 3 to 9 and 15: the calls Unity and the user make on MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class UnityCallsTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private MainActivity activity;
    private ShadowApplication app;

    @Before
    public void setUp() {
        TestSupport.reset();
        activity = TestSupport.launchPaid().get();
        // Permissions are granted on the application, which is where the activity's checks read
        // them.
        app = shadowOf((Application) RuntimeEnvironment.getApplication());
    }

    @Test
    public void backKeyEndsProcessOnlyWhenExitConfirmed() {
        // With exit code 10002 the back key is still consumed (true), but the process and activity
        // stay alive; 10001, the default exit code, must kill the process.
        MiCommplatform.setExitCode(10002);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(activity.isFinishing());

        MiCommplatform.setExitCode(10001);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void initSendsEachLoginResultToBridge() {
        // Each login code maps to a suffix of XiaoMi_LogIN_: -12 gives Cancel, -102 Fail, -1 Error
        // and 0 Success. MiCommplatform marks the user logged in only on 0, so 0 goes last.
        int[] codes = {-12, -102, -1, 0};
        String[] results = {"Cancel", "Fail", "Error", "Success"};
        for (int i = 0; i < codes.length; i++) {
            MiCommplatform.setLoginCode(codes[i]);
            activity.Init();
            assertEquals("UnitySendMessage(AndroidBridge, AndroidToUnityMessage, XiaoMi_LogIN_" + results[i] + ")",
                    TestSupport.lastUnityMessage());
        }
        assertEquals(4, TestSupport.unityMessages().size());

        // Logged in now: a later Init sends nothing.
        activity.Init();
        assertEquals(4, TestSupport.unityMessages().size());
    }

    @Test
    public void loginInProgressOnlyShowsToast() {
        // -18006 only shows the in-progress toast (正在执行，请不要重复操作) and sends nothing to Unity.
        MiCommplatform.setLoginCode(-18006);
        activity.Init();
        assertEquals("正在执行，请不要重复操作", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.unityMessages().isEmpty());
    }

    @Test
    public void checkCameraPermissionAnswersZeroOrOne() {
        // The sense is inverted: 1 means the camera permission is missing and 0 that it is
        // granted.
        activity.checkCameraPermission();
        assertEquals("UnitySendMessage(AndroidBridge, CheckPromissionCallBack, 1)", TestSupport.lastUnityMessage());
        app.grantPermissions(CAMERA);
        activity.checkCameraPermission();
        assertEquals("UnitySendMessage(AndroidBridge, CheckPromissionCallBack, 0)", TestSupport.lastUnityMessage());
    }

    @Test
    public void cameraPermissionAlreadyGrantedAnswersAtOnce() {
        app.grantPermissions(CAMERA);
        // When the permission is already granted, the answer 0 comes at once and
        // PermissionActivity is never started.
        activity.GetCameraPromession();
        assertEquals("UnitySendMessage(AndroidBridge, CheckPromissionCallBack, 0)", TestSupport.lastUnityMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cameraPermissionRequestReportsGrantRefusalAndNoAsk() {
        // Three rounds: granted gives 0; denied while a rationale would still be shown gives 2
        // (refused); denied with no rationale, the no-more-asking case, gives 3.
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        boolean[] rationale = {false, true, false};
        String[] answers = {"0", "2", "3"};
        for (int i = 0; i < answers.length; i++) {
            activity.GetCameraPromession();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());

            PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
            assertArrayEquals(new String[]{CAMERA},
                    shadowOf(permissionActivity).getLastRequestedPermission().requestedPermissions);
            // Set before the result is delivered, so the two denied rounds differ only in
            // shouldShowRequestPermissionRationale.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, rationale[i]);
            // 1001 is the request code this test delivers; afterwards the activity must finish and
            // the callback list must be empty, so no callback carries into the next round.
            permissionActivity.onRequestPermissionsResult(1001, new String[]{CAMERA}, new int[]{results[i]});
            assertTrue(permissionActivity.isFinishing());
            assertEquals("UnitySendMessage(AndroidBridge, CheckPromissionCallBack, " + answers[i] + ")", TestSupport.lastUnityMessage());
            assertTrue(PermissionManager.getInstance().getListCallback().isEmpty());
        }
        // An interrupted request comes back with empty arrays, which is no grant.
        activity.GetCameraPromession();
        // Empty arrays get the refused answer 2, and the total of four messages shows that no
        // round was answered twice.
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get()
                .onRequestPermissionsResult(1001, new String[0], new int[0]);
        assertEquals("UnitySendMessage(AndroidBridge, CheckPromissionCallBack, 2)", TestSupport.lastUnityMessage());
        assertEquals(4, TestSupport.unityMessages().size());
    }

    @Test
    public void settingsPageOpensForOwnPackage() {
        // Must open the app-details settings screen for this app's own package.
        activity.GetPromessionSetting();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
        assertEquals(Uri.fromParts("package", "com.Lorsario.PocketCat", null), started.getData());
    }

    @Test
    public void showTaskReplacesPreviousTip() {
        // The first Toast must be cancelled when the second is shown, so only the latest tip stays
        // visible.
        MainActivity.showTask("first");
        Toast first = ShadowToast.getLatestToast();
        MainActivity.showTask("second");
        assertEquals("second", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(first).isCancelled());
    }

    @Test
    public void unity3dSendMessageReachesBridge() {
        // The text reaches AndroidBridge.AndroidToUnityMessage unchanged and is the only Unity
        // message in this test.
        MainActivity.unity3dSendMessage("hello");
        assertEquals(Collections.singletonList("UnitySendMessage(AndroidBridge, AndroidToUnityMessage, hello)"),
                TestSupport.unityMessages());
    }

    @Test
    public void bmpToByteArrayGivesPngOfSameSize() {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        // The bytes must start with the PNG signature and decode back to 3x2.
        byte[] bytes = Util.bmpToByteArray(bitmap, false);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(bytes, 4));
        Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(3, decoded.getWidth());
        assertEquals(2, decoded.getHeight());
    }
}
