/*
 * One frame of the call stack: the address execution is at, or returns to, in that frame.
 */
package com.fennolio.debugger.kernel;

public class StackInfo {
	private final long address;

	public StackInfo(long address){
		this.address = address;
	}

	public long getAddress(){
		return address;
	}
}
