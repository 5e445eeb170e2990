/*
 * Edits one output channel's parametric EQ bands and its high-pass and low-pass crossover filters,
 * all held in the shared CsysMess.Dm model, and writes each change to the device over
 * CsysMess.UdpSocket while online. onCreate takes the channel from the "chn" extra, fills the
 * filter type and slope spinners from the default table and loads the stored crossover through
 * RefreshHlp; the first window focus adds the FragmentEqList, whose band selection drives
 * setEqValue. The plus and minus buttons step the selected value through setValue, once per click
 * or every 100 ms on a long press, and the value is sent by MySendTask or on release. Link buttons
 * copy a channel to its partner and send the resulting packet queue one packet per
 * acknowledgement.
 */
package com.xs.view.pad;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.cyvotra.dsp.CFunIndex;
import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.SerializeUtil;
import com.xs.common.CCommon;
import com.xs.common.DeviceCallback;
import com.xs.common.DeviceOffLineListener;
import com.xs.udp.LogUtils;
import com.xs.widget.MySpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import table.DataTable;

public class CurveActivity extends FragmentActivity implements DeviceCallback,DeviceOffLineListener {

	/**
	 * Stays true until the first window focus creates the EQ fragment, so later focus changes do
	 * not add a second fragment.
	 */
	private boolean _isIniti = true;
	/**
	 * Key of the current channel, such as "Out0", used to index HpList, LpList and PeqList in Dm.
	 */
	private String Chn = "Out0";

	Button btn_connect = null;
	/**
	 * Index of the selected band within PeqList.get(Chn); vtype names which of its parameters
	 * ("Gain", "Fc" or "Q") the plus and minus buttons step.
	 */
	int eqId = 0;
	String vtype = "Gain";
	/**
	 * Direction of the long-press repeat, read by sHandler each time message 1 arrives.
	 */
	boolean _isAdd = true;
	/**
	 * True while a crossover Fc button is selected instead of an EQ band; hlp then holds that
	 * button's tag, "H" or "L", which picks the filter.
	 */
	boolean _isHlp = false;
	String hlp = "H";

