/*
 * Handles a tap on a download notification by reading the "tag" and "data" extras, then acting on
 * the entity. A finished file is opened through a content link, a failed download is started
 * again, and a paused one is resumed through the MXDownloadClient singleton. Whatever the extras
 * hold, the activity finishes without showing anything.
 */
package com.jalmelio.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.jalmelio.downloader.util.MimeUtils;

import java.io.File;

/**
 * 点击下载通知后打开的页面:下载完成则安装,失败则重新下载,暂停则继续下载,然后关闭
 */
public class IntentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tag = getIntent().getStringExtra("tag");
        FileEntity entity = getIntent().getParcelableExtra("data");
        if (tag != null && entity != null) {
            switch (tag) {
                case "download_complete":// 点击安装
                    File file = new File(entity.targetFolder, entity.name + "." + entity.extension);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The link comes from the FileProvider registered under the package name plus
                    // ".fileprovider", and the read-grant flag lets the viewer open it. The MIME
                    // type is guessed from the extension alone.
                    intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file), MimeUtils.guessMimeTypeFromExtension(entity.extension));
                    startActivity(intent);
                    break;
                case "download_fail":// 点击重新下载
                    MXDownloadClient.getInstance().download(entity);
                    break;
                case "download_pause":// 点击继续下载
                    // Resumes by id only and passes no callback.
                    MXDownloadClient.getInstance().resumeDownload(entity.id, null);
                    break;
                default:
                    break;
            }
        }
        finish();
    }
}
