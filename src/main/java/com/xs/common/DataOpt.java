/*
 * Byte helpers for device frames: a 32-bit checksum over little-endian words, big-endian encoding
 * of ints and floats, little-endian decoding of floats and ints, byte reversal and space removal.
 */
package com.xs.common;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class DataOpt {
	/**
	 * Adds Len and the first Len little-endian words of frame, with int overflow wrapping, and
	 * returns the negated sum big-endian, so the words plus Len plus the result total 0 mod 2^32.
	 * For Len 1 and bytes 01 00 00 00 the sum is 2, giving FF FF FF FE.
	 */
	public static byte[] calculateCRC(byte[] frame, int Len) {
		int sum = Len;

		int buf;

		for (int i = 0; i < Len * 4; i += 4) {
			buf = ((frame[i + 3] & 0xFF) << 24) + ((frame[i + 2] & 0xFF) << 16)
					+ ((frame[i + 1] & 0xFF) << 8) + (frame[i] & 0xFF);
			sum += buf;
		}

		return intToByteArray((~sum) + 1);
	}

	
	/**
	 * Same sum as calculateCRC but over the words starting at byte 8, returned as an int; frame
	 * needs at least 8 + len*4 bytes.
	 */
	public static int VerifyCheckSum(byte[] frame,int len)
	{
		int sum=len;
		byte[] temp=new byte[len*4];
		System.arraycopy(frame, 8, temp, 0, (len)*4);
		
		for(int i=0;i<len*4;i+=4)
		{
			int	buf= ((temp[i+3]&0xFF)<<24)
				    +((temp[i+2]&0xFF)<<16)
				    +((temp[i+1]&0xFF)<<8)
				    +(temp[i]&0xFF);
			  sum+=buf;
		}	
		return (~sum)+1;
		
	}
	 
	
	// 高位在前
	public static byte[] intToByteArray(int n) { 
        byte[] b = new byte[4]; 
    	b[0] = (byte) ((n >> 24) & 0xff);
        b[1] = (byte) (n >> 16 & 0xFF);
        b[2] = (byte) (n >> 8 & 0xFF);
        b[3] = (byte) (n & 0xFF);
         
        return b;
    }

	
	
	/**
	 * ByteBuffer defaults to big-endian, so 1.0f gives 3F 80 00 00.
	 */
	public static byte[] floatToBytes(float buffer) { //将float里面的数据放进ByteBuffer
        ByteBuffer bbuf = ByteBuffer.allocate(4);
        bbuf.putFloat(buffer);
        byte[] bBuffer = bbuf.array();
        return bBuffer;
    }
	public static String removeAllSpace(String str) {
        String tmpstr=str.replace(" ", "");//空格
        return tmpstr;
    } 
	 public static byte[] dataValueRollback(byte[] data) {  
	        ArrayList<Byte> al = new ArrayList<Byte>();  
	        for (int i=data.length-1;i>=0;i--) {  
	            al.add(data[i]);  
	        }  
	        byte[] buffer  = new byte[al.size()]; 
	        for(int i=0;i<=buffer.length-1;i++){ 
	         buffer[i]= (byte) al.get(i); 
	     } 
	        return buffer;  
	    } 
	 
	 
	 /**
	  * Reads four bytes at position as a little-endian int and reinterprets its bits as a float;
	  * the masks drop the sign extension each byte gains when widened.
	  */
	 public static float byteTofloat(byte[] b,int position){
     	 
         int l;  
         l = b[position + 0];//截取前面的数据  
         l &= 0xff;//将前24位置0  
         l |= ((long) b[position + 1] << 8);//将b[1]放入第8-15位  
         l &= 0xffff;//将前16位置0  
         l |= ((long) b[position + 2] << 16);//将b[2]放入第16-23位  
         l &= 0xffffff;//将前8位置0  
         l |= ((long) b[position + 3] << 24);//将b[3]放入第24-31位  
         return Float.intBitsToFloat(l);
	 }
	 
	 public static float BackByteTofloat(byte[] b1,int position)
	 {
		 byte[] b=b1;
		 int l;  
         l = b[position + 0];//截取前面的数据  
         l &= 0xff;//将前24位置0  
         l |= ((long) b[position + 1] << 8);//将b[1]放入第8-15位  
         l &= 0xffff;//将前16位置0  
         l |= ((long) b[position + 2] << 16);//将b[2]放入第16-23位  
         l &= 0xffffff;//将前8位置0  
         l |= ((long) b[position + 3] << 24);//将b[3]放入第24-31位  
		 return Float.intBitsToFloat(l);
	 }
	 
	 /**
	  * Reverses a copy of b and reads its first four bytes big-endian, which equals the last four
	  * bytes of b read little-endian.
	  */
	 public static int BackByteToInt(byte[] b,int position)
	 {
		 byte[] bs=dataValueRollback(b);
		 int mask = 0xff;  
	   	 int n = 0; 
		    	for(int i = 0; i < 4; i++){ 
		           n <<= 8; 
		           int temp = bs[i] & mask; 
		           n |= temp; 
		    	} 
		 return n; 
	 }
}
