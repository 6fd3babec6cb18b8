/*
 * Step-over state. A step-over is started by code that is not part of this core, so stepOverActive
 * keeps its default: a stop answers "" (handle it as a breakpoint) and no step-over restarts.
 */
package com.fennolio.debugger.kernel;

import com.fennolio.debugger.incomingpackets.BreakpointPacket;

public class StepOverManager {
	static boolean stepOverActive=false;

	/**
	 * "halt" ends a step-over under way at this stop; "" leaves the stop to the breakpoint rules.
	 */
	public static String handleStepOverBreakpointPKT(BreakpointPacket pkt){
		if(!stepOverActive)
			return "";
		stepOverActive = false;
		return "halt";
	}

	public static boolean restartStepOver(){
		return stepOverActive;
	}
}
