/*
 * The call stack of the stopped target, walked on the EBP chain: frame 0 is at EIP; each saved
 * EBP points at the caller's saved EBP, with the return address one pointer above it. The walk
 * stops at EBP 0, a failed read or 64 frames, and is made again after ClearStack.
 */
package com.fennolio.debugger.kernel;

import com.fennolio.debugger.dbgcommands.DbgCmdReadMemory;
import com.fennolio.debugger.variablemanager.Calculator;

import java.util.ArrayList;
import java.util.List;

public class StackManager {
	private static StackManager instance=null;
	private List<StackInfo> frames=null;

	public static synchronized StackManager getInstance(){
		if(instance == null){
			instance = new StackManager();
		}
		return instance;
	}

	private synchronized List<StackInfo> walk(){
		if(frames != null)
			return frames;
		frames = new ArrayList<StackInfo>();
		RegisterSetX86 regs = RegisterSetX86.getInstance();
		int ptr = 4*Kernel.getInstance().getProcMode();
		frames.add(new StackInfo(regs.getCurrentAddress()));
		long ebp = regs.getVal(7);
		while(ebp != 0 && frames.size() < 64){
			DbgCmdReadMemory rdmem = new DbgCmdReadMemory(ebp, 2*ptr);
			if(!rdmem.execTarget())
				break;
			byte[] data = rdmem.getOutput();
			frames.add(new StackInfo(Calculator.getValueFromArray(data, ptr, ptr, true)));
			ebp = Calculator.getValueFromArray(data, 0, ptr, true);
		}
		return frames;
	}

	public StackInfo GetStackFrameInfo(int index){
		List<StackInfo> list = walk();
		return index < list.size() ? list.get(index) : null;
	}

	public int getStackDepth(){
		return walk().size();
	}

	public synchronized void ClearStack(){
		frames = null;
	}
}
