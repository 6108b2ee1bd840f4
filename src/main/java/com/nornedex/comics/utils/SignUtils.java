/*
 * Signs in two steps: buildSortedQuery joins the parameters into one string ordered by key, and
 * hmacSha1Base64 signs that string with the key from ComicsUrls.getKeyOne(); signParams chains the
 * two.
 */
package com.nornedex.comics.utils;

import android.util.Base64;

import com.nornedex.comics.ComicsUrls;

import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request parameters: HMAC-SHA1 of the parameters sorted by name, keyed with the app's key,
 * in Base64.
 */
public class SignUtils {

    /** "a=1&b=2" from the parameters in the order of their names. */
    public static String buildSortedQuery(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        // TreeMap orders keys by String comparison, so uppercase letters sort before lowercase;
        // keys and values are joined as given with no URL encoding, and an empty map gives an
        // empty string.
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(param.getKey()).append('=').append(param.getValue());
        }
        return query.toString();
    }

    public static String hmacSha1Base64(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(ComicsUrls.getKeyOne().getBytes("UTF-8"), "HmacSHA1"));
            // A SHA-1 MAC is 20 bytes, so the result is always 28 Base64 characters; NO_WRAP keeps
            // line breaks out.
            return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as an unavailable algorithm, reaches the caller as an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public static String signParams(Map<String, String> params) {
        return hmacSha1Base64(buildSortedQuery(params));
    }
}
