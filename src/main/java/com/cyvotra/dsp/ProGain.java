/*
 * Pairs a module address with gain settings for one channel; DevMess and DeviceUtil store one per
 * channel.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.Gain;

import java.io.Serializable;

public class ProGain implements Serializable{
	private static final long serialVersionUID = 2638616798061149962L;
	public com.cyvotra.mode.Module Module=new com.cyvotra.mode.Module();
	public Gain Gain=new Gain();
	/**
	 * Returns a new ProGain whose Module and Gain are the results of those parts' own Clone(), not
	 * the same objects.
	 */
	public ProGain Clone()
	{
		ProGain g=new ProGain();
		g.Module=this.Module.Clone();
		g.Gain=this.Gain.Clone();
		return g;
	}
	
}
