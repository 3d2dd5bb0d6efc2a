/*
 * Once the SDK splash screen stops, opens PermissionsActivity and finishes itself; the splash
 * background is white.
 */
package com.obsalio.x3dgame.lanbebex;

import android.content.Intent;
import android.graphics.Color;

import com.lanbebex.sdk.LanbeBexSplashActivity;

public class SplashActivity extends LanbeBexSplashActivity {

    @Override
    public void onSplashStop() {
        Intent intent = new Intent(SplashActivity.this,PermissionsActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }
}
