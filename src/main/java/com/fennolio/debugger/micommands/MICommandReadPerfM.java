/*
 * Turns the performance window on and sends the performance data block named by the last
 * performance special break to the UI as response 55. It prints no MI record, since the
 * breakpoint handler runs it at each later performance break as well.
 */
package com.fennolio.debugger.micommands;

import com.fennolio.debugger.dbgcommands.DbgCmdReadMemory;
import com.fennolio.debugger.kernel.PerfMeasurementManager;
import com.fennolio.debugger.uicomm.UICommunicator;

public class MICommandReadPerfM extends AbstractMICommand {

	public MICommandReadPerfM() {
		canExecWhileTargetRunning=true;
	}

	@Override
	public void execute() {
		PerfMeasurementManager pm = PerfMeasurementManager.getInstance();
		pm.setPerfWindowFlag(true);
		if(pm.getPerfDataSize() <= 0)
			return;
		DbgCmdReadMemory rdmem = new DbgCmdReadMemory(pm.getPerfDataAddress(), pm.getPerfDataSize());
		if(rdmem.execTarget())
			UICommunicator.getInstance().send(55, rdmem.getOutput());
	}

	@Override
	protected void parseArgs() {

	}
}
