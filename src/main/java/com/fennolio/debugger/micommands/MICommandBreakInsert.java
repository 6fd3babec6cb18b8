/*
 * Handles -break-insert [-h] ADDRESS: adds a software breakpoint, or a hardware one with -h, at
 * the decimal address and prints its number, type and address.
 */
package com.fennolio.debugger.micommands;

import com.fennolio.debugger.breakpoints.AbstractBreakpoint;
import com.fennolio.debugger.breakpoints.BreakpointManager;

public class MICommandBreakInsert extends AbstractMICommand {
	private long address;
	private boolean hardware=false;

	@Override
	public void execute() {
		AbstractBreakpoint bp = hardware ? BreakpointManager.getInstance().addHwBreakpoint(address)
				: BreakpointManager.getInstance().addBreakpoint(address);
		System.out.println(getToken()+"^done,bkpt={number=\""+bp.id+"\",type=\""+(hardware ? "hw breakpoint" : "breakpoint")
				+"\",addr=\"0x"+Long.toHexString(bp.address)+"\"}");
		showPrompt();
	}

	@Override
	protected void parseArgs() {
		hardware = args.length > 1 && args[0].equals("-h");
		address = Long.parseLong(args[args.length-1]);
	}
}
