/*
 * Stand-in for KProgressHUD (com.kaopiz:kprogresshud), which no registry here serves: only the
 * members the app calls. A dialog with a spinning square and its labels, over content dimmed by
 * the given amount.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds a borderless dialog, dimmed behind, whose grey vertical panel holds a 40dp white square
 * that show turns once every 1000/speed ms, then two labels, each hidden while its text is null or
 * empty.
 */
public class KProgressHUD {

    public enum Style { SPIN_INDETERMINATE }

    private final Dialog mDialog;
    private final View mSpinner;
    private final TextView mLabel;
    private final TextView mDetailsLabel;
    private int mAnimationSpeed = 1;

    private KProgressHUD(Context context) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(size / 2, size / 2, size / 2, size / 2);
        layout.setBackgroundResource(R.color.kprogresshud_grey_color);
        mSpinner = new View(context);
        mSpinner.setBackgroundColor(Color.WHITE);
        layout.addView(mSpinner, new LinearLayout.LayoutParams(size, size));
        mLabel = label(context, layout);
        mDetailsLabel = label(context, layout);
        mDialog.setContentView(layout);
    }

    private static TextView label(Context context, LinearLayout layout) {
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setVisibility(View.GONE);
        layout.addView(label);
        return label;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** The one style the app uses, a spinner of unknown length. */
    public KProgressHUD setStyle(Style style) {
        // The style is ignored here and the white square is always shown, whereas the library
        // picks its indicator from the style.
        return this;
    }

    public KProgressHUD setLabel(String label) {
        return setText(mLabel, label);
    }

    public KProgressHUD setDetailsLabel(String detailsLabel) {
        return setText(mDetailsLabel, detailsLabel);
    }

    private KProgressHUD setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        mDialog.setCancelable(cancellable);
        return this;
    }

    /** Turns per second of the spinner. */
    public KProgressHUD setAnimationSpeed(int scale) {
        mAnimationSpeed = scale;
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        mDialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public KProgressHUD show() {
        RotateAnimation spin = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1000 / mAnimationSpeed);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        mSpinner.startAnimation(spin);
        mDialog.show();
        return this;
    }

    /** Safe from any thread: Dialog.dismiss hands itself to the dialog's own thread. */
    public void dismiss() {
        mDialog.dismiss();
    }
}
