/*
 * Stand-in for the GUI that takes the debugger core's notifications: not the real GUI, it listens
 * on a TCP port and prints each message it receives as "cmd=N len=N data=HEX".
 *
 * java stubs/UiStub.java [--port N]
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class UiStub {

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 && args[0].equals("--port") ? Integer.parseInt(args[1]) : 4901;
		serve(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
	}

	/**
	 * Listens on the port (0 for a free one) in a thread of its own; returns the port.
	 */
	public static int start(int port) throws IOException {
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> serve(server), "ui-stub");
		thread.setDaemon(true);
		thread.start();
		return server.getLocalPort();
	}

	static void serve(ServerSocket server) {
		System.err.println("UiStub: listening on port " + server.getLocalPort());
		while (true) {
			try (Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				while (true) {
					int cmd;
					try {
						cmd = in.readInt();
					} catch (EOFException e) {
						break;
					}
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					StringBuilder hex = new StringBuilder();
					for (byte b : data)
						hex.append(String.format("%02x", b));
					System.out.println("cmd=" + cmd + " len=" + data.length + " data=" + hex);
				}
			} catch (IOException e) {
				System.err.println("UiStub: " + e);
			}
		}
	}
}
