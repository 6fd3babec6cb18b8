/*
 * Lazily creates one shared MemoryManager instance; destroy clears it so the next getInstance call
 * builds a new one.
 */
package com.fennolio.debugger.memorymanager;

public class InstructionSecManager extends MemoryManager{
	private static InstructionSecManager instance=null;
	public static InstructionSecManager getInstance(){
		if(instance == null){
			instance = new InstructionSecManager();
		}
		return instance;
	}
	public static void destroy()
	{
		instance = null;
	}
	protected InstructionSecManager(){
		
	}

}
