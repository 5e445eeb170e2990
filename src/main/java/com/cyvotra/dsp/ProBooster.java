/*
 * Bundles a preset, a module address and booster settings for one channel, and can produce a copy
 * of all three.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.Booster;
import com.cyvotra.mode.Preset;

import java.io.Serializable;

public class ProBooster implements Serializable{
	private static final long serialVersionUID = 2638616798061149962L;
	public Preset Preset=new Preset();
	public com.cyvotra.mode.Module Module=new com.cyvotra.mode.Module();
	public Booster Booster=new Booster();
	/**
	 * Returns a new object whose Module, Booster and Preset are the results of each part's own
	 * Clone(), not the same instances.
	 */
	public ProBooster Clone()
	{
		ProBooster g=new ProBooster();
		g.Module=this.Module.Clone();
		g.Booster=this.Booster.Clone();
		g.Preset=this.Preset.Clone();
		return g;
	}
	
}
