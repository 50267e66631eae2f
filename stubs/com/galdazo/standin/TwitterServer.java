// Small working replacement, on loopback, for the Twitter service (which can't be had here): the OAuth 1.0a steps and the REST call twitter4j 4.0.7 makes for a sign-in and a status with media. POST oauth/request_token (consumer key and callback from the OAuth parameters, in the header or the form body) issues a request token; oauth/authenticate shows the sign-in page, whose Authorize/Cancel form redirects to the callback with oauth_token and oauth_verifier, or with denied; POST oauth/access_token trades the request token and verifier for an access token; POST 1.1/statuses/update_with_media.json (multipart "status" and "media[]", signed with that access token) keeps the status text and media bytes. Signatures are not checked. twitter4j is pointed here with its own configuration properties, twitter4jProperties(), set as system properties.
package com.galdazo.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer extends StandInServer {

	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final Pattern BOUNDARY = Pattern.compile("boundary=(\\S+)");
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final byte[] CRLFCRLF = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

	/** A kept status update. */
	public static class Post {
		public final String status;
		public final byte[] media;

		Post(String status, byte[] media) {
			this.status = status;
			this.media = media;
		}
	}

	/** Request token → { secret, callback, verifier (set once the user authorizes) }. */
	private final Map<String, String[]> mRequestTokens = new ConcurrentHashMap<String, String[]>();
	/** Access token → secret. */
	private final Map<String, String> mAccessTokens = new ConcurrentHashMap<String, String>();
	private final List<Post> mPosts = Collections.synchronizedList(new ArrayList<Post>());

	public TwitterServer() throws IOException {
	}

	public List<Post> posts() {
		return new ArrayList<Post>(mPosts);
	}

	/** twitter4j's configuration properties (as system property names) that point it at this server. */
	public Map<String, String> twitter4jProperties() {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("twitter4j.restBaseURL", url("/1.1/"));
		p.put("twitter4j.oauth.requestTokenURL", url("/oauth/request_token"));
		p.put("twitter4j.oauth.authorizationURL", url("/oauth/authorize"));
		p.put("twitter4j.oauth.authenticationURL", url("/oauth/authenticate"));
		p.put("twitter4j.oauth.accessTokenURL", url("/oauth/access_token"));
		return p;
	}

	@Override
	protected void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		boolean post = "POST".equals(exchange.getRequestMethod());
		byte[] body = post ? body(exchange) : new byte[0];
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> fields = type.startsWith("application/x-www-form-urlencoded")
				? form(new String(body, StandardCharsets.ISO_8859_1), "UTF-8") : new HashMap<String, String>();
		Map<String, String> oauth = oauthParameters(exchange, fields);
		if (post && path.equals("/oauth/request_token")) {
			String callback = oauth.get("oauth_callback");
			if (oauth.get("oauth_consumer_key") == null || callback == null) {
				error(exchange, 401, 32, "Could not authenticate you.");
				return;
			}
			String token = newToken();
			String secret = newToken();
			mRequestTokens.put(token, new String[] { secret, callback, null });
			answer(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authenticate") || path.equals("/oauth/authorize")) {
			if (!post) {
				fields = form(exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery(), "UTF-8");
			}
			String token = fields.get("oauth_token");
			String[] request = token == null ? null : mRequestTokens.get(token);
			if (request == null) {
				answer(exchange, 401, "text/html", "<html><body>This page is no longer valid.</body></html>");
			} else if (!post) {
				answer(exchange, 200, "text/html", "<html><body><form method=\"post\" action=\"" + path + "\">"
						+ "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\"/>"
						+ "<input type=\"submit\" name=\"allow\" value=\"Authorize app\"/>"
						+ "<input type=\"submit\" name=\"deny\" value=\"Cancel\"/></form></body></html>");
			} else {
				String location;
				if (fields.containsKey("deny")) {
					mRequestTokens.remove(token);
					location = request[1] + "?denied=" + token;
				} else {
					request[2] = newToken();
					location = request[1] + "?oauth_token=" + token + "&oauth_verifier=" + request[2];
				}
				exchange.getResponseHeaders().set("Location", location);
				answer(exchange, 302, "text/plain", "");
			}
		} else if (post && path.equals("/oauth/access_token")) {
			String token = oauth.get("oauth_token");
			String[] request = token == null ? null : mRequestTokens.get(token);
			if (request == null || request[2] == null || !request[2].equals(oauth.get("oauth_verifier"))) {
				error(exchange, 401, 89, "Invalid or expired token.");
				return;
			}
			mRequestTokens.remove(token);
			String access = "1-" + newToken();
			String secret = newToken();
			mAccessTokens.put(access, secret);
			answer(exchange, 200, "text/plain", "oauth_token=" + access + "&oauth_token_secret=" + secret + "&user_id=1&screen_name=galdazo");
		} else if (post && path.equals("/1.1/statuses/update_with_media.json")) {
			if (!mAccessTokens.containsKey(String.valueOf(oauth.get("oauth_token")))) {
				error(exchange, 401, 89, "Invalid or expired token.");
				return;
			}
			Matcher boundary = BOUNDARY.matcher(type);
			Map<String, byte[]> parts = boundary.find() ? multipart(body, boundary.group(1)) : new HashMap<String, byte[]>();
			if (parts.get("status") == null || parts.get("media[]") == null) {
				error(exchange, 400, 44, "status and media[] are required.");
				return;
			}
			String status = new String(parts.get("status"), StandardCharsets.UTF_8);
			mPosts.add(new Post(status, parts.get("media[]")));
			answer(exchange, 200, "application/json", "{\"id\":" + mPosts.size() + ",\"id_str\":\"" + mPosts.size()
					+ "\",\"text\":\"" + status.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
		} else {
			error(exchange, 404, 34, "Sorry, that page does not exist.");
		}
	}

	private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
		answer(exchange, status, "application/json", "{\"errors\":[{\"code\":" + code + ",\"message\":\"" + message + "\"}]}");
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** The OAuth protocol parameters of a request: oauth_* fields of its form body, and those of its Authorization header. */
	private static Map<String, String> oauthParameters(HttpExchange exchange, Map<String, String> fields) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (field.getKey().startsWith("oauth_")) {
				params.put(field.getKey(), field.getValue());
			}
		}
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			Matcher m = OAUTH_PARAM.matcher(header);
			while (m.find()) {
				params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
			}
		}
		return params;
	}

	/** Parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(byte[] body, String boundary) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] first = Arrays.copyOfRange(delimiter, 2, delimiter.length);
		int pos = indexOf(body, first, 0);
		if (pos >= 0) {
			pos += first.length;
		}
		while (pos >= 0 && pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
			int headersEnd = indexOf(body, CRLFCRLF, pos);
			int end = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + CRLFCRLF.length);
			if (end < 0) {
				break;
			}
			Matcher name = PART_NAME.matcher(new String(body, pos, headersEnd - pos, StandardCharsets.ISO_8859_1));
			if (name.find()) {
				parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + CRLFCRLF.length, end));
			}
			pos = end + delimiter.length;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
