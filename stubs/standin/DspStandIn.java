package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import table.Common;
import table.DataRow;

/**
 * Stand-in for the car-audio DSP device, which this machine does not have: a UDP server on
 * 127.0.0.1 that answers the app's frames (0x55, ProId, Addr, FunId, length in words, payload,
 * checksum, little-endian) from the state it keeps. It has the modules of the app's mid_15.xml
 * and keeps their values per preset: 0 is the working set, 2 to 7 the stored presets (2 to 6 start
 * as copies of the working set, 7 empty). Reads answer the stored values, or the values the
 * request carries where nothing is stored yet; writes store and are acknowledged (0x01). A preset
 * holds what the app reads back on a load, the DELAY, PEQ, GAIN (channel gain) and DELAYMODE
 * modules: save (0x0A) and call preset (0x0B) copy those alone, and main volume (MCUGAIN),
 * boosters and HP/LP stay as the working set has them. It logs each frame with its answer.
 *
 * Run: java -cp target/classes:target/test-classes standin.DspStandIn [port] [mid_15.xml]
 */
public class DspStandIn implements Runnable {
	static final byte PRO_ID = 15;
	static final byte ADDR = 1;

	private final DatagramSocket socket;
	// "PEQ/Out2/3" (module/channel/xh) to the module index.
	private final Map<String, Short> modules = new HashMap<String, Short>();
	// The module indexes that a preset holds.
	private final Set<Short> presetModules = new HashSet<Short>();
	// Preset to module index to the module's values (what follows its 4-byte module block).
	private final Map<Integer, Map<Short, byte[]>> sets = new HashMap<Integer, Map<Short, byte[]>>();
	private int bootPreset = 2;
	private int currentPreset = 2;
	private int flags = 0;

	public DspStandIn(int port, String midTable) throws Exception {
		for (DataRow row : Common.readXmlToTable(new FileInputStream(midTable)).GetRows()) {
			modules.put(row.getValue("module") + "/" + row.getValue("channel") + "/" + row.getValue("xh"),
					Short.valueOf(row.getValue("mdindex")));
			if (Arrays.asList("DELAY", "PEQ", "GAIN", "DELAYMODE").contains(row.getValue("module")))
				presetModules.add(Short.valueOf(row.getValue("mdindex")));
		}
		for (int preset = 2; preset <= 6; preset++) {
			sets.put(preset, new HashMap<Short, byte[]>());
			flags |= 1 << preset;
		}
		socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws Exception {
		DspStandIn device = new DspStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8899,
				args.length > 1 ? args[1] : "src/main/assets/mid_15.xml");
		System.out.println("DSP stand-in on 127.0.0.1:" + device.port());
		device.run();
	}

