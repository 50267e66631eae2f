/*
 * Creates the value on the first get() and returns that same instance afterwards, using
 * double-checked locking so concurrent callers share one creation.
 */
package com.galdazo.engine;

abstract class Lazy<T> {
    private volatile boolean init = false;
    private Object lock = new Object();
    private T lazyObject;

    public Lazy() {}

    protected abstract T inizialize();

    public T get() {
        // The volatile flag is written after the object, so a thread that sees it true also sees
        // the object. If inizialize throws, the flag stays false and the next get tries again.
        if (!init) {
            synchronized (lock) {
                if (!init) {
                    lazyObject = inizialize();
                    init = true;
                }
            }
        }
        return lazyObject;
    }
}
