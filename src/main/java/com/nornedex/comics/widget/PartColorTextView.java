/*
 * A TextView that shows a message with every case-insensitive occurrence of a keyword drawn in a
 * given color.
 */
package com.nornedex.comics.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PartColorTextView extends TextView {

    public PartColorTextView(Context context) {
        super(context);
    }

    public PartColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PartColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * highColorId is passed straight to ForegroundColorSpan, so it must be a color value, not a
     * resource ID.
     */
    public void highlightText(int highColorId, final String message, String keyword) {
        // Matching runs on lowercased copies, and the offsets it finds are applied to the original
        // message.
        String allStr = message.toLowerCase();
        keyword = keyword.toLowerCase();
        // the keyword is matched literally, not as a regular expression
        Pattern ps = Pattern.compile(Pattern.quote(keyword));
        Matcher ms = ps.matcher(allStr);

        SpannableString styledText = new SpannableString(message);
        // Example: message "Cat and cat" with keyword "CAT" gives spans from 0 to 3 and from 8 to
        // 11.
        while (ms.find()) {
            int start = ms.start();
            int end = ms.end();
            // Each match needs a new span, because a single span object can mark only one range.
            CharacterStyle highStyle = new ForegroundColorSpan(highColorId);
            styledText.setSpan(highStyle, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(styledText);
    }

}
