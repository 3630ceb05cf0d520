/*
 * Tests MainActivity's launch and its two picture routes end to end. It also holds the helpers the
 * other test classes share: sent filters the Unity log for one game method, launch starts the
 * activity from the launcher intent, and idle advances the main looper. The picture tests open the
 * photo panel and tap an entry. They then feed a result back with receiveResult and read the file
 * whose path the game was sent.
 */
package com.taldenix.wnallt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.taiwan.hwin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Compared byte for byte with the file whose path reaches the game.
     */
    private static final byte[] PICTURE = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};

    /** What the game heard on one of its methods, through the Unity stand-in's log. */
    static List<String> sent(String method) {
        // For AUTHOR_SUCCESS the prefix is "UnitySendMessage SDKManager.OnAuthorSuccess: ", and
        // the rest of each matching line is the message.
        String prefix = "UnitySendMessage " + MainActivity.GAMEOBJECT_NAME + "." + method + ": ";
        List<String> texts = new ArrayList<>();
        // Returns every match logged so far in the test, in order, so repeated calls also see
        // earlier messages.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) {
                texts.add(item.msg.substring(prefix.length()));
            }
        }
        return texts;
    }

    /** MainActivity as Android launches it: the manifest's launcher. */
    static MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // Fails unless the launcher for the app's package is MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create and resume, so onCreate has registered the api by
        // the time this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void launcherStartsMainActivityWithRegisteredWeChatApi() {
        // Cleared first, so the assertion proves that this launch set the static api.
        MainActivity.api = null;
        launch();
        assertNotNull(MainActivity.api);
        boolean registered = false;
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Registration is looked for among the sent broadcasts, as one whose _mmessage_content
            // extra holds the app id. String.valueOf turns a missing extra into "null" instead of
            // throwing.
            registered |= String.valueOf(broadcast.getStringExtra("_mmessage_content")).contains(MainActivity.WX_APP_ID);
        }
        assertTrue(registered);
    }

    private Intent tapPhotoEntry(MainActivity activity, int entryId) {
        activity.ShowInputDialog(false, "");
        idle();
        // Each entry starts an activity for a result. The idle after the click runs any work it
        // posted before the started intent is read.
        ShadowDialog.getLatestDialog().findViewById(entryId).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void cameraWritesThroughTheFileProviderAndItsPathReachesTheGame() throws Exception {
        MainActivity activity = launch();
        Intent camera = tapPhotoEntry(activity, R.id.tv_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(MainActivity.FILE_PROVIDER_AUTHORITY, output.getAuthority());
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(PICTURE);
        }
        // Tapping a photo entry closes the panel, which sends an empty text as the close message.
        assertEquals(Collections.singletonList(""), sent(MainActivity.ONINPUTVIEWCLOSE_CALL_BACK));

        // A cancelled result sends no path. The OK result with null data still reports cameraFile,
        // which holds the bytes written through the provider URI.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertTrue(sent(MainActivity.ONTAKEPHOTO_CALL_BACK).isEmpty());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        List<String> paths = sent(MainActivity.ONTAKEPHOTO_CALL_BACK);
        assertEquals(1, paths.size());
        assertArrayEquals(PICTURE, Files.readAllBytes(Paths.get(paths.get(0))));
    }

    @Test
    public void albumPictureIsCopiedToAFileWhosePathReachesTheGame() throws Exception {
        MainActivity activity = launch();
        Intent album = tapPhotoEntry(activity, R.id.tv_album);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        assertEquals("image/*", album.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PICTURE));

        // The picked URI's bytes are copied to a new file, and the path the game receives leads to
        // that copy.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        List<String> paths = sent(MainActivity.ONTAKEPHOTO_CALL_BACK);
        assertEquals(1, paths.size());
        assertArrayEquals(PICTURE, Files.readAllBytes(Paths.get(paths.get(0))));
    }
}
