/*
 * Base of the requests to the target: each sends one request frame through the Transport and
 * keeps the data of an OK answer; an ERROR answer or none within the timeout fails it.
 */
package com.fennolio.debugger.dbgcommands;

import com.fennolio.debugger.transporter.Transport;

public abstract class AbstractDbgCmd {
	public static final int READ_MEM=1, WRITE_MEM=2, READ_GP_REGS=3, READ_CTRL_REGS=4, READ_DESC_REGS=5,
			WRITE_REG=6, GET_TARGET_STATE=7, PROCEED=8;
	private final int type;
	private final byte[] payload;
	private byte[] output=null;

	protected AbstractDbgCmd(int type, byte[] payload){
		this.type = type;
		this.payload = payload;
	}

	/**
	 * Sends the request; true when the target answered OK.
	 */
	public boolean execTarget(){
		output = Transport.getInstance().request(type, payload);
		return output != null;
	}

	/**
	 * The data of the OK answer, or null when the request failed.
	 */
	public byte[] getOutput(){
		return output;
	}
}
