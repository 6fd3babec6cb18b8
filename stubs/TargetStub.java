/*
 * Stand-in for the target board and its debug agent: not the real device, a small simulation that
 * speaks the target link's frames over TCP. Memory is sparse (4 KiB pages, zero where never
 * written), registers are kept by the debugger core's names. On a connection it reports a stop at
 * EIP. On PROCEED it "runs" to the nearest address above EIP (wrapping, EIP excluded) that holds
 * 0xCC or is in an enabled DR0-DR3, and reports a stop there; it executes no instruction.
 *
 * java stubs/TargetStub.java [--port N] [--mode 1|2] [--phase N] [--load ADDR=FILE]... [--reg NAME=VALUE]...
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TargetStub {
	static final String[] NAMES = {"EIP", "EAX", "EBX", "ECX", "EDX", "ESI", "EDI", "EBP", "ESP", "EFLAGS",
			"CS", "DS", "ES", "FS", "GS", "SS", "DR0", "DR1", "DR2", "DR3", "DR4", "DR5", "DR6", "DR7",
			"GDTR_LIMIT", "GDTR_BASE", "IDTR_LIMIT", "IDTR_BASE", "LDTR", "CR0", "CR2", "CR3", "CR4"};
	static final String[] REQUESTS = {"", "READ_MEM", "WRITE_MEM", "READ_GP_REGS", "READ_CTRL_REGS", "READ_DESC_REGS",
			"WRITE_REG", "GET_TARGET_STATE", "PROCEED", "ACK"};
	private final Map<Long, byte[]> pages = new HashMap<Long, byte[]>();
	private final long[] regs = new long[NAMES.length];
	private int port = 4900;
	private int mode = 1;
	private int phase = 0;
	private int eventNum = 0;
	private ServerSocket server;

	public TargetStub(String... args) throws IOException {
		for (int i = 0; i + 1 < args.length; i += 2) {
			String[] kv = args[i + 1].split("=", 2);
			switch (args[i]) {
			case "--port": port = (int) number(kv[0]); break;
			case "--mode": mode = (int) number(kv[0]); break;
			case "--phase": phase = (int) number(kv[0]); break;
			case "--load": write(number(kv[0]), Files.readAllBytes(Paths.get(kv[1]))); break;
			case "--reg": setReg(kv[0], number(kv[1])); break;
			default: throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		TargetStub stub = new TargetStub(args);
		stub.bind(stub.port);
		stub.serve();
	}

	static long number(String s) {
		return s.startsWith("0x") ? Long.parseUnsignedLong(s.substring(2), 16) : Long.parseLong(s);
	}

	public int bind(int port) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		System.err.println("TargetStub: listening on port " + server.getLocalPort());
		return server.getLocalPort();
	}

	public synchronized void setReg(String name, long value) {
		regs[Arrays.asList(NAMES).indexOf(name.toUpperCase())] = value;
	}

	public synchronized long getReg(String name) {
		return regs[Arrays.asList(NAMES).indexOf(name.toUpperCase())];
	}

	private boolean valid(long addr, int len) {
		long limit = mode == 1 ? 1L << 32 : Long.MAX_VALUE;
		return addr >= 0 && len >= 0 && len <= 1 << 24 && addr <= limit - len;
	}

	public synchronized byte[] read(long addr, int len) {
		if (!valid(addr, len))
			return null;
		byte[] data = new byte[len];
		for (int i = 0; i < len; i++) {
			byte[] page = pages.get((addr + i) >>> 12);
			data[i] = page == null ? 0 : page[(int) ((addr + i) & 0xFFF)];
		}
		return data;
	}

	public synchronized boolean write(long addr, byte[] data) {
		if (!valid(addr, data.length))
			return false;
		for (int i = 0; i < data.length; i++) {
			byte[] page = pages.get((addr + i) >>> 12);
			if (page == null)
				pages.put((addr + i) >>> 12, page = new byte[4096]);
			page[(int) ((addr + i) & 0xFFF)] = data[i];
		}
		return true;
	}

	private byte[] longs(int first, int count) {
		ByteBuffer buf = ByteBuffer.allocate(8 * count);
		for (int i = first; i < first + count; i++)
			buf.putLong(regs[i]);
		return buf.array();
	}

	public void serve() {
		while (true) {
			try (Socket socket = server.accept()) {
				socket.setTcpNoDelay(true);
				session(new DataInputStream(new BufferedInputStream(socket.getInputStream())),
						new DataOutputStream(new BufferedOutputStream(socket.getOutputStream())));
			} catch (IOException e) {
				System.err.println("TargetStub: connection ended: " + e);
			}
		}
	}

	private void frame(DataOutputStream out, int type, int num, byte[] payload) throws IOException {
		out.writeByte(type);
		out.writeInt(num);
		out.writeInt(payload.length);
		out.write(payload);
		out.flush();
	}

	private void session(DataInputStream in, DataOutputStream out) throws IOException {
		frame(out, 0x50, ++eventNum, new byte[] {(byte) mode});
		while (true) {
			int type = in.readUnsignedByte();
			int num = in.readInt();
			byte[] payload = new byte[in.readInt()];
			in.readFully(payload);
			byte[] answer = answer(type, ByteBuffer.wrap(payload));
			System.err.println("TargetStub: " + (type < REQUESTS.length ? REQUESTS[type] : "request " + type)
					+ (type == 9 ? " " + num : answer == null ? " -> ERROR" : " -> OK"));
			if (type == 9)
				continue;
			frame(out, answer == null ? 0x41 : 0x40, num, answer == null ? new byte[0] : answer);
			if (type == 8 && run())
				frame(out, 0x50, ++eventNum, new byte[] {(byte) mode});
		}
	}

	private synchronized byte[] answer(int type, ByteBuffer req) {
		switch (type) {
		case 1: return read(req.getLong(), req.getInt());
		case 2: {
			long addr = req.getLong();
			byte[] data = new byte[req.remaining()];
			req.get(data);
			return write(addr, data) ? new byte[0] : null;
		}
		case 3: return longs(0, 24);
		case 4: return longs(29, 4);
		case 5: return longs(24, 5);
		case 6: {
			int index = req.getInt();
			if (index < 0 || index >= regs.length)
				return null;
			regs[index] = req.getLong();
			return new byte[0];
		}
		case 7: return new byte[] {(byte) phase};
		case 8: return new byte[0];
		default: return null;
		}
	}

	/**
	 * Moves EIP to the next stop and sets DR6; false when nothing stops the target.
	 */
	private synchronized boolean run() {
		long mask = mode == 1 ? 0xFFFFFFFFL : -1L;
		long eip = regs[0];
		Long best = null;
		for (Map.Entry<Long, byte[]> page : pages.entrySet()) {
			for (int i = 0; i < 4096; i++) {
				if (page.getValue()[i] == (byte) 0xCC)
					best = nearer(best, (page.getKey() << 12) + i, eip, mask);
			}
		}
		for (int n = 0; n < 4; n++) {
			// Only the local-enable bit 2n of DR7 is checked here, and every enabled DR0-DR3 stops
			// the target as an execution breakpoint. On x86, the global-enable bit 2n+1 also
			// enables a slot, and the DR7 R/W and LEN fields can make it a data breakpoint.
			if ((regs[23] & (1L << (2 * n))) != 0)
				best = nearer(best, regs[16 + n], eip, mask);
		}
		if (best == null)
			return false;
		long dr6 = 0;
		for (int n = 0; n < 4; n++) {
			if ((regs[23] & (1L << (2 * n))) != 0 && regs[16 + n] == best)
				dr6 |= 1L << n;
		}
		// EIP is left on the 0xCC byte itself in this stub. On x86, an INT3 trap leaves EIP one
		// byte further, just after that byte.
		regs[0] = best;
		// DR6 is replaced by only the hit bits B0-B3. x86 hardware does not clear status bits
		// already set in DR6.
		regs[22] = dr6;
		return true;
	}

	private static Long nearer(Long best, long candidate, long eip, long mask) {
		long distance = (candidate - eip) & mask;
		if (distance == 0 || (best != null && Long.compareUnsigned(distance, (best - eip) & mask) >= 0))
			return best;
		return candidate;
	}
}
