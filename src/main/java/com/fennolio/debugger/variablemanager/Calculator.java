/*
 * Number helpers for raw target and file data.
 */
package com.fennolio.debugger.variablemanager;

public class Calculator {
	/**
	 * The unsigned value of len bytes of buf from off, little- or big-endian.
	 */
	public static long getValueFromArray(byte[] buf, int off, int len, boolean littleEndian){
		long value = 0;
		for(int i=0;i<len;i++){
			int index = littleEndian ? off+len-1-i : off+i;
			value = (value << 8) | (buf[index] & 0xFF);
		}
		return value;
	}
}
