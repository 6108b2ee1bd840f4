/*
 * Helpers that send the app version and an install-date tag through the JpushCallbackDispatcher
 * singleton, passing code 2001 when the date is saved and 2002 when it is reported again.
 */
package com.nornedex.comics.jpush;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.mine.feedback.AppVersionUtils;
import com.nornedex.comics.utils.Logger2;
import com.nornedex.comics.utils.PrefsUtils;

import java.text.SimpleDateFormat;

/**
 * 极光Push辅助类
 */
public class JpushUtil {

    /**
     * 检查当前app版本
     */
    public void checkNewVersion() {
        String newVersion = AppVersionUtils.getVersionName(ComicsApplication.getInstance());
        Logger2.info("JpushUtil", "newVersion = " + newVersion);
        JpushCallbackDispatcher.getInstance().dispatchNewVersion(newVersion);
    }

    /**
     * 保存安装时间
     */
    public void saveInstallDate() {
        // The date is eight digits, year then month then day, and is stored under "new_intall_tag"
        // so reportInstallTag can send the same value later.
        String installDate = new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis());
        JpushCallbackDispatcher.getInstance().dispatchTag(installDate, 2001);
        PrefsUtils.setString(ComicsApplication.getInstance(), "new_intall_tag", installDate);
    }

    /**
     * 报告安装时间
     */
    public void reportInstallTag() {
        // If saveInstallDate has never run, the default empty string is what gets dispatched.
        String installDate = PrefsUtils.getString(ComicsApplication.getInstance(), "new_intall_tag", "");
        JpushCallbackDispatcher.getInstance().dispatchTag(installDate, 2002);
    }
}
