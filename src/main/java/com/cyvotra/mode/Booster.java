/*
 * Wraps one float boost Value, commented as 0 to 4.0. Clone copies it into a new Booster.
 */
package com.cyvotra.mode;

import java.io.Serializable;

public class Booster implements Serializable{
	private static final long serialVersionUID = 7566878593138659181L;
	public float Value;	//propertype:0~4.0f
	public Booster Clone()
	{
		Booster module = new Booster();
		module.Value = this.Value;
		return module;
	}
}
