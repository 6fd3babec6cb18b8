/*
 * Checks that the GDT, IDT and LDT commands send each table to the UI as messages 52, 53 and 54,
 * with a leading 01 byte before the table bytes. It also checks that a true view flag resends the
 * GDT at each stop.
 */
package com.fennolio.debugger;

import com.fennolio.debugger.kernel.RegisterSetX86;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.fennolio.debugger.Harness.*;
import static org.junit.jupiter.api.Assertions.assertFalse;

class DescriptorTablesTest {
	/**
	 * Three 8-byte entries, 24 bytes, matching GDTR_LIMIT 23, so the message length is 25.
	 */
	static final String GDT = "0000000000000000ffff0000009acf00" + "0f00345000820000";
	static final String IDT = "00100800008e000000200800008e0000";
	static final String LDT = "0102030405060708090a0b0c0d0e0f10";

	@BeforeAll
	static void start() throws Exception {
		stub("--reg", "GDTR_BASE=0x3000", "--reg", "GDTR_LIMIT=23", "--reg", "IDTR_BASE=0x4000",
				"--reg", "IDTR_LIMIT=15", "--reg", "LDTR=0x10");
		stub.write(0x3000, hex(GDT));
		stub.write(0x4000, hex(IDT));
		// LDTR 0x10 selects the GDT entry that places the LDT at 0x5034. The ffff after its 16
		// bytes lies outside the table.
		stub.write(0x5034, hex(LDT + "ffff"));
		connect();
		await("(gdb)");
	}

	@Test
	void sendsTheGdt() throws Exception {
		mi("-get-gdt-descriptors");
		await("cmd=52 len=25 data=01" + GDT);
	}

	@Test
	void sendsTheIdt() throws Exception {
		mi("-get-idt-descriptors");
		await("cmd=53 len=17 data=01" + IDT);
	}

	@Test
	void sendsTheLdtSizedByItsDescriptor() throws Exception {
		mi("-get-ldt-descriptors");
		// The trailing newline makes the match fail if the ffff were sent after the table.
		await("cmd=54 len=17 data=01" + LDT + "\n");
		// Index 28 is LDTR. A selector of 0xFFFFFFF0 lies far past the GDT and must not produce an
		// ^error; the selector is put back before the check.
		RegisterSetX86.getInstance().setValues(28, new long[] {0xFFFFFFF0L});
		mi("-get-ldt-descriptors");
		RegisterSetX86.getInstance().setValues(28, new long[] {0x10});
		assertFalse(await("").contains("^error"));
	}

	@Test
	void viewFlagSendsTheGdtAtEachStop() throws Exception {
		insert("4352");
		insert("4608");
		// With true, the GDT goes out at the stop at 0x1100. After false, the stop at 0x1200 shows
		// message 19 with no 52 before it.
		mi("-get-gdt-descriptors true");
		run(0x1000);
		await("cmd=52 len=25");
		mi("-get-gdt-descriptors false");
		run(0x1100);
		assertFalse(await("cmd=19").contains("cmd=52"));
	}
}
