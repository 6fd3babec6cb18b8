/*
 * Handles the MI break-delete command for the breakpoint id given as the last argument. An id that
 * is not an active breakpoint is removed from the temporary list instead; an active one is deleted
 * unless it is a checkpoint marker. When removal succeeded and a BREAK_REMOVE wait is registered
 * with CommandSynchronizer, waiting threads are woken under its lock. Every path ends with the
 * token-prefixed ^done record and the prompt.
 */
package com.fennolio.debugger.micommands;

import com.fennolio.debugger.CommandSynchronizer;
import com.fennolio.debugger.breakpoints.AbstractBreakpoint;
import com.fennolio.debugger.breakpoints.BreakpointManager;

public class MICommandBreakDelete extends AbstractMICommand{
	private int id;
	
	/**
	 * Allowed while the target runs, unlike the disable and enable commands.
	 */
	public MICommandBreakDelete(){
		canExecWhileTargetRunning=true;
	}
	
	@Override
	public void execute() { 
		
		AbstractBreakpoint bp = BreakpointManager.getInstance().getBreakpointById(id);
		if (bp == null)
		{
			// Not an active breakpoint; try the temporary list instead
			boolean status=BreakpointManager.getInstance().removeBPFromTempList(id);
			if((CommandSynchronizer.getInstance().getList().contains("BREAK_REMOVE"))&& status)
			{

				
				CommandSynchronizer sync = CommandSynchronizer.getInstance();
				synchronized (sync) {
					sync.commandCompleteNotify("BREAK_REMOVE");
					sync.notifyAll();
				}
				
				System.out.println("~Breakpoint "+id+" Remove operation completed successfully\\n"); 
			}
			
			System.out.println(getToken()+"^done");
			showPrompt();
			return;
		}
		// A checkpoint marker breakpoint is left in place but still gets a ^done reply.
		if(!bp.ckptBP)
		{
			
			//Check if the BP is not a checkpoint marker breakpoint, remove this breakpoint.
			boolean status=BreakpointManager.getInstance().deleteBreakpoint(id);
			
			if((CommandSynchronizer.getInstance().getList().contains("BREAK_REMOVE"))&& status)
			{
				CommandSynchronizer sync = CommandSynchronizer.getInstance();
				
				synchronized (sync) {
					sync.commandCompleteNotify("BREAK_REMOVE");
					sync.notifyAll();
				}
				
				System.out.println("~Breakpoint "+id+" Remove operation completed successfully\\n"); 
			}
			
			if(!status)
				System.out.println("~Breakpoint "+id+"  Remove operation failed to execute\\n");
		}
		
		System.out.println(getToken()+"^done");
		
		showPrompt();
	}

	@Override
	protected void parseArgs() {
		int nArgs = args.length;
		// Only the last argument is used; a non-numeric value throws NumberFormatException.
		id = Integer.parseInt(args[nArgs-1]);
	}
	
}
