/*
 * Pairs a channel Module with an Hlpf filter setting. The constructor creates both fields, and
 * Clone depends on them being non-null to copy each one through its own Clone.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.Hlpf;

import java.io.Serializable;

public class ProHlpf implements Serializable{
	
	/**
	 * 结构体ProHlpf  高低通模块
	 */
	private static final long serialVersionUID = -4739541424473783491L;
	public com.cyvotra.mode.Module Module; //通道信息
	public Hlpf Hlpf; //高低通设置信息
	
	public ProHlpf()
	{
		Module = new com.cyvotra.mode.Module();
		Hlpf = new Hlpf();
	}
	
	public ProHlpf Clone()
	{
		ProHlpf module = new ProHlpf();
		module.Module = this.Module.Clone();
		module.Hlpf = this.Hlpf.Clone();

		return module;
	}
}
