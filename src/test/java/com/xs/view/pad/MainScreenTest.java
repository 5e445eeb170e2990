/*
 * Exercises MainActivity with Wi-Fi off, so nothing is sent and only the in-memory model under
 * CsysMess.Dm and the views are checked. Each test gets a fresh main screen from
 * Host.startMain(false) and destroys it after. Clicks, long presses, touches and key presses go
 * straight to the views, and Host.idle runs the work they post. Long-press repeats are timed by
 * sleeping in real time and then idling the main looper.
 */
package com.xs.view.pad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvotra.dsp.CsysMess;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The main screen without the device (Wi-Fi off, so no broadcast). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void start() {
		controller = Host.startMain(false);
		main = controller.get();
	}

	@After
	public void stop() {
		controller.destroy();
	}

	@Test
	public void startShowsTheModelBuiltFromTheAssets() {
		for (int i = 1; i < 5; i++) {
			// Labels 1 to 4 are main volume, Bass, Mid and Treble.
			assertEquals("0dB", text("txt_value_" + i));
		}
		// Bar 1 covers -60 to +6 dB, so progress 60 is 0 dB; booster bars cover -6 to +6, so 6 is
		// 0.
		assertEquals(60, bar(1).getProgress());
		assertEquals(6, bar(2).getProgress());
		for (int i = 0; i < 8; i++) {
			// Eight tiles, Out0 to Out7, all shown at 0.0.
			DelayView tile = (DelayView) view("Out" + i);
			assertEquals(View.VISIBLE, tile.getVisibility());
			assertEquals("0.0", ((TextView) tile.findViewById(R.id.txt)).getText().toString());
		}
		// The gain panel starts on Out0, labelled CH1.
		assertEquals("CH1", text("txt_chn"));
		assertEquals("0.0dB", text("txt_gain"));
	}

	@Test
	public void mainVolumeStepsBetweenMinus60AndPlus6() throws Exception {
		view("add_1").performClick();
		assertEquals("1dB", text("txt_value_1"));
		assertEquals(1f, CsysMess.Dm.GainList.get("Main").Gain.Value, 0);
		// Progress 0 is -60 dB, and red_1 does not step below it.
		bar(1).setProgress(0);
		view("red_1").performClick();
		assertEquals("-60dB", text("txt_value_1"));
		assertEquals(-60f, CsysMess.Dm.GainList.get("Main").Gain.Value, 0);
		// Progress 66 is +6 dB, and add_1 does not step above it.
		bar(1).setProgress(66);
		view("add_1").performClick();
		assertEquals("6dB", text("txt_value_1"));
		// A long press repeats the step every 250 ms until the finger is lifted.
		View red = view("red_1");
		red.performLongClick();
		// From 6 dB, about 1200 ms at 250 ms a step is some four steps, hence the 0 to 4 range.
		Thread.sleep(1200);
		Host.idle();
		red.dispatchTouchEvent(Host.touch(MotionEvent.ACTION_UP, 0, 0));
		float held = CsysMess.Dm.GainList.get("Main").Gain.Value;
		assertTrue("stepped down while held: " + held, held <= 4 && held >= 0);
		// After the lift a further 400 ms must change nothing.
		Thread.sleep(400);
		Host.idle();
		assertEquals(held, CsysMess.Dm.GainList.get("Main").Gain.Value, 0);
		assertEquals((int) held + "dB", text("txt_value_1"));
	}

	@Test
	public void muteTogglesTheMasterMute() {
		View mute = view("btn_mute");
		mute.performClick();
		assertEquals(1, CsysMess.Dm.GainList.get("Main").Gain.Mute);
		// The button's background follows the mute flag.
		assertEquals(R.drawable.btn_style_soundoff, shadowOf(mute.getBackground()).getCreatedFromResId());
		mute.performClick();
		assertEquals(0, CsysMess.Dm.GainList.get("Main").Gain.Mute);
		assertEquals(R.drawable.btn_style_soundon, shadowOf(mute.getBackground()).getCreatedFromResId());
	}

	@Test
	public void boostersStepBetweenMinus6AndPlus6() {
		bar(2).setProgress(0);
		// Progress 0 is -6 dB, and red_2 does not step below it.
		view("red_2").performClick();
		assertEquals("-6dB", text("txt_value_2"));
		assertEquals(-6f, CsysMess.Dm.BoosterList.get("Bass").Booster.Value, 0);
		// add_3 steps Mid from 0 to 1.
		view("add_3").performClick();
		assertEquals("1dB", text("txt_value_3"));
		assertEquals(1f, CsysMess.Dm.BoosterList.get("Mid").Booster.Value, 0);
		// Progress 12 is +6 dB, and add_4 does not step above it.
		bar(4).setProgress(12);
		view("add_4").performClick();
		assertEquals("6dB", text("txt_value_4"));
		assertEquals(6f, CsysMess.Dm.BoosterList.get("Treble").Booster.Value, 0);
	}

	@Test
	public void tappingATileShowsItsChannelInTheGainPanelWhichEditsIt() {
		// Set before the tap, so the panel must read the value from the model.
		CsysMess.Dm.ChGainList.get("Out3").Gain.Value = -3;
		view("Out3").findViewById(R.id.imv).performClick();
		// The label is the channel index plus 1: Out3 is CH4.
		assertEquals("CH4", text("txt_chn"));
		assertEquals("-3.0dB", text("txt_gain"));
		assertTrue(((DelayView) view("Out3")).getSelected());
		assertFalse(((DelayView) view("Out0")).getSelected());

		view("btn_up").performClick();
		view("btn_up").performClick();
		view("btn_down").performClick();
		view("btn_gain_mute").performClick();
		view("btn_phase").performClick();
		// -3 + 0.5 + 0.5 - 0.5 = -2.5.
		assertEquals(-2.5f, CsysMess.Dm.ChGainList.get("Out3").Gain.Value, 0);
		assertEquals(1, CsysMess.Dm.ChGainList.get("Out3").Gain.Mute);
		assertEquals(1, CsysMess.Dm.ChGainList.get("Out3").Gain.Phase);
		// Only the selected channel changes.
		assertEquals(0f, CsysMess.Dm.ChGainList.get("Out0").Gain.Value, 0);
	}

	@Test
	public void offlineAPresetTapOnlyChangesTheChoice() {
		CsysMess.Dm.ChGainList.get("Out0").Gain.Value = -4;
		// Without a connection the tap only moves the selection.
		view("p_5").performClick();
		assertEquals(5, CsysMess.Dm.getCurrPreset());
		assertEquals(R.drawable.p_select, shadowOf(view("p_5").getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.p_normal, shadowOf(view("p_2").getBackground()).getCreatedFromResId());
		// No load happened: Out0 keeps the -4 set above.
		assertEquals(-4f, CsysMess.Dm.ChGainList.get("Out0").Gain.Value, 0);
	}

	@Test
	public void draggingTheListeningPositionSetsTheDelays() {
		View seat = view("btn");
		int left = seat.getLeft();
		int top = seat.getTop();
		// A finger's moves arrive one by one, the screen laid out between them.
		seat.dispatchTouchEvent(Host.touch(MotionEvent.ACTION_DOWN, 300, 300));
		for (int i = 1; i <= 5; i++) {
			// Five moves of (-30, -40) end 150 px left and 200 px up.
			seat.dispatchTouchEvent(Host.touch(MotionEvent.ACTION_MOVE, 300 - 30 * i, 300 - 40 * i));
			Host.idle();
		}
		seat.dispatchTouchEvent(Host.touch(MotionEvent.ACTION_UP, 150, 100));
		Host.idle();
		// The seat moves by the finger's full travel.
		assertEquals(left - 150, seat.getLeft());
		assertEquals(top - 200, seat.getTop());
		// PX/PY are the seat's centre in pad units (140 by 246 over rll_delay), less 14.
		View pad = view("rll_delay");
		float perW = pad.getWidth() / 140f;
		float perH = pad.getHeight() / 246f;
		// A tolerance of 1 absorbs pixel rounding.
		assertEquals((seat.getLeft() + seat.getWidth() / 2f) / perW - 14, CsysMess.Dm.DelayMode.DelayMode.PX, 1);
		assertEquals((seat.getTop() + seat.getHeight() / 2f) / perH - 14, CsysMess.Dm.DelayMode.DelayMode.PY, 1);
		// A drag sets the mode to 1.
		assertEquals(1, CsysMess.Dm.DelayMode.DelayMode.Mode);
		float near = CsysMess.Dm.DelayList.get("Out0").Delay.Value;
		float far = CsysMess.Dm.DelayList.get("Out5").Delay.Value;
		// After moving up-left, Out0's delay ends above Out5's.
		assertTrue(near + " > " + far, near > far);
		// The tiles show the delay as the distance sound travels in it, in cm.
		String cm = ((TextView) view("Out0").findViewById(R.id.txt)).getText().toString();
		// 34 cm per unit of delay, so a delay of 2.5 shows 85.0.
		assertEquals(near * 34, Float.parseFloat(cm), 0.05);
		// The tile's value is the same cm figure as its text.
		assertEquals(Float.parseFloat(cm), ((DelayView) view("Out0")).getValue(), 0);
	}

	@Test
	public void aCancelledLongPressStopsRepeating() throws Exception {
		View up = view("btn_up");
		View add = view("add_1");
		// Both repeaters run at once, on channel gain and main volume.
		up.performLongClick();
		add.performLongClick();
		Thread.sleep(800);
		// A cancel, like a lift, must stop the repeat.
		up.dispatchTouchEvent(Host.touch(MotionEvent.ACTION_CANCEL, 0, 0));
		add.dispatchTouchEvent(Host.touch(MotionEvent.ACTION_CANCEL, 0, 0));
		Thread.sleep(100);
		Host.idle();
		float gain = CsysMess.Dm.ChGainList.get("Out0").Gain.Value;
		float volume = CsysMess.Dm.GainList.get("Main").Gain.Value;
		// 800 ms of holding stepped both above 0.
		assertTrue(gain + " " + volume, gain > 0 && volume > 0);
		// A further 600 ms must change neither.
		Thread.sleep(600);
		Host.idle();
		assertEquals(gain, CsysMess.Dm.ChGainList.get("Out0").Gain.Value, 0);
		assertEquals(volume, CsysMess.Dm.GainList.get("Main").Gain.Value, 0);
	}

	@Test
	public void backTwiceWithinTwoSecondsEndsTheApp() {
		// The first back press is consumed and does not finish.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(main.isFinishing());
		// Turns System.exit into an exception so the test survives the second press.
		SecurityManager exitStopper = new SecurityManager() {
			// Allows every other check, so the test can still run and remove this manager.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(exitStopper);
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("the second back press exits");
		} catch (SecurityException e) {
			// The app exits with status 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// Finishing is set before the exit.
		assertTrue(main.isFinishing());
	}

	@Test
	public void storagePermissionIsAskedForAtStart() {
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		// Request code 7 asks for read access to storage only.
		assertEquals(7, request.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, request.requestedPermissions);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With storage granted, a new main screen asks for nothing.
		ActivityController<MainActivity> granted = Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(shadowOf(granted.get()).getLastRequestedPermission());
		granted.destroy();
	}

	private View view(String name) {
		return Host.view(main, name);
	}

	private String text(String name) {
		return Host.text(main, name);
	}

	private SeekBar bar(int i) {
		return (SeekBar) view("bar_" + i);
	}
}
