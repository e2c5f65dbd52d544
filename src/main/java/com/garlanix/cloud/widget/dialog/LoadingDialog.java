/*
 * Wraps the material dialogs library so that screens build dialogs with this file's own callback
 * types. Builder forwards each setting to a MaterialDialog.Builder and keeps flags for bold
 * content, asking and named buttons. build then makes the LoadingDialog from it. Every library
 * callback is adapted so that it hands back the LoadingDialog and this file's DialogAction.
 */
package com.garlanix.cloud.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garlanix.cloud.R;

import java.util.Collection;

/**
 * 应用统一的对话框: a material dialog whose callbacks hand back this class, with an icon beside
 * the content and optional bold content text.
 */
public class LoadingDialog extends MaterialDialog {

    /**
     * The names must match the library's DialogAction, since wrap converts between them by name.
     */
    public enum DialogAction {
        POSITIVE,
        NEUTRAL,
        NEGATIVE
    }

    public interface SingleButtonCallback {
        void onClick(@NonNull LoadingDialog dialog, @NonNull DialogAction which);
    }

    /**
     * onInput gets the input field when the positive button is pressed, then onPositiveClick.
     */
    public interface InputCallback {
        void onInput(@NonNull LoadingDialog dialog, EditText input);

        void onPositiveClick(@NonNull LoadingDialog dialog);
    }

    public interface ListCallback {
        void onSelection(LoadingDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface CancelCallback {
        void onCancel(LoadingDialog dialog);
    }

    /**
     * The empty defaults let a caller override only the buttons it handles.
     */
    public static abstract class HameDialogClick {
        public void onAny(LoadingDialog dialog) {
        }

        public void onPositive(LoadingDialog dialog) {
        }

        public void onNegative(LoadingDialog dialog) {
        }
    }

    /**
     * The dialog's input field, taken at construction, so callers can read or change the typed
     * text.
     */
    public EditText input;

    protected LoadingDialog(MaterialDialog.Builder builder) {
        super(builder);
        input = getInputEditText();
    }

    private static LoadingDialog of(MaterialDialog dialog) {
        // The library callbacks hand back the dialog they belong to, and build created that dialog
        // as a LoadingDialog, so the cast holds.
        return (LoadingDialog) dialog;
    }

    private static MaterialDialog.SingleButtonCallback wrap(final SingleButtonCallback callback) {
        // A null callback stays null, so no handler is registered for that button.
        if (callback == null) {
            return null;
        }
        return new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                // Converts the library's action to this class's DialogAction by name.
                callback.onClick(of(dialog), DialogAction.valueOf(which.name()));
            }
        };
    }

    public static class Builder {

        /**
         * Every setting goes straight into this builder, and build hands it to the dialog.
         */
        private final MaterialDialog.Builder builder;
        /**
         * Applied only after the dialog exists, since the content view is made then.
         */
        private boolean contentBold;
        /**
         * A dialog that asks (a HameDialogClick) and names no button gets OK and Cancel.
         */
        private boolean asks;
        /**
         * Set by any positive or negative text call, so build keeps the caller's buttons.
         */
        private boolean buttonsNamed;

        public Builder(@NonNull Context context) {
            builder = new MaterialDialog.Builder(context);
        }

        public Builder title(CharSequence title) {
            builder.title(title);
            return this;
        }

        public Builder title(int titleRes) {
            builder.title(titleRes);
            return this;
        }

        public Builder titleGravity(GravityEnum gravity) {
            builder.titleGravity(gravity.toMaterial());
            return this;
        }

        public Builder content(CharSequence content) {
            builder.content(content);
            return this;
        }

        public Builder content(int contentRes) {
            builder.content(contentRes);
            return this;
        }

        /**
         * iconRes is shown beside the text when it names a resource; other values, such as a
         * progress maximum, show no icon.
         */
        public Builder content(CharSequence content, int iconRes) {
            builder.content(content);
            // Resource ids carry a package in their top byte. 0x7f020001 >>> 24 is 0x7f and shows
            // an icon, while a small count such as 100 gives 0 and shows none.
            if (iconRes >>> 24 != 0) {
                builder.iconRes(iconRes);
            }
            return this;
        }

