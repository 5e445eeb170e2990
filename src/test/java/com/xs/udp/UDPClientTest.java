/*
 * Runs a real UDPClient against a loopback DatagramSocket that plays the device, with the model
 * built from the id-15 tables into CsysMess.Dm. Each test sends frames from that socket to the
 * client's address. It then waits in reply() until the receive loop has handed one more frame to
 * the DeviceCallback, and reads the model after that. start() points dsp.port at the device socket
 * before it builds the client, and learns the client's address from the first broadcast.
 */
package com.xs.udp;

import static org.junit.Assert.*;

import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.DeviceUtil;
import com.cyvotra.dsp.ProChnPeq;
import com.cyvotra.dsp.ProGain;
import com.cyvotra.dsp.SerializeUtil;
import com.cyvotra.mode.Peq;

import java.io.FileInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DspStandIn;
import table.Common;

/** What the receive path takes into the model from a device's replies. */
@RunWith(RobolectricTestRunner.class)
public class UDPClientTest {
	private DatagramSocket device;
	private UDPClient client;
	private SocketAddress app;
	private String port;
	private final List<byte[]> delivered = new CopyOnWriteArrayList<byte[]>();

	@Before
	public void start() throws Exception {
		CsysMess.Dm = DeviceUtil.InitiDevMess(
				Common.readXmlToTable(new FileInputStream("src/main/assets/mid_15.xml")),
				Common.readXmlToTable(new FileInputStream("src/main/assets/par_15.xml")));
		// Port 0 takes a free port, and the 5 s timeout keeps a silent client from hanging the
		// test.
		device = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		device.setSoTimeout(5000);
		// Saved so that stop() can put it back.
		port = System.getProperty("dsp.port");
		// This must be set before new UDPClient(), because the constructor reads the port.
		System.setProperty("dsp.port", String.valueOf(device.getLocalPort()));
		client = new UDPClient();
		new Thread(client).start();
		client.StartWriterThread();
		// The writer waits until writing is enabled, so without this the broadcast below never
		// leaves.
		client.setEnableWrite(true);
		client.addDeviceCallbackListener((id, fid, frame) -> delivered.add(frame));
		// The writer sends this and waits up to 500 ms for any reply before it sends once more;
		// the first frame a test sends back answers it.
		client.Write(SerializeUtil.SeriBroadcast((byte) 3));
		DatagramPacket packet = new DatagramPacket(new byte[64], 64);
		device.receive(packet);
		// The client's address and port, where every reply below is sent.
		app = packet.getSocketAddress();
	}

	@After
	public void stop() {
		// Stops both client loops and closes the client's socket before the device socket closes.
		client.ShutDown();
		device.close();
		System.setProperty("dsp.port", port);
	}

