/*
 * Identifies a channel by a short Index, a PresetId byte and a spare byte. ProHlpf, ProInputMode
 * and ProPeq each copy their Module through this Clone.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class Module implements Serializable{
	
	/**
	 * 结构体Module  模块信息结构体
	 */
	private static final long serialVersionUID = 8695581793636017916L;
	public short Index;   //通道索引 
	public byte PresetId;     //预设
	public byte Unuse2;
	
	public Module Clone()
	{
		Module module = new Module();	
		module.PresetId = this.PresetId;
		module.Index = this.Index;
		module.Unuse2 = this.Unuse2;
		
		return module;
	}

}
