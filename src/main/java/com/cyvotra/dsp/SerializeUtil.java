/*
 * Builds and parses the byte frames used to talk to a device. Each public Seri* method assembles
 * one frame in this order: the 0x55 start byte, the product id, address and function code, a
 * little-endian count of 4-byte payload words, the payload, and a 4-byte checksum. It returns the
 * frame as a byte array. Private Seri* helpers turn model objects into byte lists that those
 * builders concatenate, writing multi-byte numbers little-endian by reversing a big-endian
 * ByteBuffer. The Anal* methods do the reverse: they copy fields from a received array at fixed
 * offsets into the objects passed in, running each multi-byte number through
 * DataOpt.dataValueRollback before a big-endian read. The preset query, online test and broadcast
 * builders skip the length and checksum helpers and append eight zero bytes instead.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.BaseMode;
import com.cyvotra.mode.Booster;
import com.cyvotra.mode.ChMode;
import com.cyvotra.mode.Delay;
import com.cyvotra.mode.DelayMode;
import com.cyvotra.mode.Gain;
import com.cyvotra.mode.Hlpf;
import com.cyvotra.mode.Peq;
import com.cyvotra.mode.Preset;
import com.xs.common.DataOpt;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class SerializeUtil {
	/**
	 * Start byte that every builder writes first. It is kept boxed so it can go straight into the
	 * Byte lists.
	 */
	private static Byte Head = (byte) 0x55;// 包头

	/**
	 * Encodes four bytes: Unuse1 as a little-endian short, then Index and Unuse2. For example,
	 * Unuse1 0x0102 is written as 02 01.
	 */
	private static ArrayList<Byte> SeriPreset(Preset ps) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		ByteBuffer bbuf = ByteBuffer.allocate(2);
		bbuf.putShort(ps.Unuse1);
		byte[] buf = bbuf.array();
		// ByteBuffer writes big-endian, so walking its array backwards puts the low byte first.
		// The same reversed loop appears in every encoder in this class.
		for (int i = buf.length - 1; i >= 0; i--) {
			list.add(buf[i]);
		}
		list.add(ps.Index);
		list.add(ps.Unuse2);

		return list;
	}

	/**
	 * Produces the 4-byte module prefix that most payloads start with: Index as a little-endian
	 * short, then PresetId and Unuse2. Because it fills exactly one word, it is why the
	 * module-specific fields of a reply begin at offset 12.
	 */
	private static ArrayList<Byte> SeriModule(com.cyvotra.mode.Module md) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		ByteBuffer bbuf = ByteBuffer.allocate(2);
		bbuf.putShort(md.Index);
		byte[] buf = bbuf.array();
		for (int i = buf.length - 1; i >= 0; i--) {
			list.add(buf[i]);
		}
		list.add(md.PresetId);
		list.add(md.Unuse2);
		return list;
	}

	/**
	 * Writes ProId, Addr and FunId; after the start byte these complete the 4-byte frame header.
	 */
	private static ArrayList<Byte> SeriBaseMode(BaseMode db) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		list.add(db.ProId);
		list.add(db.Addr);
		list.add(db.FunId);
		return list;
	}

	/**
	 * Gain body of 8 bytes, i.e. two words: Value as a little-endian float, then Mute, Phase,
	 * Unuse1 and Unuse2.
	 */
	private static ArrayList<Byte> SeriGain(Gain gain) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		ByteBuffer bbuf = ByteBuffer.allocate(4);
		bbuf.putFloat(gain.Value);
		byte[] buf = bbuf.array();
		for (int i = buf.length - 1; i >= 0; i--) {
			list.add(buf[i]);
		}
		list.add(gain.Mute);
		list.add(gain.Phase);
		list.add(gain.Unuse1);
		list.add(gain.Unuse2);

		return list;
	}

	/**
	 * The payload is the 4-byte module plus the 8-byte gain body, 12 bytes in all. That gives a
	 * word count of 3 and a frame of 1 + 3 + 4 + 12 + 4 = 24 bytes.
	 */
	public static byte[] SeriGain(DevMess dm, ProGain gain, byte funId) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		// 添加包头
		list.add(Head);
		// 设备id、通信地址、功能码
		BaseMode db = dm.BaseMode.Clone();
		// The caller's function code replaces the one that came from the device header.
		db.FunId = funId;
		ArrayList<Byte> basemd = SeriBaseMode(db);
		list.addAll(basemd);
		// 真实业务数据
		ArrayList<Byte> datalist = new ArrayList<>();
		ArrayList<Byte> md = SeriModule(gain.Module);
		datalist.addAll(md);
		ArrayList<Byte> gn = SeriGain(gain.Gain);
		datalist.addAll(gn);
		// 业务数据长度
		int len = datalist.size() / 4;
		// The count is in words, not bytes. Integer division drops any bytes past the last
		// multiple of four from both the length and the checksum, although those bytes are still
		// sent.
		list.addAll(GetLenArr(len));
		// 添加业务数据
		list.addAll(datalist);
		// 生产校验码
		ArrayList<Byte> crclist = calculateCRC(datalist, len);
		// 添加校验码
		list.addAll(crclist);
		// Each boxed Byte is unboxed into the returned array.
		byte[] arr = ListTobyteArray(list);
		return arr;
	}

	/**
	 * The body is identical to SeriGain, so the same arguments produce the same frame.
	 */
	public static byte[] SeriChGain(DevMess dm, ProGain gain, byte funId) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		// 添加包头
		list.add(Head);
		// 设备id、通信地址、功能码
		BaseMode db = dm.BaseMode.Clone();
		db.FunId = funId;
		ArrayList<Byte> basemd = SeriBaseMode(db);
		list.addAll(basemd);
		// 真实业务数据
		ArrayList<Byte> datalist = new ArrayList<>();
		ArrayList<Byte> md = SeriModule(gain.Module);
		datalist.addAll(md);
		ArrayList<Byte> gn = SeriGain(gain.Gain);
		datalist.addAll(gn);
		// 业务数据长度
		int len = datalist.size() / 4;
		list.addAll(GetLenArr(len));
		// 添加业务数据
		list.addAll(datalist);
		// 生产校验码
		ArrayList<Byte> crclist = calculateCRC(datalist, len);
		// 添加校验码
		list.addAll(crclist);
		byte[] arr = ListTobyteArray(list);
		return arr;
	}

	/**
	 * Offset 12 is the 4-byte header, the 4-byte length and the 4-byte module. Value is at bytes
	 * 12–15 and Mute, Phase, Unuse1 and Unuse2 at 16–19, so data must hold at least 20 bytes or
	 * the copy or indexing throws.
	 */
	public static void AnalGain(byte[] data, ProGain gain) {
		int offset = 12;// 帧头以及通信数据所占字节数
		ByteBuffer bbuf = ByteBuffer.allocate(4);
		byte[] barr = new byte[4];
		System.arraycopy(data, offset, barr, 0, 4);
		barr = DataOpt.dataValueRollback(barr);
		bbuf.put(barr);
		// put left the position at 4. Without the reset, getFloat would find no bytes remaining
		// and throw BufferUnderflowException.
		bbuf.position(0);
		gain.Gain.Value = bbuf.getFloat();// byte[] 转 float

		// The compound assignment inside the index moves offset and reads at the new value, so
		// these four lines read bytes 16, 17, 18 and 19 in turn.
		gain.Gain.Mute = data[offset += 4];
		gain.Gain.Phase = data[offset += 1];
		gain.Gain.Unuse1 = data[offset += 1];
		gain.Gain.Unuse2 = data[offset += 1];
	}

	/**
	 * Filter body of 8 bytes: Fc as a little-endian int, then Type, Bypass, Unuse1 and Unuse2.
	 */
	private static ArrayList<Byte> SeriHlp(Hlpf hlp) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		ByteBuffer bbuf = ByteBuffer.allocate(4);
		bbuf.putInt(hlp.Fc);
		byte[] buf = bbuf.array();
		for (int i = buf.length - 1; i >= 0; i--) {
			list.add(buf[i]);
		}
		list.add(hlp.Type);
		list.add(hlp.Bypass);
		list.add(hlp.Unuse1);
		list.add(hlp.Unuse2);

		return list;
	}

	/**
	 * Module plus filter body is 12 bytes, so the word count is 3.
	 */
	public static byte[] SeriHlp(DevMess dm, ProHlpf hlp, byte funId) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		// 添加包头
		list.add(Head);
		// 设备id、通信地址、功能码
		BaseMode db = dm.BaseMode.Clone();
		db.FunId = funId;
		ArrayList<Byte> basemd = SeriBaseMode(db);
		list.addAll(basemd);
		// 真实业务数据
		ArrayList<Byte> datalist = new ArrayList<>();
		ArrayList<Byte> md = SeriModule(hlp.Module);
		datalist.addAll(md);
		ArrayList<Byte> gn = SeriHlp(hlp.Hlpf);
		datalist.addAll(gn);
		// 业务数据长度
		int len = datalist.size() / 4;
		list.addAll(GetLenArr(len));
		// 添加业务数据
		list.addAll(datalist);
		// 生产校验码
		ArrayList<Byte> crclist = calculateCRC(datalist, len);
		// 添加校验码
		list.addAll(crclist);
		byte[] arr = ListTobyteArray(list);
		return arr;
	}

	/**
	 * Same layout as the gain reply, but the first word is the int Fc at bytes 12–15, followed by
	 * Type at 16, Bypass at 17 and the two unused bytes at 18–19.
	 */
	public static void AnalHlp(byte[] data, ProHlpf hlp) {
		int offset = 12;// 帧头以及通信数据所占字节数
		ByteBuffer bbuf = ByteBuffer.allocate(4);
		byte[] barr = new byte[4];
		System.arraycopy(data, offset, barr, 0, 4);
		barr = DataOpt.dataValueRollback(barr);
		bbuf.put(barr);
		bbuf.position(0);
		hlp.Hlpf.Fc = bbuf.getInt();// byte[] 转 int

		hlp.Hlpf.Type = data[offset += 4];
		hlp.Hlpf.Bypass = data[offset += 1];
		hlp.Hlpf.Unuse1 = data[offset += 1];
		hlp.Hlpf.Unuse2 = data[offset += 1];
	}

	/**
	 * EQ band body of 16 bytes, four words: Fc as an int, Gain and Q as floats, each
	 * little-endian, then Type, Bypass, Unused1 and Unused2.
	 */
	private static ArrayList<Byte> SeriEq(Peq eq) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		ByteBuffer bbuf = ByteBuffer.allocate(4);
		bbuf.putInt(eq.Fc);
		byte[] buf = bbuf.array();
		for (int i = buf.length - 1; i >= 0; i--) {
			list.add(buf[i]);
		}
		// A fresh buffer is needed because the previous one is full; another putFloat on it would
		// throw BufferOverflowException.
		bbuf = ByteBuffer.allocate(4);
		bbuf.putFloat(eq.Gain);
		byte[] gainBytes = bbuf.array();

		for (int i = gainBytes.length - 1; i >= 0; i--) {
			list.add(gainBytes[i]);
		}

		bbuf = ByteBuffer.allocate(4);
		bbuf.putFloat(eq.Q);
		byte[] qBytes = bbuf.array();
		for (int i = qBytes.length - 1; i >= 0; i--) {
			list.add(qBytes[i]);
		}

		list.add(eq.Type);
		list.add(eq.Bypass);
		list.add(eq.Unused1);
		list.add(eq.Unused2);

		return list;
	}

	/**
	 * 均衡编码
	 * 
	 * @param dm
	 * @param eq
	 * @param funId
	 * @return
	 */
	public static byte[] SeriEq(DevMess dm, ProPeq eq, byte funId) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		// 添加包头
		list.add(Head);
		// 设备id、通信地址、功能码
		BaseMode db = dm.BaseMode.Clone();
		db.FunId = funId;
		ArrayList<Byte> basemd = SeriBaseMode(db);
		list.addAll(basemd);
		// 真实业务数据
		ArrayList<Byte> datalist = new ArrayList<>();
		// With the module prefix the payload is 20 bytes, so the word count is 5.
		ArrayList<Byte> md = SeriModule(eq.Module);
		datalist.addAll(md);
		ArrayList<Byte> gn = SeriEq(eq.Peq);
		datalist.addAll(gn);
		// 业务数据长度
		int len = datalist.size() / 4;
		list.addAll(GetLenArr(len));
		// 添加业务数据
		list.addAll(datalist);
		// 生产校验码
		ArrayList<Byte> crclist = calculateCRC(datalist, len);
		// 添加校验码
		list.addAll(crclist);
		byte[] arr = ListTobyteArray(list);
		return arr;
	}

	/**
	 * Multi-band frame: a one-word prefix of Pindex, ChnId, Count and Unused2, then one 16-byte
	 * block per EqList element. For example, two bands give 4 + 32 = 36 bytes and a word count of
	 * 9.
	 */
	public static byte[] SeriEqAll(DevMess dm, ProChnPeq ceq, byte funId) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		// 添加包头
		list.add(Head);
		// 设备id、通信地址、功能码
		BaseMode db = dm.BaseMode.Clone();
		db.FunId = funId;
		ArrayList<Byte> basemd = SeriBaseMode(db);
		list.addAll(basemd);
		// 真实业务数据
		ArrayList<Byte> datalist = new ArrayList<>();
		datalist.add(ceq.Pindex);
		datalist.add(ceq.ChnId);
		datalist.add(ceq.Count);
		datalist.add(ceq.Unused2);
		// The loop runs over EqList.length, while the Count byte above is copied as given. The
		// band count in the payload therefore follows the array length.
		for (int i = 0; i < ceq.EqList.length; i++) {
			ArrayList<Byte> gn = SeriEq(ceq.EqList[i]);
			datalist.addAll(gn);
		}
		// 业务数据长度
		int len = datalist.size() / 4;
		list.addAll(GetLenArr(len));
		// 添加业务数据
		list.addAll(datalist);
		// 生产校验码
		ArrayList<Byte> crclist = calculateCRC(datalist, len);
		// 添加校验码
		list.addAll(crclist);
		byte[] arr = ListTobyteArray(list);
		return arr;
	}

	/**
	 * Reads from offset 0, so data must start at the band's Fc field and hold at least 16 bytes.
	 * The layout is Fc at 0–3, Gain at 4–7, Q at 8–11, Type at 12, Bypass at 13 and the unused
	 * bytes at 14–15.
	 */
	public static void AnalEq(byte[] data, ProPeq peq) {
		int offset = 0;
		ByteBuffer bbuf = ByteBuffer.allocate(4);
		byte[] barr = new byte[4];
		System.arraycopy(data, offset, barr, 0, 4);
		barr = DataOpt.dataValueRollback(barr);
		bbuf.put(barr);
		bbuf.position(0);
		peq.Peq.Fc = bbuf.getInt();// byte[] 转 int

		bbuf = ByteBuffer.allocate(4);
		barr = new byte[4];
		System.arraycopy(data, offset += 4, barr, 0, 4);
		barr = DataOpt.dataValueRollback(barr);
		bbuf.put(barr);
		bbuf.position(0);
		peq.Peq.Gain = bbuf.getFloat();// byte[] 转 float

		bbuf = ByteBuffer.allocate(4);
		barr = new byte[4];
		System.arraycopy(data, offset += 4, barr, 0, 4);
		barr = DataOpt.dataValueRollback(barr);
		bbuf.put(barr);
		bbuf.position(0);
		peq.Peq.Q = bbuf.getFloat();// byte[] 转 float

		peq.Peq.Type = data[offset += 4];
		peq.Peq.Bypass = data[offset += 1];
		peq.Peq.Unused1 = data[offset += 1];
		peq.Peq.Unused2 = data[offset += 1];
	}

	/**
	 * The booster body is only the float Value, one word. With the module prefix the payload is 8
	 * bytes and the word count is 2.
	 */
	private static ArrayList<Byte> SeriBooster(Booster booster) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		ByteBuffer bbuf = ByteBuffer.allocate(4);
		bbuf.putFloat(booster.Value);
		byte[] buf = bbuf.array();
		for (int i = buf.length - 1; i >= 0; i--) {
			list.add(buf[i]);
		}

		return list;
	}

	public static byte[] SeriBooster(DevMess dm, ProBooster booster, byte funId) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		// 添加包头
		list.add(Head);
		// 设备id、通信地址、功能码
		BaseMode db = dm.BaseMode.Clone();
		db.FunId = funId;
		ArrayList<Byte> basemd = SeriBaseMode(db);
		list.addAll(basemd);
		// 真实业务数据
		ArrayList<Byte> datalist = new ArrayList<>();
		ArrayList<Byte> md = SeriModule(booster.Module);
		datalist.addAll(md);
		ArrayList<Byte> gn = SeriBooster(booster.Booster);
		datalist.addAll(gn);
		// 业务数据长度
		int len = datalist.size() / 4;
		list.addAll(GetLenArr(len));
		// 添加业务数据
		list.addAll(datalist);
		// 生产校验码
		ArrayList<Byte> crclist = calculateCRC(datalist, len);
		// 添加校验码
		list.addAll(crclist);
		byte[] arr = ListTobyteArray(list);
		return arr;
	}

	/**
	 * Only Value is read, from bytes 12–15, just past the header, length and module.
	 */
	public static void AnalBooster(byte[] data, ProBooster booster) {
		int offset = 12;// 帧头以及通信数据所占字节数
		ByteBuffer bbuf = ByteBuffer.allocate(4);
		byte[] barr = new byte[4];
		System.arraycopy(data, offset, barr, 0, 4);
		barr = DataOpt.dataValueRollback(barr);
		bbuf.put(barr);
		bbuf.position(0);
		booster.Booster.Value = bbuf.getFloat();// byte[] 转 float
	}

	/**
	 * Delay body of 8 bytes: Value as a little-endian float, then Bypass, Unuse1, Unuse2 and
	 * Unuse3. AnalDelays walks the reply in items of this same size.
	 */
	private static ArrayList<Byte> SeriDelay(Delay delay) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		ByteBuffer bbuf = ByteBuffer.allocate(4);
		bbuf.putFloat(delay.Value);
		byte[] buf = bbuf.array();
		for (int i = buf.length - 1; i >= 0; i--) {
			list.add(buf[i]);
		}
		list.add(delay.Bypass);
		list.add(delay.Unuse1);
		list.add(delay.Unuse2);
		list.add(delay.Unuse3);

		return list;
	}

	/**
	 * 延时序列化
	 * 
	 * @param dm
	 * @param delay
	 * @param funId
	 * @return
	 */
	public static byte[] SeriDelay(DevMess dm, ProDelay delay, byte funId) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		// 添加包头
		list.add(Head);
		// 设备id、通信地址、功能码
		BaseMode db = dm.BaseMode.Clone();
		db.FunId = funId;
		ArrayList<Byte> basemd = SeriBaseMode(db);
		list.addAll(basemd);
		// 真实业务数据
		ArrayList<Byte> datalist = new ArrayList<>();
		// Module plus delay body is 12 bytes, so the word count is 3.
		ArrayList<Byte> md = SeriModule(delay.Module);
		datalist.addAll(md);
		ArrayList<Byte> gn = SeriDelay(delay.Delay);
		datalist.addAll(gn);
		// 业务数据长度
		int len = datalist.size() / 4;
		list.addAll(GetLenArr(len));
		// 添加业务数据
		list.addAll(datalist);
		// 生产校验码
		ArrayList<Byte> crclist = calculateCRC(datalist, len);
		// 添加校验码
		list.addAll(crclist);
		byte[] arr = ListTobyteArray(list);
		return arr;
	}

	/**
	 * Value is at bytes 12–15 and the four flag bytes at 16–19, so data needs at least 20 bytes.
	 */
	public static void AnalDelay(byte[] data, ProDelay delay) {
		int offset = 12;// 帧头以及通信数据所占字节数
		ByteBuffer bbuf = ByteBuffer.allocate(4);
		byte[] barr = new byte[4];
		System.arraycopy(data, offset, barr, 0, 4);
		barr = DataOpt.dataValueRollback(barr);
		bbuf.put(barr);
		bbuf.position(0);
		delay.Delay.Value = bbuf.getFloat();// byte[] 转 float

		delay.Delay.Bypass = data[offset += 4];
		delay.Delay.Unuse1 = data[offset += 1];
		delay.Delay.Unuse2 = data[offset += 1];
		delay.Delay.Unuse3 = data[offset += 1];
	}

	/**
	 * When write is false, only the one-word prefix is sent and the word count is 1. When true,
	 * Count items of 8 bytes follow; for example, Count 4 gives 4 + 32 = 36 bytes and a word count
	 * of 9.
	 */
	public static byte[] SeriDelays(DevMess dm, ProDelays delay, byte funId, boolean write) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		// 添加包头
		list.add(Head);
		// 设备id、通信地址、功能码
		BaseMode db = dm.BaseMode.Clone();
		db.FunId = funId;
		ArrayList<Byte> basemd = SeriBaseMode(db);
		list.addAll(basemd);
		// 真实业务数据
		ArrayList<Byte> datalist = new ArrayList<>();
		// These four single bytes fill exactly one word, so the delay items that follow stay
		// word-aligned.
		datalist.add(delay.PresetId);
		datalist.add(delay.Count);
		datalist.add(delay.Unused1);
		datalist.add(delay.Unused2);

		// 只有写入的时候才需要传下面的数据
		if (write) {
			// Count is a signed byte, so a value above 127 is negative and adds nothing. DelayList
			// must have at least Count entries or indexing throws.
			for (int i = 0; i < delay.Count; i++) {
				ArrayList<Byte> gn = SeriDelay(delay.DelayList[i]);
				datalist.addAll(gn);
			}
		}
		// 业务数据长度
		int len = datalist.size() / 4;
		list.addAll(GetLenArr(len));
		// 添加业务数据
		list.addAll(datalist);
		// 生产校验码
		ArrayList<Byte> crclist = calculateCRC(datalist, len);
		// 添加校验码
		list.addAll(crclist);
		byte[] arr = ListTobyteArray(list);
		return arr;
	}

	/**
	 * Byte 9 holds the item count, and 8-byte items start at byte 12, so item i occupies bytes
	 * 12+8i through 19+8i. For example, item 2 is bytes 28–35 and is written under key "Out2".
	 * Each key must already be in dm.DelayList, because the value returned for it is used
	 * directly.
	 */
	public static void AnalDelays(byte[] data, DevMess dm) {
		int offset = 8;

		offset += 1; // 预设索引
		byte count = data[offset]; // 预设索引:输出延时数量
		String prefix = "Out";
		offset += 3; // 预设索引:输出延时数量 Unused1 Unused2
		// Item size, the same 8 bytes that SeriDelay writes per delay.
		int n = 8;
		for (int index = 0; index < count; index++) {
			String key = prefix + index;
			byte[] itemBytes = new byte[n];
			// The source position is computed from index, not from offset, so the offset steps
			// above only walk the prefix.
			System.arraycopy(data, index * n + 12, itemBytes, 0, n);

			// From here offset is a position inside itemBytes, so it restarts at 0 for each item.
			offset = 0; // 偏移清零
			ByteBuffer bbuf = ByteBuffer.allocate(4);
			byte[] barr = new byte[4];
			System.arraycopy(itemBytes, offset, barr, 0, 4);
			barr = DataOpt.dataValueRollback(barr);
			bbuf.put(barr);
			bbuf.position(0);
			dm.DelayList.get(key).Delay.Value = bbuf.getFloat();// byte[] 转 float

			dm.DelayList.get(key).Delay.Bypass = itemBytes[offset += 4];
			dm.DelayList.get(key).Delay.Unuse1 = itemBytes[offset += 1];
			dm.DelayList.get(key).Delay.Unuse2 = itemBytes[offset += 1];
			dm.DelayList.get(key).Delay.Unuse3 = itemBytes[offset += 1];
		}
	}

	/**
	 * Channel-mapping body: four single bytes, Chn, Site, Side and Speaker, exactly one word.
	 */
	private static ArrayList<Byte> SeriChMode(ChMode mode) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		list.add(mode.Chn);
		list.add(mode.Site);
		list.add(mode.Side);
		list.add(mode.Speaker);
		return list;
	}

	/**
	 * 通道匹配
	 * 
	 * @param dm
	 * @param mode
	 * @param funId
	 * @return
	 */
	public static byte[] SeriChMode(DevMess dm, ProChMode mode, byte funId) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		// 添加包头
		list.add(Head);
		// 设备id、通信地址、功能码
		BaseMode db = dm.BaseMode.Clone();
		db.FunId = funId;
		ArrayList<Byte> basemd = SeriBaseMode(db);
		list.addAll(basemd);
		// 真实业务数据
		ArrayList<Byte> datalist = new ArrayList<>();
		// With the module prefix the payload is 8 bytes, so the word count is 2.
		ArrayList<Byte> md = SeriModule(mode.Module);
		datalist.addAll(md);
		ArrayList<Byte> gn = SeriChMode(mode.ChMode);
		datalist.addAll(gn);
		// 业务数据长度
		int len = datalist.size() / 4;
		list.addAll(GetLenArr(len));
		// 添加业务数据
		list.addAll(datalist);
		// 生产校验码
		ArrayList<Byte> crclist = calculateCRC(datalist, len);
		// 添加校验码
		list.addAll(crclist);
		byte[] arr = ListTobyteArray(list);
		return arr;
	}

	/**
	 * DelayMode body of 8 bytes: Mode as a little-endian int, then PX and PY as little-endian
	 * shorts.
	 */
	private static ArrayList<Byte> SeriDelayMode(DelayMode mode) {
		ArrayList<Byte> list = new ArrayList<Byte>();

		ByteBuffer bbuf = ByteBuffer.allocate(4);
		bbuf.putInt(mode.Mode);
		byte[] buf = bbuf.array();
		for (int i = buf.length - 1; i >= 0; i--) {
			list.add(buf[i]);
		}

		bbuf = ByteBuffer.allocate(2);
		bbuf.putShort(mode.PX);
		buf = bbuf.array();
		for (int i = buf.length - 1; i >= 0; i--) {
			list.add(buf[i]);
		}

		bbuf = ByteBuffer.allocate(2);
		bbuf.putShort(mode.PY);
		buf = bbuf.array();
		for (int i = buf.length - 1; i >= 0; i--) {
			list.add(buf[i]);
		}

		return list;
	}

	/**
	 * 延时关联序列化
	 * 
	 * @param dm
	 * @param mode
	 * @param funId
	 * @return
	 */
	public static byte[] SeriDelayMode(DevMess dm, ProDelayMode mode, byte funId) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		// 添加包头
		list.add(Head);
		// 设备id、通信地址、功能码
		BaseMode db = dm.BaseMode.Clone();
		db.FunId = funId;
		ArrayList<Byte> basemd = SeriBaseMode(db);
		list.addAll(basemd);
		// 真实业务数据
		ArrayList<Byte> datalist = new ArrayList<>();
		// Module plus delay-mode body is 12 bytes, so the word count is 3.
		ArrayList<Byte> md = SeriModule(mode.Module);
		datalist.addAll(md);
		ArrayList<Byte> gn = SeriDelayMode(mode.DelayMode);
		datalist.addAll(gn);
		// 业务数据长度
		int len = datalist.size() / 4;
		list.addAll(GetLenArr(len));
		// 添加业务数据
		list.addAll(datalist);
		// 生产校验码
		ArrayList<Byte> crclist = calculateCRC(datalist, len);
		// 添加校验码
		list.addAll(crclist);
		byte[] arr = ListTobyteArray(list);
		return arr;
	}

	/**
	 * 延时关联解码
	 * 
	 * @param recdata
	 * @param mode
	 */
	public static void AnalDelayMode(byte[] recdata, ProDelayMode mode) {
		int offset = 12;// 帧头以及通信数据所占字节数
		ByteBuffer bbuf = ByteBuffer.allocate(4);
		byte[] barr = new byte[4];
		System.arraycopy(recdata, offset, barr, 0, 4);
		barr = DataOpt.dataValueRollback(barr);
		bbuf.put(barr);
		bbuf.position(0);
		mode.DelayMode.Mode = bbuf.getInt();// byte[] 转 int

		// PX comes from bytes 16–17 and PY from 18–19. The 2-byte buffers let getShort consume
		// each buffer exactly.
		bbuf = ByteBuffer.allocate(2);
		barr = new byte[2];
		System.arraycopy(recdata, offset += 4, barr, 0, 2);
		barr = DataOpt.dataValueRollback(barr);
		bbuf.put(barr);
		bbuf.position(0);
		mode.DelayMode.PX = bbuf.getShort();

		bbuf = ByteBuffer.allocate(2);
		barr = new byte[2];
		System.arraycopy(recdata, offset += 2, barr, 0, 2);
		barr = DataOpt.dataValueRollback(barr);
		bbuf.put(barr);
		bbuf.position(0);
		mode.DelayMode.PY = bbuf.getShort();
	}

	/**
	 * 获取预设
	 * 
	 * @param dm
	 * @param funId
	 * @return
	 */
	public static byte[] SeriGetPreset(DevMess dm, byte funId) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		// 添加包头
		list.add(Head);
		// 设备id、通信地址、功能码
		BaseMode db = dm.BaseMode.Clone();
		db.FunId = funId;
		ArrayList<Byte> basemd = SeriBaseMode(db);
		list.addAll(basemd);
		// 真实业务数据
		list.addAll(Arrays.asList((byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00));
		list.addAll(Arrays.asList((byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00));
		byte[] arr = ListTobyteArray(list);
		return arr;
	}

	/**
	 * Payload is pIndex as a little-endian int followed by the name fixed at 20 bytes. That is 24
	 * bytes, a word count of 6.
	 */
	public static byte[] SeriSavePreset(DevMess dm, int pIndex, String name) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		// 添加包头
		list.add(Head);
		// 设备id、通信地址、功能码
		BaseMode db = dm.BaseMode.Clone();
		// This builder takes no funId; the function code is always PL_FUN_PRESET_SAVE.
		db.FunId = CFunIndex.PL_FUN_PRESET_SAVE;
		ArrayList<Byte> basemd = SeriBaseMode(db);
		list.addAll(basemd);
		// 列表索引
		ByteBuffer Indexbuf = ByteBuffer.allocate(4);
		Indexbuf.putInt(pIndex);
		byte[] bindex = Indexbuf.array();
		// 业务数据
		ArrayList<Byte> datalist = new ArrayList<>();
		for (int i = bindex.length - 1; i >= 0; i--) {
			datalist.add(bindex[i]);
		}
		// 名称字符转字节
		byte[] srtbyte = name.getBytes();
		for (int i = 0; i < 20; i++) {
			if (i < srtbyte.length) {
				datalist.add(srtbyte[i]);
			} else {
				datalist.add((byte) 0);
			}
		}
		// 业务数据长度
		int len = datalist.size() / 4;
		ArrayList<Byte> lenarr = GetLenArr(len);
		list.addAll(lenarr);
		list.addAll(datalist);
		// 生产校验码
		ArrayList<Byte> crclist = calculateCRC(datalist, len);
		// 添加校验码
		list.addAll(crclist);
		byte[] arr = ListTobyteArray(list);
		return arr;
	}

	/**
	 * 通过预设列表索引调用预设
	 * 
	 * @param dm
	 * @param pIndex
	 * @param funId
	 * @return
	 */
	public static byte[] SeriCallPreset(DevMess dm, int pIndex, byte funId) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		// 添加包头
		list.add(Head);
		// 设备id、通信地址、功能码
		BaseMode db = dm.BaseMode.Clone();
		db.FunId = funId;
		ArrayList<Byte> basemd = SeriBaseMode(db);
		list.addAll(basemd);
		// 列表索引
		ByteBuffer Indexbuf = ByteBuffer.allocate(4);
		Indexbuf.putInt(pIndex);
		byte[] bindex = Indexbuf.array();
		// 业务数据
		ArrayList<Byte> datalist = new ArrayList<>();
		for (int i = bindex.length - 1; i >= 0; i--) {
			datalist.add(bindex[i]);
		}
		// 业务数据长度
		int len = datalist.size() / 4;
		// Word count is 1. For pIndex 5, the payload 05 00 00 00 gives 1 + 5 = 6, negated to
		// 0xFFFFFFFA and sent as FA FF FF FF.
		ArrayList<Byte> lenarr = GetLenArr(len);
		list.addAll(lenarr);
		list.addAll(datalist);
		// 生产校验码
		ArrayList<Byte> crclist = calculateCRC(datalist, len);
		// 添加校验码
		list.addAll(crclist);
		byte[] arr = ListTobyteArray(list);
		return arr;
	}

	/**
	 * 输入配置
	 * 
	 * @param dm
	 * @param funId
	 * @param incfg
	 * @return
	 */
	public static byte[] SeriInputConfig(DevMess dm, byte funId, ProInputConfig incfg) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		// 添加包头
		list.add(Head);
		// 设备id、通信地址、功能码
		BaseMode db = dm.BaseMode.Clone();
		db.FunId = funId;
		ArrayList<Byte> basemd = SeriBaseMode(db);
		list.addAll(basemd);
		// 首选输入通道
		ByteBuffer Indexbuf = ByteBuffer.allocate(4);
		// Payload is two little-endian ints, Index then Mode, so the word count is 2.
		Indexbuf.putInt(incfg.Index);
		byte[] bindex = Indexbuf.array();
		// 业务数据
		ArrayList<Byte> datalist = new ArrayList<>();
		for (int i = bindex.length - 1; i >= 0; i--) {
			datalist.add(bindex[i]);
		}
		// 输入模式
		Indexbuf = ByteBuffer.allocate(4);
		// The buffer is reallocated because the previous one is full after its putInt.
		Indexbuf.putInt(incfg.Mode);
		bindex = Indexbuf.array();
		for (int i = bindex.length - 1; i >= 0; i--) {
			datalist.add(bindex[i]);
		}

		// 业务数据长度
		int len = datalist.size() / 4;
		ArrayList<Byte> lenarr = GetLenArr(len);
		list.addAll(lenarr);
		list.addAll(datalist);
		// 生产校验码
		ArrayList<Byte> crclist = calculateCRC(datalist, len);
		// 添加校验码
		list.addAll(crclist);
		byte[] arr = ListTobyteArray(list);
		return arr;
	}

	/**
	 * 在线测试
	 * 
	 * @param dm
	 * @param funId
	 * @return
	 */
	public static byte[] SeriOnlineTest(DevMess dm, byte funId) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		// 添加包头
		list.add(Head);
		// 设备id、通信地址、功能码
		BaseMode db = dm.BaseMode.Clone();
		db.FunId = funId;
		ArrayList<Byte> basemd = SeriBaseMode(db);
		list.addAll(basemd);
		// 真实业务数据
		list.addAll(Arrays.asList((byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00));
		list.addAll(Arrays.asList((byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00));
		byte[] arr = ListTobyteArray(list);
		return arr;
	}

	/**
	 * 预设名称
	 * 
	 * @param dm
	 * @param funId
	 * @param pIndex
	 * @return
	 */
	public static byte[] SeriPresetName(DevMess dm, byte funId, int pIndex) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		// 添加包头
		list.add(Head);
		// 设备id、通信地址、功能码
		BaseMode db = dm.BaseMode.Clone();
		db.FunId = funId;
		ArrayList<Byte> basemd = SeriBaseMode(db);
		list.addAll(basemd);
		// 真实业务数据
		ProPresetSave preset = new ProPresetSave();
		// The ProPresetSave object only supplies Index and the 20-element length of bufName. The
		// name bytes sent are always zero, giving a 24-byte payload and a word count of 6.
		preset.Index = pIndex;
		preset.bufName = new char[20];
		// 列表索引
		ByteBuffer Indexbuf = ByteBuffer.allocate(4);
		Indexbuf.putInt(preset.Index);
		byte[] bindex = Indexbuf.array();
		// 业务数据
		ArrayList<Byte> datalist = new ArrayList<>();
		for (int i = bindex.length - 1; i >= 0; i--) {
			datalist.add(bindex[i]);
		}
		// 预设名称
		for (int i = 0; i < preset.bufName.length; i++) {
			datalist.add((byte) 0x00);
		}

		// 业务数据长度
		int len = datalist.size() / 4;
		ArrayList<Byte> lenarr = GetLenArr(len);
		list.addAll(lenarr);
		list.addAll(datalist);
		// 生产校验码
		ArrayList<Byte> crclist = calculateCRC(datalist, len);
		// 添加校验码
		list.addAll(crclist);
		byte[] arr = ListTobyteArray(list);
		return arr;
	}

	/**
	 * 解析设备信息
	 * 
	 * @param recdata
	 * @param devinf
	 */
	public static void AnalDevInfo(byte[] recdata, ProDevInf devinf) {
		int offset = 8;// 帧头以及通信数据所占字节数

		// Layout from byte 8: ProId 8, Address 9, Unused 10, Unused1 11, firmware major 12, minor
		// 13, build 14–15, year 16–17, month 18, day 19, and the serial halves at 20–23 and 24–27.
		// recdata must hold at least 28 bytes.
		devinf.ProId = recdata[offset += 0];
		devinf.Address = recdata[offset += 1];
		devinf.Unused = recdata[offset += 1];
		devinf.Unused1 = recdata[offset += 1];

		// 固件版本
		Byte major = recdata[offset += 1];
		Byte minor = recdata[offset += 1];

		ByteBuffer bbuf = ByteBuffer.allocate(2);
		byte[] barr = new byte[2];
		System.arraycopy(recdata, offset += 1, barr, 0, 2);
		barr = DataOpt.dataValueRollback(barr);
		bbuf.put(barr);
		bbuf.position(0);
		Short build = bbuf.getShort();

		// The three decimal values are joined with dots; for example, 1, 2 and 300 give "1.2.300".
		devinf.Firmware = major.toString() + "." + minor.toString() + "." + build.toString();

		byte[] bdate = new byte[2];
		System.arraycopy(recdata, offset += 2, bdate, 0, 2);
		bdate = DataOpt.dataValueRollback(bdate);
		bbuf = ByteBuffer.allocate(2);
		bbuf.put(bdate);
		bbuf.position(0);
		Short year = bbuf.getShort();

		Byte month = recdata[offset += 2];
		Byte day = recdata[offset += 1];
		// Month and day are not zero-padded, which SimpleDateFormat's numeric fields accept when
		// parsing. On ParseException, FirDate keeps its previous value and only a stack trace is
		// printed.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String date = year.toString() + "-" + month.toString() + "-" + day.toString();
		try {
			devinf.FirDate = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		barr = new byte[4];
		System.arraycopy(recdata, offset += 1, barr, 0, 4);
		barr = DataOpt.dataValueRollback(barr);
		bbuf = ByteBuffer.allocate(4);
		bbuf.put(barr);
		bbuf.position(0);
		int sn1 = bbuf.getInt();

		System.arraycopy(recdata, offset += 4, barr, 0, 4);
		barr = DataOpt.dataValueRollback(barr);
		bbuf = ByteBuffer.allocate(4);
		bbuf.put(barr);
		bbuf.position(0);
		int sn2 = bbuf.getInt();

		// The two ints are joined as decimal text; for example, 12 and 345 give "12345", so the
		// split between the halves cannot be read back.
		devinf.DevSN = String.valueOf(sn1) + String.valueOf(sn2);
	}

	/**
	 * 判断各比特位是否被设置
	 * 
	 * @param flagbit
	 * @param dm
	 */
	public static void JudgeBits(int flagbit, DevMess dm) {
		// Each PresetFlag slot i gets bit i of flagbit as 0 or 1. For example, flagbit 5 (binary
		// 101) sets slots 0 and 2 to 1 and clears the rest.
		int j = 0x01;
		for (int i = 0; i < dm.PresetFlag.length; i++) {
			int bit = flagbit >> i;
			int value = bit & j;
			dm.PresetFlag[i] = (byte) value;
		}
	}

	/**
	 * 解析预设位
	 * 
	 * @param recdata
	 * @param dm
	 */
	public static void AnalPresetFlag(byte[] recdata, DevMess dm) {
		// Three little-endian ints from byte 8: the boot preset at 8–11, the flag word at 12–15
		// that JudgeBits expands, and the current preset at 16–19.
		int offset = 8 + 0;// 帧头以及通信数据所占字节数
		ByteBuffer bbuf = ByteBuffer.allocate(4);
		byte[] barr = new byte[4];
		System.arraycopy(recdata, offset, barr, 0, 4);
		barr = DataOpt.dataValueRollback(barr);
		bbuf.put(barr);
		bbuf.position(0);
		dm.setBootPreset(bbuf.getInt());// byte[] 转int

		barr = new byte[4];
		System.arraycopy(recdata, offset += 4, barr, 0, 4);
		barr = DataOpt.dataValueRollback(barr);
		bbuf = ByteBuffer.allocate(4);
		bbuf.put(barr);
		bbuf.position(0);
		int flag = bbuf.getInt();

		JudgeBits(flag, dm);

		// 当前预设
		bbuf = ByteBuffer.allocate(4);
		barr = new byte[4];
		System.arraycopy(recdata, offset += 4, barr, 0, 4);
		barr = DataOpt.dataValueRollback(barr);
		bbuf.put(barr);
		bbuf.position(0);
		dm.setCurrPreset(bbuf.getInt());// byte[] 转int
	}

	/**
	 * 解析预设名称
	 * 
	 * @param recdata
	 * @param preset
	 */
	public static void AnalPresetName(byte[] recdata, ProPresetSave preset) {
		// Index is read from bytes 8–11. The name's 20 bytes at 12–31 are copied as they are, with
		// no reordering, and decoded by getChars.
		int offset = 8 + 0;// 帧头以及通信数据所占字节数
		ByteBuffer bbuf = ByteBuffer.allocate(4);
		byte[] barr = new byte[4];
		System.arraycopy(recdata, offset, barr, 0, 4);
		barr = DataOpt.dataValueRollback(barr);
		bbuf.put(barr);
		bbuf.position(0);
		preset.Index = bbuf.getInt();// byte[] 转int

		barr = new byte[20];
		System.arraycopy(recdata, offset += 4, barr, 0, 20);

		preset.bufName = getChars(barr);
	}

	/**
	 * 解析输入配置
	 * 
	 * @param recdata
	 * @param incfg
	 */
	public static void AnalInputConfig(byte[] recdata, ProInputConfig incfg) {
		// Index is read from bytes 8–11 and Mode from 12–15, both through the same
		// rollback-then-getInt steps.
		int offset = 8 + 0;// 帧头以及通信数据所占字节数
		ByteBuffer bbuf = ByteBuffer.allocate(4);
		byte[] barr = new byte[4];
		System.arraycopy(recdata, offset, barr, 0, 4);
		barr = DataOpt.dataValueRollback(barr);
		bbuf.put(barr);
		bbuf.position(0);
		incfg.Index = bbuf.getInt();// byte[] 转int

		System.arraycopy(recdata, offset += 4, barr, 0, 4);
		bbuf = ByteBuffer.allocate(4);
		barr = DataOpt.dataValueRollback(barr);
		bbuf.put(barr);
		bbuf.position(0);
		incfg.Mode = bbuf.getInt();// byte[] 转int
	}

	/**
	 * 解析通信命令回复
	 * 
	 * @param recdata
	 * @param ack
	 */
	public static void AnalAck(byte[] recdata, ProAck ack) {
		// Only the error word at bytes 8–11 is read.
		int offset = 8 + 0;// 帧头以及通信数据所占字节数
		ByteBuffer bbuf = ByteBuffer.allocate(4);
		byte[] barr = new byte[4];
		System.arraycopy(recdata, offset, barr, 0, 4);
		barr = DataOpt.dataValueRollback(barr);
		bbuf.put(barr);
		bbuf.position(0);
		ack.Err = bbuf.getInt();// byte[] 转int
	}

	/**
	 * 输入模式
	 * 
	 * @param recdata
	 * @param mode
	 */
	public static void AnalInputMode(byte[] recdata, ProInputMode mode) {
		// Mode is read from bytes 8–11, right after the length field, with no module prefix
		// skipped, unlike the readers that start at 12.
		int offset = 8;// 帧头以及通信数据所占字节数
		ByteBuffer bbuf = ByteBuffer.allocate(4);
		byte[] barr = new byte[4];
		System.arraycopy(recdata, offset, barr, 0, 4);
		barr = DataOpt.dataValueRollback(barr);
		bbuf.put(barr);
		bbuf.position(0);
		mode.InMode.Mode = bbuf.getInt();
	}

	/**
	 * 解析通道匹配
	 * 
	 * @param data
	 * @param mode
	 */
	public static void AnalChMode(byte[] data, ProChMode mode) {
		// Four single bytes at 8–11, in the same order that SeriChMode writes them.
		int offset = 8;// 帧头以及通信数据所占字节数

		mode.ChMode.Chn = data[offset += 0];
		mode.ChMode.Site = data[offset += 1];
		mode.ChMode.Side = data[offset += 1];
		mode.ChMode.Speaker = data[offset += 1];
	}

	/**
	 * 创建广播包
	 * @param funId
	 * @return
	 */
	public static byte[] SeriBroadcast(byte funId) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		// 添加包头
		list.add(Head);
		// 设备id、通信地址、功能码
		BaseMode db = new BaseMode();
		// The header comes from constants rather than a device: 0xFF for both address and product
		// id. It is followed by the same eight zero bytes as the other empty requests.
		db.Addr = (byte) 0xFF;
		db.ProId = (byte) 0xFF;
		db.FunId = funId;
		ArrayList<Byte> basemd = SeriBaseMode(db);
		list.addAll(basemd);
		// 真实业务数据
		list.addAll(Arrays.asList((byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00));
		list.addAll(Arrays.asList((byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00));
		byte[] arr = ListTobyteArray(list);
		return arr;
	}

	public static byte[] SeriInputMode(DevMess dm, int pIndex, byte funId) {
		ArrayList<Byte> list = new ArrayList<Byte>();
		// 添加包头
		list.add(Head);
		// 设备id、通信地址、功能码
		BaseMode db = dm.BaseMode.Clone();
		db.FunId = funId;
		ArrayList<Byte> basemd = SeriBaseMode(db);
		list.addAll(basemd);
		// 业务数据
		ArrayList<Byte> datalist = new ArrayList<>();
		// Payload is the device's stored input-mode module (4 bytes) plus its Mode int, 8 bytes in
		// all, so the word count is 2.
		ArrayList<Byte> md = SeriModule(dm.InputMode.Module);
		datalist.addAll(md);
		// 输入模式
		ByteBuffer bbuf = ByteBuffer.allocate(4);
		bbuf.putInt(dm.InputMode.InMode.Mode);
		byte[] barr = bbuf.array();
		for (int i = barr.length - 1; i >= 0; i--) {
			datalist.add(barr[i]);
		}

		// 业务数据长度
		int len = datalist.size() / 4;
		ArrayList<Byte> lenarr = GetLenArr(len);
		list.addAll(lenarr);
		list.addAll(datalist);
		// 生产校验码
		ArrayList<Byte> crclist = calculateCRC(datalist, len);
		// 添加校验码
		list.addAll(crclist);
		byte[] arr = ListTobyteArray(list);
		return arr;
	}

	/**
	 * 计算CRC，并生成补码结果,返回计算后字节数组
	 * 
	 * @param frame
	 * @param size
	 * @return
	 */
	public static ArrayList<Byte> calculateCRC(ArrayList<Byte> frame, int size) {
		// The sum starts from the word count, adds each little-endian payload word with 32-bit
		// wrap, and is then negated, so count + all words + checksum equals 0 modulo 2^32. For
		// example, a word count of 2 with words 1 and 2 gives 5, negated to 0xFFFFFFFB and sent as
		// FB FF FF FF. frame needs at least size * 4 bytes.
		int checksum = size;
		for (int i = 0; i < (size) * 4; i += 4) {
			int buf = ((frame.get(i + 3) & 0xff) << 24) + ((frame.get(i + 2) & 0xff) << 16)
					+ ((frame.get(i + 1) & 0xff) << 8) + (frame.get(i) & 0xff);
			checksum += buf;
		}
		// 计算出累加结果的补码
		checksum = ~checksum + 1;
		ArrayList<Byte> list = new ArrayList<Byte>();
		ByteBuffer crcbuf = ByteBuffer.allocate(4);
		crcbuf.putInt(checksum);
		byte[] crc = crcbuf.array();
		for (int i = crc.length - 1; i >= 0; i--) {
			list.add(crc[i]);
		}
		return list;
	}

	// Hex String
	public static String bytes2HexString(byte[] b) {
		// Each byte becomes two uppercase hex digits followed by a space; for example, {0x55,
		// 0x0A} gives "55 0A " with a trailing space, and an empty array gives "".
		StringBuffer result = new StringBuffer();
		String hex;
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF keeps negative bytes from widening into eight hex digits;
			// toHexString(-1) alone would be "ffffffff".
			hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			result.append(hex.toUpperCase() + " ");
		}
		return result.toString();

	}

	/**
	 * 获取业务数据长度的byte数组
	 * 
	 * @param len
	 * @return
	 */
	private static ArrayList<Byte> GetLenArr(int len) {
		// Writes the word count as a little-endian int; for example, 3 becomes 03 00 00 00.
		ArrayList<Byte> list = new ArrayList<Byte>();
		ByteBuffer lenbuf = ByteBuffer.allocate(4);
		lenbuf.putInt(len);
		byte[] blen = lenbuf.array();
		for (int i = blen.length - 1; i >= 0; i--) {
			list.add(blen[i]);
		}
		return list;
	}

	private static byte[] ListTobyteArray(ArrayList<Byte> list) {
		// Unboxes each element; a null Byte in the list would throw NullPointerException.
		byte[] arr = new byte[list.size()];
		for (int i = 0; i < list.size(); i++) {
			arr[i] = list.get(i);
		}
		return arr;
	}

	private static char[] getChars(byte[] bytes) {
		Charset cs = Charset.forName("UTF-8");
		ByteBuffer bb = ByteBuffer.allocate(bytes.length);
		bb.put(bytes);
		bb.flip();
		CharBuffer cb = cs.decode(bb);
		return cb.array();
	}

	/**
	 * int转byte[]
	 * 
	 * @param value
	 * @return byte
	 */
	private static byte[] intToByteArray(int value) {
		// Produces big-endian order, the reverse of what the encoders put on the wire; for
		// example, 0x01020304 gives 01 02 03 04.
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8),
				(byte) value };
	}
}