	@Test
	public void deviceInfoAddressesTheFramesThatFollow() throws Exception {
		// Product id 15 and address 7 lead the payload; Decode copies them from DevInf into
		// BaseMode after AnalDevInfo fills DevInf.
		byte[] info = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).put((byte) 15).put((byte) 7)
				.putShort((short) 0).put((byte) 2).put((byte) 1).putShort((short) 3).putShort((short) 2026)
				.put((byte) 12).put((byte) 16).putInt(12).putInt(345).array();
		reply(frame((byte) 3, info));
		assertEquals(15, CsysMess.Dm.BaseMode.ProId);
		assertEquals(7, CsysMess.Dm.BaseMode.Addr);
		assertEquals("2.1.3", CsysMess.Dm.DevInf.Firmware);
		// A frame built after that reply carries the new product id and address at bytes 1 and 2.
		byte[] next = SerializeUtil.SeriGain(CsysMess.Dm, CsysMess.Dm.GainList.get("Main"), (byte) 0x13);
		assertEquals(15, next[1]);
		assertEquals(7, next[2]);
	}

	@Test
	public void aFrameWithABadChecksumIsDropped() throws Exception {
		byte[] bad = gain(-20);
		// Only the checksum byte changes, so the length test passes and the checksum test drops
		// the frame.
		bad[bad.length - 1]++;
		send(bad);
		// An empty frame serves as a marker: it goes out of the same socket after the bad one, so
		// once it counts as delivered the bad frame has been read and dropped.
		reply(frame((byte) 2, new byte[0]));
		assertEquals(1, delivered.size());
		assertEquals(0f, CsysMess.Dm.GainList.get("Main").Gain.Value, 0);
		reply(gain(-20));
		assertEquals(-20f, CsysMess.Dm.GainList.get("Main").Gain.Value, 0);
	}

	@Test
	public void aReplyForAnIndexTheModelLacksChangesNothing() throws Exception {
		ProGain unknown = new ProGain();
		unknown.Module.Index = 999;
		unknown.Gain.Value = -9;
		// This uses the same function id as gain(), which reaches Main. Index 999 matches no
		// module, so the model does not move, yet the frame still reaches the listeners that
		// reply() waits for.
		reply(SerializeUtil.SeriGain(CsysMess.Dm, unknown, (byte) 0x12));
		assertEquals(0f, CsysMess.Dm.GainList.get("Main").Gain.Value, 0);
		for (ProGain gain : CsysMess.Dm.ChGainList.values()) {
			assertEquals(0f, gain.Gain.Value, 0);
		}
		// A known channel-gain index under function id 0x05 does reach ChGainList.
		reply(frame((byte) 0x05, module(CsysMess.Dm.ChGainList.get("Out4").Module.Index, -4)));
		assertEquals(-4f, CsysMess.Dm.ChGainList.get("Out4").Gain.Value, 0);
	}

	@Test
	public void eachPeqBandIsTakenFromItsSixteenByteSlice() throws Exception {
		ProChnPeq channel = new ProChnPeq();
		channel.ChnId = 3;
		channel.Count = 10;
		channel.EqList = new Peq[10];
		for (int b = 0; b < 10; b++) {
			channel.EqList[b] = new Peq();
			channel.EqList[b].Fc = 100 + b;
			channel.EqList[b].Gain = b - 5;
			channel.EqList[b].Q = 0.5f * (b + 1);
		}
		// Decode picks Out3 from ChnId at byte 9 and takes the band count from Count at byte 10.
		reply(SerializeUtil.SeriEqAll(CsysMess.Dm, channel, (byte) 0x0E));
		for (int b = 0; b < 10; b++) {
			Peq band = CsysMess.Dm.PeqList.get("Out3")[b].Peq;
			assertEquals(100 + b, band.Fc);
			assertEquals(b - 5, band.Gain, 0);
			assertEquals(0.5f * (b + 1), band.Q, 0);
		}
		// Out2's first band keeps its 31 Hz default, because only the named channel is written.
		assertEquals(31, CsysMess.Dm.PeqList.get("Out2")[0].Peq.Fc);
	}

	@Test
	public void aFrameClearedWhileOnTheWireIsNotSentAgainNorReportedOffline() throws Exception {
		List<byte[]> offline = new CopyOnWriteArrayList<byte[]>();
		client.addDeviceOffLineListener((id, frame) -> offline.add(frame));
		// The startup broadcast is still on the wire and unanswered, and clearing drops it while
		// the writer waits on it.
		client.ClearDataList();
		// 1.5 s covers the 500 ms wait, the resend and the second wait, so a resend or an offline
		// report would show up within it.
		device.setSoTimeout(1500);
		try {
			device.receive(new DatagramPacket(new byte[64], 64));
			fail("the cleared broadcast was sent again");
		} catch (SocketTimeoutException e) {
			// The writer finds current cleared and counts the frame as answered, so it reports
			// nothing.
			assertTrue(offline.isEmpty());
		}
	}

	private byte[] gain(float value) {
		return frame((byte) 0x12, module(CsysMess.Dm.GainList.get("Main").Module.Index, value));
	}

	/**
	 * A module payload: the index, a zero preset short, then the float, all little-endian, padded
	 * to three words.
	 */
	private static byte[] module(short index, float value) {
		return ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putShort(index).putShort((short) 0)
				.putFloat(value).array();
	}

	private static byte[] frame(byte fid, byte[] payload) {
		return DspStandIn.frame(fid, payload);
	}

	private void send(byte[] frame) throws Exception {
		device.send(new DatagramPacket(frame, frame.length, app));
	}

	/** Sends a reply and waits until the client hands it to its listeners. */
	private void reply(byte[] frame) throws Exception {
		// Counting before sending lets the wait look for exactly one new delivery.
		int before = delivered.size();
		send(frame);
		long end = System.currentTimeMillis() + 5000;
		// Polls every 10 ms for up to 5 s while the receive thread adds to the list.
		while (delivered.size() == before && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals(before + 1, delivered.size());
	}
}
