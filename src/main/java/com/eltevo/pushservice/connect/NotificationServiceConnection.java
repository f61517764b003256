/*
 * A TCP client for the push protocol. internalConn opens the socket and starts a sender thread,
 * which drains a queue, and a receiver thread, which parses frames. Each frame starts with one
 * command byte. Register and notification frames then carry a 4-byte length field and that many
 * payload bytes. Sending a ping arms CountDownThread, which asks for a reconnect if no ping reply
 * sets isPingSucessed within about 6 s. Any send or receive error also asks for a reconnect unless
 * the failing thread was interrupted by close().
 */
package com.eltevo.pushservice.connect;

import com.eltevo.shmh.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.LinkedBlockingQueue;

public class NotificationServiceConnection implements IConnection {
	
	/**
	 * The receiver compares the first byte of each incoming frame against these values.
	 */
	public static final byte MSG_REGISTER = 1;// 向服务器注册
	public static final byte MSG_CANCEL = 2;
	public static final byte MSG_FEEDBACK = 3;
	public static final byte MSG_PING = 4;// 向服务器发生心跳
	public static final byte MSG_LogUtilIN = 5;// 登录到服务器
	public static final byte MSG_NOTI = (byte) -86;// 服务器发送消息

	private static final String TAG = "service frame";
	
	private String host;
	private int port;
	private Socket socket;
	private OutputStream outputStream;
	private InputStream inputStream;
	private InputStreamReader inputStreamReader;
	private IConnectionListener connListener;
	private SocketAddress remoteAddr;
	private LinkedBlockingQueue<byte[]> sendDataQueue = new LinkedBlockingQueue<byte[]>();
	private volatile SendDataThread sendDataThread;
	private volatile ReciveDataThread reciveDataThread;

	/**
	 * Marked volatile because the receiver thread sets it while send() and CountDownThread read
	 * and clear it.
	 */
	private volatile boolean isPingSucessed = true;

	public NotificationServiceConnection(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void conn() {
		internalConn(0);
	}

	public void conn(int timeOut) {

		internalConn(timeOut);

	}

	/**
	 * Each call builds a new socket, streams, reader and threads. A timeout of 0 connects with no
	 * limit. Any failure, including an unresolved host, goes to listener.reconnect.
	 */
	private void internalConn(int timeOut) {
		remoteAddr = new InetSocketAddress(host, port);

		try {
			socket = new Socket();
			if (timeOut == 0) {
				socket.connect(remoteAddr);

			} else {
				socket.connect(remoteAddr, timeOut);
			}

			LogUtil.i(TAG, "connect sucessed");

			// Interrupting the previous sender makes its wait() throw, so it leaves its loop
			// instead of competing for the shared queue.
			if (sendDataThread != null) {
				sendDataThread.interrupt();
			}
			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();

			inputStreamReader = new InputStreamReader(inputStream);
			sendDataThread = new SendDataThread();
			sendDataThread.start();

			reciveDataThread = new ReciveDataThread();
			reciveDataThread.start();
			if (connListener != null) {
				connListener.connectSucessed();
			}

		} catch (Exception e) {
			LogUtil.e(TAG, "", e);
			LogUtil.i(TAG, "connect failed");
			if (connListener != null) {
				connListener.reconnect();
			}

		}

	}

	/**
	 * The empty-queue check and wait() run under the queue's monitor, which write() also holds
	 * while it offers and calls notifyAll. This ensures a frame added between poll and wait cannot
	 * be missed. An IO error asks for a reconnect and ends the thread.
	 */
	private void sendData() {
		while (!Thread.currentThread().isInterrupted()) {
			byte[] buffer = null;

			try {
				synchronized (sendDataQueue) {
					buffer = sendDataQueue.poll();
					if (buffer == null) {
						sendDataQueue.wait();
						continue;
					}
				}

				LogUtil.i(TAG, "data that sented ");

				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < buffer.length; i++) {
					builder.append(buffer[i]);
				}

				outputStream.write(buffer);
			} catch (InterruptedException e) {
				break;
			} catch (Exception e) {
				LogUtil.i(TAG, "send data  2 exception");
				LogUtil.e(TAG, "", e);
				if (connListener != null && !Thread.currentThread().isInterrupted()) {
					connListener.reconnect();
				}
				break;
			}
		}

	}

