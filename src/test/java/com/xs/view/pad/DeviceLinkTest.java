/*
 * Drives the app's screens under Robolectric against a DspStandIn device on a local port, and
 * checks each edit by polling what the device holds for a preset, module, channel and index. Each
 * test starts a fresh device and a MainActivity that connects by itself; the dsp.port system
 * property carries the device's port and is saved before and restored after. Edits go through real
 * clicks, touches and spinner picks. waitForDevice and waitForModel then run the main looper
 * through Host.waitFor until a little-endian float on the device, or the model, matches, and fail
 * after 10 s.
 */
package com.xs.view.pad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.cyvotra.dsp.CsysMess;
import com.xs.common.CCommon;
import com.xs.widget.MySpinner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.DspStandIn;

/** The app against the DSP stand-in on 127.0.0.1, connected as it connects by itself at start. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {
	/**
	 * Replaced mid-test when a device is restarted on the same port; stop closes whichever one is
	 * current.
	 */
	private DspStandIn device;
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	/**
	 * The dsp.port value from before the test, put back in stop.
	 */
	private String port;

	@Before
	public void start() throws Exception {
		// Both lists are static and outlive a test, so a link such as Out2_Out3 added by one test
		// would otherwise carry into the next.
		CCommon.LinkList.clear();
		MainActivity.ActList.clear();
		// The port the device really listens on is read back with port() below.
		device = new DspStandIn(0, "src/main/assets/mid_15.xml").start();
		port = System.getProperty("dsp.port");
		// Set before connect() so the app's own connection reaches this device.
		System.setProperty("dsp.port", String.valueOf(device.port()));
		connect();
	}

	@After
	public void stop() {
		// The screen goes first, so it is gone before its device closes.
		controller.destroy();
		device.close();
		System.setProperty("dsp.port", port);
	}

	private void connect() throws Exception {
		// Wi-Fi on, so the main screen connects without a click.
		controller = Host.startMain(true);
		main = controller.get();
		waitOnline();
	}

	private void waitOnline() throws Exception {
		// Online needs both the model's flag and the connect button turned off.
		Host.waitFor("online", () -> CsysMess.Dm.Online && !view("btn_connect").isEnabled());
		assertEquals(R.drawable.btn_style_online, shadowOf(view("btn_connect").getBackground()).getCreatedFromResId());
	}

	@Test
	public void aFreshStartReadsBackWhatWasSet() throws Exception {
		// One change at a time: each debounced send clears what the link still holds.
		((SeekBar) view("bar_1")).setProgress(40);
		// Bar 1 reads progress minus 60 as dB, so 40 gives -20.
		waitForDevice(0, "MCUGAIN", "Main", 0, 0, -20);
		view("Out1").findViewById(R.id.imv).performClick();
		for (int i = 0; i < 6; i++) {
			// Six steps of 0.5 dB from 0 reach -3.
			view("btn_down").performClick();
		}
		waitForDevice(0, "GAIN", "Out1", 0, 0, -3);
		// Tearing the screen down makes the next connect show what the device sends, not what this
		// screen set.
		controller.destroy();

		connect();
		assertEquals("-20dB", Host.text(main, "txt_value_1"));
		assertEquals(40, ((SeekBar) view("bar_1")).getProgress());
		view("Out1").findViewById(R.id.imv).performClick();
		assertEquals("-3.0dB", Host.text(main, "txt_gain"));
	}

	@Test
	public void mainVolumeMuteAndBoostersReachTheDevice() throws Exception {
		view("add_1").performClick();
		// add_1 steps main volume from 0 to 1 dB.
		waitForDevice(0, "MCUGAIN", "Main", 0, 0, 1);
		view("btn_mute").performClick();
		// The mute flag is byte 4 of the MCUGAIN record.
		Host.waitFor("mute stored", () -> device.stored(0, "MCUGAIN", "Main", 0)[4] == 1);
		view("red_2").performClick();
		// red_2 steps Bass from 0 to -1.
		waitForDevice(0, "BOOSTER", "Bass", 0, 0, -1);
		((SeekBar) view("bar_4")).setProgress(12);
		// Booster bars read progress minus 6, so 12 gives +6.
		waitForDevice(0, "BOOSTER", "Treble", 0, 0, 6);
	}

	@Test
	public void channelGainReachesTheDeviceAndItsLinkedPartner() throws Exception {
		// Pairs Out2 with Out3, so an edit to either is sent for both.
		CCommon.LinkList.add("Out2_Out3");
		view("Out3").findViewById(R.id.imv).performClick();
		view("btn_up").performClick();
		view("btn_up").performClick();
		view("btn_gain_mute").performClick();
		view("btn_phase").performClick();
		// Two up steps of 0.5 dB from 0 give 1.0; mute and phase then sit at bytes 4 and 5.
		waitForDevice(0, "GAIN", "Out3", 0, 0, 1);
		byte[] out3 = device.stored(0, "GAIN", "Out3", 0);
		assertEquals(1, out3[4]);
		assertEquals(1, out3[5]);
		// The partner gets gain and mute; its phase is not checked.
		waitForDevice(0, "GAIN", "Out2", 0, 0, 1);
		assertEquals(1, device.stored(0, "GAIN", "Out2", 0)[4]);
		assertEquals(1f, CsysMess.Dm.ChGainList.get("Out2").Gain.Value, 0);
	}

	@Test
	public void draggingTheListeningPositionSendsDelaysAndMode() throws Exception {
		// Moves the seat 150 px left and 200 px up.
		drag(-150, -200);
		// The delay is read from the model after the drag, not worked out here.
		float out0 = CsysMess.Dm.DelayList.get("Out0").Delay.Value;
		assertTrue(out0 > 0);
		waitForDevice(0, "DELAY", "Out0", 0, 0, out0);
		// Byte 0 of the DELAYMODE record holds the mode, 1 after a drag.
		Host.waitFor("delay mode stored", () -> device.stored(0, "DELAYMODE", "All", 0) != null
				&& device.stored(0, "DELAYMODE", "All", 0)[0] == 1);
	}

	@Test
	public void eqScreenChangesReachTheDeviceAndTheLinkedChannel() throws Exception {
		view("btn_opt").performClick();
		// btn_opt asks for CurveActivity; Host.open builds it from that intent.
		ActivityController<CurveActivity> controllerC = Host.open(main, CurveActivity.class);
		CurveActivity curve = controllerC.get();
		Host.view(curve, "btn_Out0_Out1").performClick();
		// Waiting for PEQ entry 9 of Out1 lets the link's own writes finish before the band edit.
		Host.waitFor("Out1 written", () -> device.stored(0, "PEQ", "Out1", 9) != null);

		View slider = ((LinearLayout) curve.findViewById(R.id.rel_eqlist)).getChildAt(3).findViewById(R.id.vsbar);
		// A press at a quarter of the fourth band's slider height sets its gain; the value is then
		// read from the model.
		slider.dispatchTouchEvent(Host.touch(MotionEvent.ACTION_DOWN, 5, slider.getHeight() / 4f));
		float peq = CsysMess.Dm.PeqList.get("Out0")[3].Peq.Gain;
		// The band gain is the float at offset 4 of PEQ entry 3.
		waitForDevice(0, "PEQ", "Out0", 3, 4, peq);
		waitForDevice(0, "PEQ", "Out1", 3, 4, peq);

		Host.pick((MySpinner) Host.view(curve, "btn_h_type"), 2);
		Host.pick((MySpinner) Host.view(curve, "btn_h_slope"), 2);
		for (String ch : new String[] { "Out0", "Out1" }) {
			// Type and slope are checked as the bytes the device holds, 8 at 4 and 0 at 5, on both
			// linked channels.
			Host.waitFor("HP type of " + ch, () -> device.stored(0, "HPF", ch, 0) != null
					&& device.stored(0, "HPF", ch, 0)[4] == 8 && device.stored(0, "HPF", ch, 0)[5] == 0);
		}
		// btn_h_fc selects the high-pass frequency, which btn_eq_add then steps.
		Host.view(curve, "btn_h_fc").performClick();
		Host.view(curve, "btn_eq_add").performClick();
		for (String ch : new String[] { "Out0", "Out1" }) {
			// The frequency is the int at offset 0 of the HPF record.
			Host.waitFor("HP Fc of " + ch, () -> ByteBuffer.wrap(device.stored(0, "HPF", ch, 0))
					.order(ByteOrder.LITTLE_ENDIAN).getInt(0) == 21);
		}
		controllerC.destroy();
	}

	@Test
	public void aSavedPresetComesBackFromEveryPageThatLoadsIt() throws Exception {
		// Out0 down 2 dB, PEQ band 1 up two steps, seat moved by -150, -150.
		edit(4, 2, -150);
		// What preset 4 must bring back on each of the three load paths below.
		float gain = CsysMess.Dm.ChGainList.get("Out0").Gain.Value;
		float peq = CsysMess.Dm.PeqList.get("Out0")[0].Peq.Gain;
		float delay = CsysMess.Dm.DelayList.get("Out0").Delay.Value;
		// Main volume set to 1 before saving, so the loads can show it is left alone.
		view("add_1").performClick();
		waitForDevice(0, "MCUGAIN", "Main", 0, 0, 1);

		view("btn_save").performClick();
		ActivityController<PresetActivity> page = Host.open(main, PresetActivity.class);
		Host.view(page.get(), "dev_p_4").performClick();
		Host.view(page.get(), "btn_dev_save").performClick();
		// Saving to device slot 4 writes into preset 4, not the working set 0.
		Host.waitFor("preset 4 saved", () -> device.stored(4, "GAIN", "Out0", 0) != null);
		page.destroy();
		view("red_1").performClick();
		// Two steps from 1 give -1, unlike the saved state.
		view("red_1").performClick();
		waitForDevice(0, "MCUGAIN", "Main", 0, 0, -1);

		// Changes Out0 again so each load has something to undo.
		edit(2, 3, 100);
		// Online, a preset tap on the main screen loads it.
		view("p_4").performClick();
		waitForModel(gain, peq, delay);
		// txt_gain shows the float plus "dB", so -2.0f reads "-2.0dB".
		Host.waitFor("main screen refreshed", () -> Host.text(main, "txt_gain").equals(gain + "dB"));
		mainVolumeAgreesWithTheDevice();
		assertEquals(R.drawable.p_select, shadowOf(view("p_4").getBackground()).getCreatedFromResId());

		edit(2, 3, 100);
		view("btn_save").performClick();
		page = Host.open(main, PresetActivity.class);
		Host.view(page.get(), "dev_p_4").performClick();
		// Second path: the preset screen's device load.
		Host.view(page.get(), "btn_dev_load").performClick();
		waitForModel(gain, peq, delay);
		page.destroy();

		edit(2, 3, 100);
		// Third path: LoadPresetActivity loads MainActivity.pindex as it starts.
		MainActivity.pindex = 4;
		ActivityController<LoadPresetActivity> load = Robolectric.buildActivity(LoadPresetActivity.class).setup();
		waitForModel(gain, peq, delay);
		Host.waitFor("load page closed", load.get()::isFinishing);
		// It finishes by itself with result code 5.
		assertEquals(5, shadowOf(load.get()).getResultCode());
		mainVolumeAgreesWithTheDevice();
		load.destroy();
	}

	@Test
	public void theEmptyPreset7IsRefused() throws Exception {
		// Preset 7 has nothing on the device, so the tap is refused with a toast.
		view("p_7").performClick();
		assertEquals(main.getString(R.string.PresetNull), ShadowToast.getTextOfLatestToast());
		// The current preset stays at 2.
		assertEquals(2, CsysMess.Dm.getCurrPreset());
		view("btn_save").performClick();
		ActivityController<PresetActivity> page = Host.open(main, PresetActivity.class);
		// Clears the first toast so the next check sees only the preset screen's own.
		ShadowToast.reset();
		Host.view(page.get(), "dev_p_7").performClick();
		assertEquals(main.getString(R.string.PresetNull), ShadowToast.getTextOfLatestToast());
		page.destroy();
	}

	@Test
	public void savePagesStoreTheCurrentPreset() throws Exception {
		// Out0 down 1.5 dB, with no EQ or seat change.
		edit(3, 0, 0);
		view("btn_opt").performClick();
		ActivityController<CurveActivity> curve = Host.open(main, CurveActivity.class);
		// The EQ screen's save writes to the current preset, 2.
		curve.get().btn_save_OnClick(null);
		waitForDevice(2, "GAIN", "Out0", 0, 0, -1.5f);
		curve.destroy();

		edit(2, 0, 0);
		ActivityController<SavePresetAct> save = Robolectric.buildActivity(SavePresetAct.class).setup();
		// SavePresetAct saves as it starts, here -1.5 less 1 dB, and then finishes.
		waitForDevice(2, "GAIN", "Out0", 0, 0, -2.5f);
		Host.waitFor("save page closed", save.get()::isFinishing);
		save.destroy();
	}

	@Test
	public void aSettingsFileLoadedOnlineWritesItAllDelaysIncluded() throws Exception {
		// Set in the model without a send, so only the file load can put them on the device.
		CsysMess.Dm.DelayList.get("Out5").Delay.Value = 3.5f;
		CsysMess.Dm.ChGainList.get("Out6").Gain.Value = -7;
		view("btn_save").performClick();
		ActivityController<PresetActivity> page = Host.open(main, PresetActivity.class);
		Host.saveFile(page.get(), "road");
		// The saved file shows in rel_pc as the view with id 0.
		Host.view(page.get(), "rel_pc").findViewById(0).performClick();
		Host.view(page.get(), "btn_pc_load").performClick();
		// The file load sends delays as well as gains.
		waitForDevice(0, "DELAY", "Out5", 0, 0, 3.5f);
		waitForDevice(0, "GAIN", "Out6", 0, 0, -7);
		page.destroy();
	}

	@Test
	public void connectButtonConnects() throws Exception {
		restartWithoutWifi();
		// With Wi-Fi off only the button connects.
		view("btn_connect").performClick();
		waitOnline();
	}

	@Test
	public void thePresetScreensConnectAsksTheMainScreenToConnect() throws Exception {
		restartWithoutWifi();
		view("btn_save").performClick();
		ActivityController<PresetActivity> page = Host.open(main, PresetActivity.class);
		Host.view(page.get(), "btn_save_connect").performClick();
		// Result code 3 asks the main screen to connect; returnResult hands it over.
		assertEquals(3, shadowOf(page.get()).getResultCode());
		Host.returnResult(main, page.get());
		waitOnline();
		page.destroy();
	}

	@Test
	public void whenTheDeviceStopsTheAppGoesOfflineAndTheEqScreensConnectBringsItBack() throws Exception {
		// Kept so the new device listens where the app expects.
		int used = device.port();
		device.close();
		// The app notices the lost device on its own and enables the connect button.
		Host.waitFor("offline", () -> view("btn_connect").isEnabled());
		assertFalse(CsysMess.Dm.Online);
		assertEquals(R.drawable.btn_style_offline, shadowOf(view("btn_connect").getBackground()).getCreatedFromResId());

		device = new DspStandIn(used, "src/main/assets/mid_15.xml").start();
		view("btn_opt").performClick();
		ActivityController<CurveActivity> curve = Host.open(main, CurveActivity.class);
		Host.view(curve.get(), "btn_eq_connect").performClick();
		// The EQ screen asks for a connect with the same result code, 3.
		assertEquals(3, shadowOf(curve.get()).getResultCode());
		Host.returnResult(main, curve.get());
		waitOnline();
		curve.destroy();
	}

	/** The main screen started anew with Wi-Fi off, so that it does not connect by itself. */
	private void restartWithoutWifi() {
		controller.destroy();
		controller = Host.startMain(false);
		main = controller.get();
		// Nothing connected before the button is used.
		assertFalse(CsysMess.Dm.Online);
	}

	/** Channel gain of CH1 down by steps of 0.5 dB, PEQ band 1 of Out0 up by steps of 0.5 dB on the EQ screen, and the seat moved by dx, dy. */
	private void edit(int gainDown, int peqUp, int seatMove) throws Exception {
		// Selects Out0's tile, so btn_down edits it.
		view("Out0").findViewById(R.id.imv).performClick();
		for (int i = 0; i < gainDown; i++) {
			view("btn_down").performClick();
		}
		float gain = CsysMess.Dm.ChGainList.get("Out0").Gain.Value;
		// Waits for each edit's send before the next, since the link holds only the latest.
		waitForDevice(0, "GAIN", "Out0", 0, 0, gain);
		if (peqUp > 0) {
			view("btn_opt").performClick();
			ActivityController<CurveActivity> curve = Host.open(main, CurveActivity.class);
			LinearLayout bands = (LinearLayout) curve.get().findViewById(R.id.rel_eqlist);
			// Band 0's btn_db selects its gain, which btn_eq_add steps.
			bands.getChildAt(0).findViewById(R.id.btn_db).performClick();
			for (int i = 0; i < peqUp; i++) {
				Host.view(curve.get(), "btn_eq_add").performClick();
			}
			float peq = CsysMess.Dm.PeqList.get("Out0")[0].Peq.Gain;
			waitForDevice(0, "PEQ", "Out0", 0, 4, peq);
			curve.get().btn_back_OnClick(null);
			// The EQ screen's back result has to reach the main screen, as it would in the app.
			Host.returnResult(main, curve.get());
			curve.destroy();
		}
		if (seatMove != 0) {
			drag(seatMove, seatMove);
			// The delay is read from the model after the drag, then waited for on the device.
			waitForDevice(0, "DELAY", "Out0", 0, 0, CsysMess.Dm.DelayList.get("Out0").Delay.Value);
		}
	}

	private void drag(int dx, int dy) {
		View seat = view("btn");
		// One down, one move and one up; Host.idle runs what the touch posted.
		seat.dispatchTouchEvent(Host.touch(MotionEvent.ACTION_DOWN, 300, 300));
		seat.dispatchTouchEvent(Host.touch(MotionEvent.ACTION_MOVE, 300 + dx, 300 + dy));
		seat.dispatchTouchEvent(Host.touch(MotionEvent.ACTION_UP, 300 + dx, 300 + dy));
		Host.idle();
	}

	/** Main volume is not part of a preset: after a load the screen and the device's working set still agree. */
	private void mainVolumeAgreesWithTheDevice() {
		// Main volume is the float at offset 0; the screen shows it cut to an int.
		float stored = ByteBuffer.wrap(device.stored(0, "MCUGAIN", "Main", 0)).order(ByteOrder.LITTLE_ENDIAN).getFloat(0);
		assertEquals((int) stored + "dB", Host.text(main, "txt_value_1"));
	}

	private void waitForModel(float gain, float peq, float delay) throws Exception {
		// Compares exactly, so the model must hold the very floats captured before saving.
		Host.waitFor("preset read back", () -> CsysMess.Dm.ChGainList.get("Out0").Gain.Value == gain
				&& CsysMess.Dm.PeqList.get("Out0")[0].Peq.Gain == peq
				&& CsysMess.Dm.DelayList.get("Out0").Delay.Value == delay);
	}

	private void waitForDevice(int preset, String module, String channel, int xh, int offset, float value)
			throws Exception {
		Host.waitFor(module + " " + channel + " = " + value, () -> {
			// Null until the device has a record there.
			byte[] stored = device.stored(preset, module, channel, xh);
			return stored != null
					&& ByteBuffer.wrap(stored).order(ByteOrder.LITTLE_ENDIAN).getFloat(offset) == value;
		});
	}

	private View view(String id) {
		// Finds a view by its id name in the main screen.
		return Host.view(main, id);
	}
}
