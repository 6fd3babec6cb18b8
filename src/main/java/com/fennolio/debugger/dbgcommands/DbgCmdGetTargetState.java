/*
 * Asks the target for its state; the answer's first byte is the firmware phase.
 */
package com.fennolio.debugger.dbgcommands;

public class DbgCmdGetTargetState extends AbstractDbgCmd {
	public DbgCmdGetTargetState(){
		super(GET_TARGET_STATE, new byte[0]);
	}
}
