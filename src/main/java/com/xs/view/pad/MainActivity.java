/*
 * Runs the tablet control screen for a networked audio processor, keeping the shared device model
 * in CsysMess.Dm in step with the UI and the device. onCreate loads a default model from XML
 * assets, wires four gain and tone seek bars with step buttons, eight output-delay views, a
 * per-channel GainView and a draggable listening-position button, and starts the UDP client.
 * Discovery broadcasts a device-info request until onDeviceCallback sees an accepted device id; it
 * then rebuilds the model from that id's assets and sends a queue of frames one at a time, each
 * reply releasing the next. UI edits change the model at once and are sent by short one-shot
 * Timers, so a burst of edits becomes one frame. mHandler brings work onto the UI thread: message
 * 3 marks the device offline and message 4 redraws every control from the model.
 */
package com.xs.view.pad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotra.dsp.CFunIndex;
import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.DevMess;
import com.cyvotra.dsp.DeviceUtil;
import com.cyvotra.dsp.ProDelays;
import com.cyvotra.dsp.SerializeUtil;
import com.cyvotra.mode.Delay;
import com.xs.common.CCommon;
import com.xs.common.DeviceCallback;
import com.xs.common.DeviceOffLineListener;
import com.xs.common.DisplayUtil;
import com.xs.common.PermissionUtils;
import com.xs.udp.LogUtils;
import com.xs.udp.UDPClient;
import com.xs.udp.WifiUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import table.Common;

