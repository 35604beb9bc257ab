package com.fentalix.giphy.utils;

/** The API key of the giphy module's requests. */
public class GiphyUrlKey {
    public static String key;
}
