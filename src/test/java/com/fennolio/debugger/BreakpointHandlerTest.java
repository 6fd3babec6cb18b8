/*
 * Drives the breakpoint handler against one stub target and connection, made once in start and
 * shared by every test, so each test keeps to its own address range (0x1xxx, 0x2xxx, and so on). A
 * test plants breakpoints, sets stub registers and memory, runs from an address and checks the MI
 * output or the UI messages that await finds. Covered are conditions, inspection-only points,
 * hardware and IO breakpoints, checkpoints, the performance and module-halt special breaks, and
 * the UI refresh.
 */
package com.fennolio.debugger;

import com.fennolio.debugger.breakpoints.AbstractBreakpoint;
import com.fennolio.debugger.breakpoints.BreakpointManager;
import com.fennolio.debugger.breakpoints.ConditionOptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.fennolio.debugger.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

class BreakpointHandlerTest {

	@BeforeAll
	static void start() throws Exception {
		stub();
		connect();
		await("(gdb)");
	}

	/**
	 * insert returns the new breakpoint's number; the breakpoint object is looked up so a test can
	 * change its fields before running.
	 */
	static AbstractBreakpoint breakpoint(String args) {
		return BreakpointManager.getInstance().getBreakpointById(insert(args));
	}

	/**
	 * Matches only up to the frame, so the thread fields that follow in the record do not matter.
	 */
	static String stopAt(long address) {
		return "*stopped,reason=\"breakpoint-hit\",frame={addr=\"0x"+Long.toHexString(address)+"\"}";
	}

	@Test
	void conditionsAndInspectionOnlyPoints() throws Exception {
		stub.setReg("EAX", 5);
		// Addresses are decimal: 4352, 4608, 4864 and 5120 are 0x1100, 0x1200, 0x1300 and 0x1400.
		// With EAX at 5, the run stops at 0x1100 and passes 0x1200, whose condition carries 6.
		breakpoint("4352").getListOfConditionOptions().add(new ConditionOptions(1, 5));
		breakpoint("4608").getListOfConditionOptions().add(new ConditionOptions(1, 6));
		breakpoint("4864").isItOnlyInspectionPoint = true;
		// Gives 0x1300 inspections, so the inspection-only point prints its inspection and no stop
		// is reported there.
		mi("-inspection-operations 0 0;4864;0 1;4864;1");
		breakpoint("5120");
		assertTrue(run(0x1000).contains(stopAt(0x1100)));
		String out = run(0x1100);
		assertTrue(out.contains("~Inspection 1 at breakpoint") && out.contains(stopAt(0x1400)), out);
		assertFalse(out.contains(stopAt(0x1200)) || out.contains(stopAt(0x1300)), out);
	}

	@Test
	void hardwareAndIoBreakpoints() throws Exception {
		breakpoint("-h 8448");
		// The 20 bytes end at 0x21FF, just before the IO breakpoint at 0x2200; the next write
		// likewise ends just before 0x2300.
		stub.write(0x21EC, hex("90909090909090909090909090909090909090ec"));
		AbstractBreakpoint in = breakpoint("-h 8704");
		stub.write(0x22EC, hex("90909090909090909090909090909090909090ee"));
		AbstractBreakpoint out = breakpoint("-h 8960");
		// Both IO points become read-only type 2. The run from 0x2100 reports 0x2200 as IO READ
		// ONLY, and the run from 0x2200 passes 0x2300 and stops at 0x2400.
		in.hwbptype = out.hwbptype = 2;
		in.ioRdOnly = out.ioRdOnly = true;
		breakpoint("9216");
		assertTrue(run(0x2000).contains("~Hardware Breakpoint of type: :2100\\n"));
		assertTrue(run(0x2100).contains("~Hardware Breakpoint of type: IO READ ONLY:2200\\n"));
		String resumed = run(0x2200);
		assertTrue(resumed.contains(stopAt(0x2400)) && !resumed.contains(stopAt(0x2300)), resumed);
	}

	@Test
	void checkpoints() throws Exception {
		// Checkpoint messages are command 8 with five bytes. Only the first three (value, a, b)
		// are matched, so 0x1234 in EAX shows as its low byte 34.
		breakpoint("12544");
		breakpoint("12800");
		breakpoint("13056");
		stub.write(0x30FE, hex("e680"));
		stub.write(0x31FF, hex("ee"));
		stub.setReg("EAX", 0x1234);
		run(0x3000);
		await("cmd=8 len=5 data=340101");
		stub.setReg("EAX", 0x56);
		stub.setReg("EDX", 0x80);
		run(0x3100);
		await("cmd=8 len=5 data=560101");
		// The stop at 0x3200 sends two checkpoint messages, in this order.
		run(0x3200);
		await("cmd=8 len=5 data=ff0103");
		await("cmd=8 len=5 data=560101");
	}

	@Test
	void perfAndModuleHaltSpecialBreaks() throws Exception {
		// EAX equals PERF_TAG, EBX names 0x4800 and ECX the size 4, and 0x4100 holds 0xCC. The
		// first run sends nothing because the window flag is still off; -read-perf-m sets it and
		// sends the block; the second run sends it again at the special break and stops at 0x4200.
		stub.write(0x4100, hex("cc"));
		stub.write(0x4800, hex("deadbeef"));
		stub.setReg("EAX", 0x50455246);
		stub.setReg("EBX", 0x4800);
		stub.setReg("ECX", 4);
		breakpoint("16896");
		assertFalse(run(0x4000).contains("cmd=55"));
		mi("-read-perf-m");
		await("cmd=55 len=4 data=deadbeef");
		String out = run(0x4000);
		assertTrue(out.contains(stopAt(0x4200)) && !out.contains(stopAt(0x4100)), out);
		await("cmd=55 len=4 data=deadbeef");

		// The module name at 0x5F00 (EDX) matches halt.modules, so the halt is reported and the
		// stop lands at 0x5800, the ECX value. The next run reaches the breakpoint at 0x5900.
		System.setProperty("halt.modules", "HelloDxe");
		stub.write(0x5100, hex("cc"));
		stub.write(0x5F00, "HelloDxe\0".getBytes());
		stub.setReg("EAX", 0x48414C54);
		stub.setReg("EBX", 0x6000);
		stub.setReg("ECX", 0x5800);
		stub.setReg("EDX", 0x5F00);
		breakpoint("22784");
		out = run(0x5000);
		assertTrue(out.contains("~DebuggerCore: Halt Module set at : HelloDxe [OK]\\n") && out.contains(stopAt(0x5800)), out);
		assertTrue(run(0x5000).contains(stopAt(0x5900)));
	}

	@Test
	void forceRefreshUi() throws Exception {
		mi("-force-refresh-ui");
		String out = await("(gdb)");
		assertTrue(out.contains("*running,thread-id=\"all\"") && out.contains("*stopped,reason=\"breakpoint-hit\""), out);
	}
}
