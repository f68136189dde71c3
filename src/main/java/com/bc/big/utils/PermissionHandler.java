package com.bc.big.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and asks for a group of runtime permissions on behalf of one activity. The answer comes
 * back to that activity's onRequestPermissionsResult with the request code given here.
 */
public class PermissionHandler {

	private final Activity activity;
	private final String[] permissions;
	private final int requestCode;
	private final String permissionDeniedMessage;

	public PermissionHandler(Activity activity, String[] permissions, int requestCode, String permissionDeniedMessage) {
		this.activity = activity;
		this.permissions = permissions;
		this.requestCode = requestCode;
		this.permissionDeniedMessage = permissionDeniedMessage;
	}

	/**
	 * True only when every permission of the group is granted.
	 */
	public boolean checkPermission() {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Asks for the whole group. When the user has already refused one of them, the denial message
	 * is shown first, since the system may not ask again and the user then has to grant it in the
	 * settings.
	 */
	public void handleRequestPermissionRationale() {
		for (String permission : permissions) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
				Toast.makeText(activity, permissionDeniedMessage, Toast.LENGTH_LONG).show();
				break;
			}
		}
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}
}
