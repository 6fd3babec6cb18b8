/*
 * Halting at a firmware checkpoint (a POST code written to port 0x80): when enabled, a stop at
 * the checkpoint breakpoint stands only if the checkpoint read is the one asked for. Nothing in
 * this core asks for one, so chkPtHaltEnabled keeps its default.
 */
package com.fennolio.debugger.kernel;

public class CheckpointManager {
	private static CheckpointManager instance=null;
	public boolean chkPtHaltEnabled=false;
	public int chkPtHaltValue=-1;

	public static synchronized CheckpointManager getInstance(){
		if(instance == null){
			instance = new CheckpointManager();
		}
		return instance;
	}

	public boolean checkForChkPtHalt(){
		return (Kernel.getInstance().getChkpnt_data() & 0xff) == chkPtHaltValue;
	}

	/**
	 * A reported stop ends the checkpoint halt request.
	 */
	public void clear(){
		chkPtHaltEnabled = false;
		chkPtHaltValue = -1;
	}
}
