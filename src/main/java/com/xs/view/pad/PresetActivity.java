/*
 * Shows a screen for saving and loading the device's settings, either in one of six numbered
 * preset slots on the connected device or as files in a CAR_DSP folder on external storage. Device
 * transfers run as a chain. A button handler clears the socket's data list, fills a queue of
 * packets and writes the first one. Each device reply in onDeviceCallback then writes the next
 * packet until the queue is empty, and the progress dialog closes at that point. The listeners are
 * added in onResume and removed in onDestroy. Both grids are laid out on the first window focus,
 * when view sizes are known.
 */
package com.xs.view.pad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotra.dsp.CFunIndex;
import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.FacPreset;
import com.cyvotra.dsp.SerializeUtil;
import com.xs.common.CCommon;
import com.xs.common.DeviceCallback;
import com.xs.common.DeviceOffLineListener;
import com.xs.common.DisplayUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

public class PresetActivity extends Activity implements DeviceCallback, DeviceOffLineListener {
	private boolean _canClose = false;
	private Button btn_connect;
	/**
	 * Packets still waiting to be sent to the device. The load handlers replace this queue, and
	 * onDeviceCallback takes one packet from it per reply.
	 */
	private Queue<byte[]> queue = new LinkedList<byte[]>();
	/**
	 * Stays true until the first window focus has laid out both grids, so that layout runs only
	 * once.
	 */
	private boolean _isIniti = true;
	/**
	 * Device replies move the queue forward only while this is true. Save and load set it, and it
	 * is cleared once the queue is empty.
	 */
	private boolean _sending = false;
	Dialog pDlog = null;
	private boolean _isLoad = false;
	/**
	 * Folder that holds the preset files. initilFiles sets it, and savaFileToSD writes into it.
	 */
	private String _path = "";
	/**
	 * Path of the file button the user selected. An empty value means nothing is selected, and
	 * then delete and load do nothing.
	 */
	private String _pc_path = "";
	private RelativeLayout rel = null;

