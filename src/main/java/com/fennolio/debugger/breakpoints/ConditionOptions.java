/*
 * A breakpoint condition: the register of that index must hold that value for the stop to stand.
 */
package com.fennolio.debugger.breakpoints;

public class ConditionOptions {
	int registerIndex;
	long value;

	public ConditionOptions(int registerIndex, long value){
		this.registerIndex = registerIndex;
		this.value = value;
	}
}
