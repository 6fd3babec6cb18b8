/*
 * Checks -data-read-memory-bytes replies, with and without -o, and the errors for bad arguments.
 */
package com.fennolio.debugger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.fennolio.debugger.Harness.*;

class MemoryReadTest {

	@BeforeAll
	static void start() throws Exception {
		stub().write(0x1000, hex("0aff102030405060"));
		connect();
		await("(gdb)");
	}

	@Test
	void readsWithAndWithoutOffset() throws Exception {
		mi("7-data-read-memory-bytes 4096 8");
		await("7^done,memory=[{begin=\"0x1000\",offset=\"0x00000000\",end=\"0x1008\",contents=\"0aff102030405060\"}]\n(gdb)");
		mi("-data-read-memory-bytes -o 2 4096 4");
		// With -o 2 the read starts at 0x1000+2=0x1002, yet the offset field stays zero.
		await("begin=\"0x1002\",offset=\"0x00000000\",end=\"0x1006\",contents=\"10203040\"");
	}

	@Test
	void reportsBadArgumentsAndRefusedReads() throws Exception {
		mi("8-data-read-memory-bytes abc 4");
		await("8^error");
		// 4294967295 is 0xFFFFFFFF; four bytes from there pass 2^32, which the stub refuses in
		// mode 1.
		mi("9-data-read-memory-bytes 4294967295 4");
		await("9^error");
	}
}
