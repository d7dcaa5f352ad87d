/*
 * Builds an org.java_websocket client on each connect() unless one is open, sends the extra
 * headers with the handshake and relays its events to the Listener, reporting a close only after
 * an open; reconnect runs connect() on a new thread two seconds later.
 */
package com.codebutler.android_websockets;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the android-websockets client the app was written against (not served by any
 * registry): the members WebSocketTest calls, handing the work on to org.java-websocket.
 */
public class WebSocketClient {
	public interface Listener {
		public void onConnect();

		public void onMessage(String message);

		public void onMessage(byte[] data);

		public void onDisconnect(int code, String reason);

		public void onError(Exception error);
	}

	private static final long RECONNECT_DELAY_MS = 2000;
	private final URI uri;
	private final Listener listener;
	private final Map<String, String> headers = new HashMap<String, String>();
	private volatile org.java_websocket.client.WebSocketClient socket;

	public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders) {
		this.uri = uri;
		this.listener = listener;
		if (extraHeaders != null) {
			for (BasicNameValuePair h : extraHeaders) {
				headers.put(h.getName(), h.getValue());
			}
		}
	}

	public synchronized void connect() {
		if (isOpen()) {
			return;
		}
		socket = new org.java_websocket.client.WebSocketClient(uri, headers) {
			private boolean opened;

			@Override
			public void onOpen(ServerHandshake handshake) {
				opened = true;
				listener.onConnect();
			}

			@Override
			public void onMessage(String message) {
				listener.onMessage(message);
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				byte[] data = new byte[bytes.remaining()];
				bytes.get(data);
				listener.onMessage(data);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				// a connection that never opened reports through onError only
				if (opened) {
					listener.onDisconnect(code, reason);
				}
			}

			@Override
			public void onError(Exception ex) {
				listener.onError(ex);
			}
		};
		socket.connect();
	}

	public void disconnect() {
		org.java_websocket.client.WebSocketClient s = socket;
		if (s != null) {
			s.close();
		}
	}

	public void send(String message) {
		socket.send(message);
	}

	public boolean isOpen() {
		org.java_websocket.client.WebSocketClient s = socket;
		return s != null && s.isOpen();
	}

	/** connects again after a short pause, off the caller's thread */
	public void reConnect() {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(RECONNECT_DELAY_MS);
					connect();
				} catch (InterruptedException e) {
					// stop
				}
			}
		}.start();
	}
}
