/*
 * Lists one EqView per parametric EQ band of the current channel, reading band data from
 * CsysMess.Dm.PeqList keyed by the channel string. setChn picks the channel and rebuilds or
 * refreshes the list. User edits are written back into PeqList, and a 500 ms one-shot timer
 * gathers them into one UDP send of the last edited band while the device is online. Band taps
 * keep one view selected and report the band index and the active parameter through IValueChanged.
 */
package com.xs.view.pad;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvotra.dsp.CFunIndex;
import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.SerializeUtil;
import com.xs.common.CCommon;
import com.xs.udp.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FragmentEqList extends Fragment {
	/**
	 * Width in pixels given to each band view's layout params; it stays 1 until a caller sets it.
	 */
	public int EqW = 1;
	LinearLayout rel;
	IValueChanged valueChanged = null;
	private String Chn;
	private int eqId = 0;
	private Timer mSendtimer;

	public interface IValueChanged {
		public void OnValueChanged(int id, String ValueType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.act_fragment_eqlist,
				container, false);
		rel = (LinearLayout) view.findViewById(R.id.rel_eqlist);
		InitiEqList();
		return view;
	}

	public void InitiEqList() {
		// Before onCreateView runs there is no container, so setChn only stores the channel, and
		// onCreateView builds the list later.
		if (rel == null)
			return;
		int len = CsysMess.Dm.PeqList.get(Chn).length;
		int count = rel.getChildCount();
		// Views are recreated only when the band count changes; with the same count the existing
		// views are reused and their values reloaded.
		if (count != len) {
			rel.removeAllViews();
			eqId = 0;
			for (int i = 0; i < len; i++) {
				EqView eq = new EqView(getContext());
				String str = String.format("%02d", i + 1);
				eq.setIdText(str);
				// The view id and child index both equal i, which lets the handlers and resfreshEq
				// map between band index and view.
				eq.setId(i);
				eq.setTag(i);
				eq.setGain(CsysMess.Dm.PeqList.get(Chn)[i].Peq.Gain);
				eq.setQ(CsysMess.Dm.PeqList.get(Chn)[i].Peq.Q);
				eq.setFc(CsysMess.Dm.PeqList.get(Chn)[i].Peq.Fc);
				if (i == 0) {
					eq.setSelected(true);
				}
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				layout.width = EqW;
				eq.setLayoutParams(layout);
				rel.addView(eq);
				eq.setOnMyClickListener(new EqView.IMyClick() {

					@Override
					public void onMyClick(View v) {

						EqView ev = (EqView) v;
						// eqId remembers the last clicked band for setEqSelect and for
						// MyChSendTask.
						eqId = v.getId();
						for (int j = 0; j < rel.getChildCount(); j++) {
							EqView evi = (EqView) rel.getChildAt(j);
							evi.setSelected(v.getId() == evi.getId());
						}
						if (valueChanged != null) {
							valueChanged.OnValueChanged(eqId,
									ev.getValueType());
						}
					}

				});
				eq.setOnMyValueChanged(new EqView.MyValueChanged() {

					@Override
					public void OnMyValueChanged(View v) {
						EqView ev = (EqView) v;
						eqId = v.getId();
						CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Fc = ev
								.getFc();
						CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Q = ev.getQ();
						CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Gain = ev
								.getGain();

						// Only the first edit in a 500 ms window schedules a send; later edits
						// just update PeqList, and the task sends whichever band eqId names when
						// it runs.
						if (CsysMess.Dm.Online && mSendtimer == null) {
							mSendtimer = new Timer();
							mSendtimer.schedule(
									new MyChSendTask(), 500);
						}
						if (valueChanged != null) {
							valueChanged.OnValueChanged(eqId,
									ev.getValueType());
						}
					}
				});
			}
		} else {
			for (int i = 0; i < len; i++) {
				EqView eq = (EqView) rel.getChildAt(i);
				eq.setGain(CsysMess.Dm.PeqList.get(Chn)[i].Peq.Gain);
				eq.setQ(CsysMess.Dm.PeqList.get(Chn)[i].Peq.Q);
				eq.setFc(CsysMess.Dm.PeqList.get(Chn)[i].Peq.Fc);
			}
		}
	}

	public void setEqSelect(boolean value) {
		for (int j = 0; j < rel.getChildCount(); j++) {
			EqView evi = (EqView) rel.getChildAt(j);
			// With value true only the remembered band is highlighted; with false every band is
			// cleared.
			boolean b = eqId == evi.getId() ? true : false;
			if (b && value) {
				evi.setSelected(true);
			} else {
				evi.setSelected(false);
			}
		}

	}

	public void setChn(String ch) {
		Chn = ch;
		InitiEqList();
	}

	public void resfreshEq(int eqid) {
		// eqid is used directly as a child index, which matches the band index because views were
		// added in band order.
		EqView eq = (EqView) rel.getChildAt(eqid);
		eq.setGain(CsysMess.Dm.PeqList.get(Chn)[eqid].Peq.Gain);
		eq.setQ(CsysMess.Dm.PeqList.get(Chn)[eqid].Peq.Q);
		eq.setFc(CsysMess.Dm.PeqList.get(Chn)[eqid].Peq.Fc);
	}
	public void setOnValueChanged(IValueChanged Changed) {
		valueChanged = Changed;
	}

	private class MyChSendTask extends TimerTask {
		@Override
		public void run() {
			LogUtils.v("TimerSend", "***********TimerSend**********");
			// Clearing the timer first, online or not, lets an edit made from here on schedule a
			// new send.
			if (mSendtimer != null) {
				mSendtimer.cancel();
				mSendtimer = null;
			}
			if (CsysMess.UdpSocket != null)
				CsysMess.UdpSocket.ClearDataList();
			// Serialized on the timer thread from the shared model as it is when the task runs, so
			// the band carries every edit made to it during the delay.
			byte[] data = SerializeUtil.SeriEq(CsysMess.Dm,
					CsysMess.Dm.PeqList.get(Chn)[eqId],
					CFunIndex.PL_FUN_AM_SET);
			if (CsysMess.Dm.Online) {
				CsysMess.UdpSocket.ClearDataList();
				CsysMess.UdpSocket.Write(data);
				CCommon.SendLink(CsysMess.Dm, "Eq", Chn, eqId);
			}

		}
	}
}
