/*
 * Holds one shared Gson instance with default settings for JSON conversion.
 */
package com.jz.common.utils.json;

import com.google.gson.Gson;

public class GsonTools {

    public static Gson gson = new Gson();
}
