/*
 * Starts MainActivity through Host, picks Out2 on the main screen and opens CurveActivity from
 * btn_opt. The tests drive the EQ screen's views, then check the shared model CsysMess.Dm and the
 * views' texts and backgrounds. Each click goes through click(), which idles afterwards so posted
 * updates land before the assertions. stop() destroys both activities.
 */
package com.xs.view.pad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.DevMess;
import com.xs.common.CCommon;
import com.xs.widget.MySpinner;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The EQ screen without the device, opened from the main screen with CH3 chosen. */
@RunWith(RobolectricTestRunner.class)
public class CurveScreenTest {
	private ActivityController<MainActivity> mainController;
	private ActivityController<CurveActivity> controller;
	private MainActivity main;
	private CurveActivity curve;
	private DevMess dm;

	@Before
	public void start() {
		// LinkList outlives each test, and a link left over from another test would change which
		// channels the clicks touch.
		CCommon.LinkList.clear();
		mainController = Host.startMain(false);
		main = mainController.get();
		dm = CsysMess.Dm;
		// Tapping Out2's image selects it, so the EQ screen opens on that channel, shown as CH3.
		Host.view(main, "Out2").findViewById(R.id.imv).performClick();
		curve = openCurve();
	}

	@After
	public void stop() {
		controller.destroy();
		mainController.destroy();
	}

	private CurveActivity openCurve() {
		Host.view(main, "btn_opt").performClick();
		controller = Host.open(main, CurveActivity.class);
		return controller.get();
	}

	@Test
	public void channelButtonsSwitchTheChannelShown() {
		LinearLayout bands = (LinearLayout) curve.findViewById(R.id.rel_eqlist);
		assertEquals(10, bands.getChildCount());
		assertEquals(R.drawable.btn_chselect, background("btn_Out2"));
		// Band 9 shows par_15's 16000 Hz default.
		assertEquals("16000Hz", text(band(9), R.id.btn_fc));
		// Out5 is changed in the model before it is shown, so the texts after the click prove that
		// switching channels reads the model.
		dm.PeqList.get("Out5")[0].Peq.Gain = 4;
		dm.HpList.get("Out5").Hlpf.Fc = 80;
		click("btn_Out5");
		assertEquals("4.0dB", text(band(0), R.id.btn_db));
		assertEquals("80Hz", Host.text(curve, "btn_h_fc"));
		// The previous channel's button loses the selected background.
		assertEquals(R.drawable.btn_chn, background("btn_Out2"));
		assertEquals(R.drawable.btn_chselect, background("btn_Out5"));
	}

	@Test
	public void channelButtonsPastTheChannelCountAreHidden() {
		// Destroys the screen opened in start(), so a fresh one counts the channels after the
		// removals.
		controller.destroy();
		// With HpList down to six outputs, the buttons for Out6, Out7 and their pair are made
		// invisible but keep their place in the layout.
		dm.HpList.remove("Out6");
		dm.HpList.remove("Out7");
		curve = openCurve();
		assertEquals(View.VISIBLE, Host.view(curve, "btn_Out5").getVisibility());
		assertEquals(View.INVISIBLE, Host.view(curve, "btn_Out6").getVisibility());
		assertEquals(View.INVISIBLE, Host.view(curve, "btn_Out7").getVisibility());
		assertEquals(View.INVISIBLE, Host.view(curve, "btn_Out6_Out7").getVisibility());
	}

