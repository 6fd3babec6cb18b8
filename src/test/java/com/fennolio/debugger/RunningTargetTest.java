/*
 * After connecting, the stub target is reported running, and the core must refuse -break-disable
 * with "Target is running" but still complete -break-delete.
 */
package com.fennolio.debugger;

import org.junit.jupiter.api.Test;

import static com.fennolio.debugger.Harness.*;

class RunningTargetTest {

	@Test
	void refusesCommandsThatNeedAStoppedTarget() throws Exception {
		stub("--reg", "EAX=0x50455246").write(0x1000, hex("cc"));
		connect();
		await("^running");
		mi("-break-disable 1");
		await("^error,msg=\"Target is running\"");
		mi("-break-delete 1");
		await("^done");
	}
}
