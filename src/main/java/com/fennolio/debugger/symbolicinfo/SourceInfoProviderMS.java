/*
 * Disassembles target code with iced-x86 (MASM syntax, bitness from the processor mode) and
 * reports a stop on the MI console: the current instruction, the break label and the stopped
 * record.
 */
package com.fennolio.debugger.symbolicinfo;

import com.fennolio.debugger.kernel.Kernel;
import com.github.icedland.iced.x86.Instruction;
import com.github.icedland.iced.x86.dec.Decoder;
import com.github.icedland.iced.x86.fmt.StringOutput;
import com.github.icedland.iced.x86.fmt.masm.MasmFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SourceInfoProviderMS {
	private static SourceInfoProviderMS instance=null;
	private final List<String> instructions = new ArrayList<String>();

	public static synchronized SourceInfoProviderMS getInstance(){
		if(instance == null){
			instance = new SourceInfoProviderMS();
		}
		return instance;
	}

	/**
	 * Decodes dataLen bytes of data as code at addr and keeps the text of each instruction;
	 * returns how many there are.
	 */
	public synchronized int disassemble(long addr, int len, byte[] data, int dataLen){
		instructions.clear();
		if(data == null)
			return 0;
		int bitness = Kernel.getInstance().getProcMode() == 2 ? 64 : 32;
		MasmFormatter formatter = new MasmFormatter();
		StringOutput output = new StringOutput();
		for(Instruction instr : new Decoder(bitness, Arrays.copyOf(data, Math.min(len, dataLen)), addr)){
			formatter.format(instr, output);
			instructions.add(output.toStringAndReset());
		}
		return instructions.size();
	}

	public synchronized String getAsmInstruction(int index){
		return instructions.get(index);
	}

	/**
	 * Prints the instruction at the current address, from the memory read at this stop.
	 */
	public synchronized void displayCurrentLineASM(){
		Kernel core = Kernel.getInstance();
		byte[] curdata = core.getCurdata();
		if(disassemble(core.getCurdataAddress(), curdata.length, curdata, curdata.length) > 0)
			System.out.println("~0x"+Long.toHexString(core.getCurdataAddress())+": "+getAsmInstruction(0)+"\\n");
	}

	/**
	 * Prints the break label, ends a step out and returns 1: the stop is to be reported.
	 */
	public int handleBreakpoint(){
		Kernel core = Kernel.getInstance();
		if(!core.getBreakhandledType().equals("clear"))
			System.out.println("~"+core.getBreakhandledType()+"\\n");
		core.setSteppingOut(false);
		return 1;
	}

	public String getAsync_msg(){
		return "*stopped,reason=\"breakpoint-hit\",frame={addr=\"0x"+Long.toHexString(Kernel.getInstance().getCurdataAddress())
				+"\"},thread-id=\"1\",stopped-threads=\"all\"";
	}

	/**
	 * Shows the stop again: the current line, the stopped record and the prompt.
	 */
	public void refreshView(){
		displayCurrentLineASM();
		System.out.println(getAsync_msg());
		System.out.println("(gdb)");
	}
}
