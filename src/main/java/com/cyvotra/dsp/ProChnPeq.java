/*
 * A batch of PEQ bands for one channel. Count is stored separately from EqList, and nothing here
 * keeps the two in step.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.Peq;

import java.io.Serializable;

public class ProChnPeq implements Serializable{
	private static final long serialVersionUID = 5529934596586288145L;
	public byte Pindex;
	public byte ChnId;
	public byte Unused2;
	public byte Count;
	public Peq[] EqList;
}
