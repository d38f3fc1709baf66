/*
 * Receives WeChat SDK callbacks: the activity is opened by an intent, passes it to WXService's API
 * with itself as the handler, and onResp turns the response into a result code and reports it to
 * Unity through CallUnity. Login responses report the auth code plus the state, falling back to
 * the state cached by WXService.sendAuth and then clearing that cache. Share responses report the
 * state carried in transaction. The activity finishes after every response.
 */
package com.Lorsario.PocketCat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.Lorsario.PocketCat.CallUnity;
import com.Lorsario.PocketCat.Util;
import com.VeldaRa.TPlatformType;
import com.VeldaRa.WXService;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance re-creates and re-registers the API against this activity before handling;
        // an exception here is only printed and onCreate still completes.
        try {
            Intent intent = getIntent();
            WXService.getInstance(this).handleIntent(intent, this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("Unity","WXEntryActivity onCreate: ");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent does not replace the stored intent by itself, so setIntent keeps getIntent
        // current for a reused instance.
        setIntent(intent);
        WXService.getInstance(this).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("Unity","onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("Unity","onResp");

        // Maps the SDK error code to the value sent to Unity: OK gives 1, auth denied 2, user
        // cancel 3, unsupported 4, and any other code 0.
        int result = 0;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = 1;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = 3;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = 2;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = 4;
                break;
            default:
                result = 0;
                break;
        }

        // A SendAuth response makes the cast below valid.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            String code = authResp.code;
            String state = null;
            // A null state in the response falls back to the state saved by sendAuth; the cache is
            // cleared in both cases so a later login cannot pick up a stale state.
            if (authResp.state == null) {
                state = WXService.weChatService.sendAuthStateCache;
            } else {
                state = authResp.state;
            }
            WXService.weChatService.sendAuthStateCache = null;

            Log.d("Unity", "code:" + code + "state:" + state);
            CallUnity.OnAuthorizeBack(Util.BuildJsonResult(state, TPlatformType.WeChat, result, code));
        }
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // The share state comes back in transaction, which WXService.share set from shareState.
            String shareState = resp.transaction;
            String json = Util.BuildJsonResult(shareState, TPlatformType.WeChat, result, "");
            Log.d("Unity", "COMMAND_SENDMESSAGE_TO_WX:state:" + shareState);
            CallUnity.OnShareBack(json);
        }

        // finish runs for every response type, including ones that match neither branch and so
        // report nothing to Unity.
        finish();
    }
}
