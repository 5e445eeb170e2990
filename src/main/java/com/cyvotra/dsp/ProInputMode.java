/*
 * Bundles a Preset, a channel Module and an InputMode into one serializable record. The
 * constructor creates all three, so none of them starts out null.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.InputMode;
import com.cyvotra.mode.Preset;

import java.io.Serializable;

public class ProInputMode implements Serializable{
	
	/**
	 * 结构体ProInputMode  输入模式信息
	 */
	private static final long serialVersionUID = -9169485310055204893L;
	public Preset Preset;    //预设信息
	public com.cyvotra.mode.Module Module;	//输入通道信息
	public InputMode InMode;  //输入通道		
	public ProInputMode()
	{
		Preset = new Preset();
		Module = new com.cyvotra.mode.Module();
		InMode = new InputMode();
	}
	/**
	 * Each part is copied through its own Clone, which builds a new object, so later edits to the
	 * copy leave this object's parts untouched.
	 */
	public ProInputMode Clone()
	{
		ProInputMode module = new ProInputMode();
		module.InMode = this.InMode.Clone();		
		module.Preset = this.Preset.Clone();
		module.Module = this.Module.Clone();
		return module;
	}
	
	
}