	/**
	 * Selected device slot, from 2 to 7. It is static, so every instance of this activity shares
	 * it.
	 */
	public static int pindex = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pad_save);
		btn_connect = (Button) findViewById(R.id.btn_save_connect);
		// While the device is online the connect button is disabled, because there is nothing left
		// to connect.
		if (CsysMess.Dm.Online) {
			btn_connect.setBackgroundResource(R.drawable.btn_style_online);
			btn_connect.setEnabled(false);
		} else {
			btn_connect.setBackgroundResource(R.drawable.btn_style_offline);
			btn_connect.setEnabled(true);
		}
		// 初始化Preset
		int id = CsysMess.Dm.getCurrPreset();
		Button btn = null;
		String prefix = "dev_p_";
		// Each slot button is found by its resource name, dev_p_2 to dev_p_7. For example, a
		// current preset of 4 highlights dev_p_4. An id outside 2 to 7 highlights no button, but
		// pindex still takes that id.
		for (int i = 2; i < 8; i++) {
			String name = prefix + i;
			btn = (Button) getViewByName(name);
			int resid = id == i ? R.drawable.btn_preset_select
					: R.drawable.btn_preset_normal;
			btn.setBackgroundResource(resid);
		}
		pindex = id;
	}

	@Override
	protected void onDestroy() {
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
		super.onResume();
		_canClose = false;
		if (CsysMess.UdpSocket != null) {
			CsysMess.UdpSocket.addDeviceCallbackListener(this);
			CsysMess.UdpSocket.addDeviceOffLineListener(this);
		}
	}

	@Override
	public void onDeviceOffLine(Long proId, byte[] writedata) {
		CsysMess.Dm.Online = false;
		// The button is changed through sHandler, so the change runs on the looper of the thread
		// that created the activity.
		sHandler.sendEmptyMessage(3);
	}

	public Handler sHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				CsysMess.Dm.Online = false;
				btn_connect.setBackgroundResource(R.drawable.btn_style_offline);
				btn_connect.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDeviceCallback(Long proId, int err, byte[] data) {
		if (_sending) {
			// Any reply, whether ACK or not, sends the next queued packet. When the queue is
			// empty, the dialog closes. A non-ACK reply at that point also clears the socket's
			// pending data, and only an ACK clears _isLoad.
			if (data[3] == CFunIndex.PL_FUN_ACK) {
				int count = queue.size();
				if (count > 0) {
					CsysMess.UdpSocket.Write(queue.poll());
				} else {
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
					CsysMess.UdpSocket.Write(queue.poll());
				} else {
					CsysMess.UdpSocket.ClearDataList();
					if (pDlog != null) {
						pDlog.dismiss();
						pDlog = null;
					}
					_sending = false;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isSuper = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Back returns result 4, the same code as btn_back_OnClick.
			setResult(4);
			finish();
			isSuper = true;
		} else {
			isSuper = super.onKeyDown(keyCode, event);
		}
		return isSuper;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Before the first focus the views still measure zero, and the grid sizes are derived from
		// those measurements.
		if (hasFocus && _isIniti) {
			initilControl();
			initilFiles();
			_isIniti = false;
		}
	}

	// 初始化文件列表
	private void initilFiles() {
		_path = Environment.getExternalStorageDirectory() + "/CAR_DSP";
		File folder = new File(_path);
		if (!folder.exists()) {
			return;
		}

		int top = 0;
		int left = 0;
		int pad = DisplayUtil.dip2px(getBaseContext(), 5);
		// 计算宽高
		ScrollView slv = (ScrollView) findViewById(R.id.slv);
		rel = (RelativeLayout) findViewById(R.id.rel_pc);
		rel.removeAllViews();
		int sh = slv.getHeight();
		int sw = slv.getWidth();
		// Three columns with two gaps. The height is 2/5 of the width, and the integer division
		// rounds it down first. For example, a scroll view 300 px wide with a 10 px gap gives w =
		// 93 and h = 93/5*2 = 36.
		int w = (sw - pad * 2) / 3;
		int h = w / 5 * 2;

		File file;
		File[] files;
		int index = 0;
		files = folder.listFiles();
		// A folder that cannot be listed shows no files.
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			file = files[i];
			String sn = file.getName();
			// Split at the last dot only: the name may hold dots, the device id follows the last.
			String[] names = sn.split("\\.(?=[^.]*$)");
			if (names.length < 2) {
				continue;
			}
			// Only files whose suffix equals the connected device's ProId are listed, so one
			// device's presets are hidden from another.
			if (names[1].equals(CsysMess.Dm.DevInf.ProId + "") == false) {
				continue;
			}
			final String path = file.getPath();

			Button btn = new Button(this);
			btn.setTag(path);
			btn.setText(names[0]);
			// The id is the running index, starting at 0. The click handler compares ids to find
			// which button was pressed.
			btn.setId(index);
			btn.setTextColor(Color.WHITE);
			btn.setBackgroundResource(R.drawable.btn_preset_normal);
			// 计算位置
			left = (w + pad) * (index % 3);
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.height = h;
			params.width = w;
			btn.setLayoutParams(params);
			// Index 4, for example, lands in column 1 of row 1, so left = w + pad and top = h +
			// pad.
			top = (h + pad) * (index / 3);

			rel.addView(btn);
			CCommon.setLayoutXY(btn, left, top);

			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selection behaves like a radio group: the clicked button is highlighted
					// and every other child in rel is reset.
					_pc_path = v.getTag().toString();
					Button btn = null;
					for (int i = 0; i < rel.getChildCount(); i++) {
						btn = (Button) rel.getChildAt(i);
						if (btn.getId() == v.getId()) {
							btn.setBackgroundResource(R.drawable.btn_preset_select);
						} else {
							btn.setBackgroundResource(R.drawable.btn_preset_normal);
						}
					}
				}
			});
			index++;
		}
	}

	private void initilControl() {
		Button btn = null;
		String prefix = "dev_p_";
		int pad = DisplayUtil.dip2px(getBaseContext(), 5);
		RelativeLayout rel = (RelativeLayout) findViewById(R.id.rel_dev_preset);

		int h = rel.getHeight();
		int w = rel.getWidth();
		int left = 0;
		int top = 0;

		w = (w - pad * 2) / 3;
		h = w / 5 * 2;
		// This centres the two rows vertically. For example, a height of 200 with h = 36 and pad =
		// 10 gives topy = (200 - 82) / 2 = 59.
		int topy = (h * 2 + pad);
		topy = (rel.getHeight() - topy) / 2;

		for (int i = 2; i < 8; i++) {
			String name = prefix + i;
			btn = (Button) getViewByName(name);

			// n runs from 0 to 5 and fills a grid of three columns and two rows.
			int n = i - 2;
			left = (w + pad) * (n % 3);
			LayoutParams params = (LayoutParams) btn.getLayoutParams();
			params.height = h;
			params.width = w;
			btn.setLayoutParams(params);

			top = (h + pad) * (n / 3);
			top += topy;
			CCommon.setLayoutXY(btn, left, top);
		}
	}

	private View getViewByName(String name) {
		int id = this.getResources().getIdentifier(name, "id",
				this.getPackageName());
		return this.findViewById(id);
	}

	/**
	 * Finishes with result code 3. What the code means is left to the caller.
	 */
	public void btn_save_connect(View v) {
		setResult(3);
		finish();
	}

	public void btn_back_OnClick(View v) {
		setResult(4);
		finish();
	}

	// Device保存
	public void btn_dev_save_OnClick(View v) {
		// When the device is offline nothing is sent.
		if (CsysMess.Dm.Online) {
			ShowDialog(getString(R.string.Wait));
			// 获取数据
			_sending = true;
			String pname = String.valueOf(pindex);
			// The slot number, as text, is used as the preset name.
			byte[] data = SerializeUtil.SeriSavePreset(CsysMess.Dm, pindex, pname);
			CsysMess.UdpSocket.ClearDataList();
			CsysMess.UdpSocket.Write(data);
			// The current preset is updated as soon as the packet is written, without waiting for
			// the device's reply.
			CsysMess.Dm.setCurrPreset(pindex);
		}
	}

	private void ShowDialog(String text) {
		pDlog = new Dialog(PresetActivity.this, R.style.progress_dialog);
		pDlog.setContentView(R.layout.dialog);
		pDlog.setCancelable(true);
		pDlog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) pDlog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText(text);
		pDlog.show();
	}

	public void preset_OnClick(View v) {
		int id = Integer.parseInt(v.getTag().toString());
		// When the device is online, a slot whose PresetFlag is zero is empty, so the selection
		// stays as it was. When offline, any slot can be selected.
		if (CsysMess.Dm.Online && CsysMess.Dm.PresetFlag[id] == 0x00) {
			Toast.makeText(this, getString(R.string.PresetNull),
					Toast.LENGTH_SHORT).show();
		} else {
			// 初始化Preset
			pindex = id;
			Button btn = null;
			String prefix = "dev_p_";
			for (int i = 2; i < 8; i++) {
				String name = prefix + i;
				btn = (Button) getViewByName(name);
				int resid = id == i ? R.drawable.btn_preset_select
						: R.drawable.btn_preset_normal;
				btn.setBackgroundResource(resid);
			}
		}
	}

	// Device加载
	public void btn_dev_load_OnClick(View v) {
		// 设置dm
		CsysMess.Dm.setCurrPreset(pindex);
		if (CsysMess.Dm.Online) {
			ShowDialog(getString(R.string.Loading));
			// Only the first packet is written here. onDeviceCallback writes each following packet
			// as the device replies.
			queue = CCommon.ReadPreset(CsysMess.Dm, (byte) pindex);
			CsysMess.UdpSocket.ClearDataList();
			_sending = true;
			_isLoad = true;
			CsysMess.UdpSocket.Write(queue.poll());
		}
	}

	// 文件保存
	public void btn_pc_save_OnClick(View v) {
		final EditText et = new EditText(this);
		new AlertDialog.Builder(this).setTitle(R.string.FileName).setView(et)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// 给从机预设值赋值
						try {
							String fn = et.getText().toString();
							// An empty name is rejected with a toast, and the dialog still closes.
							if (fn.equals("")) {
								Toast.makeText(getApplicationContext(),
										R.string.FileNull, Toast.LENGTH_LONG)
										.show();
								return;
							}
							FacPreset fac = new FacPreset();
							fac.BootPreset = CsysMess.Dm.getBootPreset();
							fac.GainList = CsysMess.Dm.GainList;
							fac.ChGainList = CsysMess.Dm.ChGainList;

							fac.BoosterList = CsysMess.Dm.BoosterList;
							fac.ChModeList = CsysMess.Dm.ChModeList;
							fac.DelayList = CsysMess.Dm.DelayList;

							fac.HpList = CsysMess.Dm.HpList;
							fac.LpList = CsysMess.Dm.LpList;
							fac.PeqList = CsysMess.Dm.PeqList;

							fac.DelayMode = CsysMess.Dm.DelayMode;
							fac.InputConfig = CsysMess.Dm.InputConfig;
							fac.InputMode = CsysMess.Dm.InputMode;
							// 写入文件系统
							// 转换
							byte[] buf = CCommon.objectToByteArray(fac);
							// The ProId suffix is added so that initilFiles lists this file only
							// for the same device.
							fn = fn + "." + CsysMess.Dm.DevInf.ProId;
							savaFileToSD(fn, buf);
							// Rebuilds the file grid so the new file appears in it.
							initilFiles();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton(R.string.Cancel, null).show();
	}

	// 文件删除
	public void btn_pc_del_OnClick(View v) {
		if (_pc_path.equals("")) {
			return;
		}
		// Only a regular file is deleted, and the selection is cleared only in that case. The grid
		// is rebuilt in either case.
		File file = new File(_pc_path);
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
				_pc_path = "";
			}
		}
		initilFiles();
	}

	// 文件加载
	public void btn_pc_load_OnClick(View v) {
		try {
			if (_pc_path.equals("")) {
				return;
			}
			File file = new File(_pc_path);
			if (file.exists()) {
				FileInputStream input = new FileInputStream(_pc_path);
				FacPreset fac;
				try {
					// available() is taken as the file length, and the bytes are read with one
					// read call.
					int len = input.available();
					byte[] temp = new byte[len];
					input.read(temp);
					fac = (FacPreset) CCommon.byteArrayToObject(temp);
				} finally {
					input.close();
				}
				// A file that holds no settings reads as null and loads nothing.
				if (fac == null) {
					return;
				}
				// 赋值
				CsysMess.Dm.setBootPreset(fac.BootPreset);

				CsysMess.Dm.GainList = fac.GainList;
				CsysMess.Dm.ChGainList = fac.ChGainList;

				CsysMess.Dm.BoosterList = fac.BoosterList;
				CsysMess.Dm.ChModeList = fac.ChModeList;
				CsysMess.Dm.DelayList = fac.DelayList;

				CsysMess.Dm.HpList = fac.HpList;
				CsysMess.Dm.LpList = fac.LpList;
				CsysMess.Dm.PeqList = fac.PeqList;

				CsysMess.Dm.DelayMode = fac.DelayMode;
				CsysMess.Dm.InputConfig = fac.InputConfig;
				CsysMess.Dm.InputMode = fac.InputMode;
				// 是否在线
				if (CsysMess.Dm.Online) {
					ShowDialog(getString(R.string.Loading));
					queue = CCommon.ReadWriteDevice(CsysMess.Dm, false);
					CsysMess.UdpSocket.ClearDataList();
					_sending = true;
					CsysMess.UdpSocket.Write(queue.poll());
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	public void savaFileToSD(String filename, byte[] filecontent)
			throws Exception {
		try {
			File folder = new File(_path);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// A file with the same name is overwritten.
			File fs = new File(_path + "/" + filename);
			FileOutputStream outputStream = new FileOutputStream(fs);
			try {
				outputStream.write(filecontent);
				outputStream.flush();
			} finally {
				outputStream.close();
			}
			// The success toast is shown only after the write, flush and close have finished
			// without an exception.
			Toast.makeText(getBaseContext(), R.string.SaveSucc,
					Toast.LENGTH_LONG).show();
			Log.e("PresetActivity", "Successful");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

}
