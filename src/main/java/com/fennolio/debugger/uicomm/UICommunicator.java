/*
 * Sends notifications to the GUI at ui.host:ui.port, one connection a message, each message an
 * int command, an int length and the payload. When no GUI listens the message is logged and
 * dropped.
 */
package com.fennolio.debugger.uicomm;

import com.fennolio.debugger.FileLogger;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

public class UICommunicator {
	private static UICommunicator instance=null;

	public static synchronized UICommunicator getInstance(){
		if(instance == null){
			instance = new UICommunicator();
		}
		return instance;
	}

	public synchronized void send(int command, byte[] data){
		try {
			Socket socket = new Socket(System.getProperty("ui.host", "localhost"), Integer.parseInt(System.getProperty("ui.port", "4901")));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			out.writeInt(command);
			out.writeInt(data.length);
			out.write(data);
			out.flush();
			socket.close();
		} catch (IOException e) {
			FileLogger.getInstance().logmsg("UI not reachable, message "+command+" dropped: "+e.getMessage());
		}
	}

	public void SendBreakPointCommandNotify(int command, byte[] data){
		send(command, data);
	}

	public void sendDescriptorTableResponse(int command, byte[] data, int length){
		send(command, Arrays.copyOf(data, length));
	}

	/**
	 * Payload: the checkpoint value, a, b, the target phase and the target info, a byte each.
	 */
	public void sendCheckPointResponse(int command, byte value, int a, int b, int phase, int info){
		send(command, new byte[]{value, (byte)a, (byte)b, (byte)phase, (byte)info});
	}

	public void SendBreakPointNotify(int command, boolean flag){
		send(command, new byte[]{(byte)(flag ? 1 : 0)});
	}
}
