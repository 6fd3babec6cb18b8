/*
 * Holds the firmware volume that -load-fv read and writes it into target memory when the target
 * takes the LoadFV special break (EBX = where the volume goes). Status 1 is ready, 2 loading.
 */
package com.fennolio.debugger.kernel;

import com.fennolio.debugger.FileLogger;
import com.fennolio.debugger.dbgcommands.DbgCmdProceed;
import com.fennolio.debugger.dbgcommands.DbgCmdWriteMemory;

import java.util.Arrays;

public class LoadFVModuleManager {
	private static LoadFVModuleManager instance=null;
	private volatile int status=1;
	private boolean fvMode=false;
	private boolean receivedSplBreak=false;
	private byte[] fvData=null;
	private long fvStart=0;

	public static synchronized LoadFVModuleManager getInstance(){
		if(instance == null){
			instance = new LoadFVModuleManager();
		}
		return instance;
	}

	public int getLoadFvManagerStatus(){
		return status;
	}

	/**
	 * Keeps the first size bytes of the buffer as the volume to load.
	 */
	public void initializeFvData(byte[] buffer, long start, long size){
		fvData = Arrays.copyOf(buffer, (int)size);
		fvStart = start;
	}

	public void setFvMode(boolean flag){
		fvMode = flag;
	}

	public boolean isFvMode(){
		return fvMode;
	}

	public void setReceivedSplBreak(boolean flag){
		receivedSplBreak = flag;
	}

	/**
	 * Writes the volume at EBX, then steps past the int3 and resumes the target.
	 */
	public void processLoadFV(){
		status = 2;
		RegisterSetX86 regs = RegisterSetX86.getInstance();
		long dest = regs.getVal(2);
		boolean written = fvData != null && new DbgCmdWriteMemory(dest, fvData).execTarget();
		FileLogger.getInstance().logAlways("LoadFV: volume of "+(fvData == null ? 0 : fvData.length)+" bytes from offset "+fvStart
				+(written ? " written at 0x" : " not written at 0x")+Long.toHexString(dest));
		status = 1;
		regs.incrementCurrentAddress();
		new DbgCmdProceed().execTarget();
	}
}
