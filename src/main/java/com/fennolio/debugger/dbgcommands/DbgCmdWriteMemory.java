/*
 * Writes bytes to target memory at addr.
 */
package com.fennolio.debugger.dbgcommands;

import java.nio.ByteBuffer;

public class DbgCmdWriteMemory extends AbstractDbgCmd {
	public DbgCmdWriteMemory(long addr, byte[] data){
		super(WRITE_MEM, ByteBuffer.allocate(8+data.length).putLong(addr).put(data).array());
	}
}
