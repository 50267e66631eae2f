/*
 * Base type for items on the canvas stack: each subclass carries a fixed type code, its position
 * in the loaded stack, JSON saving and drawing. parse reads one object whose first member is the
 * type code, hands the reader to the matching subclass constructor to consume the remaining
 * members, then closes the object.
 */
package com.galdazo.engine.view;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.galdazo.util.L;
import com.galdazo.util.json.JsonReader;
import com.galdazo.util.json.JsonWriter;

import java.io.IOException;

public abstract class CanvasObject {

    static final int STROKE_OBJECT = -1;
    static final int SCISSORS_OBJECT = -2;
    public static final int TEXT_OBJECT = 0;
    public static final int CLIP_OBJECT = 1;

    public final int type;

    private int mIndex;

    CanvasObject(int type) {
        this.type = type;
    }

    void setIndex(int index) {
        mIndex = index;
    }

    public int index() {
        return mIndex;
    }

    public abstract void save(JsonWriter wrt) throws  IOException;

    public static CanvasObject parse(JsonReader in) throws IOException {
        in.beginObject();
        // The member name is read and logged but not checked; only its position matters.
        L.d("read: " + in.nextName());
        int id = in.nextInt();
        L.d("read:"+id);
        // Stays null when the type code matches no case below.
        CanvasObject o = null;
        switch (id) {
            case ClipCanvasObject.CLIP_OBJECT:
                o = new ClipCanvasObject(in);
                break;
            case TEXT_OBJECT:
                o = new TextClipObject(in);
                break;
            case SCISSORS_OBJECT:
                o = new ScissorsObject(in);
                break;
            case STROKE_OBJECT:
                o = new StrokeObject(in);
                break;
        }
        in.endObject();
        return o;
    }

    public abstract boolean isEraser();

    public abstract RectF getObjectMask();

    public abstract void draw(Canvas origin);

    public abstract void drawRaw(Canvas origin);

}
