/*
 * Builds a dialog's content in code rather than from a layout. The Builder collects texts,
 * listeners and an optional view, and create copies them onto a new dialog. onCreate, which runs
 * on the first show, stacks the title, message, content and button bar in a vertical LinearLayout.
 * Changing the Builder after create does not affect dialogs already made.
 */
package com.transsion.widgetslibs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A prompt with an optional title, message and custom view above a button bar made by
 * PromptButtonHelper. The bar's positive, negative and neutral buttons are the views with ids
 * android:id/button1, button2 and button3. A button runs its listener, then dismisses the dialog.
 */
public class PromptDialog extends Dialog {

    /**
     * Applied to the positive button's text only when the Builder set isWarning.
     */
    private static final int WARNING_TEXT_COLOR = Color.parseColor("#E53935");

    private CharSequence mTitle;
    private CharSequence mMessage;
    private View mView;
    private int mViewLayoutResId;
    private CharSequence mPositiveText;
    private boolean mPositiveWarning;
    private DialogInterface.OnClickListener mPositiveListener;
    private CharSequence mNegativeText;
    private DialogInterface.OnClickListener mNegativeListener;

    /**
     * Protected so dialogs come from the Builder; a theme id of 0 lets Dialog pick its default
     * theme.
     */
    protected PromptDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which this method calls last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // 24 dp in pixels, truncated: at density 2.0 this is 48, and the message uses half of it,
        // 24, above and below.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (mTitle != null) {
            TextView title = new TextView(context);
            title.setText(mTitle);
            title.setTextSize(20);
            title.setPadding(padding, padding, padding, 0);
            root.addView(title);
        }
        if (mMessage != null) {
            TextView message = new TextView(context);
            message.setText(mMessage);
            message.setTextSize(16);
            message.setPadding(padding, padding / 2, padding, padding / 2);
            root.addView(message);
        }
        View content = mView;
        // A given view wins over a layout id, though the Builder's setView overloads already clear
        // each other so only one is set.
        if (content == null && mViewLayoutResId != 0) {
            // Inflating against root without attaching gives the view LinearLayout params, and it
            // is added below.
            content = inflater.inflate(mViewLayoutResId, root, false);
        }
        if (content != null) {
            // A view that still has a parent would make addView throw; detaching it first lets the
            // same view be shown again, for example by a second dialog.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            root.addView(content);
        }
        // With neither button text set, no bar is added at all.
        if (mPositiveText != null || mNegativeText != null) {
            boolean bothButtons = mPositiveText != null && mNegativeText != null;
            // The middle flag is true only when both positive and negative texts exist.
            View buttons = PromptButtonHelper.createButtonView(inflater, root, false, new boolean[]{false, bothButtons, false});
            setupButton(buttons.findViewById(android.R.id.button1), mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            setupButton(buttons.findViewById(android.R.id.button2), mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
            // The neutral button always gets null text, so it is always hidden.
            setupButton(buttons.findViewById(android.R.id.button3), null, null, DialogInterface.BUTTON_NEUTRAL);
            // The instanceof test also covers a bar without button1, where findViewById gives
            // null.
            if (mPositiveWarning && buttons.findViewById(android.R.id.button1) instanceof TextView) {
                ((TextView) buttons.findViewById(android.R.id.button1)).setTextColor(WARNING_TEXT_COLOR);
            }
            root.addView(buttons);
        }
        setContentView(root);
    }

    /**
     * Does nothing when the bar lacks this id and hides the button when it has no text; a null
     * listener still dismisses, and since the listener runs first it still sees the dialog
     * showing.
     */
    private void setupButton(View button, CharSequence text, DialogInterface.OnClickListener listener, int which) {
        if (button == null) {
            return;
        }
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        if (button instanceof TextView) {
            ((TextView) button).setText(text);
        }
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(PromptDialog.this, which);
            }
            dismiss();
        });
    }

    /**
     * Each setter replaces any earlier value and returns this for chaining; text ids are resolved
     * at once through the context, so a bad id throws at the setter.
     */
    public static class Builder {

        private final Context mContext;
        private final int mThemeResId;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        private int mViewLayoutResId;
        private CharSequence mPositiveText;
        private boolean mPositiveWarning;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            mContext = context;
            mThemeResId = themeResId;
        }

        public Builder setTitle(int titleId) {
            mTitle = mContext.getText(titleId);
            return this;
        }

        public Builder setMessage(int messageId) {
            mMessage = mContext.getText(messageId);
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            mViewLayoutResId = 0;
            return this;
        }

        public Builder setView(int layoutResId) {
            mViewLayoutResId = layoutResId;
            mView = null;
            return this;
        }

        /**
         * Same as the three-argument form with isWarning false.
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(textId, false, listener);
        }

        /**
         * isWarning shows the button's text in the warning colour, for a destructive action.
         */
        public Builder setPositiveButton(int textId, boolean isWarning, DialogInterface.OnClickListener listener) {
            mPositiveText = mContext.getText(textId);
            mPositiveWarning = isWarning;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mNegativeText = mContext.getText(textId);
            mNegativeListener = listener;
            return this;
        }

        /**
         * Each call gives a new dialog with copies of the current values.
         */
        public PromptDialog create() {
            PromptDialog dialog = new PromptDialog(mContext, mThemeResId);
            dialog.mTitle = mTitle;
            dialog.mMessage = mMessage;
            dialog.mView = mView;
            dialog.mViewLayoutResId = mViewLayoutResId;
            dialog.mPositiveText = mPositiveText;
            dialog.mPositiveWarning = mPositiveWarning;
            dialog.mPositiveListener = mPositiveListener;
            dialog.mNegativeText = mNegativeText;
            dialog.mNegativeListener = mNegativeListener;
            return dialog;
        }

        public PromptDialog show() {
            PromptDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
