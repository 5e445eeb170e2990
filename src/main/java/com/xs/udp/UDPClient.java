package com.xs.udp;

import com.cyvotra.dsp.CFunIndex;
import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.DevMess;
import com.cyvotra.dsp.ProBooster;
import com.cyvotra.dsp.ProGain;
import com.cyvotra.dsp.ProHlpf;
import com.cyvotra.dsp.ProPeq;
import com.cyvotra.dsp.SerializeUtil;
import com.xs.common.DataOpt;
import com.xs.common.DeviceCallback;
import com.xs.common.DeviceOffLineListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The link to the DSP device over UDP. run() is the receive loop, for the caller's thread;
 * StartWriterThread() starts the writer, which sends the queued frames one at a time. A frame
 * that gets no answer after a short wait and one retry is handed to each DeviceOffLineListener
 * and dropped. The device's address is set by the system properties dsp.host (by default the
 * broadcast address) and dsp.port.
 */
public class UDPClient implements Runnable {
	private static final int WAIT_MS = 500;
	private static final int SENDS = 2;

	public Queue<byte[]> queue = new ConcurrentLinkedQueue<byte[]>();
	private final CopyOnWriteArrayList<DeviceCallback> callbacks = new CopyOnWriteArrayList<DeviceCallback>();
	private final CopyOnWriteArrayList<DeviceOffLineListener> offLineListeners = new CopyOnWriteArrayList<DeviceOffLineListener>();
	private final Object lock = new Object();
	private DatagramSocket socket;
	private InetAddress host;
	private int port;
	private volatile boolean running = true;
	private boolean enableWrite = false;
	// The frame on the wire that waits for its answer.
	private byte[] current = null;

	public UDPClient() {
		try {
			host = InetAddress.getByName(System.getProperty("dsp.host", "255.255.255.255"));
			port = Integer.parseInt(System.getProperty("dsp.port", "8899"));
			socket = new DatagramSocket();
			socket.setBroadcast(true);
		} catch (IOException e) {
			running = false;
			LogUtils.i("UDPClient: " + e);
		}
	}

