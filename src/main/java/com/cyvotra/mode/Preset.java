/*
 * Holds a preset number as a byte, plus two reserved fields, a short and a byte. Clone copies all
 * three into a new Preset.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class Preset implements Serializable {
	private static final long serialVersionUID = 3652451690807033856L;

	public byte Index;  // 预设编号
	public short Unuse1; //留用
	public byte  Unuse2; //留用
	public Preset Clone()
	{
		Preset module = new Preset();
		
		module.Index = this.Index;
		module.Unuse1 = this.Unuse1;
		module.Unuse2 = this.Unuse2;
		
		return module;
	}
}
