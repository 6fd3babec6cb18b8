/*
 * Reads the general, segment and debug registers (indices 0-23).
 */
package com.fennolio.debugger.dbgcommands;

public class DbgCmdReadGPRegs extends DbgCmdReadRegs {
	public DbgCmdReadGPRegs(){
		super(READ_GP_REGS, 0);
	}
}
