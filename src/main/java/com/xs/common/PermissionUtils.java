package com.xs.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permissions by request code: 0 record audio, 1 get accounts, 2 read phone state, 3 call
 * phone, 4 camera, 5 fine location, 6 coarse location, 7 read and 8 write external storage.
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionUtils {
	private static final String[] PERMISSIONS = { Manifest.permission.RECORD_AUDIO,
			Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	public interface PermissionGrant {
		void onPermissionGranted(int requestCode);
	}

	/**
	 * A permission already granted is reported at once; a missing one is asked for, and the
	 * answer comes to the activity's onRequestPermissionsResult.
	 */
	public static void requestPermission(Activity activity, int requestCode, PermissionGrant grant) {
		String permission = PERMISSIONS[requestCode];
		if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			grant.onPermissionGranted(requestCode);
		} else {
			activity.requestPermissions(new String[] { permission }, requestCode);
		}
	}

	public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults, PermissionGrant grant) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			grant.onPermissionGranted(requestCode);
		}
	}
}
