/*
 * Runs one inspection dump when its breakpoint is hit: reads the bytes from the target and prints
 * them on the console.
 */
package com.fennolio.debugger.inspection;

import com.fennolio.debugger.breakpoints.AbstractBreakpoint;
import com.fennolio.debugger.dbgcommands.DbgCmdReadMemory;

public class DbgInspect {
	private final DumpOptions options;
	private final AbstractBreakpoint bp;

	private DbgInspect(DumpOptions options, AbstractBreakpoint bp){
		this.options = options;
		this.bp = bp;
	}

	public static DbgInspect getInstance(DumpOptions options, AbstractBreakpoint bp){
		return new DbgInspect(options, bp);
	}

	public void run(){
		DbgCmdReadMemory rdmem = new DbgCmdReadMemory(options.address, options.size);
		StringBuilder hex = new StringBuilder();
		if(rdmem.execTarget()){
			for(byte b : rdmem.getOutput())
				hex.append(String.format("%02x", b));
		}
		else
			hex.append("unreadable");
		System.out.println("~Inspection "+options.getId()+" at breakpoint "+bp.id+": 0x"+Long.toHexString(options.address)+": "+hex+"\\n");
	}
}
