/*
 * Builds a non-cancelable dialog announcing that a new app is available, with an update button
 * that opens the app's store listing. The protected constructor chains to the private one for the
 * title and update button, then adds the message and second button and creates the dialog. Callers
 * fetch it with getDialog and show it themselves.
 */
package com.melvevia.melvevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

public class NewAppAvailableDialog {
    private static final String TAG = "NewAppAvailableDialog";
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;

    /**
     * With showLaterButton, the second button only dismisses. Without it, the button also finishes
     * the activity, so the user must update or leave that screen.
     */
    protected NewAppAvailableDialog(final Activity activity, boolean showLaterButton) {
        this(activity);
        if(showLaterButton == true) {
            dialogBuilder
                    .setMessage(R.string.new_app_available_message_with_later)
                    .setNegativeButton(R.string.later,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
        } else {
            dialogBuilder
            .setMessage(R.string.new_app_available_message_with_exit)
            .setNegativeButton(R.string.exit,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            activity.finish();
                        }
                    });
        }
        dialog = dialogBuilder.create();
    }
    
    /**
     * Sets only what both variants share. The dialog is not created here because the message and
     * negative button are still to be added.
     */
    private NewAppAvailableDialog(final Context context) {
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder
        .setTitle(R.string.new_app_available_title)
        .setCancelable(false)
        .setPositiveButton(R.string.update_now,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // First tries the market: URI, which needs an installed store app to
                        // handle it. If none is found, it falls back to the https store page. Any
                        // other exception leaves the intent null, and a toast reports the error
                        // instead.
                        Intent azAuthIntent = null;
                        try {
                            azAuthIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(MARKET_PREFIX + AZURE_AUTHENTICATOR_PACKAGENAME));
                            // Launched inside the try, so a device with no store app falls back to the web page.
                            azAuthIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(azAuthIntent);
                            return;
                        } catch (ActivityNotFoundException anfe) {
                            azAuthIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(PLAY_STORE_PREFIX + AZURE_AUTHENTICATOR_PACKAGENAME));
                        }
                        catch (Exception e) {
                            Log.e(TAG, "Cannot launch intent to Azure Authenticator's Play Store");
                            azAuthIntent = null;
                        }
                        // Reached only after an exception, since a successful first start returns
                        // early.
                        if (azAuthIntent != null) {
                            azAuthIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(azAuthIntent);
                        } else {
                            Toast.makeText(context, R.string.play_store_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
    
    public AlertDialog getDialog() {
        return dialog;
    }
    
    /**
     * The package name is appended to either prefix to form the listing address.
     */
    private static final String MARKET_PREFIX = "market://details?id=";
    private static final String PLAY_STORE_PREFIX = "https://play.google.com/store/apps/details?id=";
    private static final String AZURE_AUTHENTICATOR_PACKAGENAME = "com.azure.authenticator";
}