public class MainActivity extends Activity implements DeviceCallback, DeviceOffLineListener, View.OnTouchListener {
	/**
	 * Time of the last Back press; a second press within 2000 ms ends the process.
	 */
	private long exitTime = 0;
	/**
	 * Booster key ("Bass", "Mid" or "Treble") last edited, read by MyTask to pick which booster
	 * frame to send.
	 */
	private String _edchn = "";
	/**
	 * Selected output channel key, "Out0" to "Out7"; it picks the ChGainList entry shown in
	 * GainView and sent by MyChSendTask.
	 */
	private String _chn = "Out0";
	/**
	 * Set false when a repeat or main-gain send starts and true when the finger lifts.
	 */
	private boolean stop = false;
	/**
	 * Each Timer field is null while nothing of its kind is pending; every scheduler creates one
	 * only when the field is null, so several edits inside the delay collapse into a single send,
	 * and the task nulls the field after writing.
	 */
	private Timer mSendtimer;
	private Timer mBoostimer;
	private Timer mtimer;
	private Timer mDelaytimer;
	/**
	 * Repeating discovery timer; MyBroadcastTask replaces it on each run until the device is
	 * online.
	 */
	private Timer mBroadcasttimer;
	/**
	 * Repeating 6000 ms link check, started once the initial sync or a child activity finishes.
	 */
	private Timer mOnlinetimer;
	private Timer mChSendtimer;
	private Button btn_connect = null;
	public String sname = "";
	private boolean _save = false;
	/**
	 * While true, progress changes come from code and the seek bar listener neither writes the
	 * model nor schedules a send.
	 */
	private boolean _refresh = false;
	/**
	 * True during a preset load so that the final ACK also triggers a full UI refresh.
	 */
	private boolean _isLoad = false;
	/**
	 * Direction and row of the current long press, read by handler message 1 on each repeat.
	 */
	private boolean _isAdd = false;
	private int _Id = 1;
	/**
	 * Makes the first-focus layout and discovery run only once.
	 */
	private boolean _isIniti = true;
	private ExecutorService exec = null;
	// onTouch
	int lastX, lastY;
	// 拖动区域宽
	int screenWidth;
	// 拖动区域高
	int screenHeight;
	/**
	 * Drag button size, used to convert between its top-left corner and its center.
	 */
	int btnW;
	int btnH;
	GainView gv;
	Button button;
	/**
	 * Extent of the listening-position grid in model units; _per_w and _per_h hold pixels per
	 * unit, for example a 700 px wide area gives 700 / 140 = 5.
	 */
	float pcW = 140;
	float pcH = 246;
	float _per_w;
	float _per_h;
	/**
	 * True while a request or queued transfer is in progress; onDeviceCallback ignores replies
	 * while it is false and MyOnlineTask only polls while it is false.
	 */
	private boolean _sending = false;
	/**
	 * Frames still to send; the head is written, and each reply polls and writes the next.
	 */
	private Queue<byte[]> queue = new LinkedList<byte[]>();
	private Dialog pDlog = null;
	/**
	 * Device ids accepted from a device-info reply; each id also names the mid_ and par_ asset
	 * pair loaded for that device.
	 */
	private Integer[] devIdList = { 13, 14, 15, 16, 20, 24, 25, 32, 147 };
	List<Integer> list = Arrays.asList(devIdList);
	public static List<Activity> ActList = new ArrayList<Activity>();
	/**
	 * Preset number being loaded from the device.
	 */
	public static int pindex = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pad_main);
		button = (Button) this.findViewById(R.id.btn);
		button.setOnTouchListener(this);
		btn_connect = (Button) this.findViewById(R.id.btn_connect);
		InputStream stream;
		try {
			// Loads the model for product 15 so that the controls have values before any device
			// answers; parse errors are only printed.
			stream = this.getResources().getAssets().open("mid_15.xml");
			// 初始化树形结构
			CsysMess.MoudeTable = Common.readXmlToTable(stream);
			CsysMess.DefaultTable = Common.readXmlToTable(this.getResources().getAssets().open("par_15.xml"));
			// 初始化设备信息
			DevMess dm = DeviceUtil.InitiDevMess(CsysMess.MoudeTable, CsysMess.DefaultTable);
			CsysMess.Dm = dm;
			// Matches the product id to the assets just loaded, since ConputeDelay picks its
			// formula by ProId.
			CsysMess.Dm.DevInf.ProId = 15;
			// 默认开机执行p2
			CsysMess.Dm.setBootPreset(2);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// Suppresses the seek bar listener while initial progress values are set below.
		_refresh = true;
		ButtonListener b = new ButtonListener();
		for (int i = 1; i < 5; i++) {
			String name = "bar_" + i;
			SeekBar bar = (SeekBar) getViewByName(name);
			// bar_1 is the main gain, 0 to 66 mapping to -60 to +6 dB; bars 2 to 4 are boosters, 0
			// to 12 mapping to -6 to +6 dB.
			if (i == 1) {
				bar.setMax(66);
			}
			if (i > 1) {
				bar.setMax(12);
			}
			name = "txt_value_" + i;
			TextView txt_value = (TextView) getViewByName(name);
			if (i > 1) {
				// Each bar's tag is its key in BoosterList or GainList.
				String key = bar.getTag().toString();
				// Formatting with %.0f and parsing back rounds to whole dB, for example 2.6 gives
				// "3" and progress 6 + 3 = 9.
				String vol = String.format("%.0f", CsysMess.Dm.BoosterList.get(key).Booster.Value);
				int pess = 6 + (int) Float.parseFloat(vol);
				bar.setProgress(pess);
				txt_value.setText(vol + "dB");
			} else {
				String key = bar.getTag().toString();
				String vol = String.format("%.0f", CsysMess.Dm.GainList.get(key).Gain.Value);
				int pess = (int) Float.parseFloat(vol) + 60;
				bar.setProgress(pess);
				txt_value.setText(vol + "dB");
			}
			name = "add_" + i;
			Button btn_add = (Button) getViewByName(name);
			// Each step button takes all three roles: a click steps once, a long press starts
			// repeating, and a touch release stops the repeat and sends the final value.
			btn_add.setOnLongClickListener(b);
			btn_add.setOnClickListener(b);
			btn_add.setOnTouchListener(b);
			name = "red_" + i;
			Button btn_red = (Button) getViewByName(name);
			btn_red.setOnLongClickListener(b);
			btn_red.setOnClickListener(b);
			btn_red.setOnTouchListener(b);
			bar.setOnSeekBarChangeListener(verticalSeekBarChangeListener);
		}
		_refresh = false;
		String Ex = "Out";
		for (int i = 0; i < 8; i++) {
			final String name = Ex + i;
			DelayView delay = (DelayView) getViewByName(name);
			if (name.equals(_chn)) {
				delay.setSelected(true);
			}
			// Tapping a delay view selects only the view whose tag matches, then shows that
			// channel in GainView.
			delay.setOnMyClickListener(new DelayView.IMyClick() {
				@Override
				public void onMyClick(View v) {
					DelayView btn = (DelayView) v;
					for (int i = 0; i < 8; i++) {
						String name = "Out" + i;
						DelayView delay = (DelayView) getViewByName(name);
						boolean b = btn.getTag().toString().endsWith(delay.getTag().toString());
						delay.setSelected(b);
					}
					_chn = btn.getTag().toString();
					RefreshGain();
				}
			});
		}
		// 增益
		gv = (GainView) this.findViewById(R.id.gv);
		// GainView edits go into the selected channel's ChGainList entry; when online, one
		// MyChSendTask is sent 500 ms after the first edit.
		gv.setOnMyValueChanged(new GainView.MyValueChanged() {
			public void OnMyValueChanged(View v) {
				CsysMess.Dm.ChGainList.get(_chn).Gain.Value = gv.getValue();
				CsysMess.Dm.ChGainList.get(_chn).Gain.Mute = gv.getMute();
				CsysMess.Dm.ChGainList.get(_chn).Gain.Phase = gv.getPhase();
				if (CsysMess.Dm.Online && mChSendtimer == null) {
					mChSendtimer = new Timer();
					mChSendtimer.schedule(new MyChSendTask(), 500);
				}
			}
		});
		// The UDP client runs on a cached thread pool with its writer thread started; onResume
		// registers the listeners and onDestroy shuts all of it down.
		UDPClient udpSocket = new UDPClient();
		CsysMess.UdpSocket = udpSocket;
		exec = Executors.newCachedThreadPool();
		exec.execute(udpSocket);
		CsysMess.UdpSocket.StartWriterThread();
		CsysMess.UdpSocket.setEnableWrite(true);
		// Permission requests with codes 8 and 7 are made only on API 23 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PermissionUtils.requestPermission(this, 8, mPermissionGrant);
			PermissionUtils.requestPermission(this, 7, mPermissionGrant);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (CsysMess.UdpSocket != null) {
			// Registers on every resume; onDestroy removes both listeners.
			CsysMess.UdpSocket.addDeviceCallbackListener(this);
			CsysMess.UdpSocket.addDeviceOffLineListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels every timer before the socket goes down so no task writes through a closed
		// client.
		if (mtimer != null) {
			mtimer.cancel();
			mtimer = null;
		}
		if (mSendtimer != null) {
			mSendtimer.cancel();
			mSendtimer = null;
		}
		if (mBoostimer != null) {
			mBoostimer.cancel();
			mBoostimer = null;
		}
		if (mOnlinetimer != null) {
			mOnlinetimer.cancel();
			mOnlinetimer = null;
		}
		if (mDelaytimer != null) {
			mDelaytimer.cancel();
			mDelaytimer = null;
		}
		if (mBroadcasttimer != null) {
			mBroadcasttimer.cancel();
			mBroadcasttimer = null;
		}
		if (mChSendtimer != null) {
			mChSendtimer.cancel();
			mChSendtimer = null;
		}
		CsysMess.UdpSocket.removeDeviceCallbackListener(this);
		CsysMess.UdpSocket.removeDeviceOffLineListener(this);
		CsysMess.UdpSocket.ShutDown();
		exec.shutdown();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean z = false;
		// The first Back press only records the time and is consumed; a second within 2 s finishes
		// the activity and calls System.exit.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (System.currentTimeMillis() - exitTime > 2000L) {
				exitTime = System.currentTimeMillis();
			} else {
				this.finish();
				System.exit(0);
			}
			z = true;
		} else {
			z = super.onKeyDown(keyCode, event);
		}
		return z;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle = null;
		// Result codes from child activities: OK starts a refresh and link polling, 2 marks
		// offline, 3 reconnects, 4 and 5 refresh, and 1 takes a "chn" extra as the new selected
		// channel.
		if (resultCode == Activity.RESULT_OK) {
			mHandler.sendEmptyMessage(4);
			if (mOnlinetimer == null) {
				mOnlinetimer = new Timer();
				mOnlinetimer.schedule(new MyOnlineTask(), 6000, 6000);
			}
		} else if (resultCode == 2) {
			mHandler.sendEmptyMessage(3);
		} else if (resultCode == 3) {
			btn_connect_OnClick(null);
		} else if (resultCode == 5) {
			mHandler.sendEmptyMessage(4);
		} else if (resultCode == 1) {
			bundle = data.getExtras();
			if (bundle != null) {
				_chn = bundle.getString("chn");
			}
			// Reselects the delay views so that exactly the returned channel is highlighted.
			for (int i = 0; i < 8; i++) {
				final String chn = "Out" + i;
				DelayView txt = (DelayView) getViewByName(chn);
				boolean b = _chn.equals(chn);
				txt.setSelected(b);
			}
			RefreshGain();
		} else if (resultCode == 4) {
			mHandler.sendEmptyMessage(4);
		}
	}

	private View getViewByName(String name) {
		// Looks up a view id from its resource name at run time, so loops can reach numbered views
		// such as bar_1 or Out7.
		return findViewById(getResources().getIdentifier(name, "id", getPackageName()));
	}

	public void btn_opt_OnClick(View v) {
		// Opens the curve screen for the selected channel with request code 1.
		Intent lintent = new Intent(MainActivity.this, CurveActivity.class);
		lintent.putExtra("chn", _chn);
		lintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(lintent, 1);
	}

	public void btn_connect_OnClick(View v) {
		// Manual reconnect; follows the same discovery steps as the first window focus.
		ShowDialog(this.getString(R.string.Loading));
		_sending = true;
		CsysMess.UdpSocket.setEnableWrite(true);
		Log.i("udpClient", "==============发送广播帧===============");
		byte[] data = SerializeUtil.SeriBroadcast(CFunIndex.PL_FUN_DEV_INFO_GET);
		// Drops data still pending in the client so the broadcast is not queued behind stale
		// frames.
		CsysMess.UdpSocket.ClearDataList();
		// The timer is in place before the broadcast goes out, so a quick answer cancels it.
		if (mBroadcasttimer == null) {
			mBroadcasttimer = new java.util.Timer();
			mBroadcasttimer.schedule(new MyBroadcastTask(), 1000, 2000);
		}
		CsysMess.UdpSocket.Write(data);
	}

	public void preset_OnClick(View v) {
		// The tag holds the preset number, 2 to 7; when online and the device reports that slot
		// empty (PresetFlag 0), only a toast is shown.
		int id = Integer.parseInt(v.getTag().toString());
		if (CsysMess.Dm.Online && CsysMess.Dm.PresetFlag[id] == 0) {
			Toast.makeText(this, this.getString(R.string.PresetNull), 0).show();
		} else {
			String Ex = "p_";
			for (int i = 2; i < 8; i++) {
				String name = Ex + i;
				Button btn = (Button) getViewByName(name);
				int draId = i == id ? R.drawable.p_select : R.drawable.p_normal;
				btn.setBackgroundResource(draId);
			}
			// Offline, the choice is only recorded in the model; online, the preset's frames are
			// queued, the first is sent now and each reply sends the next.
			CsysMess.Dm.setCurrPreset(id);
			if (CsysMess.Dm.Online) {
				ShowDialog(this.getString(R.string.Loading));
				pindex = id;
				queue = CCommon.ReadPreset(CsysMess.Dm, (byte) pindex);
				CsysMess.UdpSocket.ClearDataList();
				_sending = true;
				// Makes the final ACK of this load refresh the UI from the new values.
				_isLoad = true;
				CsysMess.UdpSocket.Write(queue.poll());
			}
		}
	}

	public void mute_OnClick(View v) {
		// Toggles the Main mute flag in the model and updates the icon; the gain frame is sent at
		// once only when online.
		if (CsysMess.Dm.GainList.get("Main").Gain.Mute == 1) {
			CsysMess.Dm.GainList.get("Main").Gain.Mute = 0;
			v.setBackgroundResource(R.drawable.btn_style_soundon);
		} else {
			CsysMess.Dm.GainList.get("Main").Gain.Mute = 1;
			v.setBackgroundResource(R.drawable.btn_style_soundoff);
		}
		byte[] data = SerializeUtil.SeriGain(CsysMess.Dm, CsysMess.Dm.GainList.get("Main"), CFunIndex.PL_FUN_MCU_SET);
		if (CsysMess.Dm.Online) {
			CsysMess.UdpSocket.Write(data);
		}
	}

	public void btn_save_OnClick(View v) {
		// Opens the preset screen with request code 4.
		Intent lintent = new Intent(MainActivity.this, PresetActivity.class);
		lintent.putExtra("chn", _chn);
		lintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(lintent, 4);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// View sizes are known only after the window first gets focus, so layout and the first
		// discovery run here; discovery is skipped when Wi-Fi is off.
		if (hasFocus && _isIniti) {
			initilControl();
			if (WifiUtil.isWifiOpen(this)) {
				ShowDialog(this.getString(R.string.Loading));
				_sending = true;
				CsysMess.UdpSocket.setEnableWrite(true);
				Log.i("udpClient", "==============发送广播帧===============");
				byte[] data = SerializeUtil.SeriBroadcast(CFunIndex.PL_FUN_DEV_INFO_GET);
				CsysMess.UdpSocket.ClearDataList();
				if (mBroadcasttimer == null) {
					mBroadcasttimer = new java.util.Timer();
					mBroadcasttimer.schedule(new MyBroadcastTask(), 1000, 2000);
				}
				CsysMess.UdpSocket.Write(data);
			}
			_isIniti = false;
		}
	}

	/**
	 * Lays out the preset buttons and the drag area from measured sizes, then fits each seek bar
	 * and its labels between its step buttons.
	 */
	private void initilControl() {
		String Ex = "p_";
		int offset = DisplayUtil.dip2px(getBaseContext(), 5);
		RelativeLayout rel = (RelativeLayout) this.findViewById(R.id.rel_btn);
		int h = rel.getHeight();
		int w = rel.getWidth();
		int sp = DisplayUtil.dip2px(getBaseContext(), 30);
		// Six equal columns inside the margins; for w = 620 and offset = 10, cw = 100, so p_4
		// starts at 10 + 2 * 100 = 210.
		int cw = (w - offset * 2) / 6;
		for (int idx = 2; idx < 8; idx++) {
			String name = Ex + idx;
			Button btn = (Button) getViewByName(name);
			int n = idx - 2;
			int left = offset + cw * n;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn.getLayoutParams();
			// Buttons are made square using the row height.
			params.height = h;
			params.width = h;
			btn.setLayoutParams(params);
			CCommon.setLayoutX(btn, left);
		}
		RelativeLayout rll = (RelativeLayout) this.findViewById(R.id.rll_delay);
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// Drag bounds and the pixel-per-unit scales come from the delay panel size; RefreshDelay
		// then places the button from the model position.
		screenWidth = rll.getWidth();
		screenHeight = rll.getHeight();
		button.measure(widthSpec, heightSpec);
		btnW = button.getWidth();
		btnH = button.getHeight();
		_per_w = screenWidth / pcW;
		_per_h = screenHeight / pcH;
		this.RefreshDelay(true);
		Log.i("hihi", "====================width：" + screenWidth + "=====height:" + screenHeight);
		sp = DisplayUtil.dip2px(getBaseContext(), 8);
		for (int idx = 1; idx < 5; idx++) {
			String name = "red_" + idx;
			Button red = (Button) getViewByName(name);
			name = "add_" + idx;
			Button add = (Button) getViewByName(name);
			// The bar gets the gap between the minus and plus buttons, less the padding sp.
			int bra_w = add.getLeft() - red.getRight();
			name = "bar_" + idx;
			SeekBar bar = (SeekBar) getViewByName(name);
			RelativeLayout.LayoutParams parm = (RelativeLayout.LayoutParams) bar.getLayoutParams();
			parm.width = bra_w - sp;
			bar.setLayoutParams(parm);
			bar.setPadding(sp, -1, sp, 0);
			name = "txt_" + idx;
			TextView txt = (TextView) getViewByName(name);
			CCommon.setLayoutX(txt, red.getRight() + sp * 2);
			name = "txt_value_" + idx;
			TextView txt_value = (TextView) getViewByName(name);
			RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) txt_value.getLayoutParams();
			// The value label is doubled in width and right-aligned against the plus button.
			par.width = txt_value.getWidth() * 2;
			txt_value.setLayoutParams(par);
			CCommon.setLayoutX(txt_value, add.getLeft() - par.width - sp * 2);
		}
	}

	@Override
	public void onDeviceCallback(Long proId, int err, byte[] data) {
		if (_sending) {
			byte fuId = data[3];
			if (fuId == CFunIndex.PL_FUN_LINK_STATUS_GET) {
				// online check reply needs no handling
			} else if (fuId == CFunIndex.PL_FUN_DEV_INFO_GET) {
				byte pid = CsysMess.Dm.DevInf.ProId;
				// Byte 8 holds the device id, masked to 0 to 255 so that 147 matches the list
				// instead of the signed value -109.
				Integer v = data[8] & 0xFF;
				boolean b = list.contains(v);
				if (b) {
					try {
						if (mBroadcasttimer != null) {
							mBroadcasttimer.cancel();
							mBroadcasttimer = null;
						}
						CsysMess.UdpSocket.ClearDataList();
						// The model is rebuilt from assets named after the reported device id.
						// ProId and BaseMode, which the receive path set from the device's
						// answer, are carried over from the previous model.
						String mid = "mid_" + v + ".xml";
						String par = "par_" + v + ".xml";
						InputStream stream = this.getResources().getAssets().open(mid);
						// 初始化树形结构
						CsysMess.MoudeTable = Common.readXmlToTable(stream);
						CsysMess.DefaultTable = Common.readXmlToTable(this.getResources().getAssets().open(par));
						// 初始化设备信息
						DevMess dm = DeviceUtil.InitiDevMess(CsysMess.MoudeTable, CsysMess.DefaultTable);
						dm.DevInf.ProId = pid;
						dm.BaseMode = CsysMess.Dm.BaseMode.Clone();
						dm.setBootPreset(2);
						CsysMess.Dm = dm;
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					}
					// The device is marked online even when asset loading failed and the previous
					// model remained; preset info is requested next.
					CsysMess.Dm.Online = true;
					byte[] write = SerializeUtil.SeriGetPreset(CsysMess.Dm, CFunIndex.PL_FUN_PRESET_INFO_GET);
					CsysMess.UdpSocket.Write(write);
				}
			} else if (fuId == CFunIndex.PL_FUN_PRESET_INFO_GET) {
				// The preset info reply builds the full sync queue for the device and sends its
				// first frame.
				queue = CCommon.ReadWriteDevice(CsysMess.Dm, true);
				CsysMess.UdpSocket.Write(queue.poll());
			} else if (fuId == CFunIndex.PL_FUN_ACK) {
				// On ACK the next queued frame is sent; once the queue is empty the transfer ends,
				// with a UI refresh only for a preset load.
				int count = queue.size();
				if (count > 0) {
					CsysMess.UdpSocket.Write(queue.poll());// 发
				} else {
					if (_isLoad) {
						mHandler.sendEmptyMessage(4);
					}
					if (pDlog != null) {
						pDlog.dismiss();
						pDlog = null;
					}
					_isLoad = false;
					_sending = false;
				}
			} else {
				int count = queue.size();
				if (count > 0) {
					CsysMess.UdpSocket.Write(queue.poll());// 发
				} else {
					CsysMess.UdpSocket.ClearDataList();
					System.out.println("********************关闭页面*************************");
					mHandler.sendEmptyMessage(4);
					if (pDlog != null) {
						pDlog.dismiss();
						pDlog = null;
					}
					_sending = false;
					if (mOnlinetimer == null) {
						mOnlinetimer = new Timer();
						mOnlinetimer.schedule(new MyOnlineTask(), 6000, 6000);
					}
				}
			}
		}
	}

	@Override
	public void onDeviceOffLine(Long proId, byte[] writedata) {
		// Cancels every send and polling timer; the broadcast timer is left as is. Message 3 then
		// shows the offline state.
		if (mSendtimer != null) {
			mSendtimer.cancel();
			mSendtimer = null;
		}
		if (mBoostimer != null) {
			mBoostimer.cancel();
			mBoostimer = null;
		}
		if (mOnlinetimer != null) {
			mOnlinetimer.cancel();
			mOnlinetimer = null;
		}
		if (mDelaytimer != null) {
			mDelaytimer.cancel();
			mDelaytimer = null;
		}
		if (mtimer != null) {
			mtimer.cancel();
			mtimer = null;
		}
		if (mChSendtimer != null) {
			mChSendtimer.cancel();
			mChSendtimer = null;
		}
		mHandler.sendEmptyMessage(3);
	}

	/**
	 * Handles the step buttons of all four rows; each button's tag is its row number, 1 for main
	 * gain and 2 to 4 for boosters.
	 */
	class ButtonListener implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {
		@Override
		public void onClick(View v) {
			int Id = Integer.parseInt(v.getTag().toString());
			boolean isadd = false;
			// The view id only decides direction; unknown ids step down.
			switch (v.getId()) {
			case R.id.red_4:
				isadd = false;
				break;
			case R.id.add_4:
				isadd = true;
				break;
			case R.id.red_3:
				isadd = false;
				break;
			case R.id.add_3:
				isadd = true;
				break;
			case R.id.red_2:
				isadd = false;
				break;
			case R.id.add_2:
				isadd = true;
				break;
			case R.id.red_1:
				isadd = false;
				break;
			case R.id.add_1:
				isadd = true;
				break;
			default:
				break;
			}
			setValue(Id, isadd);
			// Online, one send follows 300 ms later: MySendTask for the main row, MyTask for a
			// booster row.
			if (CsysMess.Dm.Online) {
				if (Id > 1) {
					if (mBoostimer == null) {
						mBoostimer = new Timer();
						mBoostimer.schedule(new MyTask(), 300);
					}
				}
				if (Id == 1) {
					if (mSendtimer == null) {
						mSendtimer = new Timer();
						mSendtimer.schedule(new MySendTask(), 300);
					}
				}
			}
		}

		@Override
		public boolean onLongClick(View v) {
			// Stores row and direction for handler message 1, which steps every 250 ms after a 250
			// ms delay; an existing timer is reused.
			_Id = Integer.parseInt(v.getTag().toString());
			switch (v.getId()) {
			case R.id.red_4:
				_isAdd = false;
				break;
			case R.id.add_4:
				_isAdd = true;
				break;
			case R.id.red_3:
				_isAdd = false;
				break;
			case R.id.add_3:
				_isAdd = true;
				break;
			case R.id.red_2:
				_isAdd = false;
				break;
			case R.id.add_2:
				_isAdd = true;
				break;
			case R.id.red_1:
				_isAdd = false;
				break;
			case R.id.add_1:
				_isAdd = true;
				break;
			default:
				break;
			}
			if (mtimer == null) {
				mtimer = new Timer();
			}
			mtimer.schedule(new MySetValueTask(), 250, 250);
			stop = false;
			if (CsysMess.Dm.Online) {
				if (_Id > 1) {
					if (mBoostimer == null) {
						mBoostimer = new Timer();
						mBoostimer.schedule(new MyTask(), 300);
					}
				}
				if (_Id == 1) {
					if (mSendtimer == null) {
						mSendtimer = new Timer();
						mSendtimer.schedule(new MySendTask(), 300);
					}
				}
			}
			// Returning true consumes the long press so onClick does not also step once.
			return true;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Release or cancel stops the repeat and any pending debounced sends, then writes
				// the row's current value at once so the last step always reaches the device.
				if (mtimer != null) {
					mtimer.cancel();
					mtimer = null;
				}
				if (mBoostimer != null) {
					mBoostimer.cancel();
					mBoostimer = null;
				}
				if (mSendtimer != null) {
					mSendtimer.cancel();
					mSendtimer = null;
				}
				stop = true;
				int id = Integer.parseInt(v.getTag().toString());
				if (CsysMess.UdpSocket != null) {
					CsysMess.UdpSocket.ClearDataList();
				}
				if (id == 1) {
					byte[] data = SerializeUtil.SeriGain(CsysMess.Dm, CsysMess.Dm.GainList.get("Main"), CFunIndex.PL_FUN_MCU_SET);
					if (CsysMess.Dm.Online) {
						CsysMess.UdpSocket.ClearDataList();
						CsysMess.UdpSocket.Write(data);
					}
				} else {
					String name = "bar_" + id;
					SeekBar bar = (SeekBar) getViewByName(name);
					_edchn = bar.getTag().toString();
					byte[] data = SerializeUtil.SeriBooster(CsysMess.Dm, CsysMess.Dm.BoosterList.get(_edchn),
							CFunIndex.PL_FUN_MCU_SET);
					if (CsysMess.Dm.Online) {
						CsysMess.UdpSocket.ClearDataList();
						CsysMess.UdpSocket.Write(data);
					}
				}
				break;
			}
			// Returning false leaves click and long-click detection to the framework.
			return false;
		}
	}

	/**
	 * Steps one bar by one unit, clamped to 0 and the bar's max, and writes the model only when
	 * the value moved; it sends nothing itself.
	 */
	private void setValue(int Id, boolean add) {
		String name = "bar_" + Id;
		SeekBar bar = (SeekBar) getViewByName(name);
		int oldvalue = bar.getProgress();
		int temp = bar.getProgress() + 1;
		if (add == false) {
			temp = bar.getProgress() - 1;
		}
		if (add == true && temp > bar.getMax()) {
			temp = bar.getMax();
		}
		if (add == false && temp < 0) {
			temp = 0;
		}
		// When _refresh is false, setProgress also fires verticalSeekBarChangeListener, which
		// writes the same value and may schedule a 500 ms send.
		bar.setProgress(temp);
		if (oldvalue != temp) {
			int vol = 0;
			String text = "";
			TextView txt = (TextView) getViewByName("txt_value_" + Id);
			if (Id == 1) {
				// Progress 40 on the main bar gives 40 - 60 = -20 dB; progress 9 on a booster
				// gives 9 - 6 = 3 dB.
				vol = temp - 60;
				CsysMess.Dm.GainList.get("Main").Gain.Value = vol;
				text = String.valueOf(vol);
				txt.setText(text + "dB");
			} else {
				vol = temp - 6;
				_edchn = bar.getTag().toString();
				CsysMess.Dm.BoosterList.get(_edchn).Booster.Value = vol;
				text = String.valueOf(vol);
				txt.setText(text + "dB");
			}
		}
	}

	private class MyOnlineTask extends java.util.TimerTask {
		@Override
		public void run() {
			if (CsysMess.UdpSocket != null) {
				// Polls the link only when online, idle and the client has nothing queued, so the
				// check never interleaves with a transfer.
				if (CsysMess.Dm.Online && !_sending && CsysMess.UdpSocket.queue.size() <= 0) {
					byte[] data = SerializeUtil.SeriOnlineTest(CsysMess.Dm, CFunIndex.PL_FUN_LINK_STATUS_GET);
					CsysMess.UdpSocket.Write(data);
				}
			}
		}
	}

	/**
	 * Sends the booster under _edchn; pending client data is cleared first so only the newest
	 * value goes out.
	 */
	private class MyTask extends java.util.TimerTask {
		@Override
		public void run() {
			LogUtils.v("TimerSend", "***********TimerSend**********");
			if (CsysMess.UdpSocket != null) {
				CsysMess.UdpSocket.ClearDataList();
			}
			byte[] data = SerializeUtil.SeriBooster(CsysMess.Dm, CsysMess.Dm.BoosterList.get(_edchn),
					CFunIndex.PL_FUN_MCU_SET);
			if (CsysMess.Dm.Online) {
				CsysMess.UdpSocket.ClearDataList();
				CsysMess.UdpSocket.Write(data);// 发送命令
				if (mBoostimer != null) {
					mBoostimer.cancel();
					mBoostimer = null;
				}
			}
		}
	}

	/**
	 * Same as MyTask for the Main gain entry.
	 */
	private class MySendTask extends java.util.TimerTask {
		@Override
		public void run() {
			LogUtils.v("TimerSend", "***********TimerSend**********");
			if (CsysMess.UdpSocket != null) {
				CsysMess.UdpSocket.ClearDataList();
			}
			byte[] data = SerializeUtil.SeriGain(CsysMess.Dm, CsysMess.Dm.GainList.get("Main"), CFunIndex.PL_FUN_MCU_SET);
			if (CsysMess.Dm.Online) {
				CsysMess.UdpSocket.ClearDataList();
				CsysMess.UdpSocket.Write(data);// 发送命令
				if (mSendtimer != null) {
					mSendtimer.cancel();
					mSendtimer = null;
				}
			}
		}
	}

	private class MyBroadcastTask extends java.util.TimerTask {
		@Override
		public void run() {
			// Stops rebroadcasting once a reply has marked the model online.
			if (!CsysMess.Dm.Online) {
				System.out.println("开始发送广播帧");
				byte[] data = SerializeUtil.SeriBroadcast(CFunIndex.PL_FUN_DEV_INFO_GET);
				CsysMess.UdpSocket.ClearDataList();
				// The timer is recreated on every run, so the next broadcast comes after the 1000
				// ms initial delay rather than the 2000 ms period. It keeps repeating until the
				// device is online. The broadcast follows, so an answer finds the new timer.
				if (mBroadcasttimer != null) {
					mBroadcasttimer.cancel();
					mBroadcasttimer = null;
					mBroadcasttimer = new java.util.Timer();
					mBroadcasttimer.schedule(new MyBroadcastTask(), 1000, 2000);
				}
				CsysMess.UdpSocket.Write(data);
			}
		}
	}

	/**
	 * Sends all channel delays in one frame, then the delay mode frame after the next reply.
	 */
	private class MyDelayTask extends java.util.TimerTask {
		@Override
		public void run() {
			LogUtils.v("TimerSend", "***********DELAY====TimerSend**********");
			if (CsysMess.UdpSocket != null) {
				CsysMess.UdpSocket.ClearDataList();
			}
			if (CsysMess.Dm.Online) {
				queue.clear();
				ProDelays delay = new ProDelays();
				// Channels are read as Out0 up to Out(Count - 1), so the DelayList keys must be
				// contiguous from Out0; bypass is cleared on each before sending.
				delay.Count = (byte) CsysMess.Dm.DelayList.size();
				delay.DelayList = new Delay[delay.Count];
				String ex = "Out";
				for (int i = 0; i < delay.Count; i++) {
					CsysMess.Dm.DelayList.get(ex + i).Delay.Bypass = 0;
					delay.DelayList[i] = CsysMess.Dm.DelayList.get(ex + i).Delay;
				}
				byte[] data = SerializeUtil.SeriDelays(CsysMess.Dm, delay, CFunIndex.FUN_DELAYS_SET, true);
				queue.add(data);
				data = SerializeUtil.SeriDelayMode(CsysMess.Dm, CsysMess.Dm.DelayMode, CFunIndex.PL_FUN_AM_SET);
				queue.add(data);
				// Setting _sending lets the reply to the first frame release the mode frame from
				// the queue.
				_sending = true;
				CsysMess.UdpSocket.Write(queue.poll());// 发送命令
				if (mDelaytimer != null) {
					mDelaytimer.cancel();
					mDelaytimer = null;
				}
			}
		}
	}

	/**
	 * Sends the selected channel's gain, then calls CCommon.SendLink for that channel's Gain.
	 */
	private class MyChSendTask extends java.util.TimerTask {
		@Override
		public void run() {
			LogUtils.v("TimerSend", "***********TimerSend**********");
			if (CsysMess.UdpSocket != null) {
				CsysMess.UdpSocket.ClearDataList();
			}
			byte[] data = SerializeUtil.SeriChGain(CsysMess.Dm, CsysMess.Dm.ChGainList.get(_chn),
					CFunIndex.PL_FUN_AM_SET);
			if (CsysMess.Dm.Online) {
				CsysMess.UdpSocket.ClearDataList();
				CsysMess.UdpSocket.Write(data);
				CCommon.SendLink(CsysMess.Dm, "Gain", _chn, 0);
				if (mChSendtimer != null) {
					mChSendtimer.cancel();
					mChSendtimer = null;
				}
			}
		}
	}

	/**
	 * Posts message 1 so setValue runs on the UI thread, where it may touch views.
	 */
	private class MySetValueTask extends java.util.TimerTask {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Created with the no-argument constructor during activity construction, so it runs on the
	 * main thread's looper.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setValue(_Id, _isAdd);
				break;
			case 2:
				if (mtimer != null) {
					mtimer.cancel();
					mtimer = null;
				}
				break;
			case 3:
				// Offline: the connect button shows the offline style and is enabled again for a
				// manual reconnect.
				CsysMess.Dm.Online = false;
				btn_connect.setBackgroundResource(R.drawable.btn_style_offline);
				btn_connect.setEnabled(true);
				break;
			case 4:
				LogUtils.i("===========开始刷新UI===========");
				// Message 4 redraws every control from the model with the seek bar listener
				// suppressed.
				_refresh = true;
				if (CsysMess.Dm.Online) {
					btn_connect.setBackgroundResource(R.drawable.btn_style_online);
					btn_connect.setEnabled(false);
				}
				String Ex = "p_";
				int id = CsysMess.Dm.getCurrPreset();
				for (int i = 2; i < 8; i++) {
					String name = Ex + i;
					Button btn = (Button) getViewByName(name);
					int draId = i == id ? R.drawable.p_select : R.drawable.p_normal;
					btn.setBackgroundResource(draId);
				}
				Button btn = (Button) findViewById(R.id.btn_mute);
				if (CsysMess.Dm.GainList.get("Main").Gain.Mute == 1) {
					btn.setBackgroundResource(R.drawable.btn_style_soundoff);
				} else {
					btn.setBackgroundResource(R.drawable.btn_style_soundon);
				}
				LinearLayout ll_delay = (LinearLayout) getViewByName("ll_button");
				// Models with eight outputs give the delay button panel weight 3, others weight 4.
				if (CsysMess.Dm.DelayList.size() == 8) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 3);
					ll_delay.setLayoutParams(lp);
				} else {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 4);
					ll_delay.setLayoutParams(lp);
				}
				RefreshGain();
				RefreshDelay(true);
				RefreshBoot();
				_refresh = false;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Copies Main gain and the booster values back onto bars and labels using the same offsets as
	 * setValue, 60 for main and 6 for boosters.
	 */
	private void RefreshBoot() {
		_refresh = true;
		for (int i = 1; i < 5; i++) {
			String name = "bar_" + i;
			SeekBar bar = (SeekBar) getViewByName(name);
			String td = bar.getTag().toString();
			if (i == 1) {
				String vol = String.format("%.0f", CsysMess.Dm.GainList.get(td).Gain.Value);
				int pess = (int) CsysMess.Dm.GainList.get(td).Gain.Value + 60;
				bar.setProgress(pess);
				name = "txt_value_" + i;
				TextView txt_value = (TextView) getViewByName(name);
				txt_value.setText(vol + "dB");
			} else {
				String vol = String.format("%.0f", CsysMess.Dm.BoosterList.get(td).Booster.Value);
				int pess = (int) CsysMess.Dm.BoosterList.get(td).Booster.Value + 6;
				bar.setProgress(pess);
				name = "txt_value_" + i;
				TextView txt_value = (TextView) getViewByName(name);
				txt_value.setText(vol + "dB");
			}
		}
		_refresh = false;
	}

	private void RefreshGain() {
		// Turns the key into a one-based label, for example "Out3" gives "CH4".
		int n = Integer.parseInt(_chn.replace("Out", "")) + 1;
		GainView gv = (GainView) this.findViewById(R.id.gv);
		gv.setChText("CH" + n);
		gv.setValue(CsysMess.Dm.ChGainList.get(_chn).Gain.Value);
		gv.setMute(CsysMess.Dm.ChGainList.get(_chn).Gain.Mute);
		gv.setPhase(CsysMess.Dm.ChGainList.get(_chn).Gain.Phase);
	}

	/**
	 * Shows delay views only for channels in the model and labels each with its delay as a
	 * distance in cm; with setxy true it also moves the drag button to the model position.
	 */
	private void RefreshDelay(boolean setxy) {
		for (int i = 0; i < 8; i++) {
			final String chn = "Out" + i;
			DelayView txt = (DelayView) getViewByName(chn);
			if (CsysMess.Dm.DelayList.containsKey(chn)) {
				txt.setVisibility(View.VISIBLE);
				txt.setVisibility(View.VISIBLE);
				float temp = MsToOther(CsysMess.Dm.DelayList.get(chn).Delay.Value, "cm");
				txt.setValue(temp);
			} else {
				txt.setVisibility(View.INVISIBLE);
				txt.setVisibility(View.INVISIBLE);
			}
		}
		if (setxy) {
			// Model positions are offset by 14 units and scaled to pixels, then the button is
			// centered; PX = 56 with _per_w = 5 gives 70 * 5 = 350 minus half the button width.
			Float leftf = _per_w * (CsysMess.Dm.DelayMode.DelayMode.PX + 14);
			Float topf = _per_h * (CsysMess.Dm.DelayMode.DelayMode.PY + 14);
			int left = leftf.intValue() - btnW / 2;
			int top = topf.intValue() - btnH / 2;
			CCommon.setLayoutXY(button, left, top);
		}
	}

	/**
	 * Drags the listening-position button inside the delay panel, writes its center back to the
	 * model and recomputes every delay.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		Log.i("@@@@@@", "Touch:" + action);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐
			lastY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) event.getRawX() - lastX;
			int dy = (int) event.getRawY() - lastY;
			int left = v.getLeft() + dx;
			int top = v.getTop() + dy;
			int right = v.getRight() + dx;
			int bottom = v.getBottom() + dy;
			// Each edge is clamped while the size is kept, so the button never leaves
			// 0..screenWidth or 0..screenHeight.
			if (left < 0) {
				left = 0;
				right = left + v.getWidth();
			}
			if (right > screenWidth) {
				right = screenWidth;
				left = right - v.getWidth();
			}
			if (top < 0) {
				top = 0;
				bottom = top + v.getHeight();
			}
			if (bottom > screenHeight) {
				bottom = screenHeight;
				top = bottom - v.getHeight();
			}
			v.layout(left, top, right, bottom);
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			// Inverse of RefreshDelay: with left = 325, btnW = 50 and _per_w = 5, (325 + 25) / 5 -
			// 14 = 56.
			Float lx = (left + btnW / 2.0f) / _per_w - 14;
			CsysMess.Dm.DelayMode.DelayMode.PX = lx.shortValue();
			Float ly = (top + btnH / 2.0f) / _per_h - 14;
			CsysMess.Dm.DelayMode.DelayMode.PY = ly.shortValue();
			// The grid center is (56, 109) in model units; ex and ey are measured from it with y
			// flipped so up is positive, giving 0 for PX = 56.
			float x = (pcW - 28) / 2;
			float y = (pcH - 28) / 2;
			CsysMess.Dm.DelayMode.DelayMode.Mode = 1;
			float ex = CsysMess.Dm.DelayMode.DelayMode.PX - x;
			float ey = y - CsysMess.Dm.DelayMode.DelayMode.PY;
			this.ConputeDelay(ex, ey);
			break;
		case MotionEvent.ACTION_UP:
			// On release, one delay send follows after 300 ms when online.
			if (CsysMess.Dm.Online && mDelaytimer == null) {
				mDelaytimer = new Timer();
				mDelaytimer.schedule(new MyDelayTask(), 300);
			}
			break;
		}
		return false;
	}

	/**
	 * Places the speakers as fixed points around the listening position and gives each output a
	 * delay from its distance.
	 */
	private void ConputeDelay(float x, float y) {
		HashMap<String, Point> dic = new HashMap<String, Point>();
		Point p0 = new Point(-100, 150);
		Point p1 = new Point(100, 150);
		Point p2 = new Point(-100, 0);
		Point p3 = new Point(100, 0);
		Point p4 = new Point(-100, -150);
		Point p5 = new Point(100, -150);
		dic.put("Out0", p0);
		dic.put("Out1", p1);
		dic.put("Out2", p2);
		dic.put("Out3", p3);
		dic.put("Out4", p4);
		dic.put("Out5", p5);
		// Out6 and Out7 get positions only on eight-output models.
		if (CsysMess.Dm.DelayList.size() == 8) {
			Point p6 = new Point(-100, -150);
			Point p7 = new Point(100, -150);
			dic.put("Out6", p6);
			dic.put("Out7", p7);
		}
		DecimalFormat df = new DecimalFormat("######0.000");
		Iterator<Map.Entry<String, Point>> iter = dic.entrySet().iterator();
		while (iter.hasNext()) {
			float value = 0f;
			Map.Entry<String, Point> entry = iter.next();
			String key = entry.getKey();
			Point p = entry.getValue();
			double dxSq = Math.pow(x - p.x, 2);
			double dySq = Math.pow(y - p.y, 2);
			double dis = Math.sqrt(dxSq + dySq);
			// Delay in ms is a base minus distance / 34, floored at 0 and rounded to three
			// decimals; the base is 6 for ProId 14, 25 and 32 (with Out4 and Out5 capped at 4), 10
			// for 20, and 8 otherwise.
			if (CsysMess.Dm.DevInf.ProId == 14) {
				double time = 6.0 - dis / 34.0;
				if (time < 0) {
					time = 0.0;
				}
				if (key == "Out4" || key == "Out5") {
					if (time > 4.0) {
						time = 4.0;
					}
				}
				value = Float.valueOf(df.format(time));
				CsysMess.Dm.DelayList.get(key).Delay.Value = value;
			} else if (CsysMess.Dm.DevInf.ProId == 15) {
				// From (0, 0) to Out0 at (-100, 150), dis = sqrt(10000 + 22500) = 180.28 and 8 -
				// 180.28 / 34 = 2.698 ms.
				double time = 8.0 - dis / 34.0;
				if (time < 0) {
					time = 0.0;
				}
				value = Float.valueOf(df.format(time));
				CsysMess.Dm.DelayList.get(key).Delay.Value = value;
			} else if (CsysMess.Dm.DevInf.ProId == 16) {
				double time = 8.0 - dis / 34.0;
				if (time < 0) {
					time = 0.0;
				}
				value = Float.valueOf(df.format(time));
				CsysMess.Dm.DelayList.get(key).Delay.Value = value;
			} else if (CsysMess.Dm.DevInf.ProId == 20) {
				double time = 10.0 - dis / 34.0;
				if (time < 0) {
					time = 0.0;
				}
				value = Float.valueOf(df.format(time));
				CsysMess.Dm.DelayList.get(key).Delay.Value = value;
			} else if (CsysMess.Dm.DevInf.ProId == 25) {
				double time = 6.0 - dis / 34.0;
				if (time < 0) {
					time = 0.0;
				}
				if (key == "Out4" || key == "Out5") {
					if (time > 4.0) {
						time = 4.0;
					}
				}
				value = Float.valueOf(df.format(time));
				CsysMess.Dm.DelayList.get(key).Delay.Value = value;
			} else if (CsysMess.Dm.DevInf.ProId == 32) {
				double time = 6.0 - dis / 34.0;
				if (time < 0) {
					time = 0.0;
				}
				if (key == "Out4" || key == "Out5") {
					if (time > 4.0) {
						time = 4.0;
					}
				}
				value = Float.valueOf(df.format(time));
				CsysMess.Dm.DelayList.get(key).Delay.Value = value;
			} else if (CsysMess.Dm.DevInf.ProId == 147) {
				double time = 8.0 - dis / 34.0;
				if (time < 0) {
					time = 0.0;
				}
				value = Float.valueOf(df.format(time));
				CsysMess.Dm.DelayList.get(key).Delay.Value = value;
			} else {
				double time = 8.0 - dis / 34.0;
				if (time < 0) {
					time = 0.0;
				}
				value = Float.valueOf(df.format(time));
				CsysMess.Dm.DelayList.get(key).Delay.Value = value;
			}
		}
		// Updates labels without moving the button, then schedules one send 500 ms later if none
		// is pending.
		this.RefreshDelay(false);
		if (CsysMess.Dm.Online && mDelaytimer == null) {
			mDelaytimer = new Timer();
			mDelaytimer.schedule(new MyDelayTask(), 500);
		}
	}

	/**
	 * Converts a delay in ms to the distance sound covers at 340 m/s in the given unit, rounded to
	 * three decimals; an unknown unit returns the rounded input.
	 */
	private float MsToOther(float currentV, String unit) {
		float newvalue = currentV;
		float ft = 304.8f;
		if (unit.equals("ms")) {
			// already in ms
		} else if (unit.equals("cm")) {
			// cm = ms * 34, so 2.698 ms gives 91.732 cm.
			newvalue = (currentV / 1000) * 340 * 100;
		} else if (unit.equals("ft")) {
			// 304.8 mm per foot, so feet = ms * 340 / 304.8, about 1.1155 ft per ms.
			float amdlyRatio = ft / 340;
			newvalue = currentV / amdlyRatio;
		} else if (unit.equals("in")) {
			newvalue = (currentV / 1000) * 340 * 100 * 0.3937008f;
		}
		DecimalFormat df = new DecimalFormat("######0.000");
		String s = df.format(newvalue);
		float value = Float.valueOf(s);
		return value;
	}

	private void ShowDialog(String text) {
		// Each call makes a new dialog and overwrites pDlog; it is closed when a queued transfer
		// drains.
		pDlog = new Dialog(this, R.style.progress_dialog);
		pDlog.setContentView(R.layout.dialog);
		pDlog.setCancelable(true);
		pDlog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) pDlog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText(text);
		pDlog.show();
	}

	private SeekBar.OnSeekBarChangeListener verticalSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Handles drags and any progress set while _refresh is false: the value goes into the
			// model and, when online, one send follows after 500 ms.
			if (CsysMess.Dm != null && !_refresh) {
				int vol = 0;
				String text = "";
				TextView txt = null;
				boolean isMain = false;
				switch (seekBar.getId()) {
				case R.id.bar_1:
					isMain = true;
					vol = progress - 60;
					CsysMess.Dm.GainList.get("Main").Gain.Value = vol;
					text = String.valueOf(vol);
					txt = (TextView) getViewByName("txt_value_1");
					txt.setText(text + "dB");
					break;
				case R.id.bar_2:
					// Boosters use progress - 6, so progress 9 on bar_2 sets Bass to +3 dB, and
					// _edchn tells MyTask which booster to send.
					vol = progress - 6;
					CsysMess.Dm.BoosterList.get("Bass").Booster.Value = vol;
					text = String.valueOf(vol);
					txt = (TextView) getViewByName("txt_value_2");
					txt.setText(text + "dB");
					_edchn = "Bass";
					break;
				case R.id.bar_3:
					vol = progress - 6;
					CsysMess.Dm.BoosterList.get("Mid").Booster.Value = vol;
					text = String.valueOf(vol);
					txt = (TextView) getViewByName("txt_value_3");
					txt.setText(text + "dB");
					_edchn = "Mid";
					break;
				case R.id.bar_4:
					vol = progress - 6;
					CsysMess.Dm.BoosterList.get("Treble").Booster.Value = vol;
					text = String.valueOf(vol);
					txt = (TextView) getViewByName("txt_value_4");
					txt.setText(text + "dB");
					_edchn = "Treble";
					break;
				}
				if (CsysMess.Dm.Online && !isMain && mBoostimer == null) {
					mBoostimer = new Timer();
					mBoostimer.schedule(new MyTask(), 500);
				}
				if (isMain && CsysMess.Dm.Online && mSendtimer == null) {
					mSendtimer = new Timer();
					stop = false;
					mSendtimer.schedule(new MySendTask(), 500);
				}
			}
		}
	};

	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode) {
			// Only codes 0 to 4 show a toast; other codes are ignored.
			switch (requestCode) {
			case 0:
				Toast.makeText(MainActivity.this, "Result Permission Grant CODE_RECORD_AUDIO", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(MainActivity.this, "Result Permission Grant CODE_GET_ACCOUNTS", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(MainActivity.this, "Result Permission Grant CODE_READ_PHONE_STATE", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(MainActivity.this, "Result Permission Grant CODE_CALL_PHONE", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(MainActivity.this, "Result Permission Grant CODE_CAMERA", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the first grant result is checked; an empty result array takes the else branch.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
			PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
		} else {
			mHandler.sendEmptyMessage(7);
		}
	}

}
