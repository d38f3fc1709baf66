/*
 * Launches MainActivity under Robolectric and checks its first screen. License and MiCommplatform
 * are steered through their static switches, which are reset before each test. An unpaid launch
 * must toast a message and finish. A paid launch shows the agreement dialog, and the tests check
 * its link and its agree and decline buttons against the SDK consent flag, the saved preference
 * and the shadow process-kill record.
 */
package com.Lorsario.PocketCat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.newlicense.License;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: the purchase check and the privacy agreement at launch. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Runs before every test because MainActivity.Instance, the SDK switches and the permission
     * list are static and would otherwise carry one test's state into the next.
     */
    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void unpaidLaunchShowsNotPurchasedAndFinishes() {
        // License is left unpaid, so during setup the purchase check answers onFinishApp with the
        // default code 1000, and the test expects the not-purchased toast (游戏未购买) and a finishing
        // activity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("游戏未购买", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failureCodeWithoutOwnMessageShowsGenericTextWithNumber() {
        // 4999 is a code the activity has no message of its own for; the expected toast is the
        // generic purchase-verification-failed text with the number appended after a colon.
        License.setFailureCode(4999);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("购买验证失败，将退出游戏: 4999", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreementDialogLinkOpensPolicyAndAgreeSavesConsent() {
        // After a paid launch the activity stays open and, with no consent saved yet, shows the
        // dialog titled 温馨提示.
        MainActivity activity = TestSupport.launchPaid().get();
        assertFalse(activity.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("温馨提示", shadowOf(dialog).getTitle().toString());
        assertFalse(MiCommplatform.isUserAgreed());

        // The message must carry exactly one ClickableSpan, covering only the 《隐私政策》 text, and
        // clicking it must start an ACTION_VIEW intent for privacyPolicyURL.
        TextView message = dialog.findViewById(android.R.id.message);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("《隐私政策》",
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(message);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(activity.privacyPolicyURL, opened.getDataString());

        // Idling the main looper runs what the click posted, such as the dismissal, before the
        // checks; agreeing must both notify the SDK and store true under userAgreementResult in
        // the preferences file of the same name.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(MiCommplatform.isUserAgreed());
        assertTrue(activity.getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE)
                .getBoolean("userAgreementResult", false));

        // A later launch shows no dialog and tells the SDK of the consent again.
        MiCommplatform.reset();
        // Both resets matter: without them the first launch's dialog and consent flag would
        // satisfy the asserts below even if the second launch never read the saved preference.
        ShadowAlertDialog.reset();
        TestSupport.launchPaid();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(MiCommplatform.isUserAgreed());
    }

    @Test
    public void declineKillsProcessWithoutSavingConsent() {
        MainActivity activity = TestSupport.launchPaid().get();
        // Declining must record a kill of this process's pid, which ShadowProcess only records,
        // and must leave the preference key absent, not merely false.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(MiCommplatform.isUserAgreed());
        assertFalse(activity.getSharedPreferences("userAgreementResult", Context.MODE_PRIVATE)
                .contains("userAgreementResult"));
    }
}
