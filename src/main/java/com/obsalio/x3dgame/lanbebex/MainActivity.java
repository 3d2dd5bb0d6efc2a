package com.obsalio.x3dgame.lanbebex;

import android.content.Context;
import android.os.Bundle;

import com.telvotec.x3dgame.X3DGameActivity;
import com.telvotec.x3dgame.lib.PlatformHelper;

public class MainActivity extends X3DGameActivity {

	private Context mContext = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built after super.onCreate, since its init reads the activity's
        // meta-data.
        PlatformHelper.init(new GamePlatformSdk(this),this);
    }
}
