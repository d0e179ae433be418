/*
 * Builds and shows AlertDialogs from the given context. Each confirm variant turns its resource
 * ids or strings into text and funnels into the private show, which wires OK and the optional
 * cancel button to a ConfirmDialogListener. The remark dialog replaces its OK handler after
 * showing, so the dialog can stay open. The PDF list reports the tapped item. Every dialog is
 * already showing when its method returns, and the returned AlertDialog lets callers dismiss it.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.renrirel.knownuggetssdk.StringResources;
import com.renrirel.knownuggetssdk.modelClasses.PdfItem;

import java.util.List;

/**
 * The SDK's alert dialogs. In the confirm dialogs, showCancel adds the cancel button and
 * cancelable lets back and outside touches close the dialog without a choice.
 */
public class DialogUtils {

    /**
     * onCancelClicked comes only from the cancel button; closing through back or an outside touch
     * calls neither method.
     */
    public interface ConfirmDialogListener {
        void onOkClicked();

        void onCancelClicked();
    }

    /**
     * The remark arrives trimmed, and may be empty when it is not required.
     */
    public interface RemarkDialogListener {
        void onOkClicked(String remark);

        void onCancelClicked();
    }

    public interface PdfSelectListener {
        void onItemSelected(PdfItem pdfItem);
    }

    public static void showSimpleDialog(Context context, String message) {
        // With no listener on OK, the button only closes the dialog.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(StringResources.ok, null).show();
    }

    public static void showToast(Context context, int titleRes, int messageRes) {
        // Joins title and message on two lines of one long toast. Both ids must be valid string
        // resources, or getString throws.
        Toast.makeText(context, context.getString(titleRes) + "\n" + context.getString(messageRes), Toast.LENGTH_LONG).show();
    }

    public static void showIconDialog(Context context, int iconRes, int titleRes, int messageRes) {
        new AlertDialog.Builder(context).setIcon(iconRes).setTitle(titleRes).setMessage(messageRes)
                .setPositiveButton(StringResources.ok, null).show();
    }

    /**
     * The second icon stands beside the first: both are shown in the title.
     */
    public static void showDoubleIconDialog(Context context, int iconRes, int secondIconRes, int titleRes, int messageRes) {
        AlertDialog dialog = new AlertDialog.Builder(context).setIcon(iconRes).setTitle(titleRes).setMessage(messageRes)
                .setPositiveButton(StringResources.ok, null).create();
        // Must come before the lookup below, because the dialog's views only exist once it is
        // shown.
        dialog.show();
        // alertTitle is the AppCompat dialog's title view.
        android.widget.TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        // Puts the second icon at the right end of the title text; the 0s mean no drawable on the
        // other sides.
        if (title != null) title.setCompoundDrawablesWithIntrinsicBounds(0, 0, secondIconRes, 0);
    }

    public static AlertDialog showMessageDialog(Context context, String title, String message, boolean showCancel, boolean cancelable, ConfirmDialogListener listener) {
        // The buttons always read OK and Cancel.
        return show(context, title, message, context.getString(StringResources.ok), context.getString(StringResources.cancel), showCancel, cancelable, listener);
    }

    public static AlertDialog showResConfirmDialog(Context context, int titleRes, int messageRes, boolean showCancel, boolean cancelable, ConfirmDialogListener listener) {
        return show(context, context.getString(titleRes), context.getString(messageRes), context.getString(StringResources.ok),
                context.getString(StringResources.cancel), showCancel, cancelable, listener);
    }

    public static AlertDialog showResourceConfirmDialog(Context context, int okRes, int cancelRes, int titleRes, int messageRes, boolean showCancel, boolean cancelable, ConfirmDialogListener listener) {
        return show(context, context.getString(titleRes), context.getString(messageRes), context.getString(okRes), context.getString(cancelRes), showCancel, cancelable, listener);
    }

