/*
 * The packet link to the target over TCP. A frame is a type byte, an int packet number, an int
 * length and the payload, both ways. Requests wait for the answer with their packet number (OK
 * with data, or ERROR) for a few seconds. A reader thread takes the answers and hands each BREAK
 * event to a BreakpointHandler on the one event thread.
 */
package com.fennolio.debugger.transporter;

import com.fennolio.debugger.FileLogger;
import com.fennolio.debugger.incomingpackets.BreakpointPacket;
import com.fennolio.debugger.targeteventhandlers.BreakpointHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Transport {
	public static final int ACK=9, OK=0x40, ERROR=0x41, BREAK=0x50;
	static final long ANSWER_TIMEOUT_MS=3000;
	private static Transport instance=null;
	private Socket socket;
	private DataOutputStream out;
	private final BlockingQueue<Frame> answers = new LinkedBlockingQueue<Frame>();
	private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "target-events");
		t.setDaemon(true);
		return t;
	});
	private int nextPacketNum=1;
	private int packetNum=0;

	private static class Frame {
		final int type;
		final int num;
		final byte[] payload;

		Frame(int type, int num, byte[] payload){
			this.type = type;
			this.num = num;
			this.payload = payload;
		}
	}

	public static synchronized Transport getInstance(){
		if(instance == null){
			instance = new Transport();
		}
		return instance;
	}

	public synchronized void connect(String host, int port) throws IOException {
		socket = new Socket(host, port);
		socket.setTcpNoDelay(true);
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		Thread reader = new Thread(this::readFrames, "target-reader");
		reader.setDaemon(true);
		reader.start();
	}

	private void readFrames(){
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while(true){
				int type = in.readUnsignedByte();
				int num = in.readInt();
				byte[] payload = new byte[in.readInt()];
				in.readFully(payload);
				if(type == BREAK){
					final BreakpointPacket pkt = new BreakpointPacket(num, payload[0]);
					events.execute(() -> new BreakpointHandler(pkt).handleEvent());
				}
				else
					answers.add(new Frame(type, num, payload));
			}
		} catch (IOException e) {
			FileLogger.getInstance().logerror("Transport: target link closed: "+e.getMessage());
		}
	}

	private synchronized void write(int type, int num, byte[] payload) throws IOException {
		out.writeByte(type);
		out.writeInt(num);
		out.writeInt(payload.length);
		out.write(payload);
		out.flush();
	}

	/**
	 * Sends one request and returns the data of its OK answer, or null on ERROR, on no answer in
	 * time, or when the link is down.
	 */
	public synchronized byte[] request(int type, byte[] payload){
		int num = nextPacketNum++;
		try {
			write(type, num, payload);
			long deadline = System.currentTimeMillis()+ANSWER_TIMEOUT_MS;
			while(true){
				Frame answer = answers.poll(deadline-System.currentTimeMillis(), TimeUnit.MILLISECONDS);
				if(answer == null){
					FileLogger.getInstance().logerror("Transport: no answer to request "+type);
					return null;
				}
				if(answer.num == num)
					return answer.type == OK ? answer.payload : null;
			}
		} catch (IOException e) {
			FileLogger.getInstance().logerror("Transport: "+e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return null;
	}

	/**
	 * Keeps the number of the event being handled.
	 */
	public synchronized void setPacketNum(int num){
		packetNum = num;
	}

	/**
	 * Acknowledges the event with that packet number.
	 */
	public void handleDataPkt(int num){
		try {
			write(ACK, num, new byte[0]);
		} catch (IOException e) {
			FileLogger.getInstance().logerror("Transport: ACK of "+num+" failed: "+e.getMessage());
		}
	}
}
