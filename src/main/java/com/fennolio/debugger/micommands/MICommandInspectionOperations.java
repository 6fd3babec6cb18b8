/*
 * Adds, edits, deletes or clears the dump options attached to breakpoints. parseArgs reads an
 * operation code (0 add, 1 edit, 2 delete, 3 delete all), a location string and, where needed, a
 * dump-option id and a dump-option description that the breakpoint manager resolves. execute
 * prints ^done before it applies anything, so the acknowledgement never reflects the outcome. The
 * operation then goes to every breakpoint mapped to a file and line, or to the single breakpoint
 * at a given address.
 */
package com.fennolio.debugger.micommands;

import com.fennolio.debugger.FileLogger;
import com.fennolio.debugger.breakpoints.AbstractBreakpoint;
import com.fennolio.debugger.breakpoints.BreakpointManager;
import com.fennolio.debugger.inspection.DumpOptions;

import java.math.BigInteger;
import java.util.ArrayList;

public class MICommandInspectionOperations   extends AbstractMICommand {

	int opCode = -1;
	long address = 0L;
	int bpSubtype = 0;
	String FileName = null;
	int LineNum = -1;
	int toBeOperatedDumpOptionId = -1;
	DumpOptions toBeOperated;

	@Override
	public void execute() {
		System.out.println(getToken() + "^done");
		executeInspectionOps();
	}

	protected boolean executeInspectionOps() {
		// A file and line take precedence, and the address is used only when no file location was
		// parsed.
		if(FileName != null && LineNum != -1){
			long[] matchedAddresses = BreakpointManager.getInstance().getMappedAddresses(FileName,LineNum);
			for(long matchedAddress : matchedAddresses){
				// A mapped address may have no breakpoint object, and performOperation ignores
				// null.
				AbstractBreakpoint bp = BreakpointManager.getInstance().getBreakpointObj(matchedAddress);
				performOperation(bp);
			}
		}else{
			// An address of 0 is treated as not given, so nothing is changed.
			if(address!=0){
				AbstractBreakpoint bp = BreakpointManager.getInstance().getBreakpointObj(address);
				if(bp!=null){
					performOperation(bp);
				}
			}
		}
		return true;
	}

	protected void performOperation(AbstractBreakpoint bp) {
		if(bp != null){
			if(opCode == 0){//MONITOR_ADD
				if(toBeOperated != null){
					bp.getListOfdumpOptions().add(toBeOperated);
				}
			}else if(opCode == 1){//MONITOR_EDIT
				// -1 is the default and means no id was parsed.
				if(toBeOperatedDumpOptionId != -1){
					DumpOptions toBeEdited = getDumpOptionById(bp, toBeOperatedDumpOptionId);
					if(toBeOperated != null && toBeEdited != null){
						// The existing option is updated in place and keeps its position in the
						// list.
						toBeEdited.update(toBeOperated);
					}
				}
			}else if(opCode == 2){//MONITOR_DELETE
				if(toBeOperatedDumpOptionId != -1){
					ArrayList<DumpOptions> dumpOptionsList = bp.getListOfdumpOptions();
					DumpOptions toBeDeleted = getDumpOptionById(bp, toBeOperatedDumpOptionId);
					if(toBeDeleted != null){
						dumpOptionsList.remove(toBeDeleted);
					}
				}
			}else if(opCode == 3){//MONITOR_DELETEALL
				bp.getListOfdumpOptions().clear();
			}
		}
	}

	/**
	 * Linear search that returns the first option with a matching id, or null when none matches.
	 */
	public DumpOptions getDumpOptionById(AbstractBreakpoint bp, int id) {
		ArrayList<DumpOptions> dumpOptionsList = bp.getListOfdumpOptions();
		for(DumpOptions dumpOptions : dumpOptionsList){
			if(dumpOptions.getId() == id){
				return dumpOptions;
			}
		}
		return null;
	}

	@Override
	protected void parseArgs() {
		// A non-numeric code throws NumberFormatException. An unknown code leaves the other fields
		// at their defaults, so performOperation changes nothing.
		opCode = Integer.parseInt(args[0]);
		if(opCode == 0){//MONITOR_ADD
			getAddressOrFileDetailOfBreakpoint(args[1]);
			toBeOperated = BreakpointManager.getInstance().getDumpOptions(args[2]);
		}else if(opCode == 1){//MONITOR_EDIT
			getAddressOrFileDetailOfBreakpoint(args[1]);
			toBeOperatedDumpOptionId  = Integer.parseInt(args[2]);
			toBeOperated = BreakpointManager.getInstance().getDumpOptions(args[3]);
		}else if(opCode == 2){//MONITOR_DELETE
			getAddressOrFileDetailOfBreakpoint(args[1]);
			toBeOperatedDumpOptionId  = Integer.parseInt(args[2]);
		}else if(opCode == 3){//MONITOR_DELETEALL
			getAddressOrFileDetailOfBreakpoint(args[1]);
		}
	}

	public void getAddressOrFileDetailOfBreakpoint(String locationStr){
		// "0;4096;1" sets address 4096 and subtype 1, while "1;main.c;42" sets the file to main.c
		// and the line to 42.
		String[] params = locationStr.split(";");
		int locationMethod = Integer.parseInt(params[0]);
		// 0: "0;address;subtype", 1: "1;file;line"
		if(locationMethod == 0){
			BigInteger addr = new BigInteger(params[1]);
			// longValue keeps the low 64 bits, so 18446744073709551615 becomes -1.
			address = addr.longValue();
			bpSubtype = Integer.parseInt(params[2]);
		}else if(locationMethod == 1){
			FileName = params[1];
			LineNum  = Integer.parseInt(params[2]);
		}else{
			FileLogger.getInstance().logmsg("MICommandInspectionOperations:: Something went Wrong while parsing Breakpoint's Location detail");
		}
	}

}
