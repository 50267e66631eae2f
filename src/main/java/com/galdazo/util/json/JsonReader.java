/*
 * Wraps the platform's android.util.JsonReader and passes each token call straight through, adding
 * two conversions: nextFloat narrows the parsed double, and nextBytes decodes a Base64 string
 * written without line breaks, which is the form JsonWriter uses for byte arrays. Closing this
 * reader closes the wrapped reader as well.
 */
package com.galdazo.util.json;

import android.util.Base64;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads the page files: the framework's JSON reader, plus floats and the Base64 byte arrays
 * that JsonWriter writes.
 */
public final class JsonReader implements Closeable {

	private final android.util.JsonReader mReader;

	public JsonReader(Reader in) {
		mReader = new android.util.JsonReader(in);
	}

	public void beginObject() throws IOException {
		mReader.beginObject();
	}

	public void endObject() throws IOException {
		mReader.endObject();
	}

	public void beginArray() throws IOException {
		mReader.beginArray();
	}

	public void endArray() throws IOException {
		mReader.endArray();
	}

	public boolean hasNext() throws IOException {
		return mReader.hasNext();
	}

	public String nextName() throws IOException {
		return mReader.nextName();
	}

	public String nextString() throws IOException {
		return mReader.nextString();
	}

	public int nextInt() throws IOException {
		return mReader.nextInt();
	}

	public long nextLong() throws IOException {
		return mReader.nextLong();
	}

	/**
	 * The value is parsed as a double and then cast, so any precision beyond a float's is rounded
	 * away.
	 */
	public float nextFloat() throws IOException {
		return (float) mReader.nextDouble();
	}

	/**
	 * The token must be a string holding Base64; malformed Base64 makes decode throw
	 * IllegalArgumentException.
	 */
	public byte[] nextBytes() throws IOException {
		return Base64.decode(mReader.nextString(), Base64.NO_WRAP);
	}

	@Override
	public void close() throws IOException {
		mReader.close();
	}
}
