/*
 * Handles the MI break-disable command for the breakpoint id given as the last argument. The
 * breakpoint is disabled and, unless it is a checkpoint marker, also deleted. The ^done record and
 * prompt are printed before any BREAK_DISABLE waiter is notified, so completion is signalled even
 * when no breakpoint matched.
 */
package com.fennolio.debugger.micommands;

import com.fennolio.debugger.CommandSynchronizer;
import com.fennolio.debugger.breakpoints.AbstractBreakpoint;
import com.fennolio.debugger.breakpoints.BreakpointManager;

public class MICommandBreakDisable extends AbstractMICommand{
	private int id;
	
	public MICommandBreakDisable(){
		canExecWhileTargetRunning=false;
	}
	
	@Override
	public void execute() { 
		
		AbstractBreakpoint bp = BreakpointManager.getInstance().disableBreakpointfromList(id);
		if(bp != null) {
			if(!bp.ckptBP) {
				//Check if the BP is not a checkpoint marker breakpoint, remove this breakpoint.
				BreakpointManager.getInstance().deleteBreakpoint(bp.id);
			}
		}
		
		System.out.println(getToken()+"^done");
		
		showPrompt();
		if(CommandSynchronizer.getInstance().getList().contains("BREAK_DISABLE"))
		{
			CommandSynchronizer sync = CommandSynchronizer.getInstance();
			synchronized (sync) {
				sync.commandCompleteNotify("BREAK_DISABLE");
				sync.notifyAll();
			}
			System.out.println("~Breakpoint Disable operation completed successfully\\n"); 
		}
	}

	@Override
	protected void parseArgs() {
		int nArgs = args.length;
		// An empty args array makes this throw ArrayIndexOutOfBoundsException.
		id = Integer.parseInt(args[nArgs-1]);
	}
	
}
