/*
 * Wraps a single int Mode that selects analog or digital input. Clone returns a new InputMode with
 * the same Mode.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class InputMode implements Serializable{
	
	/**
	 * 结构体InputMode  模拟和数字输入选择模块
	 */
	private static final long serialVersionUID = -693631073316521752L;
	public int Mode; //工作模式	0：Analog  1：Digit	
	
	
	public InputMode Clone()
	{
		InputMode module = new InputMode();	
		module.Mode = this.Mode;
		
		
		return module;
	}
}
