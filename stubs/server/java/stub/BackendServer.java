package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

/**
 * Stand-in for the seller app's backend, which can't be had: one server on 127.0.0.1:8001 for the
 * HTTP API under /services/api, pictures under /s_img/, the APK list under /apk_files/, the
 * withdraw rules page /myinfo/cashrule.jsp and the websocket /sendMsg. It starts from
 * stubs/data/seed.json and keeps its data in memory ({@link Backend}); replies are {code, content} or {code >= 400, errMsg}.
 */
public class BackendServer extends NanoWSD {
	public static final int PORT = 8001;
	private static final String API = "/services/api";

	public final Backend data;
	/** each API call received: its path and parameters, in order */
	private final List<Object[]> requests = Collections.synchronizedList(new ArrayList<Object[]>());
	private final File apkDir;
	/** the withdraw rules page that the app's 提现规则 screen shows */
	private static final String CASH_RULES = "<html><head><meta charset=\"utf-8\"></head><body><h3>提现规则</h3><ol>"
			+ "<li>提现前须绑定安全手机号并设置提现密码。</li><li>每次提现的金额不能超过账户余额。</li>"
			+ "<li>提现转入店铺绑定的银行账户，申请提交后由平台处理。</li></ol></body></html>";

	public BackendServer(File stubsDir) throws IOException {
		super("127.0.0.1", PORT);
		this.data = new Backend(new File(stubsDir, "data/seed.json"), this);
		this.apkDir = new File(stubsDir, "apk_files");
	}

	/** starts on 127.0.0.1:8001 with the seed data of the stubs/ folder under the working directory */
	public static BackendServer startDefault() throws IOException {
		BackendServer server = new BackendServer(new File("stubs"));
		server.start(0, true);
		return server;
	}

