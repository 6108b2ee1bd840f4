/*
 * Gson target for category tabs: a status, a message, and a list in which each tab has a label, a
 * numeric id and an index.
 */
package com.nornedex.comics.http.response;

import java.util.List;

public class ApiCategoryTabResponse {
    public int code;
    public String message;
    public List<CategoryTab> data;

    public class CategoryTab {
        public String label;
        public int id;
        public int index;
    }
}
