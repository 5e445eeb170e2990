/*
 * Carries only the number of the preset to load, as an int.
 */
package com.cyvotra.dsp;

import java.io.Serializable;

public class ProPresetLoad implements Serializable{

	private static final long serialVersionUID = 7122889503439113111L;
	/**
	 * 预设编号
	 */
	public int LoadNo;
	
	
}
