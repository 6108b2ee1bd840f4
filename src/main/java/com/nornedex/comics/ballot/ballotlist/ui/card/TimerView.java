/*
 * Shows a ballot countdown card. setDatas fills the date and tip texts from the model's CountDown,
 * then runs a one-second CountDownTimer that writes the time left. When the timer finishes, the
 * card swaps the countdown texts for an update icon and stores the "ballot_is_update" preference
 * flag. If the stored home position is 2, it also shows a blocking dialog. The icon and the
 * dialog's confirm button both end the ballot through the model's markEnded. setDatas must run
 * before startTimer or cancelTimer, because it creates the timer they use.
 */
package com.nornedex.comics.ballot.ballotlist.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornedex.comics.R;
import com.nornedex.comics.ballot.ballotlist.BallotListModel;
import com.nornedex.comics.pojo.CountDown;
import com.nornedex.comics.utils.DateUtils;
import com.nornedex.comics.utils.PrefsUtils;
import com.nornedex.comics.widget.dialog.ConfirmDialog;

public class TimerView extends BaseCardView implements View.OnClickListener {
    private TextView currentTimeText;
    private TextView timeTipsText;
    private TextView intervalText;
    private TextView nextTipsText;
    ImageView updateIcon;
    TextView textTips;
    private CountDown countDown;
    private CountDownTimer countDownTimer;
    /**
     * Kept from setDatas so that the update icon and the dialog can call markEnded after the
     * countdown ends.
     */
    private BallotListModel presenter;
    private Context context;


    public TimerView(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.ballot_time_fragment, this);
        initViews(view);
    }


    public void setDatas(BallotListModel presenter) {
        countDown = presenter.getCountDown();
        this.presenter = presenter;
        currentTimeText.setText(DateUtils.getTodayWithWeek());
        timeTipsText.setText(countDown.text);
        // countDown.color goes through Color.parseColor, which throws IllegalArgumentException for
        // text it cannot parse, so a bad color stops setDatas before the timer is built.
        textTips.setTextColor(Color.parseColor(countDown.color));
        timeTipsText.setTextColor(Color.parseColor(countDown.color));
        currentTimeText.setTextColor(Color.parseColor(countDown.color));
        intervalText.setClickable(false);

        // utime is in seconds, and multiplying by a long 1000 keeps the product in long
        // arithmetic. For utime 90 the timer runs 90000 ms and ticks about once a second.
        countDownTimer = new CountDownTimer(countDown.utime * (long) 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished counts down from the total, so the text shows the time still
                // left rather than the time passed.
                String text = DateUtils.formatDuration(millisUntilFinished);
                intervalText.setText(text);
            }

            @Override
            public void onFinish() {
                cancelTimer();
                nextTipsText.setVisibility(View.GONE);
                intervalText.setVisibility(View.GONE);
                updateIcon.setVisibility(View.VISIBLE);

                // The flag is written before the position check, so it stays set even when no
                // dialog is shown. Both dialog buttons clear it again.
                PrefsUtils.setBoolean(context, "ballot_is_update", true);

                if (PrefsUtils.getInt(context, "home_selected_position", 0) == 2) {
                    showUpdateDialog();
                }
            }
        };

        startTimer();
    }

    private void initViews(View view) {
        currentTimeText = (TextView) view.findViewById(R.id.ballot_time_tv_current_time);
        timeTipsText = (TextView) view.findViewById(R.id.ballot_time_tv_time_tips);
        textTips = (TextView) view.findViewById(R.id.ballot_time_tv_text_tips);
        intervalText = (TextView) view.findViewById(R.id.ballot_time_tv_recommend_interval);
        nextTipsText = (TextView) view.findViewById(R.id.ballot_time_tv_recommend_next_tips);
        updateIcon = (ImageView) view.findViewById(R.id.ballot_time_iv_recommend_update);
        updateIcon.setOnClickListener(this);
        // Hidden until the countdown finishes; onFinish makes it visible in place of the interval
        // and next-tips texts.
        updateIcon.setVisibility(View.GONE);
    }

    public void cancelTimer() {
        countDownTimer.cancel();
    }

    public void startTimer() {
        countDownTimer.start();
    }


    private void showUpdateDialog() {
        // Returns without a dialog when the hosting activity is finishing. Contexts that are not
        // an AppCompatActivity go straight on.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            if (activity == null || activity.isFinishing()) {
                return;
            }
        }

        ConfirmDialog dialog = new ConfirmDialog.Builder(context)
                .setTitle(getResources().getString(R.string.dialog_ballots_update_title))
                .setContent(getResources().getString(R.string.dialog_ballots_update_content))
                .setConfirmText(getResources().getString(R.string.dialog_ballots_update_confirm))
                .setListener(new ConfirmDialog.ButtonListener() {
                    @Override
                    public void onConfirm() {
                        PrefsUtils.setBoolean(context, "ballot_is_update", false);
                        presenter.markEnded();
                    }

                    @Override
                    public void onCancel() {
                        PrefsUtils.setBoolean(context, "ballot_is_update", false);
                    }
                }).create();

        // These three calls stop the dialog from closing by cancel, the back key or an outside
        // touch, so it closes through one of its two buttons, and each button clears the flag.
        dialog.setCancelable(false);
        dialog.blockBackKey();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ballot_time_iv_recommend_update:
                // Unlike the dialog's confirm button, this path calls markEnded without clearing
                // the ballot_is_update flag.
                presenter.markEnded();
                break;
            default:
                break;
        }
    }
}
