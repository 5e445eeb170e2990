/*
 * Holds two plain serializable ints: an input mode value and an input path index.
 */
package com.cyvotra.dsp;

import java.io.Serializable;

public class ProInputConfig implements Serializable{
	
	/**
	 * 结构体ProInputConfig  输入配置信息
	 */
	private static final long serialVersionUID = 275914293594329976L;
	public int Mode;	//输入模式
	public int Index;  //输入通路索引
}