	@Test
	public void bandSlidersAndPlusMinusSetThePeq() {
		View slider = band(3).findViewById(R.id.vsbar);
		// A touch a quarter of the way down sets the progress to three quarters of max. Over -15
		// to 15 dB that is -15 + 0.75 × 30 = 7.5 dB, and the tolerance allows for the progress
		// rounding.
		slider.dispatchTouchEvent(Host.touch(MotionEvent.ACTION_DOWN, 5, slider.getHeight() / 4f));
		assertEquals(7.5f, dm.PeqList.get("Out2")[3].Peq.Gain, 0.15);

		// Tapping a band's Fc button selects that band and field for btn_eq_add and btn_eq_red.
		band(1).findViewById(R.id.btn_fc).performClick();
		assertEquals("EQ 02", Host.text(curve, "txt_eq_xh"));
		assertEquals("Fc", Host.text(curve, "txt_eq_type"));
		click("btn_eq_add");
		// 63 Hz steps to 64, and 1000 Hz steps to 1010 below, so the Fc step grows with the
		// frequency.
		assertEquals(64, dm.PeqList.get("Out2")[1].Peq.Fc);
		band(5).findViewById(R.id.btn_fc).performClick();
		click("btn_eq_add");
		assertEquals(1010, dm.PeqList.get("Out2")[5].Peq.Fc);
		assertEquals("1010Hz", Host.text(curve, "btn_value"));

		band(0).findViewById(R.id.btn_db).performClick();
		// Enough presses to reach the floor, where the gain stays at -15 dB.
		for (int i = 0; i < 31; i++) {
			click("btn_eq_red");
		}
		assertEquals(-15f, dm.PeqList.get("Out2")[0].Peq.Gain, 0);
		assertEquals("-15.0dB", text(band(0), R.id.btn_db));
	}

	@Test
	public void crossoverSpinnersSetTypeOrBypassAndFcStaysBetweenHpAndLp() {
		MySpinner type = (MySpinner) Host.view(curve, "btn_h_type");
		MySpinner slope = (MySpinner) Host.view(curve, "btn_h_slope");
		assertEquals(Arrays.asList("ButterWorth", "Bessel", "Linkwitz"), type.getItems());
		// The type spinner offers three families, and the slope spinner then lists the slopes for
		// Linkwitz.
		Host.pick(type, 2);
		assertEquals(Arrays.asList("OFF", "12dB", "24dB"), slope.getItems());
		Host.pick(slope, 2);
		// Type is the index of Linkwitz_24dB in par_15's list.
		assertEquals(8, dm.HpList.get("Out2").Hlpf.Type);
		assertEquals(0, dm.HpList.get("Out2").Hlpf.Bypass);
		// OFF sets bypass but leaves Type at 8.
		Host.pick(slope, 0);
		assertEquals(1, dm.HpList.get("Out2").Hlpf.Bypass);
		assertEquals(8, dm.HpList.get("Out2").Hlpf.Type);

		click("btn_h_fc");
		click("btn_eq_add");
		// The high-pass starts at 20 Hz, and one step there adds 1 Hz.
		assertEquals(21, dm.HpList.get("Out2").Hlpf.Fc);
		assertEquals("21Hz", Host.text(curve, "btn_h_fc"));
		// With the high-pass 5 Hz under the low-pass, a step up stops at the low-pass's 1000 Hz;
		// likewise a low-pass step down stops at the high-pass.
		dm.HpList.get("Out2").Hlpf.Fc = 995;
		dm.LpList.get("Out2").Hlpf.Fc = 1000;
		click("btn_eq_add");
		assertEquals(1000, dm.HpList.get("Out2").Hlpf.Fc);
		click("btn_l_fc");
		click("btn_eq_red");
		assertEquals(1000, dm.LpList.get("Out2").Hlpf.Fc);
		assertEquals("1000Hz", Host.text(curve, "btn_l_fc"));
	}

