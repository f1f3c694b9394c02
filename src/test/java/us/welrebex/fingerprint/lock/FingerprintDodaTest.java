/*
 * Tests the activity's screens: the title, the three instruction pages, the colour choice and the
 * fingerprint scan, read through its public fields. Touches go to the scan panel while the main
 * looper stays paused, so each wait advances the clock by exactly its amount and runs the timers
 * then due.
 */
package us.welrebex.fingerprint.lock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import java.security.Permission;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class FingerprintDodaTest {

    FingerprintDoda a = Robolectric.buildActivity(FingerprintDoda.class).setup().get();

    void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void touch(int action) {
        ShadowChoreographer.setPaused(true); // else the endless laser animation runs the clock on
        // Each event carries the looper's current clock as its time, so a held duration comes only
        // from the waits in between.
        a.iv_app.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
        wait(0);
    }

    /** Presses the panel, lifts it after held ms and returns the result text. */
    String scan(int held) {
        touch(MotionEvent.ACTION_DOWN);
        wait(held);
        touch(MotionEvent.ACTION_UP);
        return a.tv_app2.getText().toString();
    }

    int drawable(View v, boolean background) {
        // Robolectric records which resource a drawable was inflated from; ImageViews are checked
        // by their image drawable, other views by their background.
        return shadowOf(background ? v.getBackground() : ((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launchShowsTitleInAssetFontWithGradientAndClock() {
        assertEquals(View.VISIBLE, a.layout_title.getVisibility());
        assertEquals(View.GONE, a.layout_app.getVisibility());
        assertNotEquals(Typeface.DEFAULT, a.tv_title1.getTypeface());
        assertSame(a.tv_title1.getTypeface(), a.ins5_bt.getTypeface());
        assertTrue(a.tv_title2.getPaint().getShader() instanceof LinearGradient);
        // The hour is either space-padded or starts with 1 or 2, as in " 7:05" or "14:30".
        assertTrue(a.tv_app.getText().toString().matches("[ 12]\\d:[0-5]\\d"));
    }

    @Test
    public void startThenButtonsStepThroughTheInstructionPages() {
        a.bt_start.performClick();
        assertEquals(View.VISIBLE, a.layout_instructions1.getVisibility());
        assertEquals(View.GONE, a.layout_title.getVisibility());
        a.ins1_bt.performClick();
        assertEquals(FingerprintDoda.INSTRUCTIONS2_ID, a.display_layout);
        a.ins2_bt.performClick();
        assertEquals(View.VISIBLE, a.layout_instructions3.getVisibility());
        assertEquals(View.GONE, a.layout_instructions2.getVisibility());
    }

    @Test
    public void eachColourShowsTheAppInThatColour() {
        // Each row gives, for one button, the expected layout_color, main background and panel
        // image, in the same order as the buttons below.
        int[][] choices = {
            {Color.BLUE, R.drawable.back_blue, R.drawable.fingerprint_scan_panel_blue},
            {Color.GREEN, R.drawable.back_green, R.drawable.fingerprint_scan_panel_green},
            {Color.RED, R.drawable.back_red, R.drawable.fingerprint_scan_panel_red}};
        View[] buttons = {a.ins3_bt, a.ins4_bt, a.ins5_bt};
        for (int i = 0; i < 3; i++) {
            a.show_instructions(FingerprintDoda.INSTRUCTIONS3_ID);
            buttons[i].performClick();
            assertEquals(View.VISIBLE, a.layout_app.getVisibility());
            assertEquals(choices[i][0], a.layout_color);
            assertEquals(choices[i][1], drawable(a.layout_main, true));
            assertEquals(choices[i][2], drawable(a.iv_app, false));
        }
    }

    @Test
    public void liftingAboutThreeSecondsInGrantsAccessAndExits() {
        a.ins5_bt.performClick();
        touch(MotionEvent.ACTION_DOWN);
        // Pressing swaps the panel to its pressed image and starts the laser, and the asserts
        // after the lift expect both undone.
        assertEquals(R.drawable.fingerprint_scan_panel_2_red, drawable(a.iv_app, false));
        assertEquals(View.VISIBLE, a.iv_app2.getVisibility());
        assertNotNull(a.iv_app2.getAnimation());
        wait(3000);
        assertEquals(4000, a.millis_cont);
        // Lifting at 3000 ms falls inside the accepted window, which lifts at 2900 and 3200 ms
        // miss.
        touch(MotionEvent.ACTION_UP);
        assertEquals("ACCESS GRANTED", a.tv_app2.getText().toString());
        assertEquals(R.drawable.fingerprint_scan_panel_red, drawable(a.iv_app, false));
        assertEquals(View.GONE, a.iv_app2.getVisibility());
        boolean due = false;
        // System.exit must not end the test run, so checkExit turns it into an exception carrying
        // the status; checkPermission is emptied so every other check passes.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {}
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            wait(999);
            due = true;
            // due is set only after 999 ms have passed with no exit, so the caught exception shows
            // the exit ran at exactly 1000 ms after the lift.
            wait(1);
            fail("no exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
            assertTrue(due);
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void liftingOutsideTheWindowOrHoldingThroughIsDenied() {
        a.ins4_bt.performClick();
        // Lifting 100 ms before or after the 3000 ms that grants access is denied.
        assertEquals("DENIED ACCESS", scan(2900));
        assertEquals("DENIED ACCESS", scan(3200));
        touch(MotionEvent.ACTION_DOWN);
        wait(FingerprintDoda.SCAN_TIME + 100);
        assertEquals("DENIED ACCESS", a.tv_app2.getText().toString());
        // Holding past SCAN_TIME denies access without any lift, and no unlock timer is left
        // pending.
        assertNull(a.timer_unlocked);
        touch(MotionEvent.ACTION_DOWN);
        wait(1000);
        touch(MotionEvent.ACTION_CANCEL);
        assertEquals(View.GONE, a.iv_app2.getVisibility());
        touch(MotionEvent.ACTION_DOWN);
        wait(FingerprintDoda.SCAN_TIME - 500);
        // The first press began 1000 + SCAN_TIME - 500 ms ago, which is past SCAN_TIME, so a
        // visible laser shows that the cancel dropped that press's timing.
        assertEquals(View.VISIBLE, a.iv_app2.getVisibility());
    }

    @Test
    public void backStepsThroughInstructionsOnlyOnceCompletedAndNeverLeavesTheApp() {
        a.bt_start.performClick();
        a.ins1_bt.performClick();
        a.onBackPressed();
        // Before the instructions are completed, back on page 2 keeps that page.
        assertEquals(FingerprintDoda.INSTRUCTIONS2_ID, a.display_layout);
        a.instructions_completed = true;
        a.show_instructions(FingerprintDoda.INSTRUCTIONS3_ID);
        a.onBackPressed();
        assertEquals(FingerprintDoda.INSTRUCTIONS2_ID, a.display_layout);
        a.onBackPressed();
        // From page 2, two more backs reach the title, one page per press.
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.layout_title.getVisibility());
        a.ins3_bt.performClick();
        a.onBackPressed();
        assertEquals(FingerprintDoda.APP_ID, a.display_layout);
        assertEquals(View.VISIBLE, a.layout_app.getVisibility());
    }

    @Test
    public void optionsMenuInflates() {
        // The PopupMenu only supplies an empty Menu to inflate into.
        Menu menu = new PopupMenu(a, a.layout_main).getMenu();
        assertTrue(a.onCreateOptionsMenu(menu));
        assertEquals(0, menu.size());
    }
}
