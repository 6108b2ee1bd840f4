/*
 * A button that disables itself for a fixed countdown after startTimer and shows the seconds left.
 * It restores its original text and background when the countdown ends or resetTimer is called.
 */
package com.nornedex.comics.mine.account.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 发送验证码按钮: 发送后倒计时60秒, 期间不可点击
 */
public class TimerButton extends Button {

    private static final long COUNT_DOWN_MILLIS = 60 * 1000;

    private CharSequence defaultText;
    private Drawable defaultBackground;
    private CountDownTimer timer;

    public TimerButton(Context context) {
        this(context, null);
    }

    public TimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text and background as they are at construction, which includes what the layout set,
        // are kept here for resetTimer to restore.
        defaultText = getText();
        defaultBackground = getBackground();
    }

    /**
     * 开始倒计时
     */
    public void startTimer() {
        // Cancelling any earlier timer keeps two countdowns from writing the text at once.
        if (timer != null) {
            timer.cancel();
        }
        setEnabled(false);
        timer = new CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the first tick shows 60s rather than 59s: 59999 ms gives (59999 +
                // 999) / 1000 = 60.
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                resetTimer();
            }
        }.start();
    }

    /**
     * 停止倒计时, 恢复可点击
     */
    public void resetTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setEnabled(true);
        setText(defaultText);
        setBackground(defaultBackground);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops the timer from updating a button that has left the screen.
        if (timer != null) {
            timer.cancel();
        }
    }
}
