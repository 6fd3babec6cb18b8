/*
 * A breakpoint held in one of the debug address registers DR0-DR3.
 */
package com.fennolio.debugger.breakpoints;

public class HardwareBreakpoint extends AbstractBreakpoint {
	HardwareBreakpoint(int id, long address){
		super(id, address);
	}

	@Override
	public int getType(){
		return 100;
	}
}