        public Builder content(int contentRes, int iconRes) {
            // Resolves the text from the builder's context, then applies the same icon rule.
            return content(builder.getContext().getText(contentRes), iconRes);
        }

        public Builder contentGravity(GravityEnum gravity) {
            builder.contentGravity(gravity.toMaterial());
            return this;
        }

        public Builder contentBold(boolean bold) {
            // Only recorded here; build applies it.
            contentBold = bold;
            return this;
        }

        public Builder contentColorRes(int colorRes) {
            builder.contentColorRes(colorRes);
            return this;
        }

        public Builder positiveText(CharSequence text) {
            buttonsNamed = true;
            builder.positiveText(text);
            return this;
        }

        public Builder positiveText(int textRes) {
            buttonsNamed = true;
            builder.positiveText(textRes);
            return this;
        }

        public Builder negativeText(CharSequence text) {
            buttonsNamed = true;
            builder.negativeText(text);
            return this;
        }

        public Builder negativeText(int textRes) {
            buttonsNamed = true;
            builder.negativeText(textRes);
            return this;
        }

        public Builder positiveColorRes(int colorRes) {
            builder.positiveColorRes(colorRes);
            return this;
        }

        public Builder negativeColorRes(int colorRes) {
            builder.negativeColorRes(colorRes);
            return this;
        }

        public Builder backgroundColorRes(int colorRes) {
            builder.backgroundColorRes(colorRes);
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            builder.cancelable(cancelable);
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            builder.autoDismiss(autoDismiss);
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, boolean allowEmpty, final InputCallback callback) {
            // callback must not be null, because it is called without a check.
            builder.input(hint, prefill, allowEmpty, new MaterialDialog.InputCallback() {
                @Override
                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                    // Passes the EditText rather than the typed text, and onInput always runs
                    // before onPositiveClick.
                    callback.onInput(of(dialog), dialog.getInputEditText());
                    callback.onPositiveClick(of(dialog));
                }
            });
            return this;
        }

        public Builder inputRange(int min, int max, int errorColor) {
            builder.inputRange(min, max, errorColor);
            return this;
        }

        public Builder inputType(int type) {
            builder.inputType(type);
            return this;
        }

        public Builder callback(final HameDialogClick callback) {
            // Marks the dialog as asking, so build adds OK and Cancel when no button text was
            // given.
            asks = true;
            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onAny(MaterialDialog dialog) {
                    // Each button event is forwarded with the dialog cast to this class.
                    callback.onAny(of(dialog));
                }

                @Override
                public void onPositive(MaterialDialog dialog) {
                    callback.onPositive(of(dialog));
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    callback.onNegative(of(dialog));
                }
            });
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            builder.onPositive(wrap(callback));
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            builder.onNegative(wrap(callback));
            return this;
        }

        public Builder progress(boolean indeterminate, int max) {
            builder.progress(indeterminate, max);
            return this;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            builder.customView(view, wrapInScrollView);
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            builder.customView(layoutRes, wrapInScrollView);
            return this;
        }

        public Builder items(Collection collection) {
            builder.items(collection);
            return this;
        }

        public Builder items(CharSequence... items) {
            builder.items(items);
            return this;
        }

        public Builder itemsGravity(GravityEnum gravity) {
            builder.itemsGravity(gravity.toMaterial());
            return this;
        }

        public Builder itemsCallback(final ListCallback callback) {
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                    // position is the row's index in the items list.
                    callback.onSelection(of(dialog), itemView, position, text);
                }
            });
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            builder.dismissListener(listener);
            return this;
        }

        public LoadingDialog build() {
            // The defaults are added before the dialog is made, because the dialog reads the
            // builder when it is constructed.
            if (asks && !buttonsNamed) {
                builder.positiveText(R.string.positive).negativeText(R.string.cancel);
            }
            LoadingDialog dialog = new LoadingDialog(builder);
            TextView content = dialog.getContentView();
            // A missing content view is skipped; otherwise the existing typeface is kept and made
            // bold.
            if (contentBold && content != null) {
                content.setTypeface(content.getTypeface(), Typeface.BOLD);
            }
            return dialog;
        }

        public LoadingDialog show() {
            // Each call builds a new dialog, so calling show twice on one builder shows two
            // dialogs.
            LoadingDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
