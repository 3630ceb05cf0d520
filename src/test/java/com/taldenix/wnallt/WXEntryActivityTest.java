/*
 * Covers the WeChat round trip: the requests MainActivity sends to the com.tencent.mm package, and
 * the answers WXEntryActivity handles in onResp and onReq. setUp launches a fresh MainActivity for
 * each test. The sign-in and share tests install a WeChat package first, because without one
 * sign-in only shows a toast. Answers are played by starting WXEntryActivity under its wxapi name,
 * setting an error code and calling onResp directly; the test then reads what reached the game
 * from the Unity log.
 */
package com.taldenix.wnallt;

import static com.taldenix.wnallt.MainActivityTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.taldenix.wnallt.utils.WeChatShareProvider;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = MainActivityTest.launch();
    }

    /**
     * An installed package named com.tencent.mm is enough for the app to treat WeChat as present;
     * no other field is filled in.
     */
    static void installWeChat(Activity activity) {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
    }

    /** WXEntryActivity as WeChat starts it, through the alias. */
    private WXEntryActivity start() {
        // The component name is the application id followed by .wxapi.WXEntryActivity. It resolves
        // only if the manifest declares that name, while the activity built is the class in this
        // package.
        Intent intent = new Intent().setClassName(BuildConfig.APPLICATION_ID, BuildConfig.APPLICATION_ID + ".wxapi.WXEntryActivity");
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    private WXEntryActivity answer(BaseResp resp, int errCode) {
        WXEntryActivity entry = start();
        resp.errCode = errCode;
        entry.onResp(resp);
        return entry;
    }

    @Test
    public void signInWithoutWeChatAsksToInstallIt() {
        activity.LoginWeChat();
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signInSendsAnAuthRequestAndItsAnswerReachesTheGame() {
        installWeChat(activity);
        activity.LoginWeChat();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // Command type 1 marks a sign-in request and 2 a message share, as the share test checks.
        // The sign-in asks for the snsapi_userinfo scope.
        assertEquals(1, request.getIntExtra("_wxapi_command_type", 0));
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));

        SendAuth.Resp ok = new SendAuth.Resp();
        ok.code = "code-42";
        // A successful sign-in answer closes the entry activity and passes the code through
        // unchanged.
        assertTrue(answer(ok, BaseResp.ErrCode.ERR_OK).isFinishing());
        assertEquals(Collections.singletonList("code-42"), sent(MainActivity.AUTHOR_SUCCESS));
        answer(new SendAuth.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL);
        // A cancelled sign-in sends the fixed text "-1" rather than a code; the denied case below
        // gets the same.
        assertEquals(Collections.singletonList("-1"), sent(MainActivity.AUTHOR_CANCLE));
    }

    @Test
    public void webPageShareIsSentAndItsAnswersReachTheGame() {
        installWeChat(activity);
        activity.ShareWebUrl("https://example.com/page", "title", "text", true);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, request.getIntExtra("_wxapi_command_type", 0));
        assertEquals("https://example.com/page", request.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, request.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        answer(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK);
        answer(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL);
        // A share answer sends "1" on success and "-1" on cancel, each to its own game method.
        assertEquals(Collections.singletonList("1"), sent(MainActivity.SHARE_WEBURL_SUCCESS));
        assertEquals(Collections.singletonList("-1"), sent(MainActivity.SHARE_WEBURL_CANCLE));
    }

    @Test
    public void deniedSignInReachesTheGameAndUnsupportedOnlyCloses() {
        // Both answers close the activity, but only the denial reaches the game, as AUTHOR_CANCLE
        // with "-1". The unsupported answer sends nothing.
        assertTrue(answer(new SendAuth.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED).isFinishing());
        assertTrue(answer(new SendAuth.Resp(), BaseResp.ErrCode.ERR_UNSUPPORT).isFinishing());
        assertTrue(sent(MainActivity.AUTHOR_SUCCESS).isEmpty());
        assertEquals(Collections.singletonList("-1"), sent(MainActivity.AUTHOR_CANCLE));
    }

    @Test
    public void messageFromWeChatShowsItsExtInfo() {
        WXEntryActivity entry = start();
        WXAppExtendObject object = new WXAppExtendObject();
        object.extInfo = "room=7";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(object);
        entry.onReq(req);
        // The toast ends with the message's extInfo, so a request from WeChat surfaces the text
        // its app extend object carries.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("room=7"));
    }

    @Test
    public void sharedFileOpensThroughWeChatShareProvider() throws Exception {
        File dir = new File(activity.getCacheDir(), "wechat_share");
        dir.mkdirs();
        File file = new File(dir, "card.txt");
        Files.write(file.toPath(), "shared".getBytes(StandardCharsets.UTF_8));
        // The authority is the application id plus .wechatshareprovider, and getUriForFile
        // succeeds for a file under the cache folder wechat_share. The test then checks that the
        // authority resolves to WeChatShareProvider and that the file reads back.
        Uri uri = FileProvider.getUriForFile(activity, BuildConfig.APPLICATION_ID + ".wechatshareprovider", file);
        assertEquals(WeChatShareProvider.class.getName(),
                activity.getPackageManager().resolveContentProvider(uri.getAuthority(), 0).name);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getContentResolver().openInputStream(uri)))) {
            assertEquals("shared", reader.readLine());
        }
    }
}
