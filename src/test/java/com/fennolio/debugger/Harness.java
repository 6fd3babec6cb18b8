/*
 * Test helper: starts the stub target and the UI stand-in in this JVM, connects the core to them
 * as DebuggerCore does, feeds MI lines to the command table and waits for what is printed.
 */
package com.fennolio.debugger;

import com.fennolio.debugger.dbgcommands.DbgCmdProceed;
import com.fennolio.debugger.micommands.MICommandTable;
import stubs.TargetStub;
import stubs.UiStub;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

public class Harness {
	private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private static int mark = 0;
	public static TargetStub stub;

	/**
	 * A 32-bit stub target stopped at EIP=0x1000, whose EBP=0x8000 names a caller frame that
	 * returns to 0xF000; the options are the stub's own.
	 */
	public static TargetStub stub(String... options) throws Exception {
		stub = new TargetStub(options);
		stub.setReg("EIP", 0x1000);
		stub.setReg("EBP", 0x8000);
		stub.write(0x8000, hex("0081000000f00000"));
		return stub;
	}

	/**
	 * Captures standard output and error, starts the UI stand-in and the stub, and connects.
	 */
	public static void connect() throws Exception {
		PrintStream captured = new PrintStream(output, true);
		System.setOut(captured);
		System.setErr(captured);
		System.setProperty("log.file", "test.log");
		System.setProperty("ui.port", String.valueOf(UiStub.start(0)));
		System.setProperty("target.port", String.valueOf(stub.bind(0)));
		Thread server = new Thread(stub::serve);
		server.setDaemon(true);
		server.start();
		assertTrue(DebuggerCore.connect());
	}

	public static byte[] hex(String text) {
		byte[] data = new byte[text.length()/2];
		for(int i=0;i<data.length;i++)
			data[i] = (byte)Integer.parseInt(text.substring(2*i, 2*i+2), 16);
		return data;
	}

	public static void mark() {
		mark = output.size();
	}

	/**
	 * Runs an MI line; what it prints, and what follows, is awaited from here on.
	 */
	public static void mi(String line) {
		mark();
		MICommandTable.execute(line);
	}

	/**
	 * Waits for the text to be printed since the mark and returns all printed since the mark.
	 */
	public static String await(String text) throws InterruptedException {
		for(int i=0;i<500;i++){
			String since = output.toString().substring(mark);
			if(since.contains(text))
				return since;
			Thread.sleep(20);
		}
		fail("not printed: "+text+"\n"+output.toString().substring(mark));
		return null;
	}

	/**
	 * Inserts a breakpoint with -break-insert and returns its number.
	 */
	public static int insert(String args) {
		mi("-break-insert "+args);
		Matcher m = Pattern.compile("number=\"(\\d+)\"").matcher(output.toString().substring(mark));
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	/**
	 * Moves the stub's EIP, resumes the target as the breakpoint handler does and returns all
	 * printed until the next stop is reported.
	 */
	public static String run(long from) throws InterruptedException {
		stub.setReg("EIP", from);
		mark();
		new DbgCmdProceed().execTarget();
		return await("(gdb)");
	}
}
