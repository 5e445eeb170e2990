/*
 * Bundles a preset, a module address and channel-mode settings for one channel, and can produce a
 * copy of all three.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.ChMode;
import com.cyvotra.mode.Preset;

import java.io.Serializable;

public class ProChMode implements Serializable{
	private static final long serialVersionUID = 2638616798061149962L;
	public Preset Preset=new Preset();
	public com.cyvotra.mode.Module Module=new com.cyvotra.mode.Module();
	public ChMode ChMode=new ChMode();
	/**
	 * Replaces each default part of the new object with the corresponding part's Clone() result.
	 */
	public ProChMode Clone()
	{
		ProChMode g=new ProChMode();
		g.Module=this.Module.Clone();
		g.ChMode=this.ChMode.Clone();
		g.Preset=this.Preset.Clone();
		return g;
	}
	
}
