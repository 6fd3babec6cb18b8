/*
 * Writes one target register, by its index in RegisterSetX86.
 */
package com.fennolio.debugger.dbgcommands;

import java.nio.ByteBuffer;

public class DbgCmdWriteRegister extends AbstractDbgCmd {
	public DbgCmdWriteRegister(int index, long value){
		super(WRITE_REG, ByteBuffer.allocate(12).putInt(index).putLong(value).array());
	}
}
