/*
 * Bundles a preset, a module address and the delay-mode settings, with a copy method over all
 * three.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.DelayMode;
import com.cyvotra.mode.Preset;

import java.io.Serializable;

public class ProDelayMode implements Serializable{
	private static final long serialVersionUID = -2835738310665061939L;
	public Preset Preset=new Preset();
	public com.cyvotra.mode.Module Module=new com.cyvotra.mode.Module();
	public DelayMode DelayMode=new DelayMode();
	/**
	 * Each part of the copy comes from that part's own Clone().
	 */
	public ProDelayMode Clone()
	{
		ProDelayMode g=new ProDelayMode();
		g.Module=this.Module.Clone();
		g.DelayMode=this.DelayMode.Clone();
		g.Preset=this.Preset.Clone();
		return g;
	}
}
