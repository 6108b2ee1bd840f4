/*
 * Serializable user profile defaulting to empty nickname and avatar, gender 0 and userId 1000.
 */
package com.nornedex.comics.pojo;

import android.text.TextUtils;

import java.io.Serializable;

public class User implements Serializable {

    public String nickname = "";

    public String avatar = "";

    public int gender = 0;

    public long userId = 1000L;

    /**
     * True for a null or empty nickname, since TextUtils.isEmpty checks both.
     */
    public boolean isNickNameEmpty() {
        return TextUtils.isEmpty(nickname);
    }

}
