/*
 * Holds a float delay Value, a Bypass byte and three Unuse bytes. Clone copies all five fields,
 * spare bytes included, into a new Delay, so the copy matches the source field for field.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class Delay implements Serializable{

	/**
	 * 结构体Delay  Delay 模块 
	 */
	private static final long serialVersionUID = -8831443948828551527L;

	public float Value;    //值		propertype:0~100
	public byte Bypass;     //使能  0:on   1:Bypass
	public byte Unuse1;
	public byte Unuse2;
	public byte Unuse3;
	public Delay Clone()
	{
		Delay module = new Delay();
		module.Value = this.Value;
		module.Bypass = this.Bypass;
		module.Unuse3 = this.Unuse3;
		module.Unuse1 = this.Unuse1;
		module.Unuse2 = this.Unuse2;
		return module;
	}
}
