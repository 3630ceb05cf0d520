// Stand-in for the Unity engine's UnityPlayerActivity (the engine is not rebuilt here): a plain
// Activity that MainActivity extends, as a Unity plug-in activity does.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty here; Unity's activity creates and shows the player.
 */
public class UnityPlayerActivity extends Activity {
}
