/*
 * Holds a float gain Value, a Mute byte, a Phase byte and two spare bytes. Clone copies all five
 * into a new Gain.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class Gain implements Serializable {

	/**
	 * 结构体Gain  增益模块
	 */
	private static final long serialVersionUID = 7566878593138659181L;
	public float Value;//范围	propertype:-100.0~100.0  
	public byte Mute;      //静音	     0:non-mute  1:mute
	/**
	 * Phase is stored as a step code, not in degrees; for example, 2 stands for 180°.
	 */
	public byte Phase;    //相位       0:0° 1:90° 2:180° 3:270°
	public byte Unuse1;
	public byte Unuse2;
	public Gain Clone()
	{
		Gain module = new Gain();
		module.Value = this.Value;
		module.Mute = this.Mute;
		module.Phase = this.Phase;
		module.Unuse1 = this.Unuse1;
		module.Unuse2 = this.Unuse2;
		return module;
	}
}
