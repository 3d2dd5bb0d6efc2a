/*
 * Shows an empty layout, then requests those entries of a fixed permission list that the manifest
 * declares and that are not yet granted. Each result either moves on to MainActivity or reruns the
 * same check, and every route ends in closePermissionsActivity.
 */
package com.obsalio.x3dgame.lanbebex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs between the splash and MainActivity. It keeps asking for the listed runtime permissions
 * until none is denied, or one is denied for good.
 */
public class PermissionsActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Only entries that the manifest also declares are ever requested; the rest are ignored.
	 */
	private String[] permissionCheckList = new String[] { Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
			Manifest.permission.SEND_SMS, Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS,
			Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// A device below M with a target below M has no runtime prompts, so the game starts at
			// once. A pre-M device with a higher target still goes through the check.
			if (getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
				closePermissionsActivity();
				return;
			}
		}

		requestPersmission();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, final String permissions[], final int[] grantResults) {
		// A permission denied for good (never ask again) cannot be asked for, so the game starts.
		// Otherwise the check reruns: anything still denied is requested again, so the activity
		// moves on only once all of them are granted.
		for (int k = 0; k < grantResults.length; k++) {
			if (grantResults[k] != PackageManager.PERMISSION_GRANTED
					&& !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[k])) {
				closePermissionsActivity();
				return;
			}
		}
		// An empty grantResults, as when the request is interrupted, also reaches this point and
		// asks again.
		requestPersmission();
	}

	private void requestPersmission() {
		PackageInfo packageInfo = null;
		String[] permissions = null;
		try {
			// If the package lookup fails, permissions stays null, nothing is queued, and the
			// activity goes straight to MainActivity.
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
			permissions = packageInfo.requestedPermissions;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String info = "";
		List<String> needRequestPermissions = new ArrayList<String>();
		if (permissions != null) {
			for (String p : permissionCheckList) {
				for (String ps : permissions) {
					// Names are matched ignoring case. Example: if the manifest declares READ_SMS
					// and SEND_SMS and only SEND_SMS is granted, just READ_SMS is queued.
					if (ps.equalsIgnoreCase(p)) {
						if (ActivityCompat.checkSelfPermission(this, ps) != PackageManager.PERMISSION_GRANTED) {
							needRequestPermissions.add(ps);
						}
					}
				}
			}
		}

		if (needRequestPermissions.size() != 0) {
			Log.e("PermissionActivity", "needRequestPermissions.size=" + needRequestPermissions.size());
			String[] needRequestPermissionsArray = needRequestPermissions
					.toArray(new String[needRequestPermissions.size()]);
			// Request code 0 is not checked in the result handler.
			ActivityCompat.requestPermissions(this, needRequestPermissionsArray, 0);
			for (String m : needRequestPermissionsArray) {
				info = info + m + ",";
			}
		} else {
			closePermissionsActivity();
		}
		// Logs the requested names joined with trailing commas, or an empty string when nothing
		// was requested.
		Log.i("PermissionActivity", info);
	}

	public void closePermissionsActivity() {
		Intent intent = new Intent(PermissionsActivity.this, MainActivity.class);
		startActivity(intent);
		// Finishing means back navigation from the game cannot return to this screen.
		finish();
	}
}
