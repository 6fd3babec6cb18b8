/*
 * Checks the MI breakpoint commands against a stub whose byte at 0x1100 is 0x90: insert and
 * delete, disable and enable, the limit on hardware breakpoints, and that memory reads show the
 * original byte under a planted breakpoint. The tests share the target made in start and delete
 * the breakpoints they add.
 */
package com.fennolio.debugger;

import com.fennolio.debugger.breakpoints.BreakpointManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.fennolio.debugger.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

class BreakpointsTest {

	@BeforeAll
	static void start() throws Exception {
		stub().write(0x1100, hex("90"));
		connect();
		await("(gdb)");
	}

	@Test
	void insertsAndDeletes() throws Exception {
		int id = insert("4352");
		await("^done,bkpt={number=\""+id+"\",type=\"breakpoint\",addr=\"0x1100\"}");
		mi("-break-delete "+id);
		await("^done");
		assertNull(BreakpointManager.getInstance().getBreakpointById(id));
		// Deleting a number that does not exist still answers ^done.
		mi("-break-delete 99");
		await("^done");
	}

	@Test
	void disabledBreakpointIsParkedUntilDeleted() throws Exception {
		int id = insert("4608");
		mi("-break-disable "+id);
		await("^done");
		// A disabled breakpoint is no longer found by number. Once it is deleted, enabling it
		// answers ^done but brings nothing back.
		assertNull(BreakpointManager.getInstance().getBreakpointById(id));
		mi("-break-delete "+id);
		mi("-break-enable "+id);
		await("^done");
		assertNull(BreakpointManager.getInstance().getBreakpointById(id));
	}

	@Test
	void enablingAFifthHardwareBreakpointWarns() throws Exception {
		int id = 0;
		// Inserts five hardware breakpoints at 20481 to 20485. Disabling and re-enabling the last
		// one gives the warning and UI message 33.
		for(int i=1;i<=5;i++){
			id = insert("-h "+(20480+i));
			await("type=\"hw breakpoint\"");
		}
		mi("-break-disable "+id);
		mi("-break-enable "+id);
		await("~Debugger Warning: Unable to Set HW breakpoint\\n - No more Hardware Breakpoints Available\\n");
		StringBuilder payload = new StringBuilder();
		// The expected text is hex-encoded into the data form that await matches: 15 bytes.
		for(byte b : "Address%20485%0".getBytes())
			payload.append(String.format("%02x", b));
		await("cmd=33 len=15 data="+payload);
		// Relies on the five numbers being consecutive, ending at id.
		for(int i=id-4;i<=id;i++)
			BreakpointManager.getInstance().deleteBreakpoint(i);
	}

	@Test
	void stopsAtAPlantedBreakpointAndRestoresTheByte() throws Exception {
		int id = insert("4352");
		// 4352 is 0x1100. The read shows 90 before and after the stop, not the planted breakpoint
		// byte.
		mi("-data-read-memory-bytes 4352 1");
		await("contents=\"90\"");
		mi("-exec-until");
		String out = await("(gdb)");
		assertTrue(out.contains("~Software Breakpoint at address 1100\\n"));
		assertTrue(out.contains("*stopped,reason=\"breakpoint-hit\",frame={addr=\"0x1100\"}"));
		mi("-data-read-memory-bytes 4352 1");
		await("contents=\"90\"");
		BreakpointManager.getInstance().deleteBreakpoint(id);
	}
}
