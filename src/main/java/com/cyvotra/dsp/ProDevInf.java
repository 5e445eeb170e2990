/*
 * Plain holder of device identity fields: ids, address, a date and text identifiers.
 */
package com.cyvotra.dsp;

import java.util.Date;

public class ProDevInf {
	public byte ProId;
	public byte Address;
	public byte Unused;
	public byte Unused1;
	public Date FirDate;
	public String DevSN;
	public String Firmware;
	public String McuId;

}
