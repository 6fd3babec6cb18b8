/*
 * Checks the first stop after connecting to a stub whose code at 0x1000 disassembles to push ebp:
 * the register dump, the current line, the stopped record and UI message 19. It then checks that
 * an unknown MI command gets an error that echoes its token 12.
 */
package com.fennolio.debugger;

import org.junit.jupiter.api.Test;

import static com.fennolio.debugger.Harness.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DebuggerCoreTest {

	@Test
	void reportsTheInitialStop() throws Exception {
		stub().write(0x1000, hex("5589e5"));
		connect();
		String out = await("(gdb)");
		assertTrue(out.contains("~EIP=0x1000 EAX=0x0 "));
		assertTrue(out.contains("~0x1000: push ebp\\n"));
		assertTrue(out.contains("*stopped,reason=\"breakpoint-hit\",frame={addr=\"0x1000\"},thread-id=\"1\",stopped-threads=\"all\""));
		await("cmd=19 len=1 data=01");
		mi("12-no-such-command");
		await("12^error,msg=\"Undefined MI command: -no-such-command\"");
	}
}
