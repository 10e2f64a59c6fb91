/*
 * A test on one value, used by Helper.filter to choose which elements to keep.
 */
package com.akamai.amp.utils.util;

public interface Predicate<T> {
    boolean apply(T t);
}