	@Test
	public void stepsStayWithinTheirLimits() {
		// Each value is set just inside a limit so that one step would cross it: gain 15 dB, Q 0.3
		// and 50, band Fc 22000 Hz, high-pass 20 Hz and low-pass 22000 Hz.
		band(0).findViewById(R.id.btn_db).performClick();
		dm.PeqList.get("Out2")[0].Peq.Gain = 14.8f;
		click("btn_eq_add");
		assertEquals(15f, dm.PeqList.get("Out2")[0].Peq.Gain, 0);
		band(0).findViewById(R.id.btn_q).performClick();
		dm.PeqList.get("Out2")[0].Peq.Q = 0.35f;
		click("btn_eq_red");
		assertEquals(0.3f, dm.PeqList.get("Out2")[0].Peq.Q, 0.001);
		dm.PeqList.get("Out2")[0].Peq.Q = 49.95f;
		click("btn_eq_add");
		assertEquals(50f, dm.PeqList.get("Out2")[0].Peq.Q, 0);
		band(9).findViewById(R.id.btn_fc).performClick();
		dm.PeqList.get("Out2")[9].Peq.Fc = 21900;
		click("btn_eq_add");
		assertEquals(22000, dm.PeqList.get("Out2")[9].Peq.Fc);
		click("btn_h_fc");
		// The default 20 Hz is already the high-pass floor.
		click("btn_eq_red");
		assertEquals(20, dm.HpList.get("Out2").Hlpf.Fc);
		click("btn_l_fc");
		dm.LpList.get("Out2").Hlpf.Fc = 21990;
		click("btn_eq_add");
		assertEquals(22000, dm.LpList.get("Out2").Hlpf.Fc);
	}

	@Test
	public void linkingCopiesTheFirstChannelToTheSecondAndAgainUnlinks() {
		dm.ChGainList.get("Out0").Gain.Value = -4;
		dm.HpList.get("Out0").Hlpf.Fc = 100;
		dm.PeqList.get("Out0")[0].Peq.Gain = 3;
		click("btn_Out0_Out1");
		assertEquals(-4f, dm.ChGainList.get("Out1").Gain.Value, 0);
		assertEquals(100, dm.HpList.get("Out1").Hlpf.Fc);
		assertEquals(3f, dm.PeqList.get("Out1")[0].Peq.Gain, 0);
		// Out1 gets a copy, its own Hlpf object, not Out0's instance.
		assertNotSame(dm.HpList.get("Out0").Hlpf, dm.HpList.get("Out1").Hlpf);
		// The pair's first channel becomes the one shown.
		assertEquals(R.drawable.btn_chselect, background("btn_Out0"));
		assertEquals("3.0dB", text(band(0), R.id.btn_db));
		assertEquals("100Hz", Host.text(curve, "btn_h_fc"));
		assertTrue(CCommon.LinkList.contains("Out0_Out1"));
		assertEquals(R.drawable.btn_chselect, background("btn_Out0_Out1"));
		// A second click removes the pair from LinkList and puts the link background back.
		click("btn_Out0_Out1");
		assertFalse(CCommon.LinkList.contains("Out0_Out1"));
		assertEquals(R.drawable.btn_link, background("btn_Out0_Out1"));
	}

	@Test
	public void backReturnsTheChannelToTheMainScreen() {
		click("btn_Out5");
		// The handler is called directly with a null view, so it must not use its argument.
		curve.btn_back_OnClick(null);
		assertTrue(curve.isFinishing());
		// Result code 1 carries the chosen channel back, and after the result is delivered the
		// main screen shows CH6 with Out5 selected.
		assertEquals(1, shadowOf(curve).getResultCode());
		Host.returnResult(main, curve);
		assertEquals("CH6", Host.text(main, "txt_chn"));
		assertTrue(((DelayView) Host.view(main, "Out5")).getSelected());
	}

	/**
	 * The bands are rel_eqlist's children in order, with band 0 first.
	 */
	private EqView band(int index) {
		return (EqView) ((LinearLayout) curve.findViewById(R.id.rel_eqlist)).getChildAt(index);
	}

	private static String text(View parent, int id) {
		return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Idles after each click, so work queued by the click handler is done before the test reads
	 * any state.
	 */
	private void click(String id) {
		Host.view(curve, id).performClick();
		Host.idle();
	}

	/**
	 * Robolectric's shadow tells which drawable resource the background was created from, so
	 * backgrounds are compared by resource id.
	 */
	private int background(String id) {
		return shadowOf(Host.view(curve, id).getBackground()).getCreatedFromResId();
	}
}
