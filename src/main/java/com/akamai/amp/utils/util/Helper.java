/*
 * Returns a new, insertion-ordered set of the elements the predicate accepts, and leaves the input
 * set unchanged.
 */
package com.akamai.amp.utils.util;

import java.util.LinkedHashSet;
import java.util.Set;

public class Helper {

    public static <T> Set<T> filter(Set<T> set, Predicate<T> predicate) {
        Set<T> result = new LinkedHashSet<>();
        for (T t : set) {
            if (predicate.apply(t)) {
                result.add(t);
            }
        }
        return result;
    }
}
