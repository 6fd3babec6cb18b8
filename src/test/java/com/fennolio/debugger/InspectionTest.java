/*
 * Tests -inspection-operations, which attaches memory dumps to breakpoints: each dump prints when
 * the target stops there, before the stop record, and later operations edit or remove it.
 */
package com.fennolio.debugger;

import com.fennolio.debugger.breakpoints.BreakpointManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.fennolio.debugger.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

class InspectionTest {

	@BeforeAll
	static void start() throws Exception {
		stub().write(0x2000, hex("1122334455667788"));
		connect();
		await("(gdb)");
	}

	@Test
	void dumpsAtTheBreakpoint() throws Exception {
		int id = insert("4352");
		mi("-inspection-operations 0 0;4352;0 1;8192;4");
		await("^done");
		String out = run(0x1000);
		String dump = "~Inspection 1 at breakpoint "+id+": 0x2000: 11223344\\n";
		assertTrue(out.contains(dump) && out.indexOf(dump) < out.indexOf("*stopped"), out);
	}

	@Test
	void editsDeletesAndIgnoresUnknownLocations() throws Exception {
		insert("4864");
		// The size checks below read the MI operations' effects through this same list object.
		List<?> dumps = BreakpointManager.getInstance().getBreakpointObj(4864).getListOfdumpOptions();
		mi("-inspection-operations 0 0;4864;0 1;8192;4");
		// Location 4865 has no breakpoint and "x;y" is not a number, so both are dropped and one
		// dump remains.
		mi("-inspection-operations 0 0;4865;0 2;8192;4");
		mi("-inspection-operations 0 2;x;y 3;8192;4");
		await("^done");
		assertEquals(1, dumps.size());
		mi("-inspection-operations 1 0;4864;0 1 1;8196;2");
		// Starting at 0x1200 skips the other test's 0x1100 breakpoint; the edited dump reads 2
		// bytes at 0x2004.
		assertTrue(run(0x1200).contains(": 0x2004: 5566\\n"));
		mi("-inspection-operations 2 0;4864;0 1");
		assertTrue(dumps.isEmpty());
		mi("-inspection-operations 0 0;4864;0 1;8192;4");
		mi("-inspection-operations 3 0;4864;0");
		assertTrue(dumps.isEmpty());
	}
}