	EditText edt_eq;
	FragmentEqList feq;
	private MySpinner sp_l_slope, sp_h_slope, sp_l_type, sp_h_type;
	private List<String> h_list, l_list;
	/**
	 * Every "Family_Slope" entry from the default table in table order; an entry's index here is
	 * the value stored in Hlpf.Type.
	 */
	private List<String> hltpList = new ArrayList<String>();
	private List<String> bwList = new ArrayList<String>();
	private List<String> lwList = new ArrayList<String>();
	private List<String> bsList = new ArrayList<String>();
	/**
	 * Filter families offered by both type spinners; they must match the family part of the table
	 * entries for the slope lists to fill.
	 */
	private String[] tlist = { "ButterWorth", "Bessel", "Linkwitz" };
	/**
	 * mtimer repeats the long-press step; mSendtimer holds one delayed send and stays non-null
	 * while that send is pending.
	 */
	private Timer mtimer;
	private Timer mSendtimer;
	/**
	 * Packets of a link copy still to be written; _sending is true while onDeviceCallback drains
	 * them, and pDlog is the wait dialog shown meanwhile.
	 */
	private Queue<byte[]> queue = new LinkedList<byte[]>();
	private boolean _sending = false;
	private Dialog pDlog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pad_curve);
		// The extra must be present, since Chn.equals in the loop below is called on it.
		Chn = this.getIntent().getStringExtra("chn");

		int i = 0;
		String prefix = "btn_";

		// Channel buttons are looked up by resource name, btn_Out0 to btn_Out7, and only the
		// current channel gets the selected background.
		for (i = 0; i < 8; i++) {
			String name = "Out" + i;
			Button btn = (Button) this.getViewByName(prefix + name);
			if (Chn.equals(name))
				btn.setBackgroundResource(R.drawable.btn_chselect);
			else
				btn.setBackgroundResource(R.drawable.btn_chn);
		}

		btn_connect = (Button) findViewById(R.id.btn_eq_connect);
		// The connect button is usable only offline; later loss of the device reaches it through
		// onDeviceOffLine.
		if (CsysMess.Dm.Online) {
			btn_connect.setBackgroundResource(R.drawable.btn_style_online);
			btn_connect.setEnabled(false);
		} else {
			btn_connect.setBackgroundResource(R.drawable.btn_style_offline);
			btn_connect.setEnabled(true);
		}

		Button btn_add = (Button) findViewById(R.id.btn_eq_add);
		Button btn_red = (Button) findViewById(R.id.btn_eq_red);
		// One listener serves click, long click and touch on both step buttons, so the three
		// handlers share the timer fields.
		ButtonListener b = new ButtonListener();
		btn_add.setOnLongClickListener(b);
		btn_add.setOnClickListener(b);
		btn_add.setOnTouchListener(b);
		btn_red.setOnLongClickListener(b);
		btn_red.setOnClickListener(b);
		btn_red.setOnTouchListener(b);

		// initSpi has to run first, because RefreshHlp reads hltpList, l_list, h_list and the
		// slope lists it fills.
		initSpi();
		RefreshHlp();

		// Channel buttons past the size of HpList are hidden; with six channels, for example, Out6
		// and Out7 disappear.
		for (i = 0; i < 8; i++) {
			String cname = "btn_Out" + i;
			Button button = (Button) getViewByName(cname);
			button.setVisibility(i < CsysMess.Dm.HpList.size() ? View.VISIBLE
					: View.INVISIBLE);
		}
		// With exactly six channels the Out6_Out7 link button is hidden as well.
		if (CsysMess.Dm.HpList.size() == 6) {
			String cname = "btn_Out6_Out7";
			Button button = (Button) getViewByName(cname);
			button.setVisibility(View.INVISIBLE);
		}

		this.setLinkState();
	}

	private void initSpi() {
		sp_l_slope = (MySpinner) findViewById(R.id.btn_l_slope);
		sp_h_slope = (MySpinner) findViewById(R.id.btn_h_slope);
		// Picks the table row for module HPF, channel type Out and parameter Type; its fixedval
		// text has newlines removed and is split on "|", and only the first group is used, split
		// on commas into entries.
		DataTable dtg = CsysMess.DefaultTable.Select(
				"module,chntype,parmname", "HPF,Out,Type");
		String[] typelist = dtg.GetRow(0).getValue("fixedval").toString()
				.replace("\n", "").split("\\|");
		String[] arr = typelist[0].split(",");
		hltpList = Arrays.asList(arr);
		// Each entry splits on "_" into family and slope, and the slope goes to that family's
		// list; an entry of an unknown family joins no list but still keeps its index in hltpList.
		for (int i = 0; i < hltpList.size(); i++) {
			String[] list = hltpList.get(i).split("_");
			if (list[0].equals("ButterWorth")) {
				bwList.add(list[1]);
			} else if (list[0].equals("Bessel")) {
				bsList.add(list[1]);
			} else if (list[0].equals("Linkwitz")) {
				lwList.add(list[1]);
			}
		}
		sp_l_type = (MySpinner) findViewById(R.id.btn_l_type);
		l_list = Arrays.asList(tlist);
		sp_l_type.setData(l_list);

		// Changing the family reloads the slope choices on that side and reapplies the slope,
		// which also sends the filter.
		sp_l_type.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(int position) {
				String text = sp_l_type.getText();
				setSlope(text, sp_l_slope);
			}
		});

		sp_h_type = (MySpinner) findViewById(R.id.btn_h_type);
		h_list = Arrays.asList(tlist);
		sp_h_type.setData(h_list);
		sp_h_type.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(int position) {
				String text = sp_h_type.getText();
				setSlope(text, sp_h_slope);
			}
		});

		// Picking a slope stores it in the model and sends the filter at once.
		sp_h_slope.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(int position) {
				sendHlp("H");
			}
		});

		sp_l_slope.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(int position) {
				sendHlp("L");
			}
		});
	}

	/**
	 * Rebuilds the slope spinner for a family with "OFF" at index 0, so every slope sits one place
	 * after its index in the family list. The spinner's tag, "H" or "L", picks the filter. A
	 * bypassed filter shows OFF; otherwise the slope shown before is kept if the new family has
	 * it, and if not, indexOf gives -1 and index 1, the first real slope, is chosen. sendHlp then
	 * stores and sends the result.
	 */
	private void setSlope(String type, MySpinner sp) {

		String t = sp.getTag().toString();
		if (type.equals("ButterWorth")) {
			List<String> list = new ArrayList<String>();
			list.addAll(bwList);
			if (!list.contains("OFF")) {
				list.add(0, "OFF");
			}
			sp.setData(list);
		} else if (type.equals("Bessel")) {
			List<String> list = new ArrayList<String>();
			list.addAll(bsList);
			if (!list.contains("OFF")) {
				list.add(0, "OFF");
			}
			sp.setData(list);
		} else if (type.equals("Linkwitz")) {
			List<String> list = new ArrayList<String>();
			list.addAll(lwList);
			if (!list.contains("OFF")) {
				list.add(0, "OFF");
			}
			sp.setData(list);
		}
		// Empty text means nothing is shown yet, and the method returns before changing the model
		// or sending.
		String text = sp.getText();
		if (text == "") {
			return;
		}
		if (t.equals("H")) {
			if (CsysMess.Dm.HpList.get(Chn).Hlpf.Bypass == 1) {
				sp.setText("OFF");

			} else {
				if (sp.getItems() != null) {
					int id = sp.getItems().indexOf(text);
					if (id < 0) {
						sp.setSelection(1);
					} else {
						sp.setSelection(id);
					}
				}
			}
			sendHlp("H");
		} else {
			if (CsysMess.Dm.LpList.get(Chn).Hlpf.Bypass == 1) {
				sp.setText("OFF");
			} else {
				if (sp.getItems() != null) {
					int id = sp.getItems().indexOf(text);
					if (id < 0) {
						sp.setSelection(1);
					} else {
						sp.setSelection(id);
					}
				}
			}
			sendHlp("L");
		}
	}

	/**
	 * OFF sets Bypass to 1 and leaves Type as it was; any other slope rebuilds "Family_Slope",
	 * stores its index in hltpList as Type and clears Bypass. The whole filter is then serialized
	 * with PL_FUN_MCU_SET, and only while online is it written and passed to CCommon.SendLink for
	 * linked channels; offline, only the model changes.
	 */
	private void sendHlp(String hlp) {
		if (hlp.equals("H")) {
			String slop = sp_h_slope.getText();
			if (slop.equals("OFF")) {
				CsysMess.Dm.HpList.get(Chn).Hlpf.Bypass = 1;
			} else {
				String s = sp_h_type.getText() + "_" + slop;
				int id = hltpList.indexOf(s);
				CsysMess.Dm.HpList.get(Chn).Hlpf.Bypass = 0;
				CsysMess.Dm.HpList.get(Chn).Hlpf.Type = (byte) id;
			}
			byte[] data = SerializeUtil.SeriHlp(CsysMess.Dm,
					CsysMess.Dm.HpList.get(Chn), CFunIndex.PL_FUN_MCU_SET);
			if (CsysMess.Dm.Online) {
				CsysMess.UdpSocket.ClearDataList();
				CsysMess.UdpSocket.Write(data);
				CCommon.SendLink(CsysMess.Dm, "Hp", Chn, eqId);
			}
		} else {
			String slop = sp_l_slope.getText();
			if (slop.equals("OFF")) {
				CsysMess.Dm.LpList.get(Chn).Hlpf.Bypass = 1;
			} else {
				String s = sp_l_type.getText() + "_" + slop;
				int id = hltpList.indexOf(s);
				CsysMess.Dm.LpList.get(Chn).Hlpf.Bypass = 0;
				CsysMess.Dm.LpList.get(Chn).Hlpf.Type = (byte) id;
			}
			byte[] data = SerializeUtil.SeriHlp(CsysMess.Dm,
					CsysMess.Dm.LpList.get(Chn), CFunIndex.PL_FUN_MCU_SET);

			if (CsysMess.Dm.Online) {
				CsysMess.UdpSocket.ClearDataList();
				CsysMess.UdpSocket.Write(data);
				CCommon.SendLink(CsysMess.Dm, "Lp", Chn, eqId);
			}
		}
	}

	/**
	 * Sets the spinners from the stored filters: Type indexes hltpList, and the entry's family
	 * part gives the type spinner position while its slope part gives the slope position. For
	 * example, an entry whose slope is second in its family list has indexOf 1 and is shown at
	 * position 2, after OFF.
	 */
	private void RefreshHlp() {
		String hs = hltpList.get(CsysMess.Dm.HpList.get(Chn).Hlpf.Type);
		String ls = hltpList.get(CsysMess.Dm.LpList.get(Chn).Hlpf.Type);
		String[] arrh = hs.split("_");
		String[] arrl = ls.split("_");
		// These locals find the same views held by the fields of the same names.
		MySpinner sp_l_type = (MySpinner) findViewById(R.id.btn_l_type);
		MySpinner sp_h_type = (MySpinner) findViewById(R.id.btn_h_type);
		int lpos = l_list.indexOf(arrl[0]);
		int hpos = h_list.indexOf(arrh[0]);
		sp_l_type.setSelection(lpos);
		sp_h_type.setSelection(hpos);

		if (arrh[0].equals("ButterWorth")) {
			List<String> list = new ArrayList<String>();
			list.addAll(bwList);
			if (!list.contains("OFF")) {
				list.add(0, "OFF");
			}
			sp_h_slope.setData(list);
		} else if (arrh[0].equals("Bessel")) {
			List<String> list = new ArrayList<String>();
			list.addAll(bsList);
			if (!list.contains("OFF")) {
				list.add(0, "OFF");
			}
			sp_h_slope.setData(list);
		} else if (arrh[0].equals("Linkwitz")) {
			List<String> list = new ArrayList<String>();
			list.addAll(lwList);
			if (!list.contains("OFF")) {
				list.add(0, "OFF");
			}
			sp_h_slope.setData(list);
		}

		if (arrl[0].equals("ButterWorth")) {
			List<String> list = new ArrayList<String>();
			list.addAll(bwList);
			if (!list.contains("OFF")) {
				list.add(0, "OFF");
			}
			sp_l_slope.setData(list);
		} else if (arrl[0].equals("Bessel")) {
			List<String> list = new ArrayList<String>();
			list.addAll(bsList);
			if (!list.contains("OFF")) {
				list.add(0, "OFF");
			}
			sp_l_slope.setData(list);
		} else if (arrl[0].equals("Linkwitz")) {
			List<String> list = new ArrayList<String>();
			list.addAll(lwList);
			if (!list.contains("OFF")) {
				list.add(0, "OFF");
			}
			sp_l_slope.setData(list);
		}

		// Bypass shows OFF instead of the stored slope, which stays in Type.
		if (CsysMess.Dm.HpList.get(Chn).Hlpf.Bypass == 1) {
			sp_h_slope.setText("OFF");
		} else {
			if (arrh[0].equals("ButterWorth")) {
				// The added 1 skips the "OFF" entry at index 0 of the slope spinner.
				int hsp = bwList.indexOf(arrh[1]) + 1;
				sp_h_slope.setSelection(hsp);
			} else if (arrh[0].equals("Bessel")) {
				int hsp = bsList.indexOf(arrh[1]) + 1;
				sp_h_slope.setSelection(hsp);
			} else if (arrh[0].equals("Linkwitz")) {
				int hsp = lwList.indexOf(arrh[1]) + 1;
				sp_h_slope.setSelection(hsp);
			}
		}
		if (CsysMess.Dm.LpList.get(Chn).Hlpf.Bypass == 1) {
			sp_l_slope.setSelection(0);
		} else {
			if (arrl[0].equals("ButterWorth")) {
				int hsp = bwList.indexOf(arrl[1]) + 1;
				sp_l_slope.setSelection(hsp);
			} else if (arrl[0].equals("Bessel")) {
				int hsp = bsList.indexOf(arrl[1]) + 1;
				sp_l_slope.setSelection(hsp);
			} else if (arrl[0].equals("Linkwitz")) {
				int hsp = lwList.indexOf(arrl[1]) + 1;
				sp_l_slope.setSelection(hsp);
			}
		}

		// The Fc buttons show each filter's frequency with a "Hz" suffix.
		Button btnh = (Button) findViewById(R.id.btn_h_fc);
		btnh.setText(CsysMess.Dm.HpList.get(Chn).Hlpf.Fc + "Hz");

		Button btnl = (Button) findViewById(R.id.btn_l_fc);
		btnl.setText(CsysMess.Dm.LpList.get(Chn).Hlpf.Fc + "Hz");
	}

	/**
	 * Shows band xh and its chosen parameter in the value display; the number is one-based with
	 * two digits, so xh 0 shows "EQ 01". Gain is shown with one decimal and "dB", Fc as a whole
	 * number with "Hz", and Q with two decimals. It also leaves crossover mode and resets both Fc
	 * highlights, so the step buttons act on the band.
	 */
	public void setEqValue(int xh, String type) {
		eqId = xh;
		vtype = type;
		TextView txt_xh = (TextView) findViewById(R.id.txt_eq_xh);
		String str = "EQ " + String.format("%02d", xh + 1);
		txt_xh.setText(str);
		TextView txt_type = (TextView) findViewById(R.id.txt_eq_type);
		Button edt = (Button) findViewById(R.id.btn_value);
		if (type.equals("Gain")) {
			// 8192 is the Android InputType flag TYPE_NUMBER_FLAG_DECIMAL, and 2 below is
			// TYPE_CLASS_NUMBER.
			edt.setInputType(8192);
			String s = String.format("%.01f",
					CsysMess.Dm.PeqList.get(Chn)[xh].Peq.Gain)
					+ "dB";
			edt.setText(s);
			txt_type.setText(R.string.Gain);
		} else if (type.equals("Fc")) {
			edt.setInputType(2);
			String s = CsysMess.Dm.PeqList.get(Chn)[xh].Peq.Fc + "Hz";
			edt.setText(s);
			txt_type.setText(R.string.Fc);
		} else if (type.equals("Q")) {
			edt.setInputType(8192);
			String s = String.format("%.02f",
					CsysMess.Dm.PeqList.get(Chn)[xh].Peq.Q);
			edt.setText(s);
			txt_type.setText(R.string.Q);
		}

		_isHlp = false;
		Button btnh = (Button) findViewById(R.id.btn_h_fc);
		btnh.setBackgroundResource(R.drawable.textbox_normal);
		Button btnl = (Button) findViewById(R.id.btn_l_fc);
		btnl.setBackgroundResource(R.drawable.textbox_normal);
	}

	@Override
	protected void onDestroy() {
		// A hold still repeating ends with the page.
		if (mtimer != null) {
			mtimer.cancel();
			mtimer = null;
		}
		// Removes the listeners added in onResume, so the socket stops calling into this finished
		// activity.
		if (CsysMess.UdpSocket != null) {
			CsysMess.UdpSocket.removeDeviceCallbackListener(this);
			CsysMess.UdpSocket.removeDeviceOffLineListener(this);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Listeners are added on every resume and removed only in onDestroy.
		if (CsysMess.UdpSocket != null) {
			CsysMess.UdpSocket.addDeviceCallbackListener(this);
			CsysMess.UdpSocket.addDeviceOffLineListener(this);
		}
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Views have no width until layout, so the fragment is built on the first focus, when the
		// scroll view's width can be read; each band gets one tenth of it.
		if (hasFocus && _isIniti) {
			HorizontalScrollView rel = (HorizontalScrollView) findViewById(R.id.sview);
			int w = rel.getWidth() / 10;

			FragmentTransaction ft = this.getSupportFragmentManager()
					.beginTransaction();
			feq = new FragmentEqList();
			feq.EqW = w;
			feq.setChn(Chn);
			ft.add(R.id.ll_eqfg, feq);
			ft.commit();

			// Band 0 Gain is shown first; after that the listener follows each band the fragment
			// selects.
			this.setEqValue(0, "Gain");
			feq.setOnValueChanged(new FragmentEqList.IValueChanged() {

				@Override
				public void OnValueChanged(int xh, String type) {
					setEqValue(xh, type);
					feq.setEqSelect(true);
				}
			});

			_isIniti = false;
		}
	}

	@Override
	public void onDeviceOffLine(Long proId, byte[] writedata) {
		// The model is marked offline at once, and the button change goes through sHandler message
		// 3 so that it runs on the handler's thread.
		CsysMess.Dm.Online = false;
		sHandler.sendEmptyMessage(3);
	}

	@Override
	public void onDeviceCallback(Long proId, int err, byte[] data) {
		// Only replies during a link copy count, and only an ACK function code in byte 3. Each ACK
		// writes the next queued packet; once the queue is empty, the next ACK closes the dialog
		// and ends the copy. For example, three packets take the first write plus two ACK-driven
		// writes, and a third ACK finishes.
		if (_sending) {
			if (data[3] == CFunIndex.PL_FUN_ACK) {

				int count = queue.size();
				if (count > 0) {
					CsysMess.UdpSocket.Write(queue.poll());
					Log.i("HEHE", queue.size() + "");

				} else {
					if (pDlog != null) {
						pDlog.dismiss();
						pDlog = null;
					}
					Log.i("HEHE", "联调发送完毕");
					_sending = false;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back returns result code 1 with the current channel under "chn", as the back button
		// does.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			Intent intent = this.getIntent();
			Bundle bundle = new Bundle();
			bundle.putString("chn", Chn);
			intent.putExtras(bundle);
			this.setResult(1, intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void btn_back_OnClick(View v) {
		Intent intent = this.getIntent();
		Bundle bundle = new Bundle();
		bundle.putString("chn", Chn);
		intent.putExtras(bundle);
		this.setResult(1, intent);
		finish();
	}

	public void btn_ch_OnClick(View v) {
		String s = v.getTag().toString();
		Chn = s;

		int i = 0;
		String prefix = "btn_";

		for (i = 0; i < 8; i++) {
			String name = "Out" + i;
			Button btn = (Button) this.getViewByName(prefix + name);
			if (Chn.equals(name))
				btn.setBackgroundResource(R.drawable.btn_chselect);
			else
				btn.setBackgroundResource(R.drawable.btn_chn);
		}
		feq.setChn(Chn);
		feq.InitiEqList();
		feq.setEqSelect(true);
		this.setEqValue(0, "Gain");
		RefreshHlp();
		_isHlp = false;

		Button btnh = (Button) findViewById(R.id.btn_h_fc);
		btnh.setBackgroundResource(R.drawable.textbox_normal);
		Button btnl = (Button) findViewById(R.id.btn_l_fc);
		btnl.setBackgroundResource(R.drawable.textbox_normal);

	}

	/**
	 * Returns result code 3 with no data.
	 */
	public void btn_connect_OnClick(View v) {
		this.setResult(3);
		finish();
	}

	/**
	 * Saving happens only online: a wait dialog is shown, and the current preset is saved under
	 * its own number as the name.
	 */
	public void btn_save_OnClick(View v) {
		if (CsysMess.Dm.Online) {
			CCommon.ShowDialog(this, getString(R.string.Wait));
			String pname = String.valueOf(CsysMess.Dm.getCurrPreset());
			byte[] data = SerializeUtil.SeriSavePreset(CsysMess.Dm,
					CsysMess.Dm.getCurrPreset(), pname);
			CsysMess.UdpSocket.ClearDataList();
			CsysMess.UdpSocket.Write(data);
		}
	}

	/**
	 * The button's tag, "H" or "L", selects the filter; the value display shows that filter's Fc,
	 * this button is highlighted and the other reset, and the fragment drops its band selection so
	 * the step buttons act on the filter.
	 */
	public void btn_hlp_fc_OnClick(View v) {
		Button btn = (Button) v;
		hlp = btn.getTag().toString();
		Button edt = (Button) findViewById(R.id.btn_value);
		TextView txt_xh = (TextView) findViewById(R.id.txt_eq_xh);
		TextView txt_type = (TextView) findViewById(R.id.txt_eq_type);
		String str = getString(R.string.Hp);
		if (hlp.equals("L")) {
			str = getString(R.string.Lp);
			edt.setText(CsysMess.Dm.LpList.get(Chn).Hlpf.Fc + "Hz");
			Button btnh = (Button) findViewById(R.id.btn_h_fc);
			btnh.setBackgroundResource(R.drawable.textbox_normal);
		} else {
			edt.setText(CsysMess.Dm.HpList.get(Chn).Hlpf.Fc + "Hz");
			Button btnl = (Button) findViewById(R.id.btn_l_fc);
			btnl.setBackgroundResource(R.drawable.textbox_normal);

		}
		txt_type.setText(R.string.Fc);
		txt_xh.setText(str);
		btn.setBackgroundResource(R.drawable.text_select);
		feq.setEqSelect(false);

		_isHlp = true;

	}

	/**
	 * The tag holds two channels, such as "Out0_Out1"; the first becomes the current channel and
	 * the second is its partner. Pressing toggles the key in CCommon.LinkList, and linking copies
	 * the current channel onto the partner.
	 */
	public void btn_link_OnClick(View v) {
		Button btn = (Button) v;
		String key = v.getTag().toString();
		String[] arr = key.split("_");
		Chn = arr[0];
		String other = arr[1];
		int i = 0;
		String prefix = "btn_";

		for (i = 0; i < 8; i++) {
			String name = "Out" + i;
			Button btn1 = (Button) this.getViewByName(prefix + name);
			if (Chn.equals(name))
				btn1.setBackgroundResource(R.drawable.btn_chselect);
			else
				btn1.setBackgroundResource(R.drawable.btn_chn);
		}
		// The EQ list, the crossover and the value display follow the new current channel.
		btn_ch_OnClick(getViewByName(prefix + Chn));

		// Unlinking only removes the key and resets the background; nothing is sent.
		if (CCommon.LinkList.contains(key)) {
			CCommon.LinkList.remove(key);
			btn.setBackgroundResource(R.drawable.btn_link);
		} else {
			CCommon.LinkList.add(key);
			btn.setBackgroundResource(R.drawable.btn_chselect);
			CCommon.CopyChn(CsysMess.Dm, Chn, other);
			// The copy is sent only while online, as every other change is.
			if (!CsysMess.Dm.Online)
				return;
			queue = CCommon.setChData(CsysMess.Dm, other);

			// the rest of the queue is sent from onDeviceCallback as each packet is acknowledged
			CsysMess.UdpSocket.ClearDataList();
			ShowDialog(getString(R.string.Wait));
			_sending = true;
			CsysMess.UdpSocket.Write(queue.poll());
		}
	}

	/**
	 * Each of the four link buttons whose tag key is in LinkList is shown as selected; the others
	 * keep their layout background.
	 */
	private void setLinkState() {
		Button btn1 = (Button) findViewById(R.id.btn_Out0_Out1);
		String key1 = btn1.getTag().toString();
		if (CCommon.LinkList.contains(key1))
			btn1.setBackgroundResource(R.drawable.btn_chselect);
		Button btn2 = (Button) findViewById(R.id.btn_Out2_Out3);
		String key2 = btn2.getTag().toString();
		if (CCommon.LinkList.contains(key2))
			btn2.setBackgroundResource(R.drawable.btn_chselect);
		Button btn3 = (Button) findViewById(R.id.btn_Out4_Out5);
		String key3 = btn3.getTag().toString();
		if (CCommon.LinkList.contains(key3))
			btn3.setBackgroundResource(R.drawable.btn_chselect);
		Button btn4 = (Button) findViewById(R.id.btn_Out6_Out7);
		String key4 = btn4.getTag().toString();
		if (CCommon.LinkList.contains(key4))
			btn4.setBackgroundResource(R.drawable.btn_chselect);

	}

	/**
	 * Message 1 is one step of the long-press repeat in the _isAdd direction; message 3 marks the
	 * connect button offline.
	 */
	public Handler sHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				setValue(_isAdd);
				break;
			case 3:
				btn_connect.setBackgroundResource(R.drawable.btn_style_offline);
				btn_connect.setEnabled(true);
				break;
			}
		}
	};

	class ButtonListener implements View.OnClickListener, View.OnTouchListener,
			View.OnLongClickListener {

		@Override
		public void onClick(View v) {
			// One click is one step. The release in onTouch has already sent before the click
			// runs, so this step reaches the device through the 500 ms delayed send; further
			// clicks in that window only change the model, because mSendtimer stays set until the
			// task runs.
			boolean isadd = false;
			switch (v.getId()) {
			case R.id.btn_eq_add:
				isadd = true;
				break;
			case R.id.btn_eq_red:
				isadd = false;
				break;
			}
			setValue(isadd);
			if (CsysMess.Dm.Online && mSendtimer == null) {
				mSendtimer = new Timer();
				mSendtimer.schedule(new MySendTask(), 500);
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// The touch listener runs before the view performs its click, and returning false lets
			// the normal click and long-click handling continue afterwards. Releasing cancels the
			// repeat and pending-send timers and sends the value as it stands, so after a long
			// press the device gets the final value. A cancelled touch ends the same way.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mtimer != null) {
					mtimer.cancel();
					mtimer = null;
				}
				if (mSendtimer != null) {
					mSendtimer.cancel();
					mSendtimer = null;
				}
				if (CsysMess.UdpSocket != null)
					CsysMess.UdpSocket.ClearDataList();
				if (_isHlp) {

					if (hlp.equals("H")) {
						byte[] data = SerializeUtil.SeriHlp(CsysMess.Dm,
								CsysMess.Dm.HpList.get(Chn), CFunIndex.PL_FUN_MCU_SET);
						if (CsysMess.Dm.Online) {
							CsysMess.UdpSocket.ClearDataList();
							CsysMess.UdpSocket.Write(data);
							CCommon.SendLink(CsysMess.Dm, "Hp", Chn, eqId);
						}

					} else {
						byte[] data = SerializeUtil.SeriHlp(CsysMess.Dm,
								CsysMess.Dm.LpList.get(Chn), CFunIndex.PL_FUN_MCU_SET);

						if (CsysMess.Dm.Online) {
							CsysMess.UdpSocket.ClearDataList();
							CsysMess.UdpSocket.Write(data);
							CCommon.SendLink(CsysMess.Dm, "Lp", Chn, eqId);
						}

					}
				} else {
					byte[] data = SerializeUtil.SeriEq(CsysMess.Dm,
							CsysMess.Dm.PeqList.get(Chn)[eqId], CFunIndex.PL_FUN_AM_SET);
					if (CsysMess.Dm.Online) {
						CsysMess.UdpSocket.ClearDataList();
						CsysMess.UdpSocket.Write(data);
						CCommon.SendLink(CsysMess.Dm, "Eq", Chn, eqId);
					}
				}
				break;
			}
			return false;
		}

		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.btn_eq_add:
				_isAdd = true;
				break;
			case R.id.btn_eq_red:
				_isAdd = false;
				break;
			}
			// The step repeats every 100 ms after a first 100 ms delay, and online the first send
			// follows 300 ms after the press. Returning true means no click follows the release,
			// so onTouch's send on release carries the final value.
			if (mtimer == null) {
				mtimer = new Timer();
			}
			mtimer.schedule(new MySetValueTask(), 100, 100);
			if (CsysMess.Dm.Online && mSendtimer == null) {
				mSendtimer = new Timer();
				mSendtimer.schedule(new MySendTask(), 300);
			}
			return true;
		}

	}

	/**
	 * Copies the selected filter's Fc from the model to its Fc button and to the value display.
	 */
	private void setHlpValue() {
		Button edt = (Button) findViewById(R.id.btn_value);
		if (hlp.equals("H")) {

			Button btnh = (Button) findViewById(R.id.btn_h_fc);
			btnh.setText(CsysMess.Dm.HpList.get(Chn).Hlpf.Fc + "Hz");
			edt.setText(btnh.getText());

		} else {
			Button btnl = (Button) findViewById(R.id.btn_l_fc);
			btnl.setText(CsysMess.Dm.LpList.get(Chn).Hlpf.Fc + "Hz");
			edt.setText(btnl.getText());
		}

	}

	// Steps the selected value up or down; frequencies move by 1% of their current value (at least 1 Hz).
	private void setValue(boolean isadd) {
		float pec;
		if (isadd) {
			if (_isHlp) {

				if (hlp.equals("H")) {
					// Fc is an integer, so the division drops the fraction: 1234 Hz gives a step
					// of 12 and becomes 1246, while 50 Hz gives 0, which becomes 1, so it moves to
					// 51.
					pec = (CsysMess.Dm.HpList.get(Chn).Hlpf.Fc / 100);
					if (pec == 0)
						pec = 1;
					float vl = CsysMess.Dm.HpList.get(Chn).Hlpf.Fc;
					if (vl + pec > 22000) {
						CsysMess.Dm.HpList.get(Chn).Hlpf.Fc = 22000;
					} else
						CsysMess.Dm.HpList.get(Chn).Hlpf.Fc = (int) (vl + pec);
					// Raising the high-pass is capped at the low-pass frequency, so high-pass
					// stays at or below low-pass.
					if (CsysMess.Dm.HpList.get(Chn).Hlpf.Fc > CsysMess.Dm.LpList
							.get(Chn).Hlpf.Fc) {
						CsysMess.Dm.HpList.get(Chn).Hlpf.Fc = CsysMess.Dm.LpList
								.get(Chn).Hlpf.Fc;
					}

				} else {
					pec = (CsysMess.Dm.LpList.get(Chn).Hlpf.Fc / 100);
					if (pec == 0)
						pec = 1;
					float vl = CsysMess.Dm.LpList.get(Chn).Hlpf.Fc;
					if (vl + pec > 22000)
						CsysMess.Dm.LpList.get(Chn).Hlpf.Fc = 22000;
					else
						CsysMess.Dm.LpList.get(Chn).Hlpf.Fc = (int) (vl + pec);
				}
				setHlpValue();
			} else {
				// Gain moves by 0.5 dB within -15 to 15, and Q by 0.1 within 0.3 to 50.
				if (vtype.equals("Gain")) {
					pec = (float) 0.5;
					float vl = CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Gain;
					if (vl + pec > 15)
						CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Gain = 15;
					else
						CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Gain = vl + pec;
				} else if (vtype.equals("Q")) {
					pec = (float) 0.1;
					float vl = CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Q;
					if (vl + pec > 50)
						CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Q = 50;
					else
						CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Q = vl + pec;
				} else if (vtype.equals("Fc")) {
					pec = (CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Fc / 100);
					if (pec == 0)
						pec = 1;
					float vl = CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Fc;
					if (vl + pec > 22000)
						CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Fc = 22000;
					else
						CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Fc = (int) (vl + pec);
				}
				// Redraws the band in the fragment and refreshes the value display from the new
				// model value.
				feq.resfreshEq(eqId);
				this.setEqValue(eqId, vtype);
			}

		} else {
			if (_isHlp) {
				if (hlp.equals("H")) {
					pec = (CsysMess.Dm.HpList.get(Chn).Hlpf.Fc / 100);
					if (pec == 0)
						pec = 1;
					float vl = CsysMess.Dm.HpList.get(Chn).Hlpf.Fc;
					if (vl - pec < 20)
						CsysMess.Dm.HpList.get(Chn).Hlpf.Fc = 20;
					else
						CsysMess.Dm.HpList.get(Chn).Hlpf.Fc = (int) (vl - pec);
				} else {
					pec = (CsysMess.Dm.LpList.get(Chn).Hlpf.Fc / 100);
					if (pec == 0)
						pec = 1;
					float vl = CsysMess.Dm.LpList.get(Chn).Hlpf.Fc;
					if (vl - pec < 20)
						CsysMess.Dm.LpList.get(Chn).Hlpf.Fc = 20;
					else
						CsysMess.Dm.LpList.get(Chn).Hlpf.Fc = (int) (vl - pec);

					// Lowering the low-pass stops at the high-pass frequency, which keeps the same
					// order as the raise above.
					if (CsysMess.Dm.LpList.get(Chn).Hlpf.Fc < CsysMess.Dm.HpList
							.get(Chn).Hlpf.Fc) {
						CsysMess.Dm.LpList.get(Chn).Hlpf.Fc = CsysMess.Dm.HpList
								.get(Chn).Hlpf.Fc;
					}
				}
				setHlpValue();
			} else {
				if (vtype.equals("Gain")) {
					pec = (float) 0.5;
					float vl = CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Gain;
					if (vl - pec < -15)
						CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Gain = -15;
					else
						CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Gain = vl - pec;
				} else if (vtype.equals("Q")) {
					pec = (float) 0.1;
					float vl = CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Q;
					if (vl - pec < 0.3)
						CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Q = (float) 0.3;
					else
						CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Q = vl - pec;
				} else if (vtype.equals("Fc")) {
					pec = (CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Fc / 100);
					if (pec == 0)
						pec = 1;
					float vl = CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Fc;
					if (vl - pec < 20)
						CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Fc = 20;
					else
						CsysMess.Dm.PeqList.get(Chn)[eqId].Peq.Fc = (int) (vl - pec);
				}
				feq.resfreshEq(eqId);
				this.setEqValue(eqId, vtype);
			}
		}
	}

	/**
	 * Runs on the Timer thread, so it only posts message 1, and the step itself runs in sHandler.
	 */
	private class MySetValueTask extends TimerTask {

		@Override
		public void run() {
			sHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Runs on the Timer thread and sends the selected filter or band as the model holds it when it
	 * fires, so every step made since scheduling goes out in one packet.
	 */
	private class MySendTask extends TimerTask {

		@Override
		public void run() {
			LogUtils.v("TimerSend", "***********TimerSend**********");
			// Clearing the field first lets the next click or long press schedule a new send, and
			// leaves a timer that the UI thread creates from here on alone. onTouch may already have
			// cancelled and cleared it.
			if (mSendtimer != null) {
				mSendtimer.cancel();
				mSendtimer = null;
			}
			if (CsysMess.UdpSocket != null)
				CsysMess.UdpSocket.ClearDataList();
			// Offline, the filter is serialized but not written.
			if (_isHlp) {

				if (hlp.equals("H")) {
					byte[] data = SerializeUtil.SeriHlp(CsysMess.Dm,
							CsysMess.Dm.HpList.get(Chn), CFunIndex.PL_FUN_MCU_SET);
					if (CsysMess.Dm.Online) {
						CsysMess.UdpSocket.ClearDataList();
						CsysMess.UdpSocket.Write(data);
						CCommon.SendLink(CsysMess.Dm, "Hp", Chn, 0);
					}

				} else {
					byte[] data = SerializeUtil.SeriHlp(CsysMess.Dm,
							CsysMess.Dm.LpList.get(Chn), CFunIndex.PL_FUN_MCU_SET);

					if (CsysMess.Dm.Online) {
						CsysMess.UdpSocket.ClearDataList();
						CsysMess.UdpSocket.Write(data);
						CCommon.SendLink(CsysMess.Dm, "Lp", Chn, 0);
					}

				}
			} else {
				byte[] data = SerializeUtil.SeriEq(CsysMess.Dm,
						CsysMess.Dm.PeqList.get(Chn)[eqId], CFunIndex.PL_FUN_AM_SET);
				if (!CsysMess.Dm.Online) {
					return;
				}
				CsysMess.UdpSocket.ClearDataList();
				CsysMess.UdpSocket.Write(data);
				CCommon.SendLink(CsysMess.Dm, "Eq", Chn, eqId);
			}
		}
	}

	/**
	 * Resolves a view id from its resource name in this app's package, which lets the loops reach
	 * numbered buttons such as btn_Out3.
	 */
	private View getViewByName(String name) {
		String packName = this.getPackageName();
		int id = this.getResources().getIdentifier(name, "id", packName);
		return this.findViewById(id);
	}

	/**
	 * A cancelable wait dialog with a transparent background, kept in pDlog so that
	 * onDeviceCallback can dismiss it after the last acknowledgement.
	 */
	private void ShowDialog(String text) {
		pDlog = new Dialog(this, R.style.progress_dialog);
		pDlog.setContentView(R.layout.dialog);
		pDlog.setCancelable(true);
		pDlog.getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) pDlog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText(text);
		pDlog.show();
	}


}
