/*
 * Sends a save command for the device's current preset as soon as this waiting screen opens, then
 * listens for device replies. The first acknowledgement reply closes every activity tracked in
 * MainActivity.ActList, this one included, each with result code 5. Device callbacks reach the UI
 * through sHandler.
 */
package com.xs.view.pad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.cyvotra.dsp.CFunIndex;
import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.SerializeUtil;
import com.xs.common.DeviceCallback;
import com.xs.common.DeviceOffLineListener;

public class SavePresetAct extends Activity implements DeviceCallback, DeviceOffLineListener {
    private TextView txt_mess = null;
    /**
     * Set just before the write and cleared on the first acknowledgement, so later replies cannot
     * close the pages a second time.
     */
    private boolean _sending = false;
    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity, and
     * the finish calls below run there.
     */
    public Handler sHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Save acknowledged: close all tracked pages
                    CsysMess.UdpSocket.ClearDataList();
                    for (Activity act : MainActivity.ActList) {
                        act.setResult(5);
                        act.finish();
                    }
                    // Emptied here at once; each page's onDestroy later removes itself from an
                    // already empty list.
                    MainActivity.ActList.clear();
                    System.out.println("********************关闭页面*************************");
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        txt_mess = (TextView) findViewById(R.id.txt_mess);
        txt_mess.getBackground().setAlpha(200);
        txt_mess.setText(R.string.Wait);
        // Tracking this page lets the acknowledgement close it along with the others.
        MainActivity.ActList.add(this);
        CsysMess.UdpSocket.addDeviceCallbackListener(this);
        CsysMess.UdpSocket.addDeviceOffLineListener(this);
        // The current preset number is used as its name; preset 3 is saved as "3".
        String pname = String.valueOf(CsysMess.Dm.getCurrPreset());
        byte[] data = SerializeUtil.SeriSavePreset(CsysMess.Dm, CsysMess.Dm.getCurrPreset(), pname);
        CsysMess.UdpSocket.ClearDataList();
        // Raised before Write so an immediate reply is not ignored.
        _sending = true;
        CsysMess.UdpSocket.Write(data);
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
        // Only marks the device offline; this page stays open.
        CsysMess.Dm.Online = false;
    }

    @Override
    public void onDeviceCallback(Long proId, int err, byte[] data) {
        if (_sending) {
            // Byte 3 of each reply holds the function id.
            byte fuId = data[3];
            if (fuId == CFunIndex.PL_FUN_ACK) {
                _sending = false;
                sHandler.sendEmptyMessage(1);
            }
        }
    }
}
