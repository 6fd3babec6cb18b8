/*
 * A breakpoint planted as an int3 byte in target memory.
 */
package com.fennolio.debugger.breakpoints;

public class SoftwareBreakpoint extends AbstractBreakpoint {
	SoftwareBreakpoint(int id, long address){
		super(id, address);
	}

	@Override
	public int getType(){
		return 200;
	}
}
