/*
 * Holds a value back until every registered code has fired, then hands it out once. Codes are
 * added with register, marked by fire and set back to unfired by reset, which keeps them
 * registered; setValue may come before or after the firing.
 */
package com.galdazo.util;

import android.util.SparseBooleanArray;

public class AsyncValueBarrier<T> {

    private SparseBooleanArray mFired = new SparseBooleanArray();

    private T mValue;

    public void register(int code) {
        mFired.put(code, false);
    }

    public void reset() {
        for (int i = 0; i < mFired.size(); i++) {
            mFired.put(mFired.keyAt(i), false);
        }
    }

    public void setValue(T value) {
        this.mValue = value;
    }

    /**
     * An unregistered code throws; with codes 1 and 2 registered and a value set, fire(1) returns
     * null and fire(2) returns the value, which is then cleared so a further fire gives null.
     */
    public T fire(int code) {
        if (mFired.indexOfKey(code) == -1) {
            throw new IllegalArgumentException();
        }
        mFired.put(code, true);
        T result = null;
        for (int i = 0; i < mFired.size(); i++) {
            if (!mFired.get(mFired.keyAt(i))) {
                L.x("Cannot fire");
                return result;
            }
        }
        L.d("Will fire");
        result = mValue;
        mValue = null;
        return result;
    }

    /**
     * Flags are reset only when a value comes back, so firing with no value set leaves every code
     * marked.
     */
    public T fireAndReset(int code) {
        T v = fire(code);
        if (v != null) {
            reset();
        }
        return v;
    }

}
