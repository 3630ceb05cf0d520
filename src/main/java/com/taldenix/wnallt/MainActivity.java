/*
 * Connects the game to the camera, the gallery, an input panel and the WeChat SDK. onCreate builds
 * and registers the static WeChat api. LoginWeChat and ShareWebUrl use that api, so they need
 * onCreate to have run. A picture request leaves through startActivityForResult with the photo
 * type as its request code. onActivityResult reads that code back and takes either the camera's
 * file, kept in cameraFile between the two calls, or a copy of the gallery's picture, then reports
 * the file's absolute path.
 */
package com.taldenix.wnallt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Unity player's activity. The game calls its public methods and hears back through
 * UnitySendMessage on GAMEOBJECT_NAME; each *_CALL_BACK and the other names are the game's methods.
 */
public class MainActivity extends UnityPlayerActivity {
    /** The app id registered with the WeChat open platform. */
    public static final String WX_APP_ID = "wx0000000000000000";
    /**
     * FileProvider.getUriForFile throws IllegalArgumentException unless a provider is registered
     * under this authority with paths that cover the picture folder.
     */
    public static final String FILE_PROVIDER_AUTHORITY = BuildConfig.APPLICATION_ID + ".fileprovider";

    public static final String GAMEOBJECT_NAME = "SDKManager";
    public static final String ONINPUTVIEWHEIGHTCHANGE_CALL_BACK = "OnInputViewHeightChange";
    public static final String ONINPUTVIEWSENDMSG_CALL_BACK = "OnInputViewSendMsg";
    public static final String ONINPUTVIEWCLOSE_CALL_BACK = "OnInputViewClose";
    public static final String ONTAKEPHOTO_CALL_BACK = "OnTakePhoto";
    public static final String AUTHOR_SUCCESS = "OnAuthorSuccess";
    public static final String AUTHOR_CANCLE = "OnAuthorCancle";
    public static final String SHARE_WEBURL_SUCCESS = "OnShareWebUrlSuccess";
    public static final String SHARE_WEBURL_CANCLE = "OnShareWebUrlCancle";

    /**
     * Serves as both the camera's type value and its request code; any other type opens the
     * gallery.
     */
    private static final int PHOTO_CAMERA = 2;

    /**
     * Static, and replaced by a newly registered api on each onCreate.
     */
    public static IWXAPI api;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        api.registerApp(WX_APP_ID);
    }

    /** Shows the bottom input panel: isMsg true for text only, false with the photo menu open. */
    public void ShowInputDialog(final boolean isMsg, final String defaultValue) {
        // Dialogs have to be built and shown on the UI thread, so the work is handed there when
        // the caller runs on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputDialog dialog = new InputDialog();
                dialog.setCallBack(MainActivity.this);
                dialog.show(isMsg, defaultValue, getFragmentManager());
            }
        });
    }

    /** Opens the camera (2) or the gallery (1); the picture's file path goes to ONTAKEPHOTO_CALL_BACK. */
    public void OpenTakePhoto(int type) {
        Intent intent;
        if (type == PHOTO_CAMERA) {
            cameraFile = newPhotoFile();
            // The camera app cannot write into this app's private folder by path. It gets a
            // content URI from the FileProvider instead, plus the grant flags below.
            Uri uri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, cameraFile);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        // type doubles as the request code. Only 2 takes the camera branch in onActivityResult; 1
        // and every other value go to the copy path.
        startActivityForResult(intent, type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or shot sends nothing to the game.
        if (resultCode != RESULT_OK) {
            return;
        }
        File photo = null;
        if (requestCode == PHOTO_CAMERA) {
            // The camera result's intent is not read, because the picture went to the EXTRA_OUTPUT
            // URI, which points at this file.
            photo = cameraFile;
        } else if (data != null && data.getData() != null) {
            photo = copyToFile(data.getData());
        }
        if (photo != null) {
            UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, ONTAKEPHOTO_CALL_BACK, photo.getAbsolutePath());
        }
    }

    private File newPhotoFile() {
        // The name is the current time in milliseconds, under the app's external Pictures folder.
        // Gallery copies also get .jpg, whatever their format.
        return new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /** The gallery hands back a content URI; the game needs a file, so the picture is copied. */
    private File copyToFile(Uri uri) {
        File file = newPhotoFile();
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            // Logged under the Unity tag; the null return means onActivityResult sends nothing.
            Log.e("Unity", "copy " + uri + " failed", e);
            return null;
        }
    }

    /** WeChat sign-in: the code goes to AUTHOR_SUCCESS; a cancel or a denial to AUTHOR_CANCLE (WXEntryActivity). */
    public void LoginWeChat() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the success callback is wired here, and it forwards the code unchanged.
                WXEntryActivity.loginWeixin(MainActivity.this, api, new WXEntryActivity.WeChatCode() {
                    @Override
                    public void getResponse(String code) {
                        UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, AUTHOR_SUCCESS, code);
                    }
                });
            }
        });
    }

    /** Shares a web page to a chat or to the moments; WXEntryActivity reports SHARE_WEBURL_*. */
    public void ShareWebUrl(String url, String title, String description, boolean toTimeline) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Time-stamped, so requests made in different milliseconds carry different transaction
        // ids.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
