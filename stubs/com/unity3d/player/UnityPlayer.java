// Stand-in for Unity's player (the engine is not rebuilt here): it only holds the activity that
// the game runs in, which the plug-in's static calls read.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;
}
