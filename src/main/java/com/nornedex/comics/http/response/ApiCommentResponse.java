/*
 * Gson target for a comment page: a code and message, plus data with paging meta and the Comment
 * entries.
 */
package com.nornedex.comics.http.response;

import com.nornedex.comics.pojo.Comment;

import java.util.List;

public class ApiCommentResponse {
    public int code;
    public String message;
    public Data data;

    public class Data {
        public Meta meta;
        public List<Comment> list;
    }

    public class Meta {
        public int pages;
        public int total;
        public int start;
        public int limit;
        public int page;
        /**
         * userId is the only long in the meta, wider than the int paging counters.
         */
        public long userId;
        public String next;

    }
}
