/*
 * A breakpoint as the manager keeps it: its location, its hardware type and I/O flags, its state
 * and the inspection dumps and conditions attached to it. savedByte and drSlot tell where it is
 * planted while the target runs.
 */
package com.fennolio.debugger.breakpoints;

import com.fennolio.debugger.inspection.DumpOptions;

import java.util.ArrayList;

public abstract class AbstractBreakpoint {
	public int id;
	public long address;
	public String fileName=null;
	public int lineNum=-1;
	public int hwbptype=0;
	public boolean ioRdOnly=false;
	public boolean ioWrOnly=false;
	public boolean isEnabled=true;
	public boolean ckptBP=false;
	public boolean isItOnlyInspectionPoint=false;
	boolean temporary=false;
	int hitCount=0;
	Byte savedByte=null;
	int drSlot=-1;
	private final ArrayList<DumpOptions> dumpOptions = new ArrayList<DumpOptions>();
	private final ArrayList<ConditionOptions> conditionOptions = new ArrayList<ConditionOptions>();

	AbstractBreakpoint(int id, long address){
		this.id = id;
		this.address = address;
	}

	/**
	 * 200 for a software breakpoint, 100 for a hardware one.
	 */
	public abstract int getType();

	public void setTemporary(boolean temporary){
		this.temporary = temporary;
	}

	public void incrementBreakpointHitCount(){
		hitCount++;
	}

	public ArrayList<DumpOptions> getListOfdumpOptions(){
		return dumpOptions;
	}

	public ArrayList<ConditionOptions> getListOfConditionOptions(){
		return conditionOptions;
	}
}
