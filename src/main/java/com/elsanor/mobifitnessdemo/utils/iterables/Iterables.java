/*
 * Returns the first or last element of a list. The variants with a default return that default for
 * an empty list, and the others fail a JUnit assertion. Every variant fails a JUnit assertion on a
 * null list.
 */
package com.elsanor.mobifitnessdemo.utils.iterables;

import java.util.List;

import junit.framework.Assert;

public class Iterables {

    public static <T> T first(List<T> list, T defResult) {
        Assert.assertNotNull(list);
        return !list.isEmpty() ? list.get(0) : defResult;
    }

    public static <T> T first(List<T> list) {
        Assert.assertNotNull(list);
        Assert.assertFalse(list.isEmpty());
        return list.get(0);
    }

    public static <T> T last(List<T> list, T defResult) {
        Assert.assertNotNull(list);
        return !list.isEmpty() ? list.get(list.size() - 1) : defResult;
    }

    public static <T> T last(List<T> list) {
        Assert.assertNotNull(list);
        Assert.assertFalse(list.isEmpty());
        return list.get(list.size() - 1);
    }

}
