/*
 * Builds the AlertDialog once in the constructor around a single-line EditText prefilled with
 * text. show and dismiss only forward to that dialog. The listener hears exactly one of onOk or
 * onCancel for each way the dialog is closed by the user.
 */
package dictionary.english.keywords5000.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * A dialog with one text field (the save-recording dialog): OK hands the typed text to onOk;
 * the Cancel button, or Back when cancelable, calls onCancel.
 */
public class InputDialog {
    private final AlertDialog dialog;

    public interface DialogListener {
        void onOk(String text);

        void onCancel();
    }

    public InputDialog(Context context, String title, String text, boolean cancelable, boolean hasCancel, final DialogListener listener) {
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Reads the field at click time, so onOk gets what the user typed, not the
                        // starting text.
                        listener.onOk(input.getText().toString());
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancel();
                    }
                });
        // Without this button the dialog shows only OK, and with cancelable also false the user
        // can close it only through OK.
        if (hasCancel) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    listener.onCancel();
                }
            });
        }
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
