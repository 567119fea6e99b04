/*
 * Builds Android AlertDialogs that are cancelable, have a title and force an inverse background,
 * with buttons wired to Command objects. Every button listener is a CommandWrapper, which first
 * dismisses the dialog and then runs its command. DISMISS wraps the no-op command and is shared by
 * all OK-only and cancel buttons. The builder methods differ only in whether they show a message
 * or a custom view and in which buttons they add.
 */
package hu.jaldarix.pizzaapp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import hu.jaldarix.pizzaapp.activity.utils.Command;
import hu.jaldarix.rossita.R;

public class DialogUtils {

    /**
     * Throws on construction, so the class works only through its static methods; a subclass
     * constructor would throw as well.
     */
    protected DialogUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Generate a simple alert dialog with an OK button.
     */
    public static AlertDialog createAlertDialog(Context context, String name, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(name);
        builder.setMessage(message);
        builder.setInverseBackgroundForced(true);
        // The neutral button's label is the literal "OK" rather than the R.string.dialog_button_ok
        // resource the confirm dialogs use, so it is not localised.
        builder.setNeutralButton("OK", DISMISS);
        return builder.create();
    }

    public static AlertDialog createCustomAlertDialog(Context context, String name, View contentView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(name);
        builder.setView(contentView);
        builder.setInverseBackgroundForced(true);
        builder.setNeutralButton("OK", DISMISS);
        return builder.create();
    }

    /**
     * A single neutral button both closes the dialog and runs okCommand; back or an outside tap
     * also closes it, because the dialog is cancelable, but then okCommand does not run.
     */
    public static AlertDialog createInfoDialog(Context context, String name, String message, Command okCommand) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(name);
        builder.setMessage(message);
        builder.setInverseBackgroundForced(true);
        builder.setNeutralButton("OK", new CommandWrapper(okCommand));
        return builder.create();
    }

    /**
     * Positive runs okCommand after dismissing; negative only dismisses. Cancelling by back press
     * runs nothing either.
     */
    public static AlertDialog createConfirmDialog(Context context, String name, String message, Command okCommand) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(name);
        builder.setMessage(message);
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton(context.getText(R.string.dialog_button_ok), new CommandWrapper(okCommand));
        builder.setNegativeButton(context.getText(R.string.dialog_button_cancel), DISMISS);

        return builder.create();
    }

    public static AlertDialog createCustomConfirmDialog(Context context, String name, View contentView, Command okCommand) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(name);
        builder.setView(contentView);
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton(context.getText(R.string.dialog_button_ok), new CommandWrapper(okCommand));
        builder.setNegativeButton(context.getText(R.string.dialog_button_cancel), DISMISS);
        return builder.create();
    }

    /**
     * A null message or contentView is simply left out, and a null okText or cancelText falls back
     * to the string resources. okCommand is wrapped whatever it is, so it must be non-null for a
     * click on the positive button to succeed.
     */
    public static AlertDialog createCustomDialog(Context context, String name, String message, String okText, String cancelText, View contentView, Command okCommand) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(name);
        if (message != null) {
            builder.setMessage(message);
        }
        if (contentView != null) {
            builder.setView(contentView);
        }
        builder.setInverseBackgroundForced(true);
        if (okText != null) {
            builder.setPositiveButton(okText, new CommandWrapper(okCommand));
        } else {
            builder.setPositiveButton(context.getText(R.string.dialog_button_ok), new CommandWrapper(okCommand));
        }
        builder.setInverseBackgroundForced(true);
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, DISMISS);
        } else {
            builder.setNegativeButton(context.getText(R.string.dialog_button_cancel), DISMISS);
        }

        return builder.create();
    }

    /**
     * The <code>Command</code> that only dismisses the underlying component.
     */
    public static final CommandWrapper DISMISS = new CommandWrapper(Command.NO_OP);

    /**
     * This OnClickListener implementation that executes a command.
     */
    public static class CommandWrapper implements DialogInterface.OnClickListener {

        /**
         * The command to execute
         */
        private final Command command;

        /**
         * Constructs a new CommandWrapper that wraps the specified command.
         */
        public CommandWrapper(Command command) {
            super();
            this.command = command;
        }

        /**
         * Handles the AlertDialog button click by dismissing the AlertDialog and executing the underlying <code>Command</code>.
         */
        public final void onClick(DialogInterface dialog, int button) {
            // Dismissing before execute() means the dialog is already gone when the command runs,
            // even if the command throws. The button index is ignored, so one wrapper can serve
            // any button.
            dialog.dismiss();
            command.execute();
        }
    }

    /**
     * Creates a list dialog titled with the given message.
     *
     * @param context context of the activity
     * @param message the title of the dialog
     * @param items   the items to list
     * @return the created dialog
     */
    public static AlertDialog createListDialog(Context context, String message, CharSequence[] items) {
        // The title is what the caller passes in message.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(message);
        builder.setItems(items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                    }
                });
        // OK just closes the list; the item listener above has an empty body.
        builder.setNeutralButton(context.getText(R.string.dialog_button_ok).toString(), DISMISS);

        return builder.create();
    }
}
