// Stand-in for the Xiaomi game-center SDK (not rebuilt here): the purchase check's answer.
package com.xiaomi.gamecenter.sdk.newlicense;

public interface LicenseCallBack {
    void onFinishApp(int code);

    void onLicensed();
}
