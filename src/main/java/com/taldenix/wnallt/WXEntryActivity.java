/*
 * Receives WeChat SDK callbacks: onCreate passes its launching intent to
 * MainActivity.api.handleIntent, which calls back onReq or onResp on this activity. loginWeixin
 * starts a sign-in request and stores a callback in a static field, which onResp later hands the
 * returned code. Share results and cancelled or denied sign-ins are relayed to the Unity game
 * through UnitySendMessage. Each branch of onReq and onResp ends by finishing the activity.
 */
package com.taldenix.wnallt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.unity3d.player.UnityPlayer;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Static because loginWeixin is static, while onResp runs on whichever activity instance
     * receives the response.
     */
    public static WeChatCode mWeChatCode;
    public static interface WeChatCode {
        public void getResponse(String code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MainActivity.api must be created before this activity is started.
        MainActivity.api.handleIntent(getIntent(), this);
    }

    public static void loginWeixin(Context context, IWXAPI api,WeChatCode mWeChatCode) {
        // Without WeChat installed a toast is shown and the method returns before the callback is
        // replaced or a request sent.
        boolean isInstalled = api.isWXAppInstalled();
        if (!isInstalled) {
            Toast.makeText(context.getApplicationContext(), "请安装微信", Toast.LENGTH_LONG).show();
            return;
        }
        WXEntryActivity.mWeChatCode = mWeChatCode;
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "app_wechat";
        api.sendReq(req);
        Log.d("log","loginWeixin 4");
    }


    @Override
    public void onReq(BaseReq baseReq) {
        // Every incoming request is shown as a toast before it is handled.
        WXShowToast("onReq baseReq.getType()::::" + baseReq.getType());

        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                final ShowMessageFromWX.Req req = (ShowMessageFromWX.Req) baseReq;
                WXAppExtendObject obj = (WXAppExtendObject) req.message.mediaObject;
                WXShowToast("onReq obj.extInfo::::" + obj.extInfo);
                break;
            default:
                break;
        }
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Dispatch is by error code first, then by response type.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.d("Unity", "ERR_OK");
                // A sign-in answer passes its code on and a share answer reaches the game; other
                // types only finish the activity.
                if(resp.getType()==ConstantsAPI.COMMAND_SENDAUTH){
                    String code = ((SendAuth.Resp) resp).code;
                    // The code goes only to a registered callback; the field stays set afterwards,
                    // so a later sign-in reuses it unless loginWeixin replaces it.
                    if(mWeChatCode!=null){
                        Log.d("log","call back ChatCode");
                        mWeChatCode.getResponse(code);
                    }else{
                        Log.d("log","call back ChatCode is null");
                    }
                }else if(resp.getType()==ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
                    UnityPlayer.UnitySendMessage(MainActivity.GAMEOBJECT_NAME, MainActivity.SHARE_WEBURL_SUCCESS,"1");
                }

                finish();
                break;
            // Cancellation is reported with "-1" on a separate message for sign-in and for
            // sharing.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.d("Unity", "ERR_USER_CANCEL");
                if(resp.getType()==ConstantsAPI.COMMAND_SENDAUTH){
                    UnityPlayer.UnitySendMessage(MainActivity.GAMEOBJECT_NAME, MainActivity.AUTHOR_CANCLE,"-1");
                }else if(resp.getType()== ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
                    UnityPlayer.UnitySendMessage(MainActivity.GAMEOBJECT_NAME, MainActivity.SHARE_WEBURL_CANCLE,"-1");
                }

                finish();
                break;
            // Denial is reported only for sign-in, using the same message and value as a cancelled
            // sign-in.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.d("发送请求被拒绝", "ERR_USER_CANCEL");
                if(resp.getType()==ConstantsAPI.COMMAND_SENDAUTH){
                    UnityPlayer.UnitySendMessage(MainActivity.GAMEOBJECT_NAME, MainActivity.AUTHOR_CANCLE,"-1");
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                // Unsupported and unknown codes send nothing to the game and just finish.
                Log.d("ERR_UNSUPPORT", "ERR_UNSUPPORT");
                finish();
                break;
            default:
                finish();
                break;
        }


    }





    /**
     * Posts the toast to the UI thread, so it can be called from any thread.
     */
    public void WXShowToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

}
