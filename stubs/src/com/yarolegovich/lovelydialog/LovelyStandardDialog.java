/*
 * A button click reaches its View listener through forward, which passes the matching AlertDialog
 * button.
 */
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

/**
 * Stand-in for the LovelyDialog library's LovelyStandardDialog, which no registry serves: hands on
 * to an AlertDialog whose title bar and buttons take the given colours. A button runs its
 * listener and dismisses the dialog. Only the members that the app calls.
 */
public class LovelyStandardDialog {
    public enum ButtonLayout {
        VERTICAL
    }

    private final Context context;
    private final AlertDialog.Builder builder;
    private int topColor = Color.DKGRAY;
    private int buttonsColor = Color.DKGRAY;
    private int title;
    private AlertDialog dialog;

    /**
     * buttonLayout is ignored here, so the buttons keep AlertDialog's own arrangement, whereas the
     * library stacks them when VERTICAL is given.
     */
    public LovelyStandardDialog(Context context, ButtonLayout buttonLayout) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
    }

    public LovelyStandardDialog setTopColorRes(int colorRes) {
        topColor = ContextCompat.getColor(context, colorRes);
        return this;
    }

    public LovelyStandardDialog setButtonsColorRes(int colorRes) {
        buttonsColor = ContextCompat.getColor(context, colorRes);
        return this;
    }

    public LovelyStandardDialog setTitle(int title) {
        this.title = title;
        return this;
    }

    public LovelyStandardDialog setMessage(int message) {
        builder.setMessage(message);
        return this;
    }

    public LovelyStandardDialog setPositiveButton(int text, View.OnClickListener listener) {
        builder.setPositiveButton(text, forward(listener));
        return this;
    }

    public LovelyStandardDialog setNegativeButton(int text, View.OnClickListener listener) {
        builder.setNegativeButton(text, forward(listener));
        return this;
    }

    private DialogInterface.OnClickListener forward(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.onClick(dialog.getButton(which));
            }
        };
    }

    public void show() {
        TextView top = new TextView(context);
        top.setText(title);
        top.setTextColor(Color.WHITE);
        top.setTextSize(18);
        top.setPadding(48, 48, 48, 48);
        top.setBackgroundColor(topColor);
        builder.setCustomTitle(top);
        dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonsColor);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(buttonsColor);
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }
}
