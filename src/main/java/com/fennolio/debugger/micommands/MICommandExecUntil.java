/*
 * Steps out of the current function. execute takes the caller's frame (index 1) from the stack
 * manager, sets a temporary breakpoint at that frame's address and resumes the target, printing
 * the MI running notices first. parseArgs and execute both clear disassembly mode and set the
 * stepping-out flag on the shared Kernel.
 */
package com.fennolio.debugger.micommands;

import com.fennolio.debugger.breakpoints.AbstractBreakpoint;
import com.fennolio.debugger.breakpoints.BreakpointManager;
import com.fennolio.debugger.dbgcommands.DbgCmdProceed;
import com.fennolio.debugger.kernel.Kernel;
import com.fennolio.debugger.kernel.StackInfo;
import com.fennolio.debugger.kernel.StackManager;

public class MICommandExecUntil extends AbstractMICommand {

	int len;
	byte [] mem_bytes;

	public MICommandExecUntil()
	{
		canExecWhileTargetRunning=false;
	}

	/**
	 * Stores the flag on the Kernel, where execute reads it back at its end.
	 */
	public void setScriptingFlag(boolean _flag)	{
		Kernel.getInstance().setScriptingmode(_flag);
	}

	@Override
	protected void parseArgs() {
		Kernel core = Kernel.getInstance();
		core.setDisAsmMode(false);
		core.setSteppingOut(true);

	}


	@Override
	public void execute() {
		// Both a frame at index 1 and a stack depth of at least two are required, so in the
		// outermost frame the command prints ^error and never resumes.
		StackInfo stackInfo = StackManager.getInstance().GetStackFrameInfo(1);
		if(stackInfo!=null && StackManager.getInstance().getStackDepth() >=2 )
		{
			System.out.println(getToken() + "^running\n*running,thread-id=\"all\"\n");
			Kernel core = Kernel.getInstance();
			core.setDisAsmMode(false);
			core.setSteppingOut(true);

			Kernel.getInstance().setOperStartTime();
			Kernel.getInstance().setOperType("STEP OUT");
			// temporary breakpoint at the caller's frame address, then run
			AbstractBreakpoint bp = BreakpointManager.getInstance().addBreakpoint(stackInfo.getAddress());
			bp.setTemporary(true);
			new DbgCmdProceed().execTarget();
			// In scripting mode the caller waits for the TargetResponse of the stop that follows.
			if(Kernel.getInstance().getScriptingmode())
				BreakpointManager.getInstance().waitForCommandComplete("TargetResponse");
		}
		else{
			System.out.println(getToken() + "^error\n");
		}

	}
}
