/*
 * The debugger core's shared state: the target's execution state and processor mode, the stepping
 * and scripting flags, the PEI/DXE handshake state, the firmware phase, the memory read at the
 * current address, the last checkpoint, the descriptor view flags, and the console messages.
 */
package com.fennolio.debugger.kernel;

import com.fennolio.debugger.FileLogger;
import com.fennolio.debugger.dbgcommands.DbgCmdReadGPRegs;

public class Kernel {
	private static Kernel instance=null;

	/**
	 * Volatile so that a write from one thread, such as DbgCmdProceed setting 0 just before it
	 * sends PROCEED, is seen by a thread handling the stop.
	 */
	private volatile int executionState=0;
	/**
	 * Starts at 1, the 32-bit mode, until setAddressMode changes it.
	 */
	private volatile int addressMode=1;
	private boolean scriptingmode=false;
	private boolean disAsmMode=false;
	private boolean steppingOut=false;
	private boolean stepping=false;
	private boolean steppingOver=false;
	/**
	 * Both times start at the same nanoTime, so getOperTime gives 0 before any operation; for
	 * example, a start of 1,000 and an end of 1,500,000 give 1,499,000 ns.
	 */
	private long operStartTime=System.nanoTime();
	private long operEndTime=operStartTime;
	private String operType="";
	private boolean gdtView=false;
	private boolean idtView=false;
	private boolean ldtView=false;
	/**
	 * Once true, updateGPRegisters stops reading the registers; it reads again only after
	 * setGPRegsCached(false).
	 */
	private boolean gpRegsCached=false;
	private boolean targetBreakFlag=false;
	private String breakhandledType="clear";
	private boolean peiHandShakeRecieved=false;
	private boolean targetInfoRecieved=false;
	private boolean peiCoreBpSaved=false;
	private long peiCoreAddress=0;
	/**
	 * Nothing in this class changes peiBpEnabled or dxeBpEnabled, so their getters return true.
	 */
	private boolean peiBpEnabled=true;
	private boolean dxeCoreBpSaved=false;
	private long dxeCoreAddress=0;
	private boolean dxeBpEnabled=true;
	private boolean dynamicHaltFlag=false;
	private int tgtPhase=0;
	private int tgtInfo=0;
	private int phase=0;
	/**
	 * Starts empty rather than null, so a caller of getCurdata sees length 0 before any stop has
	 * stored data.
	 */
	private byte[] curdata=new byte[0];
	private long curdataAddress=0;
	/**
	 * Starts at 0xff. CheckpointManager masks it to 255, which never equals its default
	 * chkPtHaltValue of -1.
	 */
	private byte chkpnt_data=(byte)0xff;

	/**
	 * Synchronized so that two threads calling at once cannot each create an instance.
	 */
	public static synchronized Kernel getInstance(){
		if(instance == null){
			instance = new Kernel();
		}
		return instance;
	}

	public void dbgCoreShowMessageBox(String title, String msg, String type){
		// Newlines become a literal backslash-n so the message stays on one '~' console-stream
		// line of the MI output, which carries its own escaped newline at the end.
		System.out.println("~"+title+": "+msg.replace("\n", "\\n")+"\\n");
		FileLogger.getInstance().logmsg(type+": "+title+": "+msg);
	}

	public void openMsgbox(String msg){
		System.out.println("~"+msg.replace("\n", "\\n")+"\\n");
	}

	public void closeMsgbox(String msg){
		FileLogger.getInstance().logmsg("Done: "+msg);
	}

	public void setScriptingmode(boolean flag){ scriptingmode = flag; }
	public boolean getScriptingmode(){ return scriptingmode; }
	public void setDisAsmMode(boolean flag){ disAsmMode = flag; }
	public void setSteppingOut(boolean flag){ steppingOut = flag; }
	public boolean isSteppingOut(){ return steppingOut; }
	public boolean isStepping(){ return stepping; }
	public boolean isSteppingOver(){ return steppingOver; }

	public void setOperStartTime(){ operStartTime = System.nanoTime(); }
	public void setOperEndTime(){ operEndTime = System.nanoTime(); }
	/**
	 * Nanoseconds from the start of the last operation to its end.
	 */
	public long getOperTime(){ return operEndTime - operStartTime; }
	public void setOperType(String type){ operType = type; }
	public String getOperType(){ return operType; }

