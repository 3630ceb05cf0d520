/*
 * Checks InputDialog through MainActivity.ShowInputDialog and reads what the game heard from the
 * Unity log via MainActivityTest.sent. In message mode the panel shows the given text and a send
 * button. In photo mode it shows the menu and reports the menu's height. The last test drives
 * keyboard-height detection by changing the display height and dispatching global layout events on
 * the decor view.
 */
package com.taldenix.wnallt;

import static com.taldenix.wnallt.MainActivityTest.idle;
import static com.taldenix.wnallt.MainActivityTest.sent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taiwan.hwin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {
    private MainActivity activity;

    /**
     * Launches a fresh activity on each call and keeps it in the field, so a test can show further
     * panels on it.
     */
    private Dialog show(boolean isMsg, String text) {
        activity = MainActivityTest.launch();
        activity.ShowInputDialog(isMsg, text);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void messageModeSendsTypedTextAndTheFinalTextOnClose() {
        Dialog dialog = show(true, "hello");
        EditText editor = dialog.findViewById(R.id.et_input);
        TextView send = dialog.findViewById(R.id.tv_send);
        View menu = dialog.findViewById(R.id.ll_bottom);
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
        assertEquals(R.style.popwindow_anim_inbottom, dialog.getWindow().getAttributes().windowAnimations);
        assertEquals("hello", editor.getText().toString());
        assertEquals("发送", send.getText().toString());
        assertEquals(View.GONE, menu.getVisibility());

        // Sending hands the text to ONINPUTVIEWSENDMSG_CALL_BACK, then empties the box, and the
        // send button's label empties along with it.
        send.performClick();
        assertEquals(Collections.singletonList("hello"), sent(MainActivity.ONINPUTVIEWSENDMSG_CALL_BACK));
        assertEquals("", editor.getText().toString());
        assertEquals("", send.getText().toString());

        // Sixty-one characters go in but only 50 stay, so the box caps its length at 50.
        editor.setText("0123456789012345678901234567890123456789012345678901234567890");
        assertEquals(50, editor.length());
        dialog.cancel();
        idle();
        // Closing sends whatever the box holds at that moment, here the 50 characters that were
        // kept.
        assertEquals(Collections.singletonList(editor.getText().toString()), sent(MainActivity.ONINPUTVIEWCLOSE_CALL_BACK));
    }

    @Test
    public void photoModeShowsTheMenuAndThePlusButtonTogglesIt() {
        Dialog dialog = show(false, "");
        TextView plus = dialog.findViewById(R.id.tv_send);
        View menu = dialog.findViewById(R.id.ll_bottom);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Opening with the menu visible reports its height once, before any tap.
        assertEquals(Collections.singletonList(String.valueOf(menu.getHeight())), sent(MainActivity.ONINPUTVIEWHEIGHTCHANGE_CALL_BACK));
        assertEquals("", plus.getText().toString());

        // Across the hide and the show, exactly one more height is reported, two in all.
        plus.performClick();
        assertEquals(View.GONE, menu.getVisibility());
        plus.performClick();
        idle();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(2, sent(MainActivity.ONINPUTVIEWHEIGHTCHANGE_CALL_BACK).size());

        dialog.findViewById(R.id.et_input).performClick();
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void keyboardHeightIsSentWhenTheVisibleFrameShrinks() {
        // Static state in InputDialog, reset so that earlier tests cannot affect this count.
        InputDialog.keyboardHeights = 0;
        // A panel closed before the keyboard came up leaves no listener behind.
        show(true, "").dismiss();
        activity.ShowInputDialog(true, "");
        idle();
        View decor = activity.getWindow().getDecorView();
        int statusBar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
        int full = decor.getHeight();
        // Halving the display height shrinks the visible frame. The expected report is full minus
        // visible minus the status bar; with full 800, visible 400 and a 25 px bar, that is 375.
        int visible = full / 2;
        display.setHeight(visible);
        // Two layout passes with the keyboard up: only the change from hidden to shown reports.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        String keyboard = String.valueOf(full - visible - statusBar);
        assertEquals(Collections.singletonList(keyboard), sent(MainActivity.ONINPUTVIEWHEIGHTCHANGE_CALL_BACK));

        // The listener that recorded it outlives its panel and reports the same height for the next.
        ShadowDialog.getLatestDialog().dismiss();
        // Restoring the full height with a layout pass marks the keyboard as hidden again, so the
        // next shrink counts as a new change.
        display.setHeight(full);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        activity.ShowInputDialog(true, "");
        idle();
        display.setHeight(visible);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(Arrays.asList(keyboard, keyboard), sent(MainActivity.ONINPUTVIEWHEIGHTCHANGE_CALL_BACK));
    }
}
