/*
 * Builds each endpoint address by appending a fixed path to server_url. The resource is read fresh
 * through ComicsApplication.getInstance on every call, so nothing is cached and every getter needs
 * the Application to have been created. Paths are joined with no added separator, which relies on
 * the resource ending in "/".
 */
package com.nornedex.comics;

/**
 * The addresses of the app's server calls, all under the one server address that the setting
 * {@code server_url} gives.
 */
public class ComicsUrls {

    private static String url(String path) {
        // The base's trailing "/" is the only separator, so a path must not start with "/", or the
        // result contains "//".
        return getToolsBaseUrl() + path;
    }

    /** Retrofit's base: the server address, ending in "/". */
    public static String getToolsBaseUrl() {
        return ComicsApplication.getInstance().getString(R.string.server_url);
    }

    /** The account web page: the bare server origin, without the closing "/". */
    public static String getServerUrl() {
        String base = getToolsBaseUrl();
        // Removes the last character, whatever it is. The result is the bare origin only while
        // server_url ends in "/": a 20-character base gives its first 19 characters.
        return base.substring(0, base.length() - 1);
    }

    /** The app's key on the account server, also the key that requests are signed with. */
    public static String getKeyOne() {
        return ComicsApplication.getInstance().getString(R.string.server_app_key);
    }

    // user
    public static String getLoginUrl() { return url("user/login"); }
    public static String getUserGetUrl() { return url("user/get"); }
    public static String getUserUpdateUrl() { return url("user/update"); }
    public static String getUserUploadUrl() { return url("user/upload"); }
    public static String getFeedbackUrl() { return url("user/feedback"); }
    /**
     * Grouped with the user calls but lives under news/, not user/.
     */
    public static String getReadNewsUrl() { return url("news/daily"); }

    // subscriptions
    public static String getMySubscribeUrl() { return url("subscribe/mine"); }
    public static String getSubscribeUrl() { return url("subscribe/add"); }
    public static String getPubsubUrl() { return url("subscribe/pubsub"); }
    public static String getUnsubscribeUrl() { return url("subscribe/remove"); }
    public static String getSubscribeTopUrl() { return url("subscribe/top"); }

    // history and reading
    public static String getHistoryUrl() { return url("history/list"); }
    public static String getHistoryDeleteUrl() { return url("history/delete"); }
    public static String getBrowseDetailUrl() { return url("history/record"); }
    /**
     * Grouped with history but lives under comic/.
     */
    public static String getChapterListUrl() { return url("comic/chapters"); }

    // discover
    public static String getTuijianUrl() { return url("tuijian"); }
    public static String getTuijianListUrl() { return url("tuijian/list"); }
    public static String getCategoryUrl() { return url("category/list"); }
    public static String getChannelUrl() { return url("category/channels"); }
    /**
     * A single-segment path like "tuijian", with no action segment after it.
     */
    public static String getRankUrl() { return url("rank"); }
    public static String getSearchUrl() { return url("search/comics"); }
    public static String getHotSearchUrl() { return url("search/hot"); }
    public static String getSuggestionsUrl() { return url("search/suggest"); }

    // ballots and their comments
    public static String getWishFeedsUrl() { return url("wish/feeds"); }
    /**
     * The wish/ paths serve the ballots, with vote and comment actions as further path segments.
     */
    public static String getWishVoteAddUrl() { return url("wish/vote/add"); }
    public static String getWishVoteGetUrl() { return url("wish/vote/get"); }
    public static String getWishCommentGetUrl() { return url("wish/comment/get"); }
    public static String getWishCommentAddUrl() { return url("wish/comment/add"); }
    public static String getWishCommentDeleteUrl() { return url("wish/comment/delete"); }
    public static String getWishCommentLikeUrl() { return url("wish/comment/like"); }
    public static String getWishCommentUnlikeUrl() { return url("wish/comment/unlike"); }
}
