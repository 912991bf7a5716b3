/*
 * Static helpers that pass predicate searches straight to Guava's Iterables: one finds the first
 * match as an Optional, the other tests whether any element matches.
 */
package com.mivitra.taxi.library.util;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

/**
 * Searches over iterables.
 */
public class IterableUtil {

    public static <T> Optional<T> tryFind(Iterable<T> iterable, Predicate<? super T> predicate) {
        return Iterables.tryFind(iterable, predicate);
    }

    public static <T> boolean any(Iterable<T> iterable, Predicate<? super T> predicate) {
        return Iterables.any(iterable, predicate);
    }
}
