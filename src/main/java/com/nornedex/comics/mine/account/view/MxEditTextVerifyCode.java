/*
 * Provides a verification-code field with a send button that requests a code for a phone number
 * taken from a linked MxEditTextAccount. A styleable integer picks the verification scene passed
 * to the account service. A tap on the send button first passes a 500 ms repeat-click filter. The
 * phone number is then checked for emptiness and, unless disabled, for format before the request
 * is made. The button's timer starts only when the service reports success, and it is reset when
 * validation fails.
 */
package com.nornedex.comics.mine.account.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.nornedex.comics.R;
import com.nornedex.comics.utils.ToastUtils;
import com.jalmelio.account.PlatformLoginFactory;
import com.jalmelio.account.service.AccountService;
import com.jalmelio.account.subscriber.VoidSubscriber;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MxEditTextVerifyCode extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private MxEditText editText;
    private TimerButton sendButton;
    /**
     * REGISTER is the default, kept whenever the styleable value is missing or outside 0 to 3.
     */
    private AccountService.VerifyScene verifyType = AccountService.VerifyScene.REGISTER;
    private String hint = "";
    private String phone;

    private MxEditTextAccount accountInput;

    private boolean checkPhoneFormat = true;//默认校验手机号码格式
    private long lastClickTime;//上次点击时间

    public MxEditTextVerifyCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MxEditText);
        hint = typedArray.getString(0);
        // Index 1 of the MxEditText styleable holds the scene code. It falls back to 0, and
        // therefore REGISTER, when the attribute is absent or attrs is null.
        int verifyCodeType = typedArray.getInteger(1, 0);
        typedArray.recycle();

        switch (verifyCodeType) {
            case 0:
                verifyType = AccountService.VerifyScene.REGISTER;
                break;
            case 1:
                verifyType = AccountService.VerifyScene.BIND;
                break;
            case 2:
                verifyType = AccountService.VerifyScene.RESET_PASSWORD;
                break;
            case 3:
                verifyType = AccountService.VerifyScene.OTHER;
                break;
        }
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.account_edit_text_verify_code, this);
        editText = (MxEditText) findViewById(R.id.edt_verify_code);//编辑框验证码
        sendButton = (TimerButton) findViewById(R.id.btn_send_verifycode);//发送验证码

        editText.setHint(hint);
        editText.setLines(1);
        editText.setMaxLines(1);

        sendButton.setOnClickListener(this);
    }

    public MxEditTextVerifyCode(Context context) {
        // Passing null attrs leaves hint null and the scene as REGISTER.
        this(context, null);
    }

    public String getText() {
        return editText.getText().toString().trim();
    }

    public void setHint(String hint) {
        this.hint = hint;
        this.editText.setHint(hint);
    }

    /**
     * 设置输入框内容
     */
    public void setText(String text) {
        this.editText.setText(text);
    }


    /**
     * 设置是否校验手机格式
     */
    public void setVerifyCodeWay(boolean isCheckPhone) {
        this.checkPhoneFormat = isCheckPhone;
    }

    /**
     * 设置携带的手机号码输入框
     */
    public void setAccountInput(MxEditTextAccount phoneNumInput) {
        // Without this call accountInput stays null, phone is never filled, and every send attempt
        // stops at the empty-phone toast.
        this.accountInput = phoneNumInput;
    }

    /**
     * 判断是否快速点击
     */
    public boolean isFastClick() {
        long currTime = System.currentTimeMillis();
        long timeD = currTime - lastClickTime;
        // A rejected click does not update lastClickTime, so the 500 ms window runs from the last
        // accepted click. If a click is accepted at 1000, a click at 1300 is ignored and one at
        // 1600 goes through. A zero or negative difference counts as a normal click.
        if (0 < timeD && timeD < 500) {//500ms内的连续点击视为快速点击
            return true;
        }
        lastClickTime = currTime;
        return false;
    }

    @Override
    public void onClick(View v) {
        //快速点击,忽略
        if (isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_send_verifycode) {
            checkPhoneAndRequest();
        }
    }

    /**
     * 检测手机号码,并请求验证码
     */
    private void checkPhoneAndRequest() {
        if (accountInput != null) {
            // The phone is re-read from the linked field on every tap, so edits made after
            // setAccountInput are picked up.
            phone = accountInput.getText().trim();
        }
        if (TextUtils.isEmpty(phone)) {
            // The timer is reset on each validation failure, so the button stays usable for
            // another attempt.
            sendButton.resetTimer();
            ToastUtils.showToastResId(context, R.string.mx_account_hint_phone);
        } else if (!isValidPhone(phone) && checkPhoneFormat) {
            sendButton.resetTimer();
            ToastUtils.showToastResId(context, R.string.mx_account_invalid_phonenum);

        } else {
            getVerifyCode();
        }
    }

    /**
     * 发送验证码
     */
    private void getVerifyCode() {
        PlatformLoginFactory.getAccountService().sendVerifyCode(phone, verifyType, new VoidSubscriber() {
            @Override
            protected void onSuccess() {
                // The countdown and the selected background start only after the service reports
                // success. A failure shows the error message and leaves the button as it was.
                sendButton.startTimer();
                sendButton.setBackgroundResource(R.drawable.account_timer_btn_selected_bg);
                ToastUtils.showToast(getContext(), "发送成功");
            }

            @Override
            protected void onFailure(int errCode, String errMsg) {
                ToastUtils.showToast(getContext(), "发送失败: " + errMsg);
            }
        });
    }

    public boolean isValidPhone(String strPhone) {
        // Requires exactly 11 digits starting with 1. "13800000000" matches, while
        // "+8613800000000" or a 10-digit number does not.
        String phoneRegex = "^1[0-9]{10}$";
        Pattern p = Pattern.compile(phoneRegex);
        Matcher m = p.matcher(strPhone);
        return m.matches();
    }
}
