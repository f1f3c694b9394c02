/*
 * Runs the launched activity through DodaPub's banner, cookie notice, interstitial, exit dialog
 * and rating request under Robolectric. Helpers read the banner and the latest dialog, and they
 * advance the paused main looper. Building a second activity checks what the shared preferences
 * carry across starts.
 */
package us.welrebex.fingerprint.lock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DodaPubTest {

    ActivityController<FingerprintDoda> controller = Robolectric.buildActivity(FingerprintDoda.class).setup();
    FingerprintDoda a = controller.get();

    TextView banner() {
        // The first child of the banner container is the AdView that ads_banner adds there.
        return (TextView) ((ViewGroup) a.findViewById(R.id.banner_admob)).getChildAt(0);
    }

    AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void wait(int millis) {
        // Advances the main looper's clock by millis and runs the tasks due by then, such as the
        // delayed exit dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void answer(int button) {
        dialog().getButton(button).performClick();
        // Idles so that any work the click posts runs before the caller asserts.
        wait(0);
    }

    @Test
    public void bannerIsLoadedAtLaunchAndDestroyedWithTheActivity() {
        assertEquals("AD", banner().getText().toString());
        controller.pause().stop().destroy();
        // AdView.destroy leaves an empty text, so this holds only if tearing down the activity
        // reaches DodaPub.finish.
        assertEquals("", banner().getText().toString());
    }

    @Test
    public void cookieNoticeShowsUntilOkIsPressed() {
        // showCookies appends the notice last; its child 0 is the text and child 1 the OK button.
        ViewGroup notice = (ViewGroup) a.layout_main.getChildAt(a.layout_main.getChildCount() - 1);
        assertEquals("This app uses cookies to show ads.", ((TextView) notice.getChildAt(0)).getText().toString());
        notice.getChildAt(1).performClick();
        assertNull(notice.getParent());
        // A fresh activity reads cookies_accepted as true, so showCookies returns early and the
        // layout has no extra child.
        FingerprintDoda next = Robolectric.buildActivity(FingerprintDoda.class).setup().get();
        assertEquals(a.layout_main.getChildCount(), next.layout_main.getChildCount());
    }

    @Test
    public void startShowsAnInterstitial() {
        ShadowLog.clear();
        a.bt_start.performClick();
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void backOnTitleAsksToLeaveAfterTheDelay() {
        a.onBackPressed();
        // The exit dialog must not appear by 400 ms but must be up by 500 ms, so the delay lies in
        // between.
        wait(400);
        assertNull(dialog());
        wait(100);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        wait(500);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void rateOpensTheStorePageAndIsNotAskedAgain() {
        a.ins3_bt.performClick();
        AlertDialog rate = dialog();
        // Answering sets rate_answered and, only for the positive button, starts the store intent.
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=us.welrebex.fingerprint.lock", store.getDataString());
        // The new activity's counter rises, but rate_answered makes rateApp return before any
        // dialog is built.
        Robolectric.buildActivity(FingerprintDoda.class).setup().get().ins4_bt.performClick();
        assertSame(rate, dialog());
    }

    @Test
    public void noThanksStartsNothingAndIsNotAskedAgain() {
        a.ins3_bt.performClick();
        AlertDialog rate = dialog();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(a).getNextStartedActivity());
        a.show_app(null);
        assertSame(rate, dialog());
    }
}
