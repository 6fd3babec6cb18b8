/*
 * The per-stop cache of target memory: a block read once is served again until the next stop
 * clears the cache.
 */
package com.fennolio.debugger.memorymanager;

import com.fennolio.debugger.dbgcommands.DbgCmdReadMemory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MemoryManager {
	private static MemoryManager instance=null;
	private final Map<Long, byte[]> blocks = new HashMap<Long, byte[]>();

	public static synchronized MemoryManager getInstance(){
		if(instance == null){
			instance = new MemoryManager();
		}
		return instance;
	}

	protected MemoryManager(){

	}

	public synchronized byte[] read(long addr, int size){
		byte[] block = blocks.get(addr);
		if(block == null || block.length < size){
			DbgCmdReadMemory rdmem = new DbgCmdReadMemory(addr, size);
			if(!rdmem.execTarget())
				return null;
			block = rdmem.getOutput();
			blocks.put(addr, block);
		}
		return Arrays.copyOf(block, size);
	}

	public synchronized void clear(){
		blocks.clear();
	}
}
