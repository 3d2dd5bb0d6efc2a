/*
 * Starts the game activity and hands PlatformHelper a GamePlatformSdk built on it. Permission
 * results are also passed on to the SDK.
 */
package com.obsalio.x3dgame.lanbebex;

import android.content.Context;
import android.os.Bundle;

import com.lanbebex.sdk.LanbeBexManager;
import com.telvotec.x3dgame.X3DGameActivity;
import com.telvotec.x3dgame.lib.PlatformHelper;

public class MainActivity extends X3DGameActivity {

	private Context mContext = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs after super.onCreate, so the activity is set up before GamePlatformSdk reads
        // its meta-data and initialises the SDK.
        PlatformHelper.init(new GamePlatformSdk(this),this);
    }

    // The SDK asked for READ_PHONE_STATE in its init: its answer lets the SDK finish init.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LanbeBexManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
