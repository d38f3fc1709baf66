// Stand-in for the Unity engine's player activity (the engine is not rebuilt here): a plain
// Activity, so that MainActivity runs without Unity's player view.
package com.unity3d.player;

import android.app.Activity;

/**
 * Unity's own activity creates a UnityPlayer view and forwards lifecycle and key events to it;
 * this empty body does none of that.
 */
public class UnityPlayerActivity extends Activity {
}
