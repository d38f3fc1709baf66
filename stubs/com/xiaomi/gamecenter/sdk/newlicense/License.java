// Stand-in for the Xiaomi game-center SDK's purchase check (an app-store service, not rebuilt
// here). checkLicense answers onFinishApp(1000), not purchased, unless a test's own call has set
// it paid, then onLicensed(). A test may set another failure code in place of 1000.
package com.xiaomi.gamecenter.sdk.newlicense;

import android.content.Context;

public class License {
    private static boolean paid;
    private static int failureCode = 1000;
    private LicenseCallBack callBack;

    public License(Context context, boolean first, boolean second, LicenseCallBack callBack) {
        this.callBack = callBack;
    }

    public void checkLicense() {
        if (callBack == null) {
            return;
        }
        if (paid) {
            callBack.onLicensed();
        } else {
            callBack.onFinishApp(failureCode);
        }
    }

    public void destroy() {
        callBack = null;
    }

    /** For a test's own call only. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** For a test's own call only: the code an unpaid check answers. */
    public static void setFailureCode(int code) {
        failureCode = code;
    }
}
