/*
 * Carries the error code of an acknowledgement, which is 0 unless set.
 */
package com.cyvotra.dsp;

public class ProAck {
	public int Err=0;
}