	public DspStandIn start() {
		Thread thread = new Thread(this, "dsp-stand-in");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void close() {
		socket.close();
	}

	/** The values stored for a module in a preset's set (0: the working set), or null. */
	public synchronized byte[] stored(int preset, String module, String channel, int xh) {
		return set(preset).get(modules.get(module + "/" + channel + "/" + xh));
	}

	@Override
	public void run() {
		byte[] buf = new byte[2048];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(packet);
				byte[] frame = Arrays.copyOf(packet.getData(), packet.getLength());
				byte[] answer = answer(frame);
				System.out.println("stand-in: " + hex(frame) + "-> " + (answer == null ? "no answer" : hex(answer)));
				if (answer != null)
					socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
			} catch (IOException e) {
				return;
			}
		}
	}

	synchronized byte[] answer(byte[] f) {
		if (f.length < 12)
			return null;
		ByteBuffer in = ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN);
		int words = in.getInt(4);
		if (words < 0 || f.length != 12 + 4 * words || checksum(f, words) != in.getInt(8 + 4 * words))
			return null;
		byte fid = f[3];
		switch (fid) {
		case 0x02:
			return frame(fid, new byte[0]);
		case 0x03:
			return frame(fid, ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).put(PRO_ID).put(ADDR)
					.putShort((short) 0).put((byte) 1).put((byte) 0).putShort((short) 1).putShort((short) 2026)
					.put((byte) 12).put((byte) 1).putInt(15).putInt(1).array());
		case 0x07:
			return frame(fid, ints(bootPreset, flags, currentPreset));
		case 0x12:
		case 0x05:
			return frame(fid, module(f, words, false));
		case 0x13:
		case 0x06:
			module(f, words, true);
			return ack();
		case 0x0E:
			return frame(fid, peq(f, false));
		case 0x0F:
			peq(f, true);
			return ack();
		case 0x14:
			return frame(fid, delays(f, false));
		case 0x15:
			delays(f, true);
			return ack();
		case 0x0A:
			// Save: the working set's preset modules become the preset.
			copyPreset(set(0), set(in.getInt(8)));
			flags |= 1 << in.getInt(8);
			return ack();
		case 0x0B:
			// Call preset: the preset's modules go to the working set; it becomes the current preset.
			currentPreset = in.getInt(8);
			copyPreset(set(currentPreset), set(0));
			return ack();
		default:
			return null;
		}
	}

	private Map<Short, byte[]> set(int preset) {
		if (!sets.containsKey(preset))
			sets.put(preset, new HashMap<Short, byte[]>());
		return sets.get(preset);
	}

	private void copyPreset(Map<Short, byte[]> from, Map<Short, byte[]> to) {
		for (Short index : presetModules) {
			if (from.containsKey(index))
				to.put(index, from.get(index));
			else
				to.remove(index);
		}
	}

	/** Module block (index, preset, unused) and values: a write stores them, a read fills them in. */
	private byte[] module(byte[] f, int words, boolean write) {
		short index = ByteBuffer.wrap(f, 8, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
		Map<Short, byte[]> set = set(f[10]);
		byte[] payload = Arrays.copyOfRange(f, 8, 8 + 4 * words);
		byte[] stored = set.get(index);
		if (write)
			set.put(index, Arrays.copyOfRange(payload, 4, payload.length));
		else if (stored != null && stored.length == payload.length - 4)
			System.arraycopy(stored, 0, payload, 4, stored.length);
		return payload;
	}

	/** Preset, channel, band count, unused, then 16 bytes a band, each stored as its PEQ module. */
	private byte[] peq(byte[] f, boolean write) {
		Map<Short, byte[]> set = set(f[8]);
		byte[] payload = Arrays.copyOfRange(f, 8, f.length - 4);
		for (int band = 0; band < f[10] && 20 + 16 * band <= payload.length; band++) {
			Short index = modules.get("PEQ/Out" + f[9] + "/" + band);
			int at = 4 + 16 * band;
			if (write)
				set.put(index, Arrays.copyOfRange(payload, at, at + 16));
			else if (set.containsKey(index))
				System.arraycopy(set.get(index), 0, payload, at, 16);
		}
		return payload;
	}

	/** Preset, count, two unused bytes, then 8 bytes a channel (a read carries none). */
	private byte[] delays(byte[] f, boolean write) {
		Map<Short, byte[]> set = set(f[8]);
		byte[] payload = new byte[4 + 8 * f[9]];
		System.arraycopy(f, 8, payload, 0, 4);
		for (int k = 0; k < f[9]; k++) {
			Short index = modules.get("DELAY/Out" + k + "/0");
			int at = 12 + 8 * k;
			if (write && at + 8 <= f.length - 4)
				set.put(index, Arrays.copyOfRange(f, at, at + 8));
			else if (!write && set.containsKey(index))
				System.arraycopy(set.get(index), 0, payload, at - 8, 8);
		}
		return payload;
	}

	private static byte[] ack() {
		return frame((byte) 0x01, ints(0));
	}

	private static byte[] ints(int... values) {
		ByteBuffer out = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
		for (int value : values)
			out.putInt(value);
		return out.array();
	}

	/** A frame from this device: header, length in words, payload and checksum. */
	public static byte[] frame(byte fid, byte[] payload) {
		int words = payload.length / 4;
		ByteBuffer out = ByteBuffer.allocate(12 + 4 * words).order(ByteOrder.LITTLE_ENDIAN);
		out.put((byte) 0x55).put(PRO_ID).put(ADDR).put(fid).putInt(words).put(payload, 0, 4 * words);
		out.putInt(checksum(out.array(), words));
		return out.array();
	}

	/** Length and payload words add up to zero with the checksum. */
	private static int checksum(byte[] f, int words) {
		ByteBuffer in = ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN);
		int sum = words;
		for (int i = 0; i < words; i++)
			sum += in.getInt(8 + 4 * i);
		return -sum;
	}

	private static String hex(byte[] frame) {
		StringBuilder text = new StringBuilder();
		for (byte b : frame)
			text.append(String.format("%02X ", b));
		return text.toString();
	}
}
