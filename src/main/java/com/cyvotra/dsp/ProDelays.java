/*
 * A batch of delay values for one preset, with its count held separately.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.Delay;

public class ProDelays {
	public byte PresetId;
	public byte Unused1;
	public byte Unused2;
	public byte Count;
	public Delay[] DelayList;
	
}
