/*
 * Drives one scripted session through MainActivity's public methods in order. It covers the text
 * panel, then the photo panel with a gallery pick, then WeChat sign-in before and after WeChat is
 * present, and finally a web share. After each action, step prints only the UnitySendMessage lines
 * logged since the previous step.
 */
package com.taldenix.wnallt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.taiwan.hwin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * The start: Robolectric launches MainActivity from the manifest, and this plays the game's part,
 * printing what the game hears back through UnitySendMessage. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Counts the Unity-tag log items that earlier steps already printed. step prints from this
     * index on, then moves it to the end of the log.
     */
    private int heard;

    private void step(String what) {
        // Runs the main looper first, so any posted work and the messages it sends are logged
        // before printing.
        MainActivityTest.idle();
        System.out.println("game: " + what);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        for (ShadowLog.LogItem item : logs.subList(heard, logs.size())) {
            if (item.msg.startsWith("UnitySendMessage ")) {
                System.out.println("  heard " + item.msg.substring("UnitySendMessage ".length()));
            }
        }
        heard = logs.size();
    }

    @Test
    public void play() {
        MainActivity activity = MainActivityTest.launch();
        step("started MainActivity, WeChat api " + (MainActivity.api != null ? "registered" : "missing"));

        activity.ShowInputDialog(true, "hi");
        step("ShowInputDialog(true, \"hi\")");
        Dialog panel = ShadowDialog.getLatestDialog();
        ((EditText) panel.findViewById(R.id.et_input)).setText("hello from the panel");
        panel.findViewById(R.id.tv_send).performClick();
        step("typed and tapped 发送");
        ((EditText) panel.findViewById(R.id.et_input)).setText("a draft");
        // Cancelled with "a draft" in the box; InputDialogTest shows that the close callback
        // carries the box's final text.
        panel.cancel();
        step("closed the panel");

        activity.ShowInputDialog(false, "");
        step("ShowInputDialog(false, \"\")");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        step("tapped 相册: " + pick);
        Uri picked = Uri.parse("content://media/external/images/media/1");
        // The content resolver serves these three bytes for the picked URI, so the copy in
        // MainActivity has bytes to read.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        step("the gallery answered " + picked);

        activity.LoginWeChat();
        step("LoginWeChat() without WeChat: toast " + ShadowToast.getTextOfLatestToast());
        // Until a com.tencent.mm package is installed, LoginWeChat only shows a toast, so the
        // second call is the one that starts an activity.
        WXEntryActivityTest.installWeChat(activity);
        activity.LoginWeChat();
        step("LoginWeChat() with WeChat: " + shadowOf(activity).getNextStartedActivity());
        activity.ShareWebUrl("https://example.com", "title", "description", false);
        step("ShareWebUrl(...): " + shadowOf(activity).getNextStartedActivity());
    }
}
