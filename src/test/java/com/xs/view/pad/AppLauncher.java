/*
 * Builds MainActivity through Robolectric's ActivityController. It polls until the connect button
 * is disabled or 10 s pass, draining the main looper every 50 ms so queued UI work runs. Then it
 * reads TextViews by resource name and renders the decor view to a PNG.
 */
package com.xs.view.pad;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host: runs MainActivity under Robolectric as a tablet would (created,
 * resumed, shown, focused), lets it talk to the device for up to 10 s, then prints the main
 * screen's values and draws the screen into target/pad_main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		// setup() runs create, start, post-create, resume and visible; windowFocusChanged then
		// adds the focus a real window would get.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.windowFocusChanged(true);
		MainActivity activity = controller.get();
		View connect = activity.findViewById(R.id.btn_connect);
		long end = System.currentTimeMillis() + 10000;
		// A disabled connect button counts as the device having answered, and one still enabled
		// after 10 s is printed as offline.
		while (connect.isEnabled() && System.currentTimeMillis() < end) {
			// Runs the tasks queued on the main looper, so UI changes posted there take effect
			// before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("Device: " + (connect.isEnabled() ? "offline" : "online"));
		// Prints the labels txt_1 to txt_4 next to their values txt_value_1 to txt_value_4.
		for (int i = 1; i < 5; i++) {
			System.out.println(text(activity, "txt_" + i) + ": " + text(activity, "txt_value_" + i));
		}
		System.out.println(text(activity, "txt_chn") + ": " + text(activity, "txt_gain"));
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode makes draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory has to exist already; try-with-resources closes the stream even if
		// compress throws.
		try (FileOutputStream out = new FileOutputStream("target/pad_main.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		controller.destroy();
	}

	/**
	 * Looks the id up by name at run time, so the fields to print can be given as strings.
	 */
	private static CharSequence text(MainActivity activity, String id) {
		return ((TextView) activity.findViewById(activity.getResources().getIdentifier(id, "id",
				activity.getPackageName()))).getText();
	}
}
