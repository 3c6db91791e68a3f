package com.jz.common.utils.text;

public class StringTools {

    /**
     * A null string counts as empty.
     */
    public static boolean isEmpty(String str) {
        return null == str || str.isEmpty();
    }
}
