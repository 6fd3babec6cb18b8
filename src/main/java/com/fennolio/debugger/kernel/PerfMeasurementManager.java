/*
 * The performance special break: the firmware names a block of performance data (EBX = address,
 * ECX = size), which is kept for -read-perf-m. The window flag is set once the UI asked for it.
 */
package com.fennolio.debugger.kernel;

public class PerfMeasurementManager {
	public static final long PERF_TAG = 0x50455246L;
	private static PerfMeasurementManager instance=null;
	private boolean perfWindowFlag=false;
	private long perfDataAddress=0;
	private int perfDataSize=0;

	public static synchronized PerfMeasurementManager getInstance(){
		if(instance == null){
			instance = new PerfMeasurementManager();
		}
		return instance;
	}

	/**
	 * True at the performance special break, whose data block it keeps.
	 */
	public boolean isPMAtSpecialBP(){
		RegisterSetX86 regs = RegisterSetX86.getInstance();
		if(!regs.isSpecialBreak(PERF_TAG))
			return false;
		perfDataAddress = regs.getVal(2);
		perfDataSize = (int)regs.getVal(3);
		return true;
	}

	public boolean getPerfWindowFlag(){
		return perfWindowFlag;
	}

	public void setPerfWindowFlag(boolean flag){
		perfWindowFlag = flag;
	}

	public long getPerfDataAddress(){
		return perfDataAddress;
	}

	public int getPerfDataSize(){
		return perfDataSize;
	}
}
