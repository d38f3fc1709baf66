// Stand-in for the Xiaomi game-center SDK's platform (a sign-in service, not rebuilt here).
// miLogin and miAppExit answer at once through their listener, with the code a test's own call
// has set: by default login 0 with an account that has a uid, which marks the user logged in,
// and exit 10001. onUserAgreed records the consent.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.util.UUID;

public class MiCommplatform {
    private static final MiCommplatform INSTANCE = new MiCommplatform();
    private static int loginCode;
    private static int exitCode;
    private static boolean loggedIn;
    private static boolean userAgreed;

    static {
        reset();
    }

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public static boolean isIsLoggedIn() {
        return loggedIn;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        MiAccountInfo info = null;
        if (loginCode == 0) {
            info = new MiAccountInfo(UUID.randomUUID().toString());
            loggedIn = true;
        }
        listener.finishLoginProcess(loginCode, info);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(exitCode);
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    /** Whether onUserAgreed was called since the last reset. */
    public static boolean isUserAgreed() {
        return userAgreed;
    }

    /** For a test's own call: the code the next miLogin answers. */
    public static void setLoginCode(int code) {
        loginCode = code;
    }

    /** For a test's own call: the code the next miAppExit answers. */
    public static void setExitCode(int code) {
        exitCode = code;
    }

    /** For a test's own call: back to the defaults, logged out, no consent recorded. */
    public static void reset() {
        loginCode = 0;
        exitCode = 10001;
        loggedIn = false;
        userAgreed = false;
    }
}
