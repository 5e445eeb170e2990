/*
 * Pairs a channel Module with one Peq equalizer band. Clone builds a fresh ProPeq, then replaces
 * both of its parts with copies from their own Clone methods.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.Peq;

import java.io.Serializable;

public class ProPeq implements Serializable{
	
	/**
	 * 结构体ProPeq  参量均衡器ＰＥＱ
	 */
	private static final long serialVersionUID = -670136630358157914L;
	public com.cyvotra.mode.Module Module; //通道信息
	public Peq Peq;  //参量均衡器ＰＥＱ
	
	
	public ProPeq()
	{
		Module = new com.cyvotra.mode.Module();
		Peq = new Peq();
	}
	
	public ProPeq Clone()
	{
		ProPeq module = new ProPeq();
		module.Module = this.Module.Clone();
		module.Peq = this.Peq.Clone();
		return module;
	}
}
