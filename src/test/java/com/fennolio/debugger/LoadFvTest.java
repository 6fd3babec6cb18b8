/*
 * Tests -load-fv, which finds firmware volumes in a ROM image, writes each to its own .fv file and
 * turns on FV mode. In FV mode, a special break in the target makes the core copy the main volume
 * to the address in EBX and resume. Images are built from synthetic volumes made by volume().
 */
package com.fennolio.debugger;

import com.fennolio.debugger.kernel.LoadFVModuleManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.stream.Stream;

import static com.fennolio.debugger.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

class LoadFvTest {
	static final String FFS1 = "d954937a68044a4481ce0bf617d890df", FFS2 = "78e58c8c3d8a1c4f9935896185c32dd3";
	static final byte[] NVRAM = volume(FFS1, 0x100, 0x11), MAIN = volume(FFS2, 0x400, 0x22), BB = volume(FFS1, 0x200, 0x33);

	/**
	 * A firmware volume: file-system GUID at 0x10, length at 0x20, "_FVH" at 0x28.
	 */
	static byte[] volume(String guid, int length, int fill) {
		byte[] fv = new byte[length];
		Arrays.fill(fv, (byte)fill);
		ByteBuffer header = ByteBuffer.wrap(fv).order(ByteOrder.LITTLE_ENDIAN);
		header.position(0x10);
		// For MAIN, the length 0x400 is stored at 0x20 as 00 04 00 00 00 00 00 00.
		header.put(hex(guid)).putLong(length).put("_FVH".getBytes());
		return fv;
	}

	static String write(String name, byte[]... parts) throws Exception {
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		for(byte[] part : parts)
			image.write(part);
		Files.write(Paths.get(name), image.toByteArray());
		return new File(name).getAbsolutePath();
	}

	static long openFiles() throws Exception {
		// Counts this process's open descriptors, which works only where /proc/self/fd exists, as
		// on Linux.
		try(Stream<Path> files = Files.list(Paths.get("/proc/self/fd"))) {
			return files.count();
		}
	}

	@BeforeAll
	static void start() throws Exception {
		stub();
		connect();
		await("(gdb)");
	}

	@Test
	void extractsTheVolumesAndLoadsTheLargest() throws Exception {
		// A larger FV_MAIN.fv is written first, so the exact match below shows it was replaced,
		// with no 0x400 stale bytes after the new volume.
		write("FV_MAIN.fv", new byte[0x800]);
		long openFiles = openFiles();
		// The 0x30 zero bytes put the volumes away from offset zero.
		mi("-load-fv "+write("image.rom", new byte[0x30], NVRAM, MAIN, BB));
		assertTrue(openFiles() <= openFiles);
		assertArrayEquals(NVRAM, Files.readAllBytes(Paths.get("FV_NVRAM.fv")));
		assertArrayEquals(MAIN, Files.readAllBytes(Paths.get("FV_MAIN.fv")));
		assertArrayEquals(BB, Files.readAllBytes(Paths.get("FV_BB.fv")));
		assertTrue(LoadFVModuleManager.getInstance().isFvMode());
	}

	@Test
	void specialBreakWritesTheVolumeIntoTheTarget() throws Exception {
		mi("-load-fv "+write("image.rom", NVRAM, MAIN, BB));
		stub.write(0x1010, hex("cc"));
		stub.setReg("EAX", 0x4C444656);
		stub.setReg("EBX", 0x40000);
		insert("4128");
		mi("-exec-until");
		String out = await("(gdb)");
		// The stub stops first at the 0xCC at 0x1010; the core must handle that break without
		// reporting it and go on to the 0x1020 breakpoint.
		assertTrue(out.contains("frame={addr=\"0x1020\"}") && !out.contains("0x1010"), out);
		assertArrayEquals(MAIN, stub.read(0x40000, MAIN.length));
		mi("-data-read-memory-bytes 262144 4");
		await("contents=\"22222222\"");
	}

	@Test
	void refusesOtherFiles() throws Exception {
		// FV mode may still be on from the other tests, so it is turned off before checking that
		// refused files leave it off.
		LoadFVModuleManager.getInstance().setFvMode(false);
		mi("-load-fv "+write("image.txt", NVRAM, MAIN, BB));
		await("LoadFv: Enter a valid ROM file");
		byte[] iafw = new byte[0x1100];
		iafw[0] = (byte)0xAA;
		iafw[1] = 0x55;
		mi("-load-fv "+write("iafw.rom", iafw));
		await("~Debugger: IAFW Layout not supported.\\n");
		mi("-load-fv "+write("other.rom", volume(FFS1.replace('d', 'e'), 0x100, 0)));
		assertFalse(LoadFVModuleManager.getInstance().isFvMode());
	}
}
