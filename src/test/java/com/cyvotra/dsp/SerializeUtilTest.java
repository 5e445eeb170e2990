/*
 * Checks the bytes SerializeUtil writes and reads. A frame has an 8-byte header (0x55, product id,
 * address, function id, then the payload length in 4-byte words, little-endian), the payload
 * words, and a 4-byte checksum that DataOpt.VerifyCheckSum computes again.
 */
package com.cyvotra.dsp;

import static org.junit.Assert.*;

import com.xs.common.DataOpt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/** Frame layout and checksum of the codec. */
public class SerializeUtilTest {
	/**
	 * Reads a signed little-endian int at offset; the tests use it for the length, the payload
	 * words and the checksum.
	 */
	static int le(byte[] frame, int offset) {
		return ByteBuffer.wrap(frame, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	/**
	 * Product 15 at address 1 are the values that must show up at bytes 1 and 2 of each frame.
	 */
	static DevMess device() {
		DevMess dm = new DevMess();
		dm.BaseMode.ProId = 15;
		dm.BaseMode.Addr = 1;
		return dm;
	}

	@Test
	public void aGainFrameIsHeaderLengthModuleGainAndChecksum() {
		ProGain gain = new ProGain();
		gain.Module.Index = 0x012C;
		gain.Module.PresetId = 4;
		gain.Gain.Value = -3.5f;
		gain.Gain.Mute = 1;
		byte[] frame = SerializeUtil.SeriGain(device(), gain, (byte) 0x13);
		// 8 header bytes, 3 payload words (index with preset, gain, mute), and the checksum word.
		assertEquals(8 + 12 + 4, frame.length);
		assertArrayEquals(new byte[] { 0x55, 15, 1, 0x13, 3, 0, 0, 0, 0x2C, 0x01, 4, 0 },
				java.util.Arrays.copyOf(frame, 12));
		assertEquals(-3.5f, Float.intBitsToFloat(le(frame, 12)), 0);
		assertEquals(1, frame[16]);
		// Length, payload words and checksum add up to zero.
		int sum = 3 + le(frame, 8) + le(frame, 12) + le(frame, 16) + le(frame, 20);
		// The checksum is the negated sum of the length and payload words; int addition wraps, so
		// the zero sum holds even where the words overflow.
		assertEquals(0, sum);
		assertEquals(le(frame, 20), DataOpt.VerifyCheckSum(frame, 3));
	}

	@Test
	public void broadcastOnlineTestAndGetPresetCarryEightZeroBytes() {
		assertArrayEquals(new byte[] { 0x55, (byte) 0xFF, (byte) 0xFF, 3, 0, 0, 0, 0, 0, 0, 0, 0 },
				SerializeUtil.SeriBroadcast((byte) 3));
		assertArrayEquals(new byte[] { 0x55, 15, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0 },
				SerializeUtil.SeriOnlineTest(device(), (byte) 2));
		assertArrayEquals(new byte[] { 0x55, 15, 1, 7, 0, 0, 0, 0, 0, 0, 0, 0 },
				SerializeUtil.SeriGetPreset(device(), (byte) 7));
		// With length 0 and no payload the checksum is 0, which is why these frames end in four
		// zero bytes.
		assertEquals(0, DataOpt.VerifyCheckSum(SerializeUtil.SeriBroadcast((byte) 3), 0));
	}

	@Test
	public void anAcksErrorCodeIsReadLittleEndianLikeEveryField() {
		// The length is 1 word, and bytes 8 and 9 hold 0x02 and 0x01, which read little-endian
		// give 0x0102.
		byte[] reply = { 0x55, 15, 1, 1, 1, 0, 0, 0, 2, 1, 0, 0, 0, 0, 0, 0 };
		ProAck ack = new ProAck();
		SerializeUtil.AnalAck(reply, ack);
		assertEquals(0x0102, ack.Err);
	}
}
