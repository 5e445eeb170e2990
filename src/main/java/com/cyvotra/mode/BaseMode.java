/*
 * Holds three header bytes: ProId, Addr and FunId. Clone returns a new BaseMode carrying the same
 * three values.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public  class BaseMode implements Serializable
{
	private static final long serialVersionUID = 1L;
	public byte ProId;   
	public byte Addr;
	public byte FunId;
	public  BaseMode Clone()
	{
		BaseMode module = new BaseMode();
		module.ProId = this.ProId;
		module.Addr = this.Addr;
		module.FunId = this.FunId;
		return module;
	}
	
}
