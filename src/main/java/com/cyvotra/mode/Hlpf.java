/*
 * Holds one filter stage: cutoff Fc in Hz as an int, a Type byte that picks low or high pass, a
 * Bypass byte and two spare bytes. Clone copies every field into a new Hlpf.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class Hlpf implements Serializable{

	/**
	 * 结构体Hlpf  高低通模块
	 */
	private static final long serialVersionUID = 1762366080448005887L;
	
	public int Fc;    //截止频率   propertype:20Hz~20000Hz
	public byte Type; //形状        0:LP    1:HP
	public byte Bypass;    //使能		     0:on   1 :Bypass
	public byte Unuse1;
	public byte Unuse2;
	public Hlpf Clone()
	{
		Hlpf module = new Hlpf();
		module.Fc = this.Fc;
		module.Type = this.Type;
		module.Bypass = this.Bypass;
		module.Unuse1 = this.Unuse1;
		module.Unuse2 = this.Unuse2;
		
		return module;
	}
}
