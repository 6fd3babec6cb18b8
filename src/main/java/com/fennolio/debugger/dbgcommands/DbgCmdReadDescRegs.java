/*
 * Reads the descriptor table registers (indices 24-28).
 */
package com.fennolio.debugger.dbgcommands;

public class DbgCmdReadDescRegs extends DbgCmdReadRegs {
	public DbgCmdReadDescRegs(){
		super(READ_DESC_REGS, 24);
	}
}
