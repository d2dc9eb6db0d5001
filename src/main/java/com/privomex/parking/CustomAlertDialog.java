/*
 * Collects dialog settings on an AlertDialog.Builder and in its own fields, then applies title and
 * button typefaces in show(). build() creates the builder, so it must come before setMessage and
 * the button setters, which write to the builder directly. setTitle, setTitleEnabled and the
 * typeface setters only store values and may come in any order before show().
 */
package com.privomex.parking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;

/**
 * Fluent confirm dialog: build(), then message, buttons, title and button typefaces, then show().
 * Each button closes the dialog and then runs its listener with the button as the view.
 */
public class CustomAlertDialog {
    private Context context;
    private AlertDialog.Builder builder;
    private String title;
    private boolean titleEnabled = true;
    private Typeface positiveTypeface;
    /**
     * Style bits passed together with the typeface to setTypeface, such as Typeface.BOLD.
     */
    private int positiveStyle;
    private Typeface negativeTypeface;
    private int negativeStyle;

    public CustomAlertDialog(Context context) {
        this.context = context;
    }

    public CustomAlertDialog build() {
        // Each call starts a fresh builder, dropping the message and buttons set before, while the
        // title and typeface fields keep their values.
        builder = new AlertDialog.Builder(context);
        return this;
    }

    public CustomAlertDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public CustomAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, wrap(listener));
        return this;
    }

    public CustomAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, wrap(listener));
        return this;
    }

    public CustomAlertDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CustomAlertDialog setTitleEnabled(boolean enabled) {
        this.titleEnabled = enabled;
        return this;
    }

    public CustomAlertDialog setPositiveTypeface(Typeface typeface, int style) {
        positiveTypeface = typeface;
        positiveStyle = style;
        return this;
    }

    public CustomAlertDialog setNegativeTypeface(Typeface typeface, int style) {
        negativeTypeface = typeface;
        negativeStyle = style;
        return this;
    }

    public void show() {
        // With the title turned off, the stored title is not passed on and the dialog shows none.
        if (titleEnabled) {
            builder.setTitle(title);
        }
        // Button views exist only once the dialog is shown, so the typefaces are applied after
        // builder.show().
        AlertDialog dialog = builder.show();
        // A button that was never added is null, so its typeface is skipped.
        if (positiveTypeface != null && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(positiveTypeface, positiveStyle);
        }
        if (negativeTypeface != null && dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(negativeTypeface, negativeStyle);
        }
    }

    private DialogInterface.OnClickListener wrap(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // Turns which into the clicked Button so a View.OnClickListener can be used;
                    // with a null listener the click only does what the dialog does by itself.
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        };
    }
}
