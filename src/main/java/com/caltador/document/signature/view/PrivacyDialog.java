/*
 * Shows a consent dialog only until the user accepts: showPrivacy reads a "first" flag from the
 * LuckyPrivacy preferences and opens the dialog only while that flag is true. The message holds
 * two tappable blue titles that open PrivacyActivity, plus two buttons. Accepting stores
 * first=false and calls onPositiveClick. Rejecting only calls onNegtiveClick and stores nothing,
 * so the dialog appears again on the next showPrivacy call. Both buttons dismiss the dialog after
 * calling the listener.
 */
package com.caltador.document.signature.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.caltador.document.signature.R;
import com.caltador.document.signature.activity.PrivacyActivity;

public class PrivacyDialog extends Dialog {

    private QMUIAlphaImageButton negtiveBn;
    private QMUIAlphaImageButton positiveBn;
    private TextView messageTv;
    /**
     * Must be non-null, because both button handlers call it directly.
     */
    public OnClickBottomListener onClickBottomListener;


    public PrivacyDialog(Context context, OnClickBottomListener onClickBottomListener) {
        super(context, R.style.CustomDialog);
        this.onClickBottomListener = onClickBottomListener;
    }


    private void acceptPrivacy(View view) {
        // Writing false here stops showPrivacy from opening the dialog again; apply() saves in the
        // background.
        getContext().getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE)
                .edit().putBoolean("first", false)
                .apply();
        onClickBottomListener.onPositiveClick();
        dismiss();
    }

    private void rejectPrivacy(View view) {
        onClickBottomListener.onNegtiveClick();
        dismiss();
    }

    private void initEvent() {
        positiveBn.setOnClickListener(view -> acceptPrivacy(view));
        negtiveBn.setOnClickListener(view -> rejectPrivacy(view));
    }

    private void initView() {
        // These ids must exist in dialog_privacy, which onCreate inflates before calling this.
        negtiveBn = findViewById(R.id.negtive);
        positiveBn = findViewById(R.id.positive);
        messageTv = findViewById(R.id.message);
        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append("请您先阅读并了解《用户协议》和《隐私政策》我们将严格按照上述协议为您提供服务，保护您的信息安全，点击“同意”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                PrivacyActivity.start(getContext(), 1);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                PrivacyActivity.start(getContext(), 0);
            }
        };

        // Offsets count chars: 9 to 13 covers the four characters inside the first pair of 《》
        // brackets, and 16 to 20 those inside the second, so only the two titles respond to taps.
        span.setSpan(clickableSpan, 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(clickableSpan2, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv.setText(span);
        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#0000FF"));
        ForegroundColorSpan span3 = new ForegroundColorSpan(Color.parseColor("#0000FF"));
        span.setSpan(span3, 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(span2, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        // This final setText shows the text with both the click spans and the blue color spans.
        messageTv.setText(span);
    }

    /**
     * Builds the same text and spans as initView; show() calls it, so the message is set again on
     * each show.
     */
    private void refreshView() {
        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append("请您先阅读并了解《用户协议》和《隐私政策》我们将严格按照上述协议为您提供服务，保护您的信息安全，点击“同意”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                PrivacyActivity.start(getContext(), 1);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                PrivacyActivity.start(getContext(), 0);
            }
        };

        span.setSpan(clickableSpan, 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(clickableSpan2, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv.setText(span);
        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#0000FF"));
        ForegroundColorSpan span3 = new ForegroundColorSpan(Color.parseColor("#0000FF"));
        span.setSpan(span3, 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(span2, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        messageTv.setText(span);
    }

    public static boolean showPrivacy(Context activity, OnClickBottomListener listener) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE);
        // A missing key counts as true, so the dialog shows when no choice has been stored yet.
        boolean first = sharedPreferences.getBoolean("first", true);
        if (first) {
            PrivacyDialog dialog = new PrivacyDialog(activity, listener);
            dialog.show();
        }
        // True means the dialog was opened and the outcome will come through the listener; false
        // means consent was stored earlier.
        return first;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        // Touches outside the window do not dismiss the dialog.
        setCanceledOnTouchOutside(false);
        initView();
        refreshView();
        initEvent();
    }


    @Override
    public void show() {
        super.show();
        // On the first show, super.show() runs onCreate, so the views exist before refreshView
        // uses messageTv.
        refreshView();
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

}
