/*
 * Loads the id-15 XML tables from src/main/assets with Common.readXmlToTable and checks
 * DataTable.Select on them. Then checks the DevMess that DeviceUtil.InitiDevMess builds from
 * mid_15 and par_15: each list's keys, the default values, and that no two modules share an index.
 */
package com.cyvotra.dsp;

import static org.junit.Assert.*;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import table.Common;
import table.DataTable;

/** The asset tables, their select, and the model DeviceUtil builds from them. */
public class DeviceUtilTest {
	/**
	 * The path is relative to the working directory, so these tests must run from the module's
	 * root; readXmlToTable closes the stream.
	 */
	static DataTable read(String asset) throws Exception {
		return Common.readXmlToTable(new FileInputStream("src/main/assets/" + asset));
	}

	@Test
	public void selectKeepsTheRowsWhoseNamedColumnsAllMatch() throws Exception {
		DataTable par = read("par_15.xml");
		// Keys and values are compared pair by pair, and a row is kept only when all three match.
		DataTable type = par.Select("module,chntype,parmname", "HPF,Out,Type");
		assertEquals(1, type.GetRows().size());
		assertEquals("0", type.GetRow(0).getValue("defvalue"));
		assertTrue(type.GetRow(0).getValue("fixedval").startsWith("ButterWorth_"));
		// A single key keeps every row of that module, whatever its other columns hold.
		assertEquals(3, par.Select("module", "GAIN").GetRows().size());
		assertEquals(0, par.Select("module,parmname", "HPF,PX").GetRows().size());
		// A row that lacks a named column does not match.
		assertEquals(0, par.Select("module,xh", "PEQ,0").GetRows().size());
		DataTable mid = read("mid_15.xml");
		// mid_15 has one PEQ row per band for an output: ten, as many as each output's band array
		// holds below.
		assertEquals(10, mid.Select("module,channel", "PEQ,Out7").GetRows().size());
	}

	@Test
	public void theId15TablesGiveEveryModuleItsDefaults() throws Exception {
		DevMess dm = DeviceUtil.InitiDevMess(read("mid_15.xml"), read("par_15.xml"));
		assertEquals(set("Main"), dm.GainList.keySet());
		assertEquals(set("Bass", "Mid", "Treble"), dm.BoosterList.keySet());
		Set<Short> indices = new HashSet<Short>();
		indices.add(dm.GainList.get("Main").Module.Index);
		indices.add(dm.DelayMode.Module.Index);
		for (ProBooster b : dm.BoosterList.values()) {
			indices.add(b.Module.Index);
		}
		// The expected band centres in Hz, with band 0 the lowest.
		String[] centres = { "31", "63", "125", "250", "500", "1000", "2000", "4000", "8000", "16000" };
		// The outputs are Out0 to Out7.
		for (int c = 0; c < 8; c++) {
			String ch = "Out" + c;
			assertEquals(0f, dm.ChGainList.get(ch).Gain.Value, 0);
			assertEquals(20, dm.HpList.get(ch).Hlpf.Fc);
			assertEquals(1, dm.HpList.get(ch).Hlpf.Bypass);
			assertEquals(20000, dm.LpList.get(ch).Hlpf.Fc);
			assertEquals(1, dm.LpList.get(ch).Hlpf.Bypass);
			assertEquals(0f, dm.DelayList.get(ch).Delay.Value, 0);
			ProPeq[] bands = dm.PeqList.get(ch);
			assertEquals(10, bands.length);
			for (int b = 0; b < 10; b++) {
				assertEquals(Integer.parseInt(centres[b]), bands[b].Peq.Fc);
				assertEquals(0f, bands[b].Peq.Gain, 0);
				indices.add(bands[b].Module.Index);
			}
			// Adds the channel's gain, high-pass, low-pass and delay indices, which makes four a
			// channel.
			indices.addAll(Arrays.asList(dm.ChGainList.get(ch).Module.Index, dm.HpList.get(ch).Module.Index,
					dm.LpList.get(ch).Module.Index, dm.DelayList.get(ch).Module.Index));
		}
		assertEquals(8, dm.ChGainList.size());
		// Main gain 1, boosters 3, four modules for each of 8 outputs, delay mode 1 and ten bands
		// for each output makes 117. The set drops duplicates, so this count holds only if every
		// index is distinct.
		assertEquals(1 + 3 + 8 * 4 + 1 + 80, indices.size());
		// The listening position starts at the pad's centre: (140 - 28) / 2, (246 - 28) / 2.
		assertEquals(56, dm.DelayMode.DelayMode.PX);
		assertEquals(109, dm.DelayMode.DelayMode.PY);
	}

	private static Set<String> set(String... keys) {
		return new HashSet<String>(Arrays.asList(keys));
	}
}
