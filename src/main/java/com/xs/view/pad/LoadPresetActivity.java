/*
 * Shows a loading message while a preset is sent to the device one packet at a time over
 * CsysMess.UdpSocket. onCreate builds the packet queue for the selected preset and writes the
 * first packet. Each device reply seen while _sending is either an ACK, which ends the transfer
 * and closes every activity in MainActivity.ActList with result 5, or anything else, which sends
 * the next queued packet through sHandler.
 */
package com.xs.view.pad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.cyvotra.dsp.CFunIndex;
import com.cyvotra.dsp.CsysMess;
import com.xs.common.CCommon;
import com.xs.common.DeviceCallback;
import com.xs.common.DeviceOffLineListener;

import java.util.LinkedList;
import java.util.Queue;

public class LoadPresetActivity extends Activity implements DeviceCallback,
		DeviceOffLineListener {
	private static int _pIndex = 0;
	private TextView txt_mess = null;

	private Queue<byte[]> queue = new LinkedList<byte[]>();
	private boolean _sending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);

		txt_mess = (TextView) findViewById(R.id.txt_mess);
		txt_mess.getBackground().setAlpha(200);
		txt_mess.setText(R.string.Loading);

		_pIndex = this.getIntent().getIntExtra("index", 0);

		// The index used is MainActivity.pindex, replacing the intent extra read above.
		_pIndex = MainActivity.pindex;

		CsysMess.UdpSocket.addDeviceCallbackListener(this);
		CsysMess.UdpSocket.addDeviceOffLineListener(this);

		queue = CCommon.ReadPreset(CsysMess.Dm, (byte) _pIndex);
		CsysMess.UdpSocket.ClearDataList();
		_sending = true;

		CsysMess.UdpSocket.Write(queue.poll());
		MainActivity.ActList.add(this);
	}

	@Override
	protected void onDestroy() {
		CsysMess.UdpSocket.removeDeviceCallbackListener(this);
		CsysMess.UdpSocket.removeDeviceOffLineListener(this);
		MainActivity.ActList.remove(this);
		super.onDestroy();
	}

	@Override
	public void onDeviceOffLine(Long proId, byte[] writedata) {
		// Only marks the device offline; the transfer is neither stopped nor resent.
		CsysMess.Dm.Online = false;

	}

	@Override
	public void onDeviceCallback(Long proId, int err, byte[] data) {
		if (_sending) {
			// Byte 3 of a reply is compared with the ACK code; once _sending turns false, later
			// replies are ignored.
			byte fuId = data[3];
			if (fuId == CFunIndex.PL_FUN_ACK) {
				_sending = false;
				sHandler.sendEmptyMessage(1);
			} else {
				sHandler.sendEmptyMessage(2);
			}
		}
	}

	public Handler sHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				CsysMess.UdpSocket.ClearDataList();
				for (Activity act : MainActivity.ActList) {
					act.setResult(5);
					act.finish();
				}
				MainActivity.ActList.clear();
				System.out.println("********************关闭页面*************************");
				break;
			case 2:
				// With the queue empty, a non-ACK reply sends nothing and the activity keeps
				// waiting.
				int count = queue.size();
				if (count > 0) {
					CsysMess.UdpSocket.Write(queue.poll());
				}
				break;
			}
		}
	};
}
