/*
 * Base of the register reads: the answer holds the registers as longs, which go into the
 * register cache from the first index on.
 */
package com.fennolio.debugger.dbgcommands;

import com.fennolio.debugger.kernel.RegisterSetX86;

import java.nio.ByteBuffer;

public abstract class DbgCmdReadRegs extends AbstractDbgCmd {
	private final int firstIndex;

	protected DbgCmdReadRegs(int type, int firstIndex){
		super(type, new byte[0]);
		this.firstIndex = firstIndex;
	}

	@Override
	public boolean execTarget(){
		if(!super.execTarget())
			return false;
		ByteBuffer buf = ByteBuffer.wrap(getOutput());
		long[] values = new long[buf.remaining()/8];
		for(int i=0;i<values.length;i++)
			values[i] = buf.getLong();
		RegisterSetX86.getInstance().setValues(firstIndex, values);
		return true;
	}
}
