// Small working replacement, on loopback, for Google's Drive service (which can't be had here): the Drive v2 calls DriveSyncAdapter makes through google-api-services-drive. GET drive/v2/files answers, as {"items":[…]}, the kept files that meet every term of its q ('…' in parents, title = '…', mimeType = '…', trashed=false; nothing is trashed here); POST drive/v2/files keeps the posted metadata (the folder); POST upload/drive/v2/files?uploadType=resumable holds the posted metadata for an upload session whose URL it answers in Location, and a PUT to that URL keeps the bytes with it (one PUT is taken as the whole file, as the client sends a file under its 10 MB chunk; larger, chunked uploads are not served). A kept file gets a new id and modifiedDate, goes under the root (whose id here is "root") when posted without parents, and is answered as JSON; other paths get 404. A run points DriveSyncAdapter here with the system property it reads (galdazo.drive.url) set to url("/").
package com.galdazo.standin;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DriveServer extends StandInServer {

	private static final JsonFactory JSON = GsonFactory.getDefaultInstance();
	private static final Pattern TERM = Pattern.compile("'([^']*)' in parents|(title|mimeType)\\s*=\\s*'([^']*)'|trashed\\s*=\\s*(true|false)");

	/** A kept file: its metadata and, for an upload, its bytes. */
	public static class Kept {
		public final File file;
		public final byte[] content;

		Kept(File file, byte[] content) {
			this.file = file;
			this.content = content;
		}
	}

	private final List<Kept> mFiles = Collections.synchronizedList(new ArrayList<Kept>());
	/** Upload session id → the metadata that started it. */
	private final Map<String, File> mUploads = new ConcurrentHashMap<String, File>();

	public DriveServer() throws IOException {
	}

	public List<Kept> files() {
		return new ArrayList<Kept>(mFiles);
	}

	@Override
	protected void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		String raw = exchange.getRequestURI().getRawQuery();
		Map<String, String> query = form(raw == null ? "" : raw, "UTF-8");
		if (method.equals("GET") && path.equals("/drive/v2/files")) {
			List<File> items = new ArrayList<File>();
			for (Kept k : files()) {
				if (matches(k.file, query.get("q"))) {
					items.add(k.file);
				}
			}
			answer(exchange, 200, "application/json", JSON.toString(new FileList().setItems(items)));
		} else if (method.equals("POST") && path.equals("/drive/v2/files")) {
			answer(exchange, 200, "application/json", keep(metadata(exchange), null));
		} else if (method.equals("POST") && path.equals("/upload/drive/v2/files") && "resumable".equals(query.get("uploadType"))) {
			String session = UUID.randomUUID().toString();
			mUploads.put(session, metadata(exchange));
			exchange.getResponseHeaders().set("Location", url(path + "?uploadType=resumable&upload_id=" + session));
			answer(exchange, 200, "text/plain", "");
		} else if (method.equals("PUT") && path.equals("/upload/drive/v2/files") && mUploads.containsKey(String.valueOf(query.get("upload_id")))) {
			answer(exchange, 200, "application/json", keep(mUploads.remove(query.get("upload_id")), body(exchange)));
		} else {
			answer(exchange, 404, "text/plain", "Not found");
		}
	}

	private static File metadata(HttpExchange exchange) throws IOException {
		return JSON.fromString(new String(body(exchange), StandardCharsets.UTF_8), File.class);
	}

	private String keep(File file, byte[] content) throws IOException {
		file.setId(UUID.randomUUID().toString().replace("-", "")).setModifiedDate(new DateTime(System.currentTimeMillis()));
		if (file.getParents() == null) {
			file.setParents(Collections.singletonList(new ParentReference().setId("root").setIsRoot(true)));
		}
		mFiles.add(new Kept(file, content));
		return JSON.toString(file);
	}

	/** Whether a file meets every term of a files.list query (terms joined by "and"). Nothing is trashed here. */
	private static boolean matches(File file, String q) {
		for (String term : q.split(" and ")) {
			Matcher m = TERM.matcher(term.trim());
			if (!m.matches()) {
				throw new IllegalArgumentException("Unsupported query term: " + term);
			}
			boolean met = false;
			if (m.group(1) != null) {
				for (ParentReference p : file.getParents()) {
					met |= p.getId().equals(m.group(1));
				}
			} else if (m.group(2) != null) {
				met = m.group(3).equals(m.group(2).equals("title") ? file.getTitle() : file.getMimeType());
			} else {
				met = m.group(4).equals("false");
			}
			if (!met) {
				return false;
			}
		}
		return true;
	}
}