	/**
	 * 1 = 32-bit, 2 = 64-bit.
	 */
	public int getProcMode(){ return addressMode; }
	public void setAddressMode(int mode){ addressMode = mode; }

	public void gdtViewSupport(boolean flag){ gdtView = flag; }
	public boolean isGdtViewSupportEnabled(){ return gdtView; }
	public void idtViewSupport(boolean flag){ idtView = flag; }
	public boolean isIdtViewSupportEnabled(){ return idtView; }
	public void ldtViewSupport(boolean flag){ ldtView = flag; }
	public boolean isLdtViewSupportEnabled(){ return ldtView; }

	public void setGPRegsCached(boolean flag){ gpRegsCached = flag; }
	/**
	 * Reads the general registers again unless this stop's values are cached.
	 */
	public boolean updateGPRegisters(){
		if(!gpRegsCached)
			gpRegsCached = new DbgCmdReadGPRegs().execTarget();
		return gpRegsCached;
	}

	/**
	 * 0 = running, 1 = stopped.
	 */
	public void setExecutionState(int state){ executionState = state; }
	public int getExecutionState(){ return executionState; }
	public void setTargetBreakFlag(boolean flag){ targetBreakFlag = flag; }
	public void setBreakhandledType(String type){ breakhandledType = type; }
	public String getBreakhandledType(){ return breakhandledType; }
	public boolean isPeiHandShakeRecieved(){ return peiHandShakeRecieved; }
	public boolean isTargetInfoRecieved(){ return targetInfoRecieved; }
	/**
	 * Reads the property on every call, so a later System.setProperty takes effect. Any value
	 * other than "true", in any letter case, gives false.
	 */
	public boolean is_Verbose_Output(){ return Boolean.parseBoolean(System.getProperty("verbose", "false")); }

	public boolean isPeiCoreBpSaved(){ return peiCoreBpSaved; }
	public void setPeiCoreBpSaved(boolean flag){ peiCoreBpSaved = flag; }
	public void setPeiCoreAddress(long address){ peiCoreAddress = address; }
	public long getPeiCoreAddress(){ return peiCoreAddress; }
	public boolean isPeiBpEnabled(){ return peiBpEnabled; }
	public boolean isDxeCoreBpSaved(){ return dxeCoreBpSaved; }
	public void setDxeCoreBpSaved(boolean flag){ dxeCoreBpSaved = flag; }
	public void setDxeCoreAddress(long address){ dxeCoreAddress = address; }
	public long getDxeCoreAddress(){ return dxeCoreAddress; }
	public boolean isDxeBpEnabled(){ return dxeBpEnabled; }
	public boolean isDynamicHaltFlag(){ return dynamicHaltFlag; }
	public void setDynamicHaltFlag(boolean flag){ dynamicHaltFlag = flag; }

	public void setTgtPhase(int phase){ tgtPhase = phase; }
	public int getTgtPhase(){ return tgtPhase; }
	public void setTgtInfo(int info){ tgtInfo = info; }
	public int getTgtInfo(){ return tgtInfo; }
	public int getPhase(){ return phase; }
	public void setPhase(int phase){ this.phase = phase; }

	/**
	 * Keeps the memory read at the current address on this stop.
	 */
	public void setCurdata(byte[] data, int size, long address){
		// copyOf truncates when size is below the data length and pads with zero bytes when it is
		// above. For example, 4 bytes with size 6 give 6 bytes whose last 2 are 0. A negative size
		// throws NegativeArraySizeException.
		curdata = java.util.Arrays.copyOf(data, size);
		curdataAddress = address;
	}
	public byte[] getCurdata(){ return curdata; }
	public long getCurdataAddress(){ return curdataAddress; }

	public void setChkpnt_data(byte value){ chkpnt_data = value; }
	/**
	 * Returned as a signed byte, so 0xff reads as -1 unless the caller masks it with 0xff, as
	 * CheckpointManager does.
	 */
	public byte getChkpnt_data(){ return chkpnt_data; }
}
