/*
 * Checks one condition of a breakpoint against the registers read at this stop.
 */
package com.fennolio.debugger.breakpoints;

import com.fennolio.debugger.kernel.RegisterSetX86;

public class BreakpointConditionInspector {
	private final ConditionOptions condition;

	private BreakpointConditionInspector(ConditionOptions condition){
		this.condition = condition;
	}

	public static BreakpointConditionInspector getInstance(ConditionOptions condition, AbstractBreakpoint bp){
		return new BreakpointConditionInspector(condition);
	}

	public boolean run(){
		return RegisterSetX86.getInstance().getVal(condition.registerIndex) == condition.value;
	}
}
