/*
 * Gson target for a comic's chapter-list reply: a status code and message, plus data with the
 * comic's details and its chapters.
 */
package com.nornedex.comics.http.response;

import com.nornedex.comics.pojo.User;

import java.util.List;

public class ApiBrowseCategolueResponse {
    public int code;
    public String message;
    public Data data;

    public class Data {
        public String title;
        public String cover;
        public String desc;
        public String subNum;
        public int end_status;
        public String source;
        public String id;
        public String[] category;
        /**
         * Written with its fully qualified name, this is the same User class that the file
         * imports.
         */
        public com.nornedex.comics.pojo.User author;
        public List<Chapter> chapters;
    }

    public class Chapter {
        public String chapterUrl;
        public String title;
        /**
         * mtime is an int, so it holds values up to 2147483647.
         */
        public int mtime;
        public String chapterId;
    }

}
