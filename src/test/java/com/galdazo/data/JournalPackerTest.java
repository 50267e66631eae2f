/*
 * Inserts a journal with a set paper and colour, packs it with JournalPacker into a cache file,
 * and takes the pack apart again to check it. The pack starts with a 4-byte length, then that many
 * bytes of JSON header, then a zip that runs to the end of the file. The header must carry the
 * row's fields and one entry per page. The zip's entry names must equal the absolute paths of
 * every file under the header's data folder, which files gathers by walking the folder
 * recursively.
 */
package com.galdazo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The pack the Drive backup uploads: a length-prefixed JSON header, then a zip of the journal's folder. */
@RunWith(RobolectricTestRunner.class)
public class JournalPackerTest {

	@Test
	public void packHoldsHeaderAndZippedJournalFolder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ContentValues v = new ContentValues();
		v.put("title", "Travels");
		v.put("category", 1);
		v.put("paper", 2);
		v.put("color", 3);
		long id = ContentUris.parseId(app.getContentResolver().insert(Contract.Journals.CONTENT_URI, v));
		String dest = new File(app.getCacheDir(), "temp.bk").getPath();

		File pack = new JournalPacker(app).packJournal(id, dest);

		assertNotNull("a pack", pack);
		byte[] bytes = Files.readAllBytes(pack.toPath());
		// The first four bytes, read in the platform's native byte order, give the header's length
		// in bytes; the header is then decoded with the default charset.
		int length = ByteBuffer.wrap(bytes, 0, 4).order(ByteOrder.nativeOrder()).getInt();
		JSONObject header = new JSONObject(new String(bytes, 4, length, Charset.defaultCharset()));
		assertEquals("Travels", header.getString("title"));
		assertEquals(2, header.getInt("paper"));
		assertEquals(3, header.getInt("color"));
		JSONArray pages = header.getJSONArray("pages");
		assertEquals(20, pages.length());
		// Twenty pages are expected both in the pages array and in the count field.
		assertEquals(20, header.getInt("count"));

		Set<String> zipped = new HashSet<String>();
		// The zip starts right after the header, at offset 4 + length, and takes up every
		// remaining byte.
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes, 4 + length, bytes.length - 4 - length))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;)
				zipped.add(e.getName());
		}
		Set<String> folder = new HashSet<String>();
		files(new File(header.getString("data")), folder);
		assertEquals(folder, zipped);
		for (int i = 0; i < pages.length(); i++)
			assertTrue(zipped.contains(pages.getJSONObject(i).getString("page_file")));
		// Once packJournal returns, no side file named dest plus .content_zip may remain beside
		// the pack.
		assertFalse("the zip is folded into the pack", new File(dest + ".content_zip").exists());
	}

	private static void files(File f, Set<String> into) {
		if (f.isDirectory()) {
			for (File inner : f.listFiles())
				files(inner, into);
		} else {
			into.add(f.getAbsolutePath());
		}
	}
}
