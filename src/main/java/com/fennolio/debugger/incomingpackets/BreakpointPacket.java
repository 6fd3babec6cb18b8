/*
 * A BREAK event from the target: its packet number, to be acknowledged, and the processor mode
 * it stopped in (1 = 32-bit, 2 = 64-bit).
 */
package com.fennolio.debugger.incomingpackets;

public class BreakpointPacket {
	private final int packetNum;
	private final int procMode;

	public BreakpointPacket(int packetNum, int procMode){
		this.packetNum = packetNum;
		this.procMode = procMode;
	}

	public int getPacketNum(){
		return packetNum;
	}

	public int getProcMode(){
		return procMode;
	}
}
