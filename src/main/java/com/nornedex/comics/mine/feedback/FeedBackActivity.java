/*
 * Sends user feedback. A tap on the send view checks the text, the network and whether a send is
 * already running. A new thread then has LogCollector gather the logs, and when it finishes, the
 * text, the app version and the log zip are posted as a multipart form. The server's JSON answer
 * decides which message shows. The sending flag is set on the main thread before the thread starts
 * and cleared on it after the upload, which keeps sends to one at a time.
 */
package com.nornedex.comics.mine.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.nornedex.comics.ComicsUrls;
import com.nornedex.comics.R;
import com.nornedex.comics.http.MultipartUploader;
import com.nornedex.comics.http.response.ApiResultResponse;
import com.nornedex.comics.mine.feedback.view.ComicsHeadTitleBar;
import com.nornedex.comics.ui.base.BaseActivity;
import com.nornedex.comics.utils.NetworkUtils;
import com.nornedex.comics.utils.ToastUtils;
import com.nornedex.comics.widget.click.ViewClickHelper;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 意见反馈: the user's text goes to the server together with the app's logs, which LogCollector
 * gathers and zips off the main thread first.
 */
public class FeedBackActivity extends BaseActivity implements FeedbackView {

    private EditText contentEdit;
    /**
     * True from the start of a send until its upload result has been handled; a second tap in that
     * time does nothing.
     */
    private boolean sending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mine_activity_feedback);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mine_feedback_tv_send) {
            // Trimmed, so a text of only spaces counts as empty.
            send(contentEdit.getText().toString().trim());
        }
    }

    private void send(final String content) {
        if (TextUtils.isEmpty(content)) {
            showMessageRes(R.string.mine_feedback_empty);
            return;
        }
        if (!NetworkUtils.isNetworkConnected(this)) {
            showMessageRes(R.string.mine_feedback_no_network);
            return;
        }
        // Checked after the empty and network tests, so those messages still show while a send is
        // running.
        if (sending) {
            return;
        }
        sending = true;
        hideKeyboard(getContentView());
        showMessageRes(R.string.mine_feedback_sending);
        // Collecting and uploading do file and network work, so they run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // onStep and onProgress are ignored; only onFinish starts the upload.
                LogCollector.collectLogs(FeedBackActivity.this, new LogCollector.LogCollectListener() {
                    @Override
                    public void onStep() {
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onFinish() {
                        upload(content);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the collecting thread; the log zip is left out when none could be made.
     */
    private void upload(String content) {
        // LinkedHashMap keeps the form fields in insertion order: content first, then version.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("content", content);
        params.put("version", AppVersionUtils.getVersionName(this));
        File logZip = new File(LogCollector.getLogZipPath());
        // Always a one-element array; when the zip does not exist, that element is null.
        FeedbackAttachment[] files = {logZip.exists() ? new FeedbackAttachment("log", logZip) : null};
        String answer = MultipartUploader.uploadMultipart(ComicsUrls.getFeedbackUrl(), params, files);
        // A null result, as Gson gives for an empty answer, counts as failure, and so does any
        // code other than 200.
        ApiResultResponse response = new Gson().fromJson(answer, ApiResultResponse.class);
        final boolean sent = response != null && response.code == 200;
        // The flag and the views are touched only on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared in both outcomes, so the user can send again after a failure.
                sending = false;
                if (sent) {
                    showMessageRes(R.string.mine_feedback_success);
                    closeActivity();
                } else {
                    showMessageRes(R.string.mine_feedback_failed);
                }
            }
        });
    }

    @Override
    public View getContentView() {
        // The root view, whose window token hideKeyboard uses.
        return findViewById(R.id.mine_feedback_root);
    }

    @Override
    public void showMessageRes(int id) {
        ToastUtils.showToastResId(this, id);
    }

    @Override
    public void showToast(String text) {
        ToastUtils.showToast(this, text);
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void initViews() {
        ComicsHeadTitleBar titleBar = (ComicsHeadTitleBar) findViewById(R.id.mine_feedback_title_bar);
        titleBar.setTitle(R.string.mxtools_comics_mine_item_feedback_title);
        titleBar.setMxTitleBackclickListener(new ComicsHeadTitleBar.BackClickListener() {
            @Override
            public void onBackClick() {
                closeActivity();
            }
        });
        contentEdit = (EditText) findViewById(R.id.mine_feedback_et_content);
    }

    @Override
    public void initListeners() {
        // Only the send view is wired to onClick, and onClick ignores any other id.
        ViewClickHelper.setOnClickListener(findViewById(R.id.mine_feedback_tv_send), this);
    }

    @Override
    public void initData() {

    }
}
