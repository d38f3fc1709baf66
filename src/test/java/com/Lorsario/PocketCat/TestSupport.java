/*
 * Every test calls reset first and usually launchPaid next. The Unity helpers read ShadowLog,
 * which starts empty in each test, as the exact message counts in the tests rely on.
 */
package com.Lorsario.PocketCat;

import com.VeldaRa.WXService;
import com.cy.permissionniubility.PermissionManager;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.newlicense.License;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Resets the statics Robolectric keeps across tests, and reads what the Unity stand-in logs. */
final class TestSupport {
    private TestSupport() {
    }

    static void reset() {
        // Nulling these drops the previous test's activity and WeChat service; restoring 1000
        // matters because LaunchTest changes the failure code.
        MainActivity.Instance = null;
        WXService.weChatService = null;
        License.setPaid(false);
        License.setFailureCode(1000);
        MiCommplatform.reset();
        PermissionManager.getInstance().getListCallback().clear();
    }

    /** MainActivity as Robolectric launches it, after the purchase check is set paid. */
    static ActivityController<MainActivity> launchPaid() {
        // Must be set before buildActivity, because setup already runs the launch and the purchase
        // check answers at once.
        License.setPaid(true);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The messages Unity received, one "UnitySendMessage(gameObject, method, message)" each. */
    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Only UnitySendMessage lines count, so other logging under the tag cannot shift the
            // counts.
            if (item.msg.startsWith("UnitySendMessage(")) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    static String lastUnityMessage() {
        List<String> messages = unityMessages();
        // With no messages this asks for index -1, and the IndexOutOfBoundsException that
        // ArrayList throws fails the calling test.
        return messages.get(messages.size() - 1);
    }
}
