/*
 * Packs a journal into one archive file. The journal's row and its page rows are read through the
 * content resolver into a JSON header, and the journal's data folder is zipped to a temporary
 * file. The two are then joined as a 4-byte header length, the header bytes and then the zip
 * bytes. The JSON builders return null and zipDir returns an IOException instead of throwing, and
 * packJournal turns any failure into a null result. unzipDir reverses only the zip step, writing
 * each entry back to the path stored as its name.
 */
package com.galdazo.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;

import com.galdazo.util.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Compresses and uncompresses journal data files. A packed journal is a length-prefixed JSON header holding the
 * journal's meta data, followed by the zipped contents data.
 */
public class JournalPacker
	{
	private static final int BUFFER_SIZE = 1024 * 4;
	/**
	 * Each thread gets its own 4 KiB copy buffer, created on that thread's first use, so
	 * concurrent packers never share one array.
	 */
	private static final ThreadLocal<byte[]> BUFF_TL = new ThreadLocal<byte[]>()
		{
		@Override
		protected byte[] initialValue()
			{
			return new byte[ BUFFER_SIZE ];
			}
		};

	private Context mContext;
	private ContentResolver mResolver;

	public JournalPacker(Context context)
		{
		// Only the application context is kept, and the resolver taken from it serves every query
		// in this class.
		mContext = context.getApplicationContext();
		mResolver = mContext.getContentResolver();
		}

	/**
	 * destFile is a path prefix: for /x/j the temporary zip is /x/j.content_zip and the result is
	 * /x/j.bkpm. Returns null if the journal row or its pages can't be read or if any write fails.
	 */
	public File packJournal(long journalId, String destFile)
		{
		JSONObject json = createJournalJson(journalId);

		if (json == null)
			{
			return null;
			}

		JSONArray pages = createPagesJson(journalId);
		if (pages == null)
			{
			return null;
			}

		File result = null;

		try
			{
			// A journal with no pages stores an empty array and a count of 0.
			json.put("pages", pages).put("count", pages.length());
			}
		catch (Exception e)
			{
			return result;
			}


		try
			{
			// This path is the journal's data column, copied into the header by createJournalJson.
			File dataFolder = new File(json.getString("data"));
			File zipped = new File(destFile + ".content_zip");

			result = new File(destFile + ".bkpm");

			IOException err = zipDir(dataFolder, zipped);
			// zipDir returns its error rather than throwing, so it is rethrown here to reach the
			// catch and null the result.
			if (err != null) throw err;

			// Do it with nio
			compactHeaderAndContent(json, result, zipped);

			zipped.delete();
			}
		catch (Exception e)
			{
			result = null;
			}


		return result;
		}

	/**
	 * Writes the header length as 4 bytes in the platform's native byte order, then the header in
	 * the default charset, then the zip bytes. For a 300-byte header, fp is 4 after the length and
	 * 304 after the header, so the zip starts at offset 304. A reader must use the same byte order
	 * and charset.
	 */
	private void compactHeaderAndContent(JSONObject header, File archive, File content) throws IOException
		{
		byte[] headerStr = header.toString().getBytes(Charset.defaultCharset());
		FileOutputStream oFile = null;
		FileInputStream iFile = null;
		long fp = 0;

		try
			{
			// Archive header length before
			oFile = new FileOutputStream(archive);
			iFile = new FileInputStream(content);

			FileChannel out = oFile.getChannel();
			FileChannel in = iFile.getChannel();

			ByteBuffer headerLength = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
			// putInt leaves the position at 4, so the buffer is rewound before writing, or no
			// bytes would be sent.
			headerLength.putInt(headerStr.length);
			((Buffer) headerLength).rewind();

			fp += out.write(headerLength);

			// HEADER is BEFORE zipped contents in case you want to read it w/o decompressing file
			ByteBuffer headerBuffer = ByteBuffer.wrap(headerStr);
			((Buffer) headerBuffer).rewind();
			// Positional writes and transferFrom don't move the channel position, which is why the
			// offset is tracked by hand in fp.
			fp += out.write(headerBuffer, fp);

			out.transferFrom(in, fp, in.size());
			}
		finally
			{
			if (iFile != null)
				{
				try
					{
					iFile.close();
					}
				catch (IOException io)
					{
					}
				}
			if (oFile != null)
				{
				try
					{
					oFile.close();
					}
				catch (IOException io)
					{
					}
				}
			}
		}

	/**
	 * Lists each page row whose journal column equals journalId as an object keyed _id, jid, pos,
	 * bkmrk and page_file. A null cursor, a missing column or a JSON error yields null, and no
	 * rows yield an empty array.
	 */
	private JSONArray createPagesJson(long journalId)
		{
		Cursor pages = mResolver.query(Contract.Pages.CONTENT_URI,
				null, "journal = " + journalId, null, null);

		JSONArray result = null;
		if (pages != null)
			{
			try
				{
				result = new JSONArray();

				while (pages.moveToNext())
					{
					String pagePath = pages.getString(pages.getColumnIndexOrThrow("file"));
					int position = pages.getInt(pages.getColumnIndexOrThrow("position"));
					// Any non-zero bookmark value counts as bookmarked.
					boolean bookmarked = pages.getInt(pages.getColumnIndexOrThrow("bookmark")) != 0;
					long jPageId = pages.getLong(pages.getColumnIndexOrThrow("_id"));

					JSONObject page = new JSONObject();
					page.put("_id", jPageId);
					page.put("jid", journalId);
					page.put("pos", position);
					page.put("bkmrk", bookmarked);
					page.put("page_file", pagePath);

					result.put(page);
					}
				}
			catch (Exception e)
				{
				result = null;
				}
			finally
				{
				if (pages != null && !pages.isClosed()) pages.close();
				}
			}

		return result;
		}

	/**
	 * Returns null when the cursor is null, has no row or lacks one of the columns read.
	 * password_hint and created_at are stored under the shorter keys hint and created.
	 */
	private JSONObject createJournalJson(long id)
		{
		Cursor journal = mResolver.query(ContentUris.withAppendedId(Contract.Journals.CONTENT_URI, id),
				null, null, null, null);
		JSONObject result = null;

		final boolean moved = journal != null && journal.moveToFirst();
		if (moved)
			{
			try
				{
				String title = journal.getString(journal.getColumnIndexOrThrow("title"));
				String subtitle = journal.getString(journal.getColumnIndexOrThrow("subtitle"));
				int category = journal.getInt(journal.getColumnIndexOrThrow("category"));
				int paper = journal.getInt(journal.getColumnIndexOrThrow("paper"));
				long created = journal.getLong(journal.getColumnIndexOrThrow("created_at"));
				int color = journal.getInt(journal.getColumnIndexOrThrow("color"));
				String data = journal.getString(journal.getColumnIndexOrThrow("data"));
				String password = journal.getString(journal.getColumnIndexOrThrow("password"));
				String hint = journal.getString(journal.getColumnIndexOrThrow("password_hint"));

				result = new JSONObject();
				result.put("_id", id);
				result.put("title", title);
				result.put("subtitle", subtitle);
				result.put("data", data);
				result.put("password", password);
				result.put("hint", hint);
				result.put("color", color);
				result.put("category", category);
				result.put("paper", paper);
				result.put("created", created);
				}
			catch (Exception e)
				{
				result = null;
				}
			finally
				{
				if (journal != null && !journal.isClosed())
					{
					journal.close();
					}
				}
			}
		else if (journal != null)
			{
			journal.close();
			}

		return result;
		}

	/**
	 * Each call on a thread returns the same array, zeroed, so a caller must finish with it before
	 * that thread asks again.
	 */
	private static byte[] currentBuffer()
		{
		byte[] result = BUFF_TL.get();
		Arrays.fill(result, (byte) 0);
		return result;
		}

	/**
	 * Returns the first IOException met while extracting, or null once every entry has been
	 * written.
	 */
	private static IOException unzipDir(File archive)
		{
		ZipInputStream input = null;
		IOException result = null;

		try
			{
			input = new ZipInputStream(new FileInputStream(archive));
			byte[] buff = currentBuffer();

			ZipEntry entry;
			while ((entry = input.getNextEntry()) != null)
				{
				// Entries are named by the absolute path they were packed from
				decompress(input, new File(entry.getName()), buff);
				input.closeEntry();
				}
			}
		catch (IOException io)
			{
			result = io;
			}
		finally
			{
			if (input != null)
				{
				try
					{
					input.close();
					}
				catch (IOException io)
					{
					L.d("Failed closing zip input");
					}
				}
			}

		return result;
		}

	/**
	 * Creates the parent folders and the file, then copies the current entry until read signals
	 * its end.
	 */
	private static void decompress(ZipInputStream input, File output, byte[] buff) throws IOException
		{
		File parent = output.getParentFile();
		parent.mkdirs();
		output.createNewFile();

		FileOutputStream out = null;
		try
			{
			out = new FileOutputStream(output);
			int read;

			while ((read = input.read(buff)) > 0)
				{
				out.write(buff, 0, read);
				}
			}
		finally
			{
			if (out != null)
				{
				try
					{
					out.close();
					}
				catch (IOException io)
					{
					L.d("Failed closing out");
					}
				}
			}
		}

	/**
	 * The stream is closed whether compress succeeds or fails, which finishes the zip file. The
	 * error from opening the stream or from compress is returned.
	 */
	private static IOException zipDir(File dir, File archive)
		{
		ZipOutputStream output = null;
		IOException result = null;

		try
			{
			output = new ZipOutputStream(new FileOutputStream(archive));

			result = compress(output, dir);
			}
		catch (IOException io)
			{
			result = io;
			L.d("Error opening output zip");
			}
		finally
			{
			if (output != null)
				{
				try
					{
					output.close();
					}
				catch (IOException io)
					{
					L.d("Failure closing zipfile");
					}
				}
			}

		return result;
		}

	/**
	 * Walks folders depth-first and adds one entry per regular file, named by its absolute path.
	 * Folders get no entry of their own, so empty ones aren't recorded. The first error stops the
	 * walk and is returned.
	 */
	private static IOException compress(ZipOutputStream output, File input)
		{
		IOException result = null;

		if (input.isDirectory())
			{
			for (File inner : input.listFiles())
				{
				result = compress(output, inner);

				if (result != null)
					{
					break;
					}
				}
			}
		else
			{
			byte[] buff = currentBuffer();
			ZipEntry entry = new ZipEntry(input.getAbsolutePath());
			int read;
			FileInputStream input_fis = null;
			try
				{
				output.putNextEntry(entry);
				input_fis = new FileInputStream(input);

				while ((read = input_fis.read(buff)) > 0)
					{
					output.write(buff, 0, read);
					}

				output.closeEntry();
				}
			catch (IOException io)
				{
				result = io;
				}
			finally
				{
				if (input_fis != null)
					{
					try
						{
						input_fis.close();
						}
					catch (IOException io)
						{
						L.d("failure closing file for read");
						}
					}
				}
			}

		return result;
		}
	}
