package com.telvotec.x3dgame;

/**
 * The game activity variant that UnitySplashSDK and SoundRecorderHelper name in their casts.
 * Nothing of AppCompat is used, so it is the same game activity.
 */
public class X3DGameAppCompatActivity extends X3DGameActivity {
}
