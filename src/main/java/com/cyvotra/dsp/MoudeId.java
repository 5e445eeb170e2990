package com.cyvotra.dsp;

/**
 * Identifies a module entry. All fields are strings and stay null until assigned.
 */
public class MoudeId {
	
	//模块ID
	public String ProId;
	//通道
	public String Channel;
	//序号
	public String Xh;
	//功能码
	public String Funget;
	
	public String MdIndex;
}
