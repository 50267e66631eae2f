/*
 * Wraps android.util.JsonWriter, forwarding each call and returning this so calls can chain, as in
 * beginObject().name("k").value(1).endObject(). A byte array becomes one Base64 string without
 * line breaks, and JsonReader.nextBytes turns that string back into bytes. The wrapped writer
 * enforces the name and value order.
 */
package com.galdazo.util.json;

import android.util.Base64;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes the page files: the framework's JSON writer, plus byte arrays written as Base64
 * strings.
 */
public final class JsonWriter implements Closeable, Flushable {

	private final android.util.JsonWriter mWriter;

	public JsonWriter(Writer out) {
		mWriter = new android.util.JsonWriter(out);
	}

	public JsonWriter beginObject() throws IOException {
		mWriter.beginObject();
		return this;
	}

	public JsonWriter endObject() throws IOException {
		mWriter.endObject();
		return this;
	}

	public JsonWriter beginArray() throws IOException {
		mWriter.beginArray();
		return this;
	}

	public JsonWriter endArray() throws IOException {
		mWriter.endArray();
		return this;
	}

	public JsonWriter name(String name) throws IOException {
		mWriter.name(name);
		return this;
	}

	public JsonWriter value(String value) throws IOException {
		mWriter.value(value);
		return this;
	}

	public JsonWriter value(long value) throws IOException {
		mWriter.value(value);
		return this;
	}

	public JsonWriter value(double value) throws IOException {
		mWriter.value(value);
		return this;
	}

	/**
	 * Writes len bytes of buf from off: callers hand over a whole reusable buffer.
	 */
	public JsonWriter value(byte[] buf, int off, int len) throws IOException {
		// Only bytes off to off+len-1 are encoded, so the unused tail of a buffer is never
		// written; for example, off 0 and len 3 of a 1024-byte buffer give a four-character
		// string.
		mWriter.value(Base64.encodeToString(buf, off, len, Base64.NO_WRAP));
		return this;
	}

	@Override
	public void flush() throws IOException {
		mWriter.flush();
	}

	@Override
	public void close() throws IOException {
		mWriter.close();
	}
}
