/*
 * Handles push-service broadcasts. A registration result is stored as a C2DM or GCM registration
 * ID on the application object, and whoever waits for registration is woken. A cloud message of
 * type "auth" opens the authentication screen or posts a tray notification. A message of type
 * "validate" sends a device-token validation request to the host named in the message. The
 * validation runs on a background ValidateTask, which stores the returned DosPreventer value,
 * hands account details to an activation in progress and signals that activation when done. The
 * application object holds the shared state: registration type and IDs, visibility, and the
 * authenticating and activation flags.
 */
package com.melvevia.melvevia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;

import com.melvevia.crypto.Otp;
import com.melvevia.protocol.Account;
import com.melvevia.protocol.ParseException;
import com.melvevia.protocol.PopCommunicationException;
import com.melvevia.protocol.PopConn;
import com.melvevia.protocol.ValidateDeviceTokenRequest;
import com.melvevia.protocol.ValidateDeviceTokenResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Handle the C2DM registration result, and cloud messages
 * 
 */
public class C2dmReceiver extends BroadcastReceiver {
    public static final String m_logTag = "C2dmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions are matched by exact string, and any other action is ignored.
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            onC2dmRegistrationReceived(context, intent);
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            onC2dmMessageReceived(context, intent);
        }
    }
    
    /**
     * An error extra takes precedence: it is recorded and no ID is touched. Otherwise the ID goes
     * to the store matching the registration in progress. notifyRegistrationComplete is reached in
     * both branches.
     */
    private void onC2dmRegistrationReceived(Context context, Intent intent) {
        MelveViaApplication app = (MelveViaApplication) (context.getApplicationContext());
        String error = intent.getStringExtra("error");

        if (error != null) {
            app.setRegistrationError(error);
            app.notifyRegistrationComplete();
        } else {
            String registrationId = intent.getStringExtra("registration_id");
            if (registrationId != null) {
                int registrationType = app.getRegistrationType();
                if (registrationType == MelveViaApplication.REGISTRATION_TYPE_C2DM) {
                    app.setC2dmRegistrationId(registrationId);
                } else if (registrationType == MelveViaApplication.REGISTRATION_TYPE_GCM) {
                    app.setGcmRegistrationId(registrationId);
                } else { // We are not in the process of registering anywhere, so get the updated ID for anywhere we are registered.
                    // With no registration under way, a refreshed ID replaces the GCM ID if GCM is
                    // registered, and only otherwise the C2DM ID.
                    if (app.gcmIsRegistered()) {
                        app.setGcmRegistrationId(registrationId);
                    } else {
                        app.setC2dmRegistrationId(registrationId);
                    }
                }
            }
            // Called even when registration_id is absent, so a waiter is released with neither an
            // error nor a new ID recorded.
            app.notifyRegistrationComplete();
        }
    }
    
    /**
     * Messages without a type are dropped, and both types are handled only when guid and url are
     * non-empty.
     */
    private void onC2dmMessageReceived(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        if (type != null) {
            MelveViaApplication app = (MelveViaApplication) (context.getApplicationContext());
            String guid = intent.getStringExtra("guid");
            String padHost = intent.getStringExtra("url");
            if (guid.length() != 0 && padHost.length() != 0) {
                if (type.equals("auth")) {
                    
                    String alert = intent.getStringExtra("alert");
                    if (alert != null) {
                        String notificationType = intent.getStringExtra("notification_type");
                        if (notificationType.equals("c2dm") && app.gcmIsRegistered()) {
                            // Ignore authentication requests sent through C2DM while GCM is registered.
                            return;
                        }

                        Intent nIntent = new Intent(context, AuthenticationActivity.class);

                        // NEW_TASK is needed because the start comes from a receiver context
                        // rather than an activity. CLEAR_TOP brings an existing
                        // AuthenticationActivity forward instead of stacking another.
                        nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nIntent.putExtra("guid", guid);
                        nIntent.putExtra("url", padHost);
                        nIntent.putExtra("notification_type", notificationType);

                        // When visible, the screen is opened only if no authentication is already
                        // showing. The flag is set before starting, so a second request arriving
                        // meanwhile is dropped, not queued.
                        if (app.getVisible()) {
                            if (!app.getAuthenticating()) {
                                app.setAuthenticating(true);
                                context.startActivity(nIntent);
                            }
                        } else {
                            // Create a notification in the notification tray.
                            nIntent.putExtra("notification", true);
                            Notification notification = new Notification(
                                    R.drawable.ic_status_notify, alert,
                                    System.currentTimeMillis());
                            notification.flags |= Notification.FLAG_AUTO_CANCEL;                                       
                            // Use the default sound, vibration and lights
                            notification.defaults |= Notification.DEFAULT_ALL;
                            
                            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                            // replaces its extras, so the tray entry opens the latest guid and
                            // url.
                            PendingIntent pIntent = PendingIntent.getActivity(context, 0, nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            String shortTitle = context.getString(R.string.app_name);
                            notification.setLatestEventInfo(app, shortTitle, alert,
                                    pIntent);
                            
                            NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE); 
                            // The fixed id 1 makes a newer request replace an earlier one still in
                            // the tray rather than adding a second entry.
                            notificationManager.notify(1, notification);   
                        }
                    }
                } else if (type.equals("validate")) {
                    String notificationType = intent.getStringExtra("notification_type");
                    // The ID stays empty when notification_type is neither "c2dm" nor "gcm".
                    String registrationId = "";
                    if (notificationType.equals("c2dm")) {
                        registrationId = app.getC2dmRegistrationId();
                    } else if (notificationType.equals("gcm")) {
                        registrationId = app.getGcmRegistrationId();
                    }
                    String dosPreventer = app.getDosPreventer();
                    // A new pad is requested only while no DosPreventer value is stored (null or
                    // empty).
                    boolean getNewPad = (dosPreventer == null || dosPreventer.length() == 0);
                    List<Account> updatedAccounts = new ArrayList<Account>();
                    String oathCounter = intent.getStringExtra("oathCounter");

                    if (oathCounter != null && oathCounter.length() > 0) {
                        // If this validate request corresponds to an oath update, then we should calculate the oath codes here so
                        // that the request will include the updated oath codes
                        AccountsDbAdapter accountDb = new AccountsDbAdapter(context);
                        accountDb.open();
                        Cursor oathAccounts = accountDb.getAllOathAccounts();
                        if (oathAccounts.getCount() > 0) {
                            long oathCounterLong = Long.valueOf(oathCounter);
                            // Each OATH account gets a code from its own stored secret and the
                            // single counter from the message. Only the group key, username and
                            // code are filled in.
                            while (oathAccounts.moveToNext()) {
                                Account account = new Account();
                                account.m_groupKey = oathAccounts.getString(oathAccounts.getColumnIndex("group_key"));
                                account.m_username = oathAccounts.getString(oathAccounts.getColumnIndex("username"));
                                String oathTokenSecretKey = oathAccounts.getString(oathAccounts.getColumnIndex("oath_secret_key"));
                                account.m_oathCode = Otp.validationCode(oathTokenSecretKey, oathCounterLong);
                                updatedAccounts.add(account);
                            }
                        }
                        oathAccounts.close();
                        accountDb.close();
                    }

                    // The same activation flag (activating or a change request in progress) goes
                    // to the request and to the task, which uses it to decide how to treat the
                    // response.
                    ValidateDeviceTokenRequest request = new ValidateDeviceTokenRequest(
                            guid, getNewPad, registrationId, app.getVersionName(), Build.VERSION.RELEASE,
                            (app.getActivating() || app.getChangeRequestInProgress()), updatedAccounts.toArray(new Account[0]));
                    ValidateTask validateTask = new ValidateTask(context, padHost, (app.getActivating() || app.getChangeRequestInProgress()));

                    // Handle the thread pool differently between Gingerbread and Honeycomb.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // From Honeycomb on, plain execute runs tasks one at a time on a serial
                        // executor. THREAD_POOL_EXECUTOR lets validations run in parallel.
                        validateTask.executeOnExecutor(ValidateTask.THREAD_POOL_EXECUTOR, request.toString());
                    } else {
                        validateTask.execute(request.toString());
                    }
                }
            }
        }
    }

    /**
     * Sends one serialized request and applies the response entirely on the background thread,
     * with no work afterwards on the UI thread.
     */
    private class ValidateTask extends AsyncTask<String, Void, Void> {
        private PopConn m_popConn;
        private Context m_context;
        /**
         * Holds whether an activation or change request was under way when the message arrived,
         * not any outcome of the validation.
         */
        private boolean m_validationResult = false;

        public ValidateTask(Context context, String padHost, boolean validationResult) {
            m_context = context;
            // The endpoint is always HTTPS at path /pad on the host taken from the message's url
            // extra.
            m_popConn = new PopConn("https://" + padHost + "/pad");
            m_validationResult = validationResult;
        }

        @Override
        protected Void doInBackground(String... request) {
            try {
                // Only the first argument is sent. A ParseException, PopCommunicationException or
                // IllegalStateException from here on is swallowed, leaving stored state unchanged
                // with no retry.
                String responseString = m_popConn.send(request[0]);
                ValidateDeviceTokenResponse response = new ValidateDeviceTokenResponse(responseString);
                MelveViaApplication app = (MelveViaApplication) m_context.getApplicationContext();
                // An empty DosPreventer in the response keeps the value already stored.
                if (response.getDosPreventer().length() > 0) {
                    app.setDosPreventer(response.getDosPreventer());
                }
                // During activation, the returned account name and group key go to the app for the
                // waiting activation. Otherwise, if the app is visible, the account list opens
                // with a flag saying no activation was in progress.
                if (m_validationResult) {
                    String accountName = response.getAccountName();
                    String groupKey = response.getGroupKey();
                    app.setNewAccountInfo(accountName, groupKey);
                }
                else {
                    if (app.getVisible()) {
                        Intent aIntent = new Intent(m_context, AccountListActivity.class);
                        aIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        aIntent.putExtra("activationNotInProgressError", "true");
                        m_context.startActivity(aIntent);
                    }
                }
            } catch (ParseException e) {
                // ignored
            } catch (PopCommunicationException e) {
                // ignored
            } catch (IllegalStateException e) {
                // ignored
            } finally {
                // The activation in progress is told however validation ends. After a failure it
                // finds no new account info set by this validation.
                if (m_validationResult) {
                    ((MelveViaApplication) m_context.getApplicationContext()).notifyPadComplete();
                }
            }
            return null;
        }
    }
}
