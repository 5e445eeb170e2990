/*
 * Robolectric tests of static CCommon helpers. setLayoutX and setLayoutY move a view inside a
 * RelativeLayout through its left or top margin. SendLink copies a channel's gain to the other
 * channel of a pair recorded in the static CCommon.LinkList.
 */
package com.xs.common;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.RelativeLayout;

import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.DevMess;
import com.cyvotra.dsp.ProGain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Placing views by margins, and a linked channel's partner. */
@RunWith(RobolectricTestRunner.class)
public class CCommonTest {
	@Test
	public void placingAViewOnOneAxisKeepsItsOtherMargins() {
		View view = new View(RuntimeEnvironment.getApplication());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 50);
		params.setMargins(10, 20, 30, 40);
		view.setLayoutParams(params);
		// Only the left margin changes; the width and the other margins stay.
		CCommon.setLayoutX(view, 300);
		assertArrayEquals(new int[] { 300, 20, 30, 40 }, margins(view));
		CCommon.setLayoutY(view, 200);
		assertArrayEquals(new int[] { 300, 200, 30, 40 }, margins(view));
		assertEquals(100, view.getLayoutParams().width);
	}

	@Test
	public void aLinkedChannelsPartnerIsTheOtherChannelOfItsPairOnly() {
		DevMess dm = new DevMess();
		// Out10 and Out11 contain the strings Out0 and Out1, so matching on part of a pair's name
		// would pick the wrong pair.
		for (String ch : new String[] { "Out0", "Out1", "Out10", "Out11" }) {
			dm.ChGainList.put(ch, new ProGain());
		}
		// CsysMess.Dm is static and shared, so it is pointed at this model while SendLink runs.
		CsysMess.Dm = dm;
		// LinkList is static, so it is cleared before and after the test to keep links from other
		// tests out.
		CCommon.LinkList.clear();
		CCommon.LinkList.add("Out10_Out11");
		CCommon.LinkList.add("Out0_Out1");
		dm.ChGainList.get("Out1").Gain.Value = -5;
		CCommon.SendLink(dm, "Gain", "Out1", 0);
		assertEquals(-5f, dm.ChGainList.get("Out0").Gain.Value, 0);
		assertEquals(0f, dm.ChGainList.get("Out10").Gain.Value, 0);
		CCommon.LinkList.clear();
	}

	private static int[] margins(View view) {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
		return new int[] { p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin };
	}
}
