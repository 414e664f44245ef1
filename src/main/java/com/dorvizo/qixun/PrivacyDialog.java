/*
 * Shows a privacy-consent dialog and reports the user's choice through a PrivacyListener given at
 * construction. The body text carries a clickable, colored policy link that calls onPolicyClick.
 * The two buttons dismiss the dialog and then call onConfirm or onCancel. The views are looked up
 * and wired in onCreate through initViews, so the layout must be set before that lookup.
 */
package com.dorvizo.qixun;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class PrivacyDialog extends Dialog implements View.OnClickListener{

    /**
     * Gets the policy-link and button callbacks. It is never null-checked, so it must be non-null.
     */
    private PrivacyListener listener;


    private Context context;
    private TextView contentText;
    private TextView confirmButton;
    private TextView cancelButton;

    public PrivacyDialog(Context context, PrivacyListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        initViews();

    }


    private void initViews(){

        contentText = findViewById(R.id.tv_content);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);

        
        // 设置点击事件.
        String str = context.getString(R.string.txt_ptivacy_2);
        SpannableString spanStr= new SpannableString(str);
        // Characters 5 up to, but not including, 14 of the string resource become the link. The
        // text must be at least 14 characters long or setSpan throws, and rewording the text means
        // updating these offsets.
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.d(StringDecoder.decode(""), StringDecoder.decode(""));
                listener.onPolicyClick();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the default link styling from super and changes only the color.
                // Context.getColor needs API 23 or higher.
                ds.setColor(context.getColor(R.color.colorPrimary));
            }
        }, 5 ,14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(spanStr);
        // Without LinkMovementMethod the ClickableSpan would still be drawn but would never
        // receive taps.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        // Both buttons dismiss the dialog before notifying the listener, so the listener runs with
        // the dialog already closed. Any other view id is ignored.
        switch (v.getId()){
            case R.id.btn_confirm:
                dismiss();
                 listener.onConfirm();
                break;
            case R.id.btn_cancel:
                dismiss();
                listener.onCancel();
                break;
        }
    }

    /**
     * Callbacks the host implements. Each one is called from a click handler.
     */
    public interface PrivacyListener{

        /**
         * 协议内容.
         */
        void onPolicyClick();

        /**
         * 取消
         */
        void onCancel();

        /**
         * 确定
         */
        void onConfirm();
    }

}
