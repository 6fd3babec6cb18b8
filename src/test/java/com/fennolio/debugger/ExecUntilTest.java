/*
 * Drives -exec-until against the stub, whose EBP frame returns to 0xF000: a step out must stop at
 * that return address, and a zero EBP must be refused.
 */
package com.fennolio.debugger;

import com.fennolio.debugger.kernel.Kernel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.time.Duration;

import static com.fennolio.debugger.Harness.*;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The order matters because the second test sets EBP to zero, which leaves no caller frame for the
 * first.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExecUntilTest {

	@BeforeAll
	static void start() throws Exception {
		stub().write(0xF000, hex("90"));
		connect();
		await("(gdb)");
	}

	@Test
	@Order(1)
	void stepsOutToTheCaller() throws Exception {
		mi("5-exec-until");
		String out = await("(gdb)");
		assertTrue(out.contains("5^running\n*running,thread-id=\"all\"\n"));
		assertTrue(out.contains("~Last Operation: STEP OUT-->"));
		assertTrue(out.contains("*stopped,reason=\"breakpoint-hit\",frame={addr=\"0xf000\"}"));
		mi("-data-read-memory-bytes 61440 1");
		// The byte read back is the 0x90 written in start, so whatever the core used to stop at
		// 0xF000 does not show in memory reads.
		await("contents=\"90\"");
	}

	@Test
	@Order(2)
	void refusesInTheOutermostFrame() throws Exception {
		stub.setReg("EBP", 0);
		insert("63488");
		run(0xF000);
		mi("-exec-until");
		await("^error");
		mi("-data-read-memory-bytes 61440 1");
		await("^done");
		Kernel.getInstance().setScriptingmode(true);
		// In scripting mode the refused command must still return within five seconds instead of
		// blocking.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> mi("-exec-until"));
		Kernel.getInstance().setScriptingmode(false);
	}
}
