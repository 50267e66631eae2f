/*
 * Bounded stack on a ring buffer: once full, each push overwrites the oldest element, so with
 * capacity 3, pushing a, b, c, d and popping gives d, c, b, and then pop throws because the stack
 * is empty.
 */
package com.galdazo.util;

public class FixedStack<T> {

    // Fixed size
    private int mCap;

    private Object mData[];

    // current information
    private int mCount, mTop;

    public FixedStack(int size) {
        this.mCap = size;
        mData = new Object[mCap];
        mCount = 0;
        mTop = 0;

    }

    public void push(T element) {
        mData[mTop % mCap] = element;
        mTop++;
        mCount = mCount == mCap ? mCount : mCount + 1;
    }

    public int size() {
        return mCount;
    }

    public T pop() {
        if (mCount == 0) {
            throw new IllegalStateException("Empty");
        }

        mCount--;
        mTop--;
        int idx = mTop % mCap;
        T element = (T) mData[idx];
        mData[idx] = null;
        return element;
    }

}
