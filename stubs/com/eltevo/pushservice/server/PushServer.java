/*
 * Stand-in for the push platform's TCP server (working, loopback only). It speaks the frames of
 * com.eltevo.pushservice.connect.NotificationFrame: [command:1][length:4, little-endian][UTF-8 JSON].
 * REGISTER (1) gets a token it makes, LOGIN (5) and PING (4) their bare command byte. push() sends
 * a message (0xAA) to a registered device; each ACK (2) must name a message sent to that device.
 */
package com.eltevo.pushservice.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PushServer {

	private final ServerSocket serverSocket;
	private final Map<String, OutputStream> devices = new HashMap<String, OutputStream>();
	private final Map<Integer, String> unacked = new HashMap<Integer, String>();
	private final Set<Integer> acked = new HashSet<Integer>();
	private int badAcks;
	private int nextId = 100;

	/** Listens on a free loopback port. */
	public PushServer() throws IOException {
		serverSocket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Thread acceptThread = new Thread() {
			public void run() {
				try {
					while (true) {
						final Socket socket = serverSocket.accept();
						new Thread() {
							public void run() {
								serve(socket);
							}
						}.start();
					}
				} catch (IOException closed) {
				}
			}
		};
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	/** host:port, the form of the app's "address" setting. */
	public String getAddress() {
		return "127.0.0.1:" + serverSocket.getLocalPort();
	}

	private void serve(Socket socket) {
		String token = null;
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true) {
				byte command = in.readByte();
				byte[] body = new byte[Integer.reverseBytes(in.readInt())];
				in.readFully(body);
				JSONObject json = new JSONObject(new String(body, "UTF-8"));
				synchronized (this) {
					if (command == 1) {
						token = UUID.randomUUID().toString();
						devices.put(token, out);
						send(out, (byte) 1, new JSONObject().put("deviceToken", token));
					} else if (command == 5) {
						token = json.optString("deviceToken", null);
						devices.put(token, out);
						out.write(5);
					} else if (command == 4) {
						out.write(4);
					} else if (command == 2) {
						Integer id = json.optInt("id");
						if (token != null && token.equals(unacked.get(id)) && token.equals(json.optString("deviceToken"))) {
							unacked.remove(id);
							acked.add(id);
						} else {
							badAcks++;
						}
					}
				}
			}
		} catch (IOException | JSONException e) {
			synchronized (this) {
				devices.remove(token);
			}
		}
	}

	private static void send(OutputStream out, byte command, JSONObject body) throws IOException {
		byte[] bytes = body.toString().getBytes("UTF-8");
		int length = bytes.length;
		out.write(new byte[] { command, (byte) length, (byte) (length >> 8), (byte) (length >> 16), (byte) (length >> 24) });
		out.write(bytes);
		out.flush();
	}

	/** The token of a connected device (registered or logged in), or null. */
	public synchronized String getDevice() {
		return devices.isEmpty() ? null : devices.keySet().iterator().next();
	}

	/** The control: sends a message to a connected device and returns its message id. */
	public synchronized int push(String token, String appCode, String payload) throws IOException, JSONException {
		OutputStream out = devices.get(token);
		if (out == null) {
			throw new IOException("device not connected: " + token);
		}
		int id = nextId++;
		unacked.put(id, token);
		send(out, (byte) 0xAA, new JSONObject().put("id", id).put("appCode", appCode).put("payLoad", payload));
		return id;
	}

	/** True once the device has acknowledged message id. */
	public synchronized boolean isAcked(int id) {
		return acked.contains(id);
	}

	/** Acks that named no message sent to that device. */
	public synchronized int getBadAcks() {
		return badAcks;
	}

	public void close() throws IOException {
		serverSocket.close();
	}
}
