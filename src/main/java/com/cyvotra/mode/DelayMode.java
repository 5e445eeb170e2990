/*
 * Stores the delay unit Mode as an int, plus two short pixel coordinates PX and PY. Clone copies
 * all three into a new DelayMode.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class DelayMode implements Serializable{
	private static final long serialVersionUID = -3169554886777425194L;
	
	public int Mode;			//单位模式  0:length  1:time  2 distance
	public short PX;			//调节桌像素
	public short PY;			//调节桌像素
	public DelayMode Clone()
	{
		DelayMode module = new DelayMode();
		module.Mode = this.Mode;
		module.PX = this.PX;
		module.PY = this.PY;
		return module;
	}
}