	/**
	 * Receives until ShutDown. A frame whose checksum fails is dropped; every other one answers
	 * the frame on the wire, is decoded into CsysMess.Dm and goes to each DeviceCallback with its
	 * function id.
	 */
	@Override
	public void run() {
		byte[] buf = new byte[2048];
		while (running) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(packet);
			} catch (IOException e) {
				continue;
			}
			byte[] frame = Arrays.copyOf(packet.getData(), packet.getLength());
			if (frame.length < 12)
				continue;
			int len = ByteBuffer.wrap(frame, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
			if (frame.length != 12 + len * 4 || DataOpt.VerifyCheckSum(frame, len) != DataOpt.BackByteToInt(frame, 0))
				continue;
			synchronized (lock) {
				if (current != null) {
					queue.remove(current);
					current = null;
					lock.notifyAll();
				}
			}
			Decode(frame, CsysMess.Dm);
			for (DeviceCallback callback : callbacks) {
				callback.onDeviceCallback((long) frame[1], frame[3], frame);
			}
		}
	}

	/**
	 * Puts a reply's values into the model: module replies go to the entry whose Module.Index is
	 * the reply's (bytes 8-9, little-endian); a reply for an index the model lacks changes nothing.
	 */
	private static void Decode(byte[] frame, DevMess dm) {
		short index = (short) ((frame[8] & 0xFF) | (frame[9] << 8));
		switch (frame[3]) {
		case CFunIndex.PL_FUN_DEV_INFO_GET:
			SerializeUtil.AnalDevInfo(frame, dm.DevInf);
			// Later frames are addressed to the device that answered.
			dm.BaseMode.ProId = dm.DevInf.ProId;
			dm.BaseMode.Addr = dm.DevInf.Address;
			break;
		case CFunIndex.PL_FUN_PRESET_INFO_GET:
			SerializeUtil.AnalPresetFlag(frame, dm);
			break;
		case CFunIndex.PL_FUN_MCU_GET:
			for (ProGain gain : dm.GainList.values())
				if (gain.Module.Index == index)
					SerializeUtil.AnalGain(frame, gain);
			for (ProHlpf hp : dm.HpList.values())
				if (hp.Module.Index == index)
					SerializeUtil.AnalHlp(frame, hp);
			for (ProHlpf lp : dm.LpList.values())
				if (lp.Module.Index == index)
					SerializeUtil.AnalHlp(frame, lp);
			for (ProBooster booster : dm.BoosterList.values())
				if (booster.Module.Index == index)
					SerializeUtil.AnalBooster(frame, booster);
			break;
		case CFunIndex.PL_FUN_AM_GET:
			for (ProGain gain : dm.ChGainList.values())
				if (gain.Module.Index == index)
					SerializeUtil.AnalGain(frame, gain);
			if (dm.DelayMode.Module.Index == index)
				SerializeUtil.AnalDelayMode(frame, dm.DelayMode);
			break;
		case CFunIndex.FUN_CHANNEL_PEQ_GET:
			// Pindex, ChnId, Count, then 16 bytes a band.
			ProPeq[] bands = dm.PeqList.get("Out" + frame[9]);
			for (int b = 0; bands != null && b < Math.min(frame[10], bands.length); b++)
				SerializeUtil.AnalEq(Arrays.copyOfRange(frame, 12 + 16 * b, 28 + 16 * b), bands[b]);
			break;
		case CFunIndex.FUN_DELAYS_GET:
			SerializeUtil.AnalDelays(frame, dm);
			break;
		}
	}

	public void StartWriterThread() {
		Thread writer = new Thread(new Runnable() {
			@Override
			public void run() {
				WriteLoop();
			}
		}, "udp-writer");
		writer.setDaemon(true);
		writer.start();
	}

	private void WriteLoop() {
		while (running) {
			byte[] frame;
			boolean answered = false;
			try {
				synchronized (lock) {
					while (running && (!enableWrite || queue.isEmpty()))
						lock.wait();
					frame = queue.peek();
					current = frame;
				}
				for (int i = 0; i < SENDS && !answered && running; i++) {
					synchronized (lock) {
						if (current == frame)
							Send(frame);
						long end = System.currentTimeMillis() + WAIT_MS;
						while (current == frame && running && System.currentTimeMillis() < end)
							lock.wait(Math.max(1, end - System.currentTimeMillis()));
						answered = current != frame;
					}
				}
			} catch (InterruptedException e) {
				return;
			}
			if (!answered && running) {
				synchronized (lock) {
					queue.remove(frame);
					current = null;
				}
				for (DeviceOffLineListener listener : offLineListeners) {
					listener.onDeviceOffLine((long) frame[1], frame);
				}
			}
		}
	}

	private void Send(byte[] frame) {
		try {
			socket.send(new DatagramPacket(frame, frame.length, host, port));
		} catch (IOException e) {
			LogUtils.i("UDPClient send: " + e);
		}
	}

	/**
	 * Queues a frame for the writer.
	 */
	public void Write(byte[] data) {
		synchronized (lock) {
			queue.add(data);
			lock.notifyAll();
		}
	}

	/**
	 * Empties the queue, the frame on the wire included: it is not sent again and its answer is no
	 * longer waited for.
	 */
	public void ClearDataList() {
		synchronized (lock) {
			queue.clear();
			current = null;
			lock.notifyAll();
		}
	}

	public void setEnableWrite(boolean enable) {
		synchronized (lock) {
			enableWrite = enable;
			lock.notifyAll();
		}
	}

	public void addDeviceCallbackListener(DeviceCallback callback) {
		callbacks.addIfAbsent(callback);
	}

	public void removeDeviceCallbackListener(DeviceCallback callback) {
		callbacks.remove(callback);
	}

	public void addDeviceOffLineListener(DeviceOffLineListener listener) {
		offLineListeners.addIfAbsent(listener);
	}

	public void removeDeviceOffLineListener(DeviceOffLineListener listener) {
		offLineListeners.remove(listener);
	}

	/**
	 * Stops the receive loop and the writer and closes the socket.
	 */
	public void ShutDown() {
		synchronized (lock) {
			running = false;
			lock.notifyAll();
		}
		if (socket != null)
			socket.close();
	}
}
