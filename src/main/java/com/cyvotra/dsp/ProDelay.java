/*
 * Pairs a module address with delay settings for one channel; unlike ProDelayMode it has no Preset
 * part.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.Delay;

import java.io.Serializable;

public class ProDelay implements Serializable{
	private static final long serialVersionUID = -8526221627828922566L;
	public com.cyvotra.mode.Module Module=new com.cyvotra.mode.Module();
	public Delay Delay=new Delay();
	/**
	 * Copies only Module and Delay, each through its own Clone().
	 */
	public ProDelay Clone()
	{
		ProDelay g=new ProDelay();
		g.Module=this.Module.Clone();
		g.Delay=this.Delay.Clone();
		return g;
	}
}
