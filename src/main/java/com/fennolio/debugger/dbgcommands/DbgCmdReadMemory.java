/*
 * Reads len bytes of target memory at addr.
 */
package com.fennolio.debugger.dbgcommands;

import java.nio.ByteBuffer;

public class DbgCmdReadMemory extends AbstractDbgCmd {
	public DbgCmdReadMemory(long addr, int len){
		super(READ_MEM, ByteBuffer.allocate(12).putLong(addr).putInt(len).array());
	}
}
