package com.android.internal.util;

/**
 * Stand-in for the platform's hidden Predicate, which Fresco 0.12 links against and which newer
 * Android runtimes (and Robolectric's) no longer hold.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
