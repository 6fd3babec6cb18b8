/*
 * Resumes the target: plants the breakpoints, marks the target running and sends PROCEED. The
 * stop that follows may be handled before the answer arrives.
 */
package com.fennolio.debugger.dbgcommands;

import com.fennolio.debugger.breakpoints.BreakpointManager;
import com.fennolio.debugger.kernel.Kernel;

public class DbgCmdProceed extends AbstractDbgCmd {
	public DbgCmdProceed(){
		super(PROCEED, new byte[0]);
	}

	@Override
	public boolean execTarget(){
		BreakpointManager.getInstance().showAll();
		Kernel.getInstance().setExecutionState(0);
		return super.execTarget();
	}
}
