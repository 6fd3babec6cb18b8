/*
 * The x86 register cache of the stopped target. The GP read fills indices 0-23 (the debug
 * registers come with them), the descriptor read 24-28 and the control read 29-32. It also tells
 * the firmware's special breaks apart: an int3 of the firmware's own at EIP with a tag in EAX.
 */
package com.fennolio.debugger.kernel;

import com.fennolio.debugger.dbgcommands.DbgCmdWriteRegister;

public class RegisterSetX86 implements IRegisterSet {
	private static final String[] NAMES = {"EIP", "EAX", "EBX", "ECX", "EDX", "ESI", "EDI", "EBP", "ESP", "EFLAGS",
			"CS", "DS", "ES", "FS", "GS", "SS", "DR0", "DR1", "DR2", "DR3", "DR4", "DR5", "DR6", "DR7",
			"GDTR_LIMIT", "GDTR_BASE", "IDTR_LIMIT", "IDTR_BASE", "LDTR", "CR0", "CR2", "CR3", "CR4"};
	public static final long LOADFV_TAG = 0x4C444656L;
	private static RegisterSetX86 instance=null;
	private final long[] regs = new long[NAMES.length];
	private boolean dataAvailable=false;

	public static synchronized RegisterSetX86 getInstance(){
		if(instance == null){
			instance = new RegisterSetX86();
		}
		return instance;
	}

	public synchronized void setValues(int first, long[] values){
		System.arraycopy(values, 0, regs, first, Math.min(values.length, regs.length-first));
		if(first == 0)
			dataAvailable = true;
	}

	public synchronized long getVal(int index){
		return regs[index];
	}

	public boolean isRegisterDataAvailable(){
		return dataAvailable;
	}

	public long getCurrentAddress(){
		return getVal(0);
	}

	/**
	 * True when the stop is the firmware's int3 with this tag in EAX: the byte at EIP, read after
	 * the debugger's breakpoints were hidden, is 0xCC.
	 */
	public boolean isSpecialBreak(long tag){
		Kernel core = Kernel.getInstance();
		byte[] curdata = core.getCurdata();
		return (getVal(1) & 0xFFFFFFFFL) == tag && curdata.length > 0 && core.getCurdataAddress() == getCurrentAddress()
				&& curdata[0] == (byte)0xCC;
	}

	public boolean checkLoadFvSpecialBreakpoint(){
		return isSpecialBreak(LOADFV_TAG);
	}

	/**
	 * Steps EIP past the int3 the target stopped at.
	 */
	public void incrementCurrentAddress(){
		long next = getCurrentAddress()+1;
		if(new DbgCmdWriteRegister(0, next).execTarget())
			setValues(0, new long[]{next});
	}

	public void displayRegistersSet(){
		StringBuilder line = new StringBuilder("~");
		for(int i=0;i<regs.length;i++)
			line.append(i == 0 ? "" : " ").append(NAMES[i]).append("=0x").append(Long.toHexString(getVal(i)));
		System.out.println(line+"\\n");
	}
}
