/*
 * Gson target for search hot words: a code and a list of objects, each wrapping one keyword
 * string.
 */
package com.nornedex.comics.http.response;

import java.util.List;

public class ApiHotWordsResponse {
    public int code;
    public Data data;

    public class KeyWord {
        public String keyword;
    }

    public class Data {
        public List<KeyWord> list;
    }
}
