/*
 * Reads the control registers CR0, CR2, CR3 and CR4 (indices 29-32).
 */
package com.fennolio.debugger.dbgcommands;

public class DbgCmdReadCtrlRegs extends DbgCmdReadRegs {
	public DbgCmdReadCtrlRegs(){
		super(READ_CTRL_REGS, 29);
	}
}
