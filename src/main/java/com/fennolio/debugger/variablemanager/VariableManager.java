/*
 * Reads target memory for the variable and memory views through the per-stop memory cache.
 */
package com.fennolio.debugger.variablemanager;

import com.fennolio.debugger.memorymanager.MemoryManager;

public class VariableManager {
	private static VariableManager instance=null;

	public static synchronized VariableManager getInstance(){
		if(instance == null){
			instance = new VariableManager();
		}
		return instance;
	}

	/**
	 * size bytes at addr, or null when the target refuses the read.
	 */
	public byte[] readMemory(long addr, int size){
		return MemoryManager.getInstance().read(addr, size);
	}

	/**
	 * Drops the memory the views were read from, so the next read asks the target again.
	 */
	public void Clear(){
		MemoryManager.getInstance().clear();
	}
}
