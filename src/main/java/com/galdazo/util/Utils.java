/*
 * Assorted app helpers: a tablet flag from resources, a once-only first-start flag in shared
 * preferences, creation of a new journal directory, and file names under external storage for
 * shared and captured images. initJournal writes one JSON page and copies it to make twenty pages;
 * asyncInitJournal runs the same work on a new thread.
 */
package com.galdazo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.galdazo.android.R;
import com.galdazo.util.json.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;

public final class Utils {

	private Utils() {
		throw new AssertionError();
	}

	public static boolean isTabletSize(Context context) {
		return context.getResources().getBoolean(R.bool.isTablet);
	}

	/**
	 * Reads the flag and clears it at once, so only the first call returns true; commit writes
	 * before returning.
	 */
	public static boolean firstStart(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("START", Context.MODE_PRIVATE);
		boolean firstStart = prefs.getBoolean("FIRST_RUN", true);
        prefs.edit().putBoolean("FIRST_RUN", false).commit();
		return firstStart;
	}

    public static void initJournal(File file) throws IOException {
        initJournal(file.getAbsolutePath());
    }


    /**
     * The page is built in memory as an object with galdazo-version 1 and an empty stack array;
     * flush comes before toByteArray so text held by the OutputStreamWriter reaches fbo.
     */
    public static void initJournal(String dir) throws IOException {
        FastByteArrayOutputStream fbo = new FastByteArrayOutputStream(1024);
        JsonWriter w = new JsonWriter(new OutputStreamWriter(fbo));
        w.beginObject();
        w.name("galdazo-version").value(1);
        w.name("stack");
        w.beginArray();
        w.endArray();
        w.endObject();
        w.flush();
        byte[] data = fbo.toByteArray();
        w.close();

        FileOutputStream fos = null;
        File f =  new File(dir);
        // An existing plain file at the path is an error; a missing directory is created.
        if (!f.exists()) {
            f.mkdirs();
        } else if (!f.isDirectory()) {
            throw new RuntimeException("Not a directory");
        }
        File template = new File(f, "page-001.mlsk");
        try {
            fos = new FileOutputStream(template);
            fos.write(data, 0, data.length);
        } finally {
            if (fos != null) {
                fos.close();
            }
        }

        FileChannel tempfin = null;
        try {
            tempfin = new FileInputStream(template).getChannel();
            // Pages 002 to 020 are copies of page-001, giving twenty identical pages. transferTo
            // with an explicit position does not move the source channel, so one open channel
            // feeds every copy.
            for (int i = 2; i <= 20; i++) {
                final File copy = new File(f, "page-" + String.format("%03d", i) + ".mlsk");
                FileChannel fout = null;
                try {
                    fout = new FileOutputStream(copy).getChannel();
                    copyFile(tempfin, fout);
                } finally {
                   if (fout != null) {
                       fout.close();

                   }
                }
            }
        } finally {
            if (tempfin != null) {
                tempfin.close();

            }
        }
    }

    public static void copyFile(FileChannel fin, FileChannel fout) throws IOException {
        fin.transferTo(0, fin.size(), fout);
    }

    /**
     * The thread is started and not joined; an IOException becomes a RuntimeException on that
     * thread and never reaches the caller.
     */
    public static void asyncInitJournal(final String galdazoDir) {
        new Thread() {
            @Override
            public void run() {
                try {
                    initJournal(galdazoDir);
                } catch (IOException e) {
                 throw new  RuntimeException(e);
                }
            }
        }.start();
    }

    public static File ensureDirectory(File f) {
        return null;
    }

    public static String shareFileName() {
        final File dir = Environment.getExternalStorageDirectory();

        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A fixed name, so each share replaces the previous file.
        final File shared = new File(dir, "galdazo-last-shot.jpeg");
        return shared.getAbsolutePath();
    }

    public static String generateUniqueFileName() {
        final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name carries the current time in milliseconds, so captures taken in different
        // milliseconds get different files in the public Pictures directory.
        final File capture = new File(dir, "galdazo-capture-" + System.currentTimeMillis() + ".png");
        return capture.getAbsolutePath();
    }

}
