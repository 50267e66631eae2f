// Small working replacement, on loopback, for the My Galdazo community server (which can't be had here): it takes the url-encoded contribution form MyGaldazoShare posts to PATH, decodes image_content (a data:image/png;base64 URI) and keeps the PNG with the other fields, answering 200; a form without a PNG gets 400. A run points MyGaldazoShare here with the system property MyGaldazoShare reads (galdazo.mygaldazo.url) set to url(PATH).
package com.galdazo.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyGaldazoServer extends StandInServer {

	public static final String PATH = "/community/service/external_contribute.php";
	private static final String IMAGE_PREFIX = "data:image/png;base64,";
	private static final byte[] PNG_SIGNATURE = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' };
	private static final Pattern CHARSET = Pattern.compile("charset=([\\w-]+)");

	/** A kept contribution: the form fields other than image_content, and the decoded PNG. */
	public static class Contribution {
		public final Map<String, String> fields;
		public final byte[] png;

		Contribution(Map<String, String> fields, byte[] png) {
			this.fields = fields;
			this.png = png;
		}
	}

	private final List<Contribution> mContributions = Collections.synchronizedList(new ArrayList<Contribution>());

	public MyGaldazoServer() throws IOException {
	}

	public List<Contribution> contributions() {
		return new ArrayList<Contribution>(mContributions);
	}

	@Override
	protected void serve(HttpExchange exchange) throws IOException {
		if (!PATH.equals(exchange.getRequestURI().getPath())) {
			answer(exchange, 404, "text/plain", "Not found");
			return;
		}
		if (!"POST".equals(exchange.getRequestMethod())) {
			answer(exchange, 405, "text/plain", "POST only");
			return;
		}
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher charset = CHARSET.matcher(type == null ? "" : type);
		String encoding = charset.find() ? charset.group(1) : "ISO-8859-1";
		Map<String, String> fields = form(new String(body(exchange), StandardCharsets.ISO_8859_1), encoding);
		String image = fields.remove("image_content");
		byte[] png = null;
		if (image != null && image.startsWith(IMAGE_PREFIX)) {
			try {
				png = Base64.getDecoder().decode(image.substring(IMAGE_PREFIX.length()));
			} catch (IllegalArgumentException e) {
				png = null;
			}
		}
		if (png == null || png.length < PNG_SIGNATURE.length || !Arrays.equals(Arrays.copyOf(png, PNG_SIGNATURE.length), PNG_SIGNATURE)) {
			answer(exchange, 400, "text/plain", "image_content must be a PNG data URI");
			return;
		}
		mContributions.add(new Contribution(fields, png));
		answer(exchange, 200, "text/plain", "OK");
	}
}
