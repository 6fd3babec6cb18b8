/*
 * The MI command table: parses "[token]-name args..." and runs the command of that name. An
 * unknown name, a command that may not run while the target runs, and a command whose arguments
 * fail to parse are answered with an ^error record.
 */
package com.fennolio.debugger.micommands;

import com.fennolio.debugger.FileLogger;
import com.fennolio.debugger.kernel.Kernel;

import java.util.Arrays;

public class MICommandTable {

	/**
	 * Maps an MI name to a new command object. Any other name gives null, which execute answers
	 * with an Undefined MI command error.
	 */
	static AbstractMICommand create(String name){
		switch(name){
			case "-break-insert": return new MICommandBreakInsert();
			case "-break-delete": return new MICommandBreakDelete();
			case "-break-disable": return new MICommandBreakDisable();
			case "-break-enable": return new MICommandBreakEnable();
			case "-exec-until": return new MICommandExecUntil();
			case "-force-refresh-ui": return new MICommandForceRefreshUI();
			case "-get-gdt-descriptors": return new MICommandGetGdtDescriptors();
			case "-get-idt-descriptors": return new MICommandGetIdtDescriptors();
			case "-get-ldt-descriptors": return new MICommandGetLdtDescriptors();
			case "-inspection-operations": return new MICommandInspectionOperations();
			case "-load-fv": return new MICommandLoadFV();
			case "-data-read-memory-bytes": return new MICommandMemoryRead();
			case "-read-perf-m": return new MICommandReadPerfM();
			default: return null;
		}
	}

	/**
	 * Leading digits form the token, echoed before each record: "12-no-such-command" gives token
	 * "12" and name "-no-such-command". A blank line, or one of digits only, prints nothing.
	 */
	public static void execute(String line){
		int i=0;
		while(i<line.length() && Character.isDigit(line.charAt(i)))
			i++;
		String token = line.substring(0, i);
		String fullCmd = line.substring(i).trim();
		if(fullCmd.isEmpty())
			return;
		// Splits on runs of whitespace: words[0] is the name and the rest become args.
		String[] words = fullCmd.split("\\s+");
		AbstractMICommand cmd = create(words[0]);
		if(cmd == null){
			System.out.println(token+"^error,msg=\"Undefined MI command: "+words[0]+"\"");
			return;
		}
		// These fields are set before parseArgs, which reads args.
		cmd.token = token;
		cmd.fullCmd = fullCmd;
		cmd.args = Arrays.copyOfRange(words, 1, words.length);
		try {
			cmd.parseArgs();
			// Arguments are parsed before this check, so bad arguments give Invalid arguments even
			// while execution state is 0. In that state a command not flagged for it gets Target
			// is running instead of running.
			if(Kernel.getInstance().getExecutionState()==0 && !cmd.canExecWhileTargetRunning)
				System.out.println(token+"^error,msg=\"Target is running\"");
			else
				cmd.execute();
		} catch (RuntimeException e) {
			// A RuntimeException from parseArgs or execute, such as the NumberFormatException from
			// "-break-insert abc", is logged and answered with Invalid arguments. Other throwables
			// pass through.
			FileLogger.getInstance().logerror(fullCmd+": "+e);
			System.out.println(token+"^error,msg=\"Invalid arguments: "+fullCmd+"\"");
		}
	}
}
