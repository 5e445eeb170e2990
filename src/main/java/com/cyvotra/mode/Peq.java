package com.cyvotra.mode;

import java.io.Serializable;

public class Peq implements Serializable{

	/**
	 * 结构体Peq  参量均衡器Peq
	 */
	private static final long serialVersionUID = 2716844794508860168L;
	/**
	 * No range is checked on these fields; values are stored as given.
	 */
	public float Gain;     //gain值    propertype:-20db~20db
	public byte Bypass;     //使能          0:on    1: Bypass
	public int Fc;       //中心频率	    propertype: 20Hz~20000Hz
	/**
	 * Q sets bandwidth as Fc divided by Q: Fc 1000 with Q 2.0 gives about 500 Hz.
	 */
	public float Q;       //Q值	      proeprtype:0.1~10.0
	public byte Type;     //形状  	0："Peak"  1: "LowS"  2: "HighS"  3:"BP"
	public byte Unused1;
	public byte Unused2;
	
	public Peq Clone()
	{
		Peq module = new Peq();
		module.Gain = this.Gain;
		module.Bypass = this.Bypass;
		module.Fc = this.Fc;
		module.Q = this.Q;
		module.Type = this.Type;
		module.Unused1 = this.Unused1;
		module.Unused2 = this.Unused2;
		return module;
	}

}
