/*
 * Null-tolerant emptiness checks for any collection; isNotEmpty only negates isEmpty, so a null
 * collection counts as empty and raises no error.
 */
package com.jz.common.utils.collection;

import java.util.Collection;

public class ArrayMapTools {

    /**
     * A null collection counts as empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return null == collection || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
