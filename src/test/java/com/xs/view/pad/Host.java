package com.xs.view.pad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xs.widget.MySpinner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

/** Runs the app's activities under Robolectric the way the app starts them. */
final class Host {
	interface Condition {
		boolean holds();
	}

	/** MainActivity created, resumed, shown and focused; with Wi-Fi off it does not connect. */
	static ActivityController<MainActivity> startMain(boolean wifi) {
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setWifiEnabled(wifi);
		return focus(Robolectric.buildActivity(MainActivity.class).setup());
	}

	/** The page that from asked for last, started with its intent. */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> page) {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		return focus(Robolectric.buildActivity(page, intent).setup());
	}

	static <T extends Activity> ActivityController<T> focus(ActivityController<T> controller) {
		controller.windowFocusChanged(true);
		idle();
		return controller;
	}

	/** Hands the page's result to the activity that started it. */
	static void returnResult(Activity from, Activity page) {
		shadowOf(from).receiveResult(page.getIntent(), shadowOf(page).getResultCode(),
				shadowOf(page).getResultIntent());
		idle();
	}

	/** The preset screen's Save to file, with the name typed into its dialog. */
	static void saveFile(PresetActivity page, String name) {
		view(page, "btn_pc_save").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** A user's pick from a MySpinner's drop-down. */
	static void pick(MySpinner spinner, int position) {
		spinner.performClick();
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(position);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for up to 10 s. */
	static void waitFor(String what, Condition condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		idle();
		while (!condition.holds() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(what, condition.holds());
	}

	static View view(Activity activity, String id) {
		return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}
}
