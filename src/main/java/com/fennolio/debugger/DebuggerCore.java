/*
 * The start of the debugger core: loads debugger.properties into the system properties (a -D
 * given on the command line wins), connects to the target and runs the MI commands read from
 * standard input until it ends.
 */
package com.fennolio.debugger;

import com.fennolio.debugger.micommands.MICommandTable;
import com.fennolio.debugger.transporter.Transport;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class DebuggerCore {

	public static void main(String[] args) throws IOException {
		Properties settings = new Properties();
		try {
			FileInputStream in = new FileInputStream("debugger.properties");
			settings.load(in);
			in.close();
		} catch (IOException e) {
			FileLogger.getInstance().logmsg("No debugger.properties, defaults used: "+e.getMessage());
		}
		for(String key : settings.stringPropertyNames()){
			if(System.getProperty(key) == null)
				System.setProperty(key, settings.getProperty(key));
		}
		if(!connect())
			System.exit(1);
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while((line = input.readLine()) != null)
			MICommandTable.execute(line);
	}

	/**
	 * Connects the Transport to target.host:target.port; on failure says so and returns false.
	 */
	public static boolean connect(){
		String host = System.getProperty("target.host", "localhost");
		String port = System.getProperty("target.port", "4900");
		try {
			Transport.getInstance().connect(host, Integer.parseInt(port));
			return true;
		} catch (IOException e) {
			System.out.println("~Cannot connect to target "+host+":"+port+"\\n");
			return false;
		}
	}
}
