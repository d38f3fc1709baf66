/*
 * Hosts the Unity player and connects it to the Xiaomi game center SDK (purchase license check,
 * login, user agreement and exit) and to Weibo share results and camera permission checks.
 * onCreate starts the license check, stores Instance, installs the Weibo SDK and then handles the
 * privacy agreement. Agreement is saved in SharedPreferences, so later launches skip the dialog.
 * The back key is routed to the Xiaomi exit dialog. Public entry points report back through
 * CallUnity string messages rather than return values.
 */
package com.Lorsario.PocketCat;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.VeldaRa.TPlatformType;
import com.cy.permissionniubility.OnPermissionCallback;
import com.cy.permissionniubility.PermissionUtils;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.newlicense.License;
import com.xiaomi.gamecenter.sdk.newlicense.LicenseCallBack;

public class MainActivity extends UnityPlayerActivity implements WbShareCallback {

    /**
     * Set in onCreate and read by showTask. It is null until the first activity is created and is
     * replaced by each new one.
     */
    public static MainActivity Instance;
    private static final String TAG = "Unity3DCallback";
    public static final String KEY_SHARE_TYPR = "key_share_type";
    public static final int SHARE_CLIENT = 1;
    public static final int SHARE_ALL_IN_ONE = 2;
    public static final String Target_Camera = "AndroidBridge";
    /**
     * Holds the account from the last successful login and is only written in LogIn.
     */
    private static MiAccountInfo accountInfo;
    /**
     * The last toast shown by showTask, kept so that the next tip cancels it instead of queuing
     * behind it.
     */
    static Toast toastShow;

    private License mLicense;
    String privacyPolicyContent = "欢迎游玩咪莫！\n为了您的个人信息和隐私保护，请在进入游戏前，认真阅读并了解《隐私政策》的各项条款，若同意以上条款，请点击“同意”来进入咪莫的世界吧！";
    String privacyPolicyURL = "https://resource.studio.example/website/mimo/privacy-policy-cn.html";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The license callback either finishes the activity on failure or does nothing when
        // licensed, so the game keeps running unless a failure arrives.
        mLicense = new License(this,true,true,new LicenseCallBack() {
            @Override
            public void onFinishApp(int r) {
                // The default text ends with the code and is kept for any value the switch does
                // not list. For example, r = 1000 replaces it with its own message, while an
                // unlisted 1234 keeps the default with 1234 appended.
                String msg = "购买验证失败，将退出游戏: " + r;
                switch (r) {
                    case 1000:
                        msg = "游戏未购买";
                        break;
                    case 1001:
                        msg = "未登录账号，购买验证失败";
                        break;
                    case 4000:
                        msg = "与游戏中心服务连接失败";
                        break;
                    case 4001:
                        msg = "网络错误";
                        break;
                    case 4002:
                        msg = "未正确安装游戏中心";
                        break;
                    case 4003:
                        msg = "检查中出现未知错误";
                        break;
                    case 5000:
                        msg = "应用双开错误";
                        break;
                    case 5001:
                        msg = "已超过该账号支持的最大设备数";
                        break;
                    case 5002:
                        msg = "未同意隐私协议";
                        break;
                }
                // The application context is used because the activity is finished right after.
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                finish();
            }
            @Override
            public void onLicensed() {

            }
        });


        // Starts the purchase check; its outcome arrives only through the callback above.
        mLicense.checkLicense();
        Log.d(TAG,"UnityPlayerActivity··········init·········");
        Instance = this;
        // The Weibo SDK is installed with the Constants values before any share result is handled
        // in onNewIntent.
        WbSdk.install(this,new AuthInfo(this, Constants.APP_KEY, Constants.REDIRECT_URL, Constants.SCOPE));
        // Runs on every launch and either shows the agreement dialog or reports a stored agreement
        // to the SDK.
        runOnUiThread(this::alertUserAgreement);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so Unity never sees it, and leaving goes through the Xiaomi exit
        // dialog instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onExitGame();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing besides LogIn; its result reaches Unity only through CallUnity.OnSDKBack.
     */
    public void Init() {
        LogIn();
    }

