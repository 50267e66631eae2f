/*
 * Writes and reads the canvas object stack as one JSON document, and writes a bitmap to a file as
 * PNG or JPEG. save wraps the stream in a buffer and JsonWriter, emits the version and stack
 * members, then closes the writer; load mirrors it, reading the members by position, parsing each
 * array element through CanvasObject.parse and numbering the objects in order.
 */
package com.galdazo.engine.view;

import android.graphics.Bitmap;

import com.galdazo.util.json.JsonReader;
import com.galdazo.util.json.JsonWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class CanvasSerialization {

    public static void saveScreenshot(String s, Bitmap target) throws IOException {
        // Only a lowercase .png suffix selects PNG; any other name, including .PNG, is written as
        // JPEG.
        boolean png = s.endsWith(".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(s);
            if (png) {
                // PNG is lossless, so the quality argument 0 is ignored; the JPEG branch uses full
                // quality 100.
                target.compress(Bitmap.CompressFormat.PNG, 0 , fos);
            } else {
                target.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }

            if (target != null) {
                // The bitmap is recycled after compressing, so the caller cannot draw or reuse it
                // afterwards.
                target.recycle();
            }
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    public static void save(OutputStream out, List<CanvasObject> pic) throws IOException {
        JsonWriter w = null;
        try {
            BufferedOutputStream bout;
            // An already buffered stream is used as is rather than wrapped in a second buffer.
            if (out instanceof BufferedOutputStream) {
                bout = (BufferedOutputStream)out;
            } else {
                bout = new BufferedOutputStream(out);
            }
            w = new JsonWriter(new OutputStreamWriter(bout));
            saveJson(w, pic);
            w.flush();
        } finally {
            if (w != null) {
                w.close();
            }
        }
    }

    /**
     * Writes {"galdazo-version":1,"stack":[...]}. Load reads these members by position and skips
     * the names, so this order must stay.
     */
    private static void saveJson(JsonWriter w, List<CanvasObject> pic) throws IOException {
        w.beginObject();

        w.name("galdazo-version");
        w.value(1);
        w.name("stack");
        doSave(w, pic);

        w.endObject();
    }

    private static void doSave(JsonWriter w, List<CanvasObject> pic) throws IOException {
        w.beginArray();
        for (CanvasObject o : pic) {
            o.save(w);
        }
        w.endArray();
    }

    public static List<CanvasObject> load(InputStream in) throws IOException {
        JsonReader r = null;
        try {
            BufferedInputStream bin;
            if (in instanceof BufferedInputStream) {
                bin = (BufferedInputStream)in;
            } else {
                bin = new BufferedInputStream(in);
            }
            r = new JsonReader(new InputStreamReader(bin));
            return load(r);
        } finally {
            if (r != null) {
                r.close();
            }
        }
    }

    private static List<CanvasObject> load(JsonReader in) throws IOException {
        in.beginObject();
        // The name is skipped; the first member is taken as the version and the second as the
        // stack, in the order saveJson writes them.
        in.nextName();
        long version = in.nextLong();
        //TODO deal with versions
        in.nextName();

        List<CanvasObject> o = doLoad(in);

        in.endObject();

        return o;
    }

    private static List<CanvasObject> doLoad(JsonReader in) throws IOException {
        List<CanvasObject> pic = new ArrayList<CanvasObject>();
        in.beginArray();
        int i = 0;
        while (in.hasNext()) {
            CanvasObject obj = CanvasObject.parse(in);
            // Indices follow array order starting at 0, so the first object gets 0 and the fifth
            // gets 4.
            obj.setIndex(i++);
            pic.add(obj);
        }
        in.endArray();
        return pic;
    }

}