    public static AlertDialog showConfirmDialog(Context context, int okRes, int cancelRes, String title, String message, boolean showCancel, boolean cancelable, ConfirmDialogListener listener) {
        return show(context, title, message, context.getString(okRes), context.getString(cancelRes), showCancel, cancelable, listener);
    }

    public static AlertDialog showConfirmDialogWithButtons(Context context, int okRes, int cancelRes, int titleRes, int messageRes, boolean showCancel, boolean cancelable, ConfirmDialogListener listener) {
        // Passes its arguments unchanged, in the same order, to showResourceConfirmDialog.
        return showResourceConfirmDialog(context, okRes, cancelRes, titleRes, messageRes, showCancel, cancelable, listener);
    }

    public static AlertDialog showMixedConfirmDialog(Context context, int okRes, int cancelRes, int titleRes, String message, boolean showCancel, boolean cancelable, ConfirmDialogListener listener) {
        return show(context, context.getString(titleRes), message, context.getString(okRes), context.getString(cancelRes), showCancel, cancelable, listener);
    }

    /**
     * Empty button texts fall back to OK and Cancel.
     */
    public static AlertDialog showButtonsDialog(Context context, String title, String message, boolean showCancel, String okText, String cancelText, boolean cancelable, ConfirmDialogListener listener) {
        // For example, okText "" shows OK, while cancelText "No" is kept as given.
        return show(context, title, message, okText == null || okText.isEmpty() ? context.getString(StringResources.ok) : okText,
                cancelText == null || cancelText.isEmpty() ? context.getString(StringResources.cancel) : cancelText, showCancel, cancelable, listener);
    }

    public static AlertDialog showTextOkDialog(Context context, int okRes, int cancelRes, String title, String message, boolean showCancel, ConfirmDialogListener listener) {
        // Always non-cancelable, so back and outside touches never close it.
        return show(context, title, message, context.getString(okRes), context.getString(cancelRes), showCancel, false, listener);
    }

    /**
     * A dialog with a remark field; with remarkRequired, OK does nothing while the remark is
     * empty.
     */
    public static AlertDialog showRemarkDialog(Context context, String title, String message, String okText, final boolean remarkRequired, String hint, final RemarkDialogListener listener) {
        final EditText input = new EditText(context);
        input.setHint(hint);
        // The OK listener is null here and set after show, because a builder listener would always
        // close the dialog on click, even with an empty remark.
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(input)
                .setPositiveButton(okText, null)
                .setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) listener.onCancelClicked();
                    }
                }).create();
        // getButton gives null before the dialog is shown, so the handler can only be attached
        // after this.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Trimmed, so a remark of only spaces counts as empty.
                String remark = input.getText().toString().trim();
                if (remarkRequired && remark.isEmpty()) return;
                // The dialog is closed before the listener receives the remark.
                dialog.dismiss();
                if (listener != null) listener.onOkClicked(remark);
            }
        });
        return dialog;
    }

    public static AlertDialog showPdfListDialog(Context context, final List<PdfItem> pdfItems, final PdfSelectListener listener) {
        // Labels come from PdfItem.getName in list order; an empty list shows a dialog with no
        // rows.
        String[] names = new String[pdfItems.size()];
        for (int i = 0; i < names.length; i++) names[i] = pdfItems.get(i).getName();
        // A tap on a setItems row also closes the dialog; which indexes pdfItems directly.
        return new AlertDialog.Builder(context).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onItemSelected(pdfItems.get(which));
            }
        }).show();
    }

    private static AlertDialog show(Context context, String title, String message, String okText, String cancelText,
                                    boolean showCancel, boolean cancelable, final ConfirmDialogListener listener) {
        // With cancelable false, back and outside touches are ignored, so the user must press a
        // button.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onOkClicked();
                    }
                });
        // Without showCancel there is only the OK button, and cancelText goes unused.
        if (showCancel) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) listener.onCancelClicked();
                }
            });
        }
        // Creates and shows the dialog in one step.
        return builder.show();
    }
}
