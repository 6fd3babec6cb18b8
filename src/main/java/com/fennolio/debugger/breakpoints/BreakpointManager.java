/*
 * Keeps the breakpoints. The active list holds the enabled ones, which showAll plants in the
 * target before it runs: software ones as an int3 byte, the first four hardware ones in DR0-DR3
 * with their DR7 enable bits. The temp list parks the disabled ones. Ids count from 1.
 */
package com.fennolio.debugger.breakpoints;

import com.fennolio.debugger.CommandSynchronizer;
import com.fennolio.debugger.dbgcommands.DbgCmdReadMemory;
import com.fennolio.debugger.dbgcommands.DbgCmdWriteMemory;
import com.fennolio.debugger.dbgcommands.DbgCmdWriteRegister;
import com.fennolio.debugger.inspection.DumpOptions;
import com.fennolio.debugger.kernel.RegisterSetX86;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BreakpointManager {
	private static BreakpointManager instance=null;
	private final List<AbstractBreakpoint> active = new ArrayList<AbstractBreakpoint>();
	private final List<AbstractBreakpoint> temp = new ArrayList<AbstractBreakpoint>();
	private int nextId=1;
	private long dr7=0;
	private boolean userbp=false;

	public static synchronized BreakpointManager getInstance(){
		if(instance == null){
			instance = new BreakpointManager();
		}
		return instance;
	}

	public synchronized AbstractBreakpoint addBreakpoint(long address){
		AbstractBreakpoint bp = new SoftwareBreakpoint(nextId++, address);
		active.add(bp);
		return bp;
	}

	public synchronized AbstractBreakpoint addHwBreakpoint(long address){
		AbstractBreakpoint bp = new HardwareBreakpoint(nextId++, address);
		active.add(bp);
		return bp;
	}

	public synchronized AbstractBreakpoint getBreakpointById(int id){
		return find(active, id);
	}

	private static AbstractBreakpoint find(List<AbstractBreakpoint> list, int id){
		for(AbstractBreakpoint bp : list){
			if(bp.id == id)
				return bp;
		}
		return null;
	}

	public synchronized boolean removeBPFromTempList(int id){
		return temp.remove(find(temp, id));
	}

	public synchronized boolean deleteBreakpoint(int id){
		AbstractBreakpoint bp = find(active, id);
		if(bp == null)
			return false;
		unplant(bp);
		return active.remove(bp);
	}

	/**
	 * Marks an active breakpoint disabled and parks it in the temp list; the caller removes it from
	 * the active list.
	 */
	public synchronized AbstractBreakpoint disableBreakpointfromList(int id){
		AbstractBreakpoint bp = find(active, id);
		if(bp != null){
			bp.isEnabled = false;
			temp.add(bp);
		}
		return bp;
	}

	public synchronized AbstractBreakpoint enableBp(int id){
		AbstractBreakpoint bp = find(temp, id);
		if(bp != null){
			temp.remove(bp);
			bp.isEnabled = true;
			active.add(bp);
		}
		return bp;
	}

	public void setUserbp(boolean flag){
		userbp = flag;
	}

	/**
	 * Debug registers left for hardware breakpoints; below zero when more are active than fit.
	 */
	public synchronized int getRemainingHwRegistryCount(){
		int count = 0;
		for(AbstractBreakpoint bp : active){
			if(bp.getType() == 100)
				count++;
		}
		return 4 - count;
	}

	/**
	 * The debug register a hardware breakpoint holds: its place among the active hardware ones,
	 * or -1 past the fourth.
	 */
	private int hwSlot(AbstractBreakpoint breakpoint){
		int slot = 0;
		for(AbstractBreakpoint bp : active){
			if(bp == breakpoint)
				return slot < 4 ? slot : -1;
			if(bp.getType() == 100)
				slot++;
		}
		return -1;
	}

	public synchronized boolean getBpFoundStatus(int id, int hwbptype, long address){
		AbstractBreakpoint bp = find(active, id);
		if(bp == null)
			return false;
		if(bp.getType() == 200)
			return true;
		return hwSlot(bp) >= 0 && bp.hwbptype == hwbptype && bp.address == address;
	}

	public synchronized void showAll(){
		long enabled = dr7;
		int slot = 0;
		for(AbstractBreakpoint bp : active){
			if(bp.getType() == 200){
				if(bp.savedByte != null)
					continue;
				DbgCmdReadMemory rdmem = new DbgCmdReadMemory(bp.address, 1);
				if(rdmem.execTarget() && new DbgCmdWriteMemory(bp.address, new byte[]{(byte)0xCC}).execTarget())
					bp.savedByte = rdmem.getOutput()[0];
			}
			else if(slot < 4){
				if(bp.drSlot < 0 && new DbgCmdWriteRegister(16+slot, bp.address).execTarget()){
					bp.drSlot = slot;
					dr7 |= 1L << (2*slot);
				}
				slot++;
			}
		}
		if(dr7 != enabled)
			new DbgCmdWriteRegister(23, dr7).execTarget();
	}

	private void unplant(AbstractBreakpoint bp){
		if(bp.savedByte != null){
			new DbgCmdWriteMemory(bp.address, new byte[]{bp.savedByte}).execTarget();
			bp.savedByte = null;
		}
		if(bp.drSlot >= 0){
			dr7 &= ~(1L << (2*bp.drSlot));
			new DbgCmdWriteRegister(23, dr7).execTarget();
			bp.drSlot = -1;
		}
	}

	public synchronized void hideAllAndDeleteTemp(){
		Iterator<AbstractBreakpoint> it = active.iterator();
		while(it.hasNext()){
			AbstractBreakpoint bp = it.next();
			unplant(bp);
			if(bp.temporary)
				it.remove();
		}
	}

	/**
	 * The active breakpoint at the current address, else the hardware one whose DR6 status bit is
	 * set, else null.
	 */
	public synchronized AbstractBreakpoint getBreakpointHandleObj(){
		RegisterSetX86 regs = RegisterSetX86.getInstance();
		AbstractBreakpoint bp = getBreakpointObj(regs.getCurrentAddress());
		if(bp != null)
			return bp;
		for(AbstractBreakpoint hw : active){
			int slot = hwSlot(hw);
			if(hw.getType() == 100 && slot >= 0 && (regs.getVal(22) & (1L << slot)) != 0)
				return hw;
		}
		return null;
	}

	public synchronized AbstractBreakpoint getBreakpointObj(long address){
		for(AbstractBreakpoint bp : active){
			if(bp.address == address)
				return bp;
		}
		return null;
	}

	public synchronized List<AbstractBreakpoint> getBreakpointList(){
		return new ArrayList<AbstractBreakpoint>(active);
	}

	public synchronized long[] getMappedAddresses(String fileName, int lineNum){
		ArrayList<Long> found = new ArrayList<Long>();
		for(AbstractBreakpoint bp : active){
			if(fileName.equals(bp.fileName) && bp.lineNum == lineNum)
				found.add(bp.address);
		}
		long[] addresses = new long[found.size()];
		for(int i=0;i<addresses.length;i++)
			addresses[i] = found.get(i);
		return addresses;
	}

	/**
	 * Parses a dump description "ID;ADDRESS;SIZE", all decimal.
	 */
	public DumpOptions getDumpOptions(String description){
		String[] params = description.split(";");
		return new DumpOptions(Integer.parseInt(params[0]), Long.parseLong(params[1]), Integer.parseInt(params[2]));
	}

	/**
	 * Adds the name to CommandSynchronizer's list and waits until the command that completes
	 * removes it.
	 */
	public void waitForCommandComplete(String name){
		CommandSynchronizer sync = CommandSynchronizer.getInstance();
		synchronized (sync) {
			sync.getList().add(name);
			while(sync.getList().contains(name)){
				try {
					sync.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}
}