    private void LogIn(){
        // An existing session returns quietly, so Unity gets no message for it and accountInfo
        // keeps its earlier value.
        if (MiCommplatform.isIsLoggedIn()) {
            Log.d(TAG,"··········IsLoggedIn·········");
            return;
        }
        Log.d(TAG,"··········LogIn·········");
        MiCommplatform.getInstance().miLogin(this, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo info) {
                // Each result code becomes one of four strings sent to Unity, except -18006, which
                // only shows a toast and sends nothing. -12 maps to the cancel string, -102 to the
                // fail string, and any other unlisted code to the error string.
                switch (code) {
                    // login succeeded
                    case 0:
                        info.getUid();
                        accountInfo = info;
                        CallUnity.OnSDKBack("XiaoMi_LogIN_Success");
                        break;
                    case -12:
                        CallUnity.OnSDKBack("XiaoMi_LogIN_Cancel");
                        break;
                    // a login is already in progress
                    case -18006:
                        showTask("正在执行，请不要重复操作");
                        break;
                    case -102:
                        CallUnity.OnSDKBack("XiaoMi_LogIN_Fail");
                        break;
                    default:
                        CallUnity.OnSDKBack("XiaoMi_LogIN_Error");
                        break;
                }
            }
        });
    }

    /**
     * Builds the agreement text with a tappable policy link, then either reports a stored
     * agreement or shows a dialog whose answer decides whether the game continues.
     */
    private void alertUserAgreement(){
        SpannableString spannableString = new SpannableString(privacyPolicyContent);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Uri uri = Uri.parse(privacyPolicyURL);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#0099EE"));
            }
        };
        // Indices 37 to 43 (end exclusive) cover the bracketed policy title in
        // privacyPolicyContent. Editing that text means recounting them, and a range past its
        // length throws.
        spannableString.setSpan(clickableSpan, 37, 43, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        Linkify.addLinks(spannableString, Linkify.ALL);

        SharedPreferences userAgreementResultSharedPreferences = getSharedPreferences("userAgreementResult", MODE_PRIVATE);
        boolean userAgreementResult = userAgreementResultSharedPreferences.getBoolean("userAgreementResult", false);
        // A stored true skips the dialog, but onUserAgreed is still called on every launch.
        if (userAgreementResult){
            MiCommplatform.getInstance().onUserAgreed(this);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so back or a tap outside cannot dismiss it without a choice.
            builder.setCancelable(false);
            builder.setTitle("温馨提示");
            builder.setMessage(spannableString);
            builder.setPositiveButton("同意并进入", (dialogInterface, which) -> {
                MiCommplatform.getInstance().onUserAgreed(this);
                // The flag is saved only after agreement, so the dialog appears on every launch
                // until the user agrees.
                SharedPreferences.Editor edit = userAgreementResultSharedPreferences.edit();
                edit.putBoolean("userAgreementResult", true);
                edit.apply();
                dialogInterface.dismiss();
            });
            builder.setNegativeButton("暂不使用", (dialogInterface, which) -> {
                dialogInterface.dismiss();
                // Declining kills the process outright instead of finishing the activity.
                Process.killProcess(Process.myPid());
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            ((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Hands exit to the Xiaomi dialog. Only code 10001 kills the process; any other code leaves
     * the game running.
     */
    private void onExitGame(){
        MiCommplatform.getInstance().miAppExit(MainActivity.this, new OnExitListner() {
            @Override
            public void onExit(int code) {
                // user confirmed exit
                if(code == 10001){
                    Process.killProcess(Process.myPid());
                }
            }
        });
    }

    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same target and receiving method as CallUnity.OnSDKBack, but it logs first, so a null
     * message throws here.
     */
    public static void unity3dSendMessage(final String message) {
        Log.d(TAG, "send message to Unity3D, message data =" + message.toString());
        UnityPlayer.UnitySendMessage(CallUnity.Target_Camera, "AndroidToUnityMessage", message);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo app comes back here with its share result.
        new WbShareHandler(this).doResultIntent(intent, this);
    }

    @Override
    public void onWbShareSuccess() {
        // Success reports response code 1, while cancel and failure both report 3, so Unity cannot
        // tell those two apart.
        SendMessageTOUnity(1);
    }

    @Override
    public void onWbShareCancel() {
        SendMessageTOUnity(3);
    }

    @Override
    public void onWbShareFail() {
        SendMessageTOUnity(3);

    }

    public void SendMessageTOUnity(int result){
        String reqId = "weibo";
        String value = "";
        // Yields JSON such as {"reqId":"weibo","platformType":N,"responseCode":1,"value":""}, with
        // N the WeiBo platform value.
        String jsonResult = Util.BuildJsonResult(reqId, TPlatformType.WeiBo, result, value);
        Log.d("Unity", "COMMAND_SENDMESSAGE_TO_WX:");
        CallUnity.OnShareBack(jsonResult);
    }



    /**
     * Depends on Instance, so it must not run before onCreate has set it.
     */
    public static void showTask(String tip) {
        if (toastShow != null)
            toastShow.cancel();
        toastShow = Toast.makeText(Instance, tip, Toast.LENGTH_SHORT);
        toastShow.show();
    }

    public void checkCameraPermission() {
        // Only reads the current state and never prompts; "0" means granted and "1" means not
        // granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG,"checkCameraPermission: 0");
            CallUnity.GetPromissionCallBack("0");
        }else{
            Log.d(TAG,"checkCameraPermission: 1");
            CallUnity.GetPromissionCallBack("1");
            // 不允许
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the License created in onCreate, after the Unity player's own teardown.
        mLicense.destroy();
    }

    /**
     * These values are passed to AuthInfo when the Weibo SDK is installed in onCreate.
     */
    public interface Constants {
        String APP_KEY      = "YOUR_WEIBO_APP_KEY";

        String REDIRECT_URL = "http://www.sina.com";


        String SCOPE = "";
    }

    /**
     * Opens this app's details page in system settings, where a permission refused with no further
     * asking can still be granted.
     */
    public void GetPromessionSetting(){
        Log.d(TAG,"checkCameraPermission: 4");
        Intent localIntent = new Intent();
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(localIntent);
    }
    public void GetCameraPromession(){
        // Reports through the same Unity method as checkCameraPermission, using "0" for granted,
        // "2" for refused and "3" for refused with no more asking.
        PermissionUtils.checkPermission(this, new String[]{Manifest.permission.CAMERA},
                new OnPermissionCallback(this) {
                    @Override
                    public void onPermissionHave() {
                        CallUnity.GetPromissionCallBack("0");
                    }

                    @Override
                    public void onPermissionRefuse() {
                        CallUnity.GetPromissionCallBack("2");
                    }

                    @Override
                    public void onPermissionRefuseNoAsk() {
                        Log.d(TAG,"checkCameraPermission: 3");
                        CallUnity.GetPromissionCallBack("3");
                    }
                });
    }
}
