/*
 * Inserts journals and pages through the application's content resolver and checks how the
 * provider orders a journal's pages by position. Each test inserts a fresh journal first, which
 * already holds pages, as the later subList(2, 5) shows. It then reads the page ids back through
 * ids. Along the way ids also asserts that the positions run on without a gap or a repeat.
 */
package com.galdazo.data;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The provider's page rows: where an inserted page goes, and a window of one journal's pages. */
@RunWith(RobolectricTestRunner.class)
public class GaldazoProviderTest {

	@Test
	public void aPageInsertedAtATakenOrNoPositionKeepsEveryOtherPage() {
		ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
		long journal = journal(r);
		List<Long> expected = ids(r, Contract.Pages.CONTENT_URI, journal);
		ContentValues v = new ContentValues();
		v.put("journal", journal);
		v.put("subcategory", 0);
		v.put("position", 1);
		// A page put at position 1 is expected second in the list, with the pages after it moved
		// down by one place.
		expected.add(1, ContentUris.parseId(r.insert(Contract.Pages.CONTENT_URI, v)));
		// With no position given, the same values are expected to put the page after all the
		// others.
		v.remove("position");
		expected.add(ContentUris.parseId(r.insert(Contract.Pages.CONTENT_URI, v)));
		assertEquals(expected, ids(r, Contract.Pages.CONTENT_URI, journal));
	}

	@Test
	public void aWindowOfPagesSkipsTheOffsetAndHoldsTheLimit() {
		ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
		long journal = journal(r);
		List<Long> all = ids(r, Contract.Pages.CONTENT_URI, journal);
		// groupingUri(journal, 2, 3) must give the third to fifth pages, the same as subList(2, 5)
		// of the full list.
		assertEquals(all.subList(2, 5), ids(r, Contract.Pages.groupingUri(journal, 2, 3), journal));
	}

	private static long journal(ContentResolver r) {
		ContentValues v = new ContentValues();
		v.put("title", "Pages");
		v.put("category", 1);
		return ContentUris.parseId(r.insert(Contract.Journals.CONTENT_URI, v));
	}

	/** The page ids in position order; each page's position is its place in the list. */
	private static List<Long> ids(ContentResolver r, Uri uri, long journal) {
		List<Long> ids = new ArrayList<Long>();
		try (Cursor c = r.query(uri, null, "journal = ?", new String[] {Long.toString(journal)}, "position")) {
			// first holds the position of the first row, and each later row must sit at first plus
			// its index, so a gap or a repeated position fails. Positions 0, 1, 2 pass; positions
			// 0, 2 fail at the second row, where 0 + 1 is expected.
			for (int first = -1; c.moveToNext();) {
				first = first < 0 ? c.getInt(c.getColumnIndexOrThrow("position")) : first;
				assertEquals(first + ids.size(), c.getInt(c.getColumnIndexOrThrow("position")));
				ids.add(c.getLong(c.getColumnIndexOrThrow("_id")));
			}
		}
		return ids;
	}
}
