/*
 * Gson target for search suggestions, where data is a plain JSON array of strings.
 */
package com.nornedex.comics.http.response;

import java.util.List;

public class ApiSearchSuggestionResponse {
    public int code;
    public List<String> data;
}
