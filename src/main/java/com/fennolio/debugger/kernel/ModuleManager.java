/*
 * Records the modules the firmware reports at the module-halt special break (EBX = image base,
 * ECX = entry point, EDX = address of the NUL-terminated name) and runs the target to the last
 * one's entry with a breakpoint that the breakpoint handler deletes when it is reached.
 */
package com.fennolio.debugger.kernel;

import com.fennolio.debugger.breakpoints.AbstractBreakpoint;
import com.fennolio.debugger.breakpoints.BreakpointManager;
import com.fennolio.debugger.dbgcommands.DbgCmdProceed;
import com.fennolio.debugger.dbgcommands.DbgCmdReadMemory;

public class ModuleManager {
	private static ModuleManager instance=null;
	Module lastModule=null;
	private boolean dxeCoreLoaded=false;
	private long moduleEntryAddress=0;
	private int moduleEntrybpId=-1;

	public static synchronized ModuleManager getInstance(){
		if(instance == null){
			instance = new ModuleManager();
		}
		return instance;
	}

	/**
	 * Records the module when the target stopped at the module-halt special break, and returns
	 * the last module recorded, or null before any.
	 */
	public Module getLastLoadedModule(){
		if(HaltModuleManager.getInstance().isHaltDriverSpecialBP()){
			RegisterSetX86 regs = RegisterSetX86.getInstance();
			DbgCmdReadMemory rdmem = new DbgCmdReadMemory(regs.getVal(4), 256);
			String name = "";
			if(rdmem.execTarget()){
				name = new String(rdmem.getOutput(), java.nio.charset.StandardCharsets.US_ASCII);
				name = name.indexOf('\0') < 0 ? name : name.substring(0, name.indexOf('\0'));
			}
			lastModule = new Module(name, regs.getVal(2), regs.getVal(3));
			if(name.equals("DxeCore"))
				dxeCoreLoaded = true;
		}
		return lastModule;
	}

	public boolean isDxeCoreLoaded(){
		return dxeCoreLoaded;
	}

	public long getmoduleEntryAddress(){
		return moduleEntryAddress;
	}

	public int getmoduleEntrybpId(){
		return moduleEntrybpId;
	}

	public void setmoduleEntryAddress(long address){
		moduleEntryAddress = address;
	}

	/**
	 * Sets a breakpoint at the last module's entry, steps past the int3 and resumes; true when the
	 * target was resumed.
	 */
	public boolean runtoLatestModuleEntry(){
		if(lastModule == null)
			return false;
		AbstractBreakpoint bp = BreakpointManager.getInstance().addBreakpoint(lastModule.entryPoint);
		moduleEntryAddress = bp.address;
		moduleEntrybpId = bp.id;
		RegisterSetX86.getInstance().incrementCurrentAddress();
		return new DbgCmdProceed().execTarget();
	}
}
