/*
 * Holds a preset name as a char buffer and the slot Index to save it into. GetName turns the
 * buffer into a String.
 */
package com.cyvotra.dsp;

import java.io.Serializable;

public class ProPresetSave implements Serializable {

	/**
	 * 结构体ProPresetSave  保存预设
	 */
	private static final long serialVersionUID = 8226897720938695421L;
	public char[] bufName;	//预设名字	
	public int Index;       //预设位置
	public String  GetName()
	{
		// A null buffer gives an empty String. Otherwise every char is kept, zeros included.
		String tag = "";
		if (bufName != null)
		{
			tag = String.valueOf(bufName);
		}
		return tag;
	}
	
	private int searchByte(byte [] array,byte value)
	{
		int length = array.length;
		int index = -1;
		for (int n = 0;n < length;n++)
		{
			if (array[n] == value)
			{
				index = n;
				break;
			}
		}
		return index;
	}
}