	public static void main(String[] args) throws Exception {
		startDefault();
		System.out.println("backend stand-in on http://127.0.0.1:" + PORT);
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- HTTP

	/** The app's HttpClient sends "Expect: 100-continue" and waits for the answer before the body. */
	@Override
	protected ClientHandler createClientHandler(final Socket socket, InputStream in) {
		return super.createClientHandler(socket, new ContinueAnswering(in, socket));
	}

	@Override
	protected Response serveHttp(IHTTPSession session) {
		String uri = session.getUri();
		try {
			if (uri.startsWith("/s_img/")) {
				byte[] img = data.file(session.getParms().get("_id"));
				return img == null ? newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no picture")
						: newFixedLengthResponse(Response.Status.OK, "image/jpeg", new ByteArrayInputStream(img), img.length);
			}
			if (uri.startsWith("/apk_files/")) {
				return apkFiles(uri.substring("/apk_files/".length()));
			}
			if (uri.equals("/myinfo/cashrule.jsp")) {
				return newFixedLengthResponse(Response.Status.OK, "text/html;charset=utf-8", CASH_RULES);
			}
			if (!uri.startsWith(API)) {
				return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
			}
			JSONObject req = new JSONObject();
			byte[] body = null;
			if (session.getMethod() == Method.PUT || session.getMethod() == Method.POST) {
				body = readBody(session);
				if (!uri.endsWith("_byteIn") && body.length > 0) {
					req = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
				}
			} else {
				for (Map.Entry<String, String> e : session.getParms().entrySet()) {
					req.put(e.getKey(), e.getValue());
				}
			}
			requests.add(new Object[] { uri.substring(API.length()), req });
			String token = cookie(session, "___USER_TOKEN");
			Object content = data.call(uri.substring(API.length()), req, body, token);
			return json(200, "content", content);
		} catch (Backend.ApiError e) {
			return json(e.code, "errMsg", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			return json(500, "errMsg", String.valueOf(e));
		}
	}

	private Response json(int code, String key, Object value) {
		JSONObject reply = new JSONObject();
		reply.put("code", code);
		reply.put(key, value);
		String text = reply.toJSONString();
		return newFixedLengthResponse(Response.Status.OK, "text/json;charset=utf-8", text);
	}

	private static byte[] readBody(IHTTPSession session) throws IOException {
		String len = session.getHeaders().get("content-length");
		byte[] body = new byte[len == null ? 0 : Integer.parseInt(len)];
		new DataInputStream(session.getInputStream()).readFully(body);
		return body;
	}

	private static String cookie(IHTTPSession session, String name) throws IOException {
		String header = session.getHeaders().get("cookie");
		if (header == null) {
			return null;
		}
		for (String part : header.split(";")) {
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals(name)) {
				return URLDecoder.decode(kv[1], "utf-8");
			}
		}
		return null;
	}

	/** the update page: a listing of stubs/apk_files, and the files themselves */
	private Response apkFiles(String name) throws IOException {
		if (name.isEmpty()) {
			StringBuilder html = new StringBuilder("<html><body><h1>apk_files</h1>\n");
			String[] names = apkDir.list();
			if (names != null) {
				java.util.Arrays.sort(names);
				for (String n : names) {
					html.append("<a href=\"").append(n).append("\">").append(n).append("</a><br>\n");
				}
			}
			return newFixedLengthResponse(Response.Status.OK, "text/html;charset=utf-8", html.append("</body></html>").toString());
		}
		File f = new File(apkDir, name);
		if (name.contains("/") || !f.isFile()) {
			return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
		}
		byte[] bytes = Files.readAllBytes(f.toPath());
		return newFixedLengthResponse(Response.Status.OK, "application/vnd.android.package-archive",
				new ByteArrayInputStream(bytes), bytes.length);
	}

	/** the API calls received so far on a path, oldest first */
	public List<JSONObject> requests(String path) {
		List<JSONObject> ret = new ArrayList<JSONObject>();
		synchronized (requests) {
			for (Object[] r : requests) {
				if (r[0].equals(path)) {
					ret.add((JSONObject) r[1]);
				}
			}
		}
		return ret;
	}

	// ---------------------------------------------------------------- websocket

	private final List<Peer> open = Collections.synchronizedList(new ArrayList<Peer>());
	private volatile int heartbeats;

	@Override
	protected WebSocket openWebSocket(IHTTPSession handshake) {
		return new Peer(handshake);
	}

	/** number of open websockets */
	public int socketCount() {
		return open.size();
	}

	/** sends a frame to every open websocket but the one given */
	void push(JSONObject frame, Peer except) {
		String text = JSON.toJSONString(frame, SerializerFeature.BrowserCompatible);
		for (Peer s : new ArrayList<Peer>(open)) {
			if (s != except) {
				s.sendText(text);
			}
		}
	}

	/** the heartbeats "a" received from the app so far */
	public int heartbeatsReceived() {
		return heartbeats;
	}

	/** sends the heartbeat "a" to every open websocket */
	public void heartbeat() {
		for (Peer s : new ArrayList<Peer>(open)) {
			s.sendText("a");
		}
	}

	class Peer extends WebSocket {
		Peer(IHTTPSession handshake) {
			super(handshake);
		}

		void sendText(String text) {
			try {
				send(text);
			} catch (IOException e) {
				open.remove(this);
			}
		}

		@Override
		protected void onOpen() {
			open.add(this);
		}

		@Override
		protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
			open.remove(this);
		}

		@Override
		protected void onMessage(WebSocketFrame message) {
			String text = message.getTextPayload();
			if ("a".equals(text)) {
				heartbeats++;
				return;
			}
			if (text == null) {
				return;
			}
			JSONObject frame = JSON.parseObject(text);
			if ("1:post@/im/ImMsg/sendMsg".equals(frame.getString("actionPath"))) {
				JSONObject msg = data.storeMessage(frame.getJSONObject("content"));
				JSONObject echo = new JSONObject();
				echo.put("actionPath", "1:post@/im/ImMsg/sendMsg");
				echo.put("_id", frame.getString("_id"));
				sendText(JSON.toJSONString(echo));
				push(notifiMsg(msg), this);
			}
		}

		@Override
		protected void onPong(WebSocketFrame pong) {
		}

		@Override
		protected void onException(IOException exception) {
			open.remove(this);
		}
	}

	static JSONObject notifiMsg(JSONObject msg) {
		JSONObject content = new JSONObject();
		for (String k : new String[] { "_id", "sender", "reciver", "content", "deviceId" }) {
			content.put(k, msg.get(k));
		}
		JSONObject frame = new JSONObject();
		frame.put("actionPath", "1:post@/im/ImMsg/notifi_msg");
		frame.put("content", content);
		return frame;
	}

	/** Answers "Expect: 100-continue" as soon as a request's headers have been read. */
	private static class ContinueAnswering extends FilterInputStream {
		private final Socket socket;
		private final StringBuilder head = new StringBuilder();

		ContinueAnswering(InputStream in, Socket socket) {
			super(in);
			this.socket = socket;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int n = super.read(b, off, len);
			if (n > 0) {
				head.append(new String(b, off, n, StandardCharsets.ISO_8859_1));
				int end;
				while ((end = head.indexOf("\r\n\r\n")) >= 0) {
					if (head.substring(0, end).toLowerCase(Locale.ROOT).contains("expect: 100-continue")) {
						OutputStream out = socket.getOutputStream();
						out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
						out.flush();
					}
					head.delete(0, end + 4);
				}
				if (head.length() > 16384) {
					head.delete(0, head.length() - 4);
				}
			}
			return n;
		}
	}
}
