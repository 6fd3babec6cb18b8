/*
 * Appends the core's log lines to the file named by the log.file setting; it never writes to
 * standard output, which carries the MI records.
 */
package com.fennolio.debugger;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class FileLogger {
	private static FileLogger instance=null;

	public static synchronized FileLogger getInstance(){
		if(instance == null){
			instance = new FileLogger();
		}
		return instance;
	}

	public void logmsg(String msg){
		write("INFO", msg);
	}

	public void logerror(String msg){
		write("ERROR", msg);
	}

	public void logAlways(String msg){
		write("ALWAYS", msg);
	}

	private synchronized void write(String level, String msg){
		try {
			FileWriter writer = new FileWriter(System.getProperty("log.file", "debugger.log"), true);
			writer.write(new Date()+" "+level+" "+msg+System.lineSeparator());
			writer.close();
		} catch (IOException e) {
			System.err.println("FileLogger: "+e.getMessage());
		}
	}
}
