/*
 * Static globals shared across the program: the module and default tables, the device model, the
 * UDP client, a device id and the language code.
 */
package com.cyvotra.dsp;

import com.xs.udp.UDPClient;

import table.DataTable;

public class CsysMess {
	public static DataTable MoudeTable=null;
	public static DataTable DefaultTable=null;

	public static DevMess Dm=null;
	
	public static UDPClient UdpSocket=null;
	
	public static int DevId=0xFF0C0101;
	
	public static String Lang="CN";
	
}