	/**
	 * Reads one command byte per pass. Only register and notification commands consume further
	 * bytes. Every other command yields a frame with only the command set, and that frame is still
	 * passed to onReceive. At end of stream the read data is null, so indexing it throws and ends
	 * the loop with a reconnect request.
	 */
	private void receiveData() {
		while (true) {

			try {
				if (inputStreamReader != null) {
					NotificationFrame notificationFrame = null;

					notificationFrame = new NotificationFrame();

					byte[] b = inputStreamReader.readByLength(1)
							.getSpeacialData();
					
					notificationFrame.setCommand(b[0]);

					if (b[0] == MSG_REGISTER) {

						LogUtil.d(TAG, " receive data MSG_REGISTER"
								+ b[0]);
						
						saveFrameData(b, notificationFrame);
					} else if (b[0] == MSG_LogUtilIN) {
						
						LogUtil.d(TAG, " receive data MSG_LogUtilIN" + b[0]);
						

					} else if (b[0] == MSG_CANCEL) {
						LogUtil.d(TAG, " receive data MSG_CANCEL" + b[0]);

					} else if (b[0] == MSG_FEEDBACK) {
						LogUtil.d(TAG, " receive data MSG_FEEDBACK" + b[0]);

					} else if (b[0] == MSG_PING) {

						isPingSucessed = true;
						LogUtil.d(TAG, " receive data MSG_PING" + b[0]);

					} else if (b[0] == MSG_NOTI) {
						LogUtil.d(TAG, " receive data MSG_NOTI" + b[0]);
						saveFrameData(b, notificationFrame);

					}

					if (connListener != null) {
						connListener.onReceive(notificationFrame);
					}
					LogUtil.d(TAG, "data have received ");
				}

			} catch (Exception e) {
				LogUtil.e(TAG, "receiveData  error---------" + e);
				if (connListener != null && !Thread.currentThread().isInterrupted()) {
					connListener.reconnect();
				}
				break;
			}
		}
	}

	/**
	 * Rebuilds the full frame as command byte, 4 length bytes and payload. The length bytes are
	 * reversed before conversion, and the resulting size decides how many payload bytes are read.
	 */
	private void saveFrameData(byte[] b, NotificationFrame notificationFrame)
			throws IOException {
		
		byte[] messageSizeByte = inputStreamReader
				.readByLength(4)
				.getSpeacialData();
		
		byte[] headByte = NotificationFrame.UtilInt.byteMerger(b, messageSizeByte);
		
		int messageByteSize = NotificationFrame.UtilInt.byteToInt(
				NotificationFrame.UtilInt.invertArray(messageSizeByte),
				0,
				4);
		
		byte[] messageByte = inputStreamReader.readByLength(messageByteSize)
				.getSpeacialData();
	
		byte[] allByte = NotificationFrame.UtilInt.byteMerger(headByte, messageByte);
		
		if (allByte != null)
			notificationFrame.convert2Int(allByte);
	}

	/**
	 * The threads are interrupted before the streams close, so the exceptions that closing causes
	 * find the interrupt flag set and do not trigger another reconnect.
	 */
	public void close() {
		LogUtil.d(TAG, "connection close");

		if (sendDataThread != null) {
			sendDataThread.interrupt();
		}
		if (reciveDataThread != null) {
			reciveDataThread.interrupt();
		}
		connectionClose();

	}

	private void connectionClose() {

		try {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {

			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class SendDataThread extends Thread {
		public void run() {
			sendData();
		}
	};

	private class ReciveDataThread extends Thread {
		public void run() {
			receiveData();
		}
	}

	public void setReceiveDataListener(IConnectionListener listener) {
		this.connListener = listener;
	}

	/**
	 * For a ping, the flag is cleared and the watchdog started before the frame is queued, so a
	 * fast reply cannot be overwritten by the reset.
	 */
	public void send(NotificationFrame data) {

		try {
			LogUtil.i(TAG, "----->send");
			byte[] buffer = data.convert2Bytes();
			if (data.getCommand() == MSG_PING) {
				LogUtil.i(TAG, "send ping");
				isPingSucessed = false;
				CountDownThread countDownThread = new CountDownThread();
				countDownThread.start();

			}
			write(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.i(TAG, "write NotificationFrame data exception");
		}
	}

	private void write(byte[] buffer) {
		synchronized (sendDataQueue) {
			sendDataQueue.offer(buffer);
			sendDataQueue.notifyAll();
		}
	}

	/**
	 * Checks the flag up to 6 times, 1 s apart. For example, a reply at 2.5 s is seen at the check
	 * near 3 s. If no reply has arrived by the last check, it asks for a reconnect.
	 */
	public class CountDownThread extends Thread {

		@Override
		public void run() {
			for (int i = 0; i < 6; i++) {
				LogUtil.i(TAG, "isPingSucessed： " + isPingSucessed);
				try {
					if (isPingSucessed) {

						break;
					}

					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (!isPingSucessed) {
				connListener.reconnect();
			}
		}
	}
}
