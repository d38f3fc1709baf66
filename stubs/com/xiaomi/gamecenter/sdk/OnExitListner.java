// Stand-in for the Xiaomi game-center SDK (not rebuilt here): the exit dialog's listener.
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
