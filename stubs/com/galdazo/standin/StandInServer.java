// Base of the loopback server stand-ins (small working replacements for services that can't be had here, not the services): an HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 and a free port, closed by close() or by itself after LIFETIME_MS; request bodies (gzip-encoded ones decoded) are bounded by MAX_BODY.
package com.galdazo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

/**
 * Each request, on any path, goes to the subclass's serve. A BodyTooLargeException thrown by
 * body() answers 413, and any RuntimeException answers 500 with its text. The exchange is closed
 * in every case. close() cancels the daemon timer and then stops the server at once, with no wait
 * for running exchanges.
 */
public abstract class StandInServer implements Closeable {

	static final long LIFETIME_MS = 10 * 60 * 1000;
	static final int MAX_BODY = 16 * 1024 * 1024;

	private final HttpServer mServer;
	private final Timer mTimer = new Timer(true);

	protected StandInServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (BodyTooLargeException e) {
					answer(exchange, 413, "text/plain", "Request body too large");
				} catch (RuntimeException e) {
					answer(exchange, 500, "text/plain", String.valueOf(e));
				} finally {
					exchange.close();
				}
			}
		});
		mServer.start();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				close();
			}
		}, LIFETIME_MS);
	}

	/** The absolute URL of a path on this server. */
	public String url(String path) {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
	}

	protected abstract void serve(HttpExchange exchange) throws IOException;

	@Override
	public void close() {
		mTimer.cancel();
		mServer.stop(0);
	}

	static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")) ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) >= 0) {
			out.write(buffer, 0, len);
			if (out.size() > MAX_BODY) {
				throw new BodyTooLargeException();
			}
		}
		return out.toByteArray();
	}

	/** Fields of an application/x-www-form-urlencoded text, decoded with the given charset. */
	static Map<String, String> form(String text, String charset) throws UnsupportedEncodingException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
		}
		return fields;
	}

	static void answer(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
		// A length of -1 tells HttpExchange that no body follows, as in an empty 302 redirect.
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static class BodyTooLargeException extends IOException {
	}
}
