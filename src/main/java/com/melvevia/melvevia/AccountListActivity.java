/*
 * Lists the stored accounts, keeps a 30-second progress bar running for OATH accounts, and talks
 * to a server through two background tasks. One task reports a changed push registration id and
 * the other asks whether an authentication is pending. onStart opens the shared AccountsDbAdapter
 * and refreshes the list, and onStop stops the progress ticks and closes the adapter under
 * adapterLock. Each task's onPostExecute runs on the UI thread and routes to an on...Result or
 * on...Error method, which updates flags kept in MelveViaApplication (authenticating, change
 * request in progress, activated registration id). A pending authentication for a stored account
 * starts AuthenticationActivity with a code computed from that account's secret key.
 */
package com.melvevia.melvevia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvevia.actionbarhelper.ActionBarActivity;
import com.melvevia.crypto.Otp;
import com.melvevia.protocol.CheckForAuthenticationRequest;
import com.melvevia.protocol.CheckForAuthenticationResponse;
import com.melvevia.protocol.DeviceTokenChangeRequest;
import com.melvevia.protocol.DeviceTokenChangeResponse;
import com.melvevia.protocol.ParseException;
import com.melvevia.protocol.PopCommunicationException;
import com.melvevia.protocol.PopConn;

public class AccountListActivity extends ActionBarActivity implements View.OnClickListener {
  
  public static final String m_logTag = "AccountListActivity";
  /**
   * Set in onCreate from the EXTRA_DEVICE_TOKEN_CHANGE extra and consumed by onStart, which resets
   * it to false so a later onStart does not send the change again.
   */
  private boolean m_deviceTokenChange = false;
  /**
   * Counts change attempts since the last reset; deviceTokenChange increments it before each
   * request, and onDeviceTokenChangeResult picks its failure dialog from it (1 to 3 offer a retry,
   * anything higher shows the final message).
   */
  private int m_changeRequestAttempts = 0;

  /**
   * onCreate only checks that the extra is a non-null string, so its value does not matter; the
   * keys are tested in a fixed order and only the first one present shows a dialog.
   */
  public static final String EXTRA_AUTH_RESPONSE_PARSE_ERROR = "authResponseParseError";
  public static final String EXTRA_COMMUNICATION_ERROR = "communicationError";
  public static final String EXTRA_DEVICE_TOKEN_CHANGE = "deviceTokenChange";
  public static final String EXTRA_NO_PENDING_AUTHENTICATIONS_FOUND = "noPendingAuthenticationsFound";
  public static final String EXTRA_ACTIVATION_NOT_IN_PROGRESS_ERROR = "activationNotInProgressError";
  public static final String EXTRA_ACCOUNT_ERROR = "accountError";
  public static final String EXTRA_TIMEOUT_ERROR = "timeoutError";
  
  /**
   * Opened in onStart and closed in onStop, so it is usable only between those two calls.
   */
  AccountsDbAdapter m_adapter;
  Cursor m_cursor;
  /**
   * Pairs the cursor swap in updateAccountList with the close in onStop, so the adapter is not
   * closed in the middle of a requery.
   */
  private Object adapterLock = new Object();
  
  /**
   * Created with the activity, so the posted runnable runs on the thread that owns the views.
   */
  Handler m_progressHandler = new Handler();
  Runnable m_progressRunnable = new Runnable() {
    // Looked up on the first tick and reused after that.
    private ProgressBar m_pb = null;
    private int m_lastProgress = 0;
    
    public void run() 
    {
      if (m_pb == null) {
        m_pb = (ProgressBar)findViewById(R.id.account_list_progress_bar);
      }
      
      // Progress is the position within a 30-second window counted from the epoch; for example, at
      // 1,234,567 ms the value is 1,234,567 % 30000 = 4,567. When it drops, for example from
      // 29,950 to 50, a new window has started.
      int currentProgress = (int) (System.currentTimeMillis() % 30000);
      
      m_pb.setProgress(currentProgress);
      
      // The progress wrapped around, so refresh the list
      if(currentProgress < m_lastProgress) {
        updateAccountList();
      }
      
      m_lastProgress = currentProgress;
      // The runnable reschedules itself every 100 ms, dropping any other pending run first, so
      // one chain ticks however often updateAccountList posts it. It stops only when
      // removeCallbacks is called, which happens in onStop and in updateAccountList when no OATH
      // account exists or the list is empty.
      m_progressHandler.removeCallbacks(this);
      m_progressHandler.postDelayed(this, 100);
    }
};
  
  /**
   * Both dialogs are built in onCreate; showPrompt shows dialogWithQuit when no account is
   * configured and dialogWithLater otherwise.
   */
  AlertDialog dialogWithLater;
  AlertDialog dialogWithQuit;
  /**
   * Computed once in onCreate from the account count; deleting accounts later does not update it.
   */
  boolean isAccountConfigured;

  /**
   * If the eula is not accepted then show the eula prompt.
   * Then show the new app available prompt.
   * 
   * @param forceNewAppDialog
   *          If true then show the new app dialog even if we've displayed it
   *          before or if we're authenticating
   */
  public void showPrompt(boolean forceNewAppDialog) {
    // The EULA dialog does not block: the code below runs right after it, so the new app dialog
    // can appear at the same time.
    if (!((MelveViaApplication) getApplicationContext()).getEulaAccepted()) {

      EulaDialogFragment eulaFragment = EulaDialogFragment.newInstance(
          getString(R.string.eula_dialog_title),
          getString(R.string.eula_dialog_message),
          new DialogInterface.OnClickListener() {
            // Only the accept button sets the flag. Declining just dismisses the dialog, so the
            // EULA is shown again the next time showPrompt runs.
            public void onClick(DialogInterface dialog, int which) {
              ((MelveViaApplication) getApplicationContext())
                  .setEulaAccepted(true);
            }
          }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          });

      eulaFragment.show(getSupportFragmentManager(), "error");
    }

    // Unless forced, show the new app dialog only once per launch and not while authenticating
    if(forceNewAppDialog || (!MelveViaApplication.didWeDisplayNewAppDialogForThisAppLaunch 
    		&& !((MelveViaApplication) getApplicationContext()).getAuthenticating())){

      // The static flag is set before the dialog is shown, so any unforced call later in the same
      // process skips it.
      MelveViaApplication.didWeDisplayNewAppDialogForThisAppLaunch = true;
    	
      if (!isAccountConfigured) {
    	  dialogWithQuit.show();
      } else {
    	  dialogWithLater.show();
      }
      
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.account_list_title);
    setContentView(R.layout.account_list);

    Button checkForAuthButton = (Button) findViewById(R.id.button_checkForAuth);
    checkForAuthButton.setText(getString(R.string.button_check_for_auth));
    
    // The adapter is opened only to count accounts and closed again; onStart reopens it for the
    // list.
    m_adapter = new AccountsDbAdapter(this);
    m_adapter.open();
    isAccountConfigured = m_adapter.getAccountCount() > 0;
    m_adapter.close();
    
    dialogWithQuit = new NewAppAvailableDialog(this, false).getDialog();
    dialogWithLater = new NewAppAvailableDialog(this, true).getDialog();
    // Must come after both dialogs are built, because showPrompt shows one of them.
    showPrompt(false);
    
    final ListView lv = (ListView) findViewById(android.R.id.list);
    
    // A long press on a row opens the context menu, whose delete item is handled in
    // onContextItemSelected.
    registerForContextMenu(lv);
    
    // Show any error passed in through the intent extras
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      if (extras.getString(EXTRA_ACCOUNT_ERROR) != null) {
        showErrorDialog(getString(R.string.unknown_account_error));
      } else if (extras.getString(EXTRA_TIMEOUT_ERROR) != null) {
        showErrorDialog(getString(R.string.authentication_timeout_error));
      } else if (extras.getString(EXTRA_AUTH_RESPONSE_PARSE_ERROR) != null) {
        showErrorDialog(getString(R.string.auth_response_parse_error));
      } else if (extras.getString(EXTRA_COMMUNICATION_ERROR) != null) {
        showErrorDialog(getString(R.string.pop_communication_error));
      } else if (extras.getString(EXTRA_NO_PENDING_AUTHENTICATIONS_FOUND) != null) {
        showErrorDialog(getString(R.string.check_for_auth_no_auths));
      } else if (extras.getString(EXTRA_ACTIVATION_NOT_IN_PROGRESS_ERROR) != null) {
        showErrorDialog(getString(R.string.activation_not_in_progress));
      } else if(extras.getString(EXTRA_DEVICE_TOKEN_CHANGE) != null) {
    	  // Only recorded here; onStart sends the change once GCM registration is known.
    	  m_deviceTokenChange = true;
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Must be opened before updateAccountList, which queries it.
    m_adapter.open();

    updateAccountList();

    MelveViaApplication app = (MelveViaApplication) getApplicationContext();

    int flags = getIntent().getFlags();

    // The full startup check runs on the first launch of the application or when the activity is
    // reopened from recents. Any other onStart only handles a token change requested through the
    // intent.
    if (app.getInitialLaunch() || (flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
      app.setInitialLaunch(false);

      // if we have been launched from history reset the flag
      if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
        // The bit is known to be set here, so subtracting it clears just that flag, and a later
        // onStart with the same intent does not repeat the startup check.
        getIntent().setFlags(flags - Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
      }

      // Check to see if we've changed our device token
      if (app.gcmIsRegistered()) {

    	  // A change is sent when there is a non-empty activated id, the current GCM id differs
    	  // from it and at least one account exists; for example, activated "A" and current "B"
    	  // sends a change from A to B.
    	  if (app.getActivatedRegistrationId() != null && 
    			  app.getActivatedRegistrationId().length() > 0 && 
    			  !app.getGcmRegistrationId().equals(app.getActivatedRegistrationId()) &&
    			  this.m_adapter.getAccountCount() > 0) {
    		  
    		  // Resetting the count makes a first failure show the first-attempt dialog.
    		  m_changeRequestAttempts = 0;
    		  deviceTokenChange();
    		  
    	  } else if (m_deviceTokenChange) {
          m_deviceTokenChange = false;
          m_changeRequestAttempts = 0;
          deviceTokenChange();
        }
      }

      // Silent: no progress dialog is shown, and no dialog appears when nothing is found or the
      // request fails.
      checkForAuthentication(true);

    } else if (app.gcmIsRegistered() && m_deviceTokenChange) {
      m_deviceTokenChange = false;
      m_changeRequestAttempts = 0;
      deviceTokenChange();      
    }
  }

  @Override
  protected void onStop() {
    super.onStop();

    // The runnable touches views, so its chain is stopped while the activity is not visible.
    m_progressHandler.removeCallbacks(m_progressRunnable);

    synchronized (adapterLock) {
      m_adapter.close();
    }

  }
  
  @Override
  protected void onPause() {
	  // The visible flag is cleared here and set again in onResume. The dialogs are hidden rather
	  // than dismissed, so they can be shown again, and onDestroy dismisses them.
	  super.onPause();
	  MelveViaApplication app = (MelveViaApplication) getApplicationContext();
	    app.setVisible(false);
	    
	    // Hide any dialog that is showing
	    if(dialogWithLater != null && dialogWithLater.isShowing()) {
      	dialogWithLater.hide();
	    }
	    
	    if(dialogWithQuit != null && dialogWithQuit.isShowing()) {
      	dialogWithQuit.hide();
	    }
	  
  }
  
  @Override
  protected void onDestroy() {
  	  super.onDestroy();
    
  	  // Dismissing and dropping each dialog keeps it from outliving the activity window.
  	  if(dialogWithLater != null) {
  		  if (dialogWithLater.isShowing()) {
  		  	dialogWithLater.hide();
  		  }
  		  dialogWithLater.dismiss();
  		  dialogWithLater = null;
    }
  	  
  	  if(dialogWithQuit != null) {
  		  if (dialogWithQuit.isShowing()) {
  		    dialogWithQuit.hide();
  		  }
  		  dialogWithQuit.dismiss();
  		  dialogWithQuit = null;
  	  }

  	  
  }

  @Override
  protected void onResume() {
    super.onResume();
    MelveViaApplication app = (MelveViaApplication) getApplicationContext();
    app.setVisible(true);
  }

  public void onClick(View view) {
    switch (view.getId()) {
    case R.id.button_checkForAuth:
      // A user-started check is not silent, so it shows progress, results and errors.
      checkForAuthentication(false);
      break;
    }
  }

  /**
   * Sends the current GCM id as the new token and the activated id as the old one. It needs a
   * non-empty dosPreventer, otherwise it only shows an error and neither the in-progress flag nor
   * the counter changes. The retry dialogs call it again, and each call raises the attempt count.
   */
  private void deviceTokenChange() {

    MelveViaApplication app = (MelveViaApplication) getApplicationContext();
    String dosPreventer = app.getDosPreventer();
    boolean dosPreventerExists = dosPreventer != null && dosPreventer.length() > 0;

    if (dosPreventerExists) {

      app.setChangeRequestInProgress(true);
      m_changeRequestAttempts++;
      DeviceTokenChangeTask deviceTokenChangeTask = new DeviceTokenChangeTask();
      deviceTokenChangeTask.execute(
          new LocalDeviceTokenChangeParams(dosPreventer, app.getActivatedRegistrationId(), app.getGcmRegistrationId()));

    } else {
      showErrorDialog(getString(R.string.change_device_token_no_dos_preventer));
    }

  }

  private void onDeviceTokenChangeResult(int result) {
    MelveViaApplication app = (MelveViaApplication) getApplicationContext();
    // The in-progress flag is cleared for every server result, success or not.
    app.setChangeRequestInProgress(false);

    // SUCCESS means the server accepted the change. The current GCM id becomes the activated
    // id, so the startup comparison no longer triggers a change.
    if (result == DeviceTokenChangeResponse.SUCCESS) {
      app.setActivatedRegistrationId(app.getGcmRegistrationId());
    } else {
      // Trace: the first failure has count 1 and shows the first-attempt dialog, whose button
      // calls deviceTokenChange and raises the count to 2. The fourth failure reaches the default
      // case, which offers no retry.
      switch(m_changeRequestAttempts) {
      case 1:
        ErrorDialogFragment errorDialogFragment1 = ErrorDialogFragment.newInstance(
            getString(R.string.change_device_token_first_attempt_failed), 
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                deviceTokenChange();
              }
            });
        errorDialogFragment1.show(getSupportFragmentManager(), "error");
        break;
        
      case 2:
        ErrorDialogFragment errorDialogFragment2 = ErrorDialogFragment.newInstance(
            getString(R.string.change_device_token_second_attempt_failed), 
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                deviceTokenChange();
              }
            });
        errorDialogFragment2.show(getSupportFragmentManager(), "error");
        break;
        
      case 3:
        ErrorDialogFragment errorDialogFragment3 = ErrorDialogFragment.newInstance(
            getString(R.string.change_device_token_third_attempt_failed), 
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                deviceTokenChange();
              }
            });
        errorDialogFragment3.show(getSupportFragmentManager(), "error");
        break;

      default:
        showErrorDialog(getString(R.string.change_device_token_all_attempts_failed));
      }
    }
  }

  /**
   * Transport or parse errors show the message with no retry, and the attempt count is left as it
   * is.
   */
  private void onDeviceTokenChangeError(String msg) {
    MelveViaApplication app = (MelveViaApplication) getApplicationContext();
    app.setChangeRequestInProgress(false);
    showErrorDialog(getString(R.string.change_device_token_error) + " " + msg);
  }

  /**
   * Reads the list adapter set by updateAccountList, which onStart runs first. The check starts
   * only when an account exists, dosPreventer is non-empty, GCM is registered and no check is
   * already running.
   */
  private void checkForAuthentication(boolean silent) {
    ListView lv = (ListView) findViewById(android.R.id.list);
    AccountListAdapter ala = (AccountListAdapter) lv.getAdapter();
    boolean accountExists = !ala.isEmpty();

    MelveViaApplication app = (MelveViaApplication) getApplicationContext();

    String dosPreventer = app.getDosPreventer();
    boolean dosPreventerExists = dosPreventer != null && dosPreventer.length() > 0;

    // The authenticating flag keeps a second check from starting while one is running or an
    // authentication is shown. It is cleared on error or when nothing is found, and left set when
    // AuthenticationActivity is started. Cancelling the progress dialog clears it too.
    if (accountExists && dosPreventerExists && app.gcmIsRegistered() && !app.getAuthenticating()) {
      app.setAuthenticating(true);
      CheckForAuthenticationTask checkForAuthenticationTask = new CheckForAuthenticationTask(
          silent);
      
      // Trace: if activated and current are both "B" and the previous activated id is "A", "A" is
      // sent. If the previous id is "B" or null, "" is sent. If activated is "A" and current is
      // "B", "A" is sent.
      String previousRegistrationId = "";
      
      if (app.getActivatedRegistrationId().equals(app.getGcmRegistrationId()))
      {
          // The activated registration id is the current one.
          // Send the previously activated registration id only if it
          // differs from the current registration id, otherwise keep ""
          
          if (app.getPreviousActivatedRegistrationId() != null && ! app.getPreviousActivatedRegistrationId().equals(app.getGcmRegistrationId()))
          {
            previousRegistrationId = app.getPreviousActivatedRegistrationId();
          }
          
      }
      else
      {
          // The device token has changed, the previous device token is the currently activated registration id
          previousRegistrationId = app.getActivatedRegistrationId();
      }
    
      
 
      // Send the empty string rather than null when there is no previous registration id
      if(previousRegistrationId == null) {
        previousRegistrationId = "";
      }
      
      checkForAuthenticationTask.execute(
          new LocalCheckForAuthenticationParams(dosPreventer, app.getGcmRegistrationId(), previousRegistrationId));
      
    }

  }

  /**
   * A server SUCCESS leads to authentication only if an account with the returned group key and
   * username is stored.
   */
  private void onCheckForAuthenticationResult(boolean silent, int result,
      String groupKey, String username, long oathCounter, String padUrl) {

    // Only SUCCESS with a matching stored account leads to authentication. Every other
    // outcome falls through to clear the authenticating flag.
    if (result == CheckForAuthenticationResponse.SUCCESS) {

      // The account is read through an adapter of its own, as the result may arrive after onStop
      // has closed m_adapter.
      AccountsDbAdapter accounts = new AccountsDbAdapter(this);
      accounts.open();
      Cursor cursor = accounts.getAccount(groupKey, username);
      if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        String oathTokenSecretKey = cursor.getString(cursor
            .getColumnIndex("oath_secret_key"));
        cursor.close();
        accounts.close();
        // The code shown to the user comes from the stored secret key and the counter the server
        // returned.
        String oathCode = Otp.validationCode(oathTokenSecretKey, oathCounter);
        Intent i = new Intent(this, AuthenticationActivity.class);
        // CLEAR_TOP reuses an AuthenticationActivity already in the task and removes activities
        // above it; NEW_TASK allows the start from this context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("oathCode", oathCode);
        i.putExtra("url", padUrl);
        i.putExtra("notification_type", "gcm");
        startActivity(i);
        // Returning here leaves the authenticating flag set while AuthenticationActivity handles
        // the request.
        return;
      }
      cursor.close();
      accounts.close();

    }

    ((MelveViaApplication) getApplicationContext())
        .setAuthenticating(false);

    // A silent check finishes with no dialog when there is nothing to authenticate.
    if (!silent) {
      showErrorDialog(getString(R.string.check_for_auth_no_auths));
    }
  }

  /**
   * Clears the flag so a later check can start. Only a user-started check reports the error.
   */
  private void onCheckForAuthenticationError(boolean silent, String msg) {

    ((MelveViaApplication) getApplicationContext())
        .setAuthenticating(false);

    if (!silent) {
      showErrorDialog(getString(R.string.check_for_auth_error) + " " + msg);
    }
  }

  /**
   * Every error dialog is shown with the new app dialog, which showPrompt shows even if it was
   * already displayed.
   */
  private void showErrorDialog(String message) {
    ErrorDialogFragment errorDialogFragment = ErrorDialogFragment
        .newInstance(message);
    errorDialogFragment.show(getSupportFragmentManager(), "error");

    // Show the new app dialog again, even if it was already displayed
    showPrompt(true);
  }

  /**
   * Queries all accounts again and gives the cursor to the list adapter, creating the adapter on
   * the first call. It then sets the empty text, the check button and the progress bar from the
   * result.
   */
  private void updateAccountList() {
    ListView lv = (ListView) findViewById(android.R.id.list);
    AccountListAdapter ala = (AccountListAdapter) lv.getAdapter();

    synchronized (adapterLock) {
      // The query and the cursor swap share the lock with the close in onStop.
      m_cursor = m_adapter.getAllAccounts();

      if (ala == null) {
        ala = new AccountListAdapter(this, m_cursor, 0);
        lv.setAdapter(ala);
      } else {
        ala.changeCursor(m_cursor);
      }
    }

    Button checkForAuthButton = (Button) findViewById(R.id.button_checkForAuth);
    ProgressBar pb = (ProgressBar) findViewById(R.id.account_list_progress_bar);
    TextView tv = (TextView) findViewById(android.R.id.empty);

    if (!ala.isEmpty()) {
      tv.setVisibility(View.GONE);

      MelveViaApplication app = (MelveViaApplication) getApplicationContext();
      String dosPreventer = app.getDosPreventer();

      // The check button is shown only when a check could actually start, that is, when
      // dosPreventer is non-empty and GCM is registered.
      if (dosPreventer != null && dosPreventer.length() > 0
          && app.gcmIsRegistered()) {
        checkForAuthButton.setVisibility(View.VISIBLE);
      } else {
        checkForAuthButton.setVisibility(View.GONE);
      }

      boolean oathExists = m_adapter.accountWithOathExists();

      // Visibility changes only when the OATH state changes; the tick chain below follows whatever
      // visibility results.
      if (pb.getVisibility() == View.GONE && oathExists) {
        pb.setVisibility(View.VISIBLE);
      } else if (pb.getVisibility() == View.VISIBLE && !oathExists) {
        pb.setVisibility(View.GONE);
      }

      if (pb.getVisibility() == View.VISIBLE) {
        // Each refresh posts the runnable again, and the runnable drops extra pending runs, so
        // only one 100 ms chain stays active.
        m_progressHandler.postDelayed(m_progressRunnable, 100);
      } else {
        m_progressHandler.removeCallbacks(m_progressRunnable);
      }

    } else {
      tv.setVisibility(View.VISIBLE);

      checkForAuthButton.setVisibility(View.GONE);
      pb.setVisibility(View.GONE);

      m_progressHandler.removeCallbacks(m_progressRunnable);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.account_list_menu, menu);

    super.onCreateOptionsMenu(menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;

    switch (item.getItemId()) {
    case R.id.menu_item_new_account:
      // The new-account item forces the new app dialog, even if it was shown before.
      showPrompt(true);
      break;
      
    default:
      result = super.onOptionsItemSelected(item);
    }

    return result;
  }
  
  @Override
  public boolean onContextItemSelected(MenuItem item) {
	
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    boolean result = true;
	
    switch(item.getItemId()) {
	
      case R.id.menu_item_delete_account:
        // info.id is the row id of the long-pressed item; the list is refreshed right away so the
        // progress bar and the button reflect the deletion.
        m_adapter.removeAccount(info.id);
        updateAccountList();
       break;
      default:
          result = super.onContextItemSelected(item);
      }

      return(result);
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.menu_title_account_list_context);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.account_list_context_menu, menu);

  }

  /**
   * An empty m_error means the server answered, and only then is m_result meaningful.
   */
  private class DeviceTokenChangeResult {
    public String m_error;
    public int m_result;
  }

  private class LocalDeviceTokenChangeParams {
    public String m_dosPreventer;
    public String m_oldDeviceToken;
    public String m_newDeviceToken;

    public LocalDeviceTokenChangeParams(String dosPreventer,
        String oldDeviceToken, String newDeviceToken) {
      m_dosPreventer = dosPreventer;
      m_oldDeviceToken = oldDeviceToken;
      m_newDeviceToken = newDeviceToken;
    }
  }

  /**
   * Sends the request on a background thread and hands the outcome to the activity on the UI
   * thread in onPostExecute.
   */
  private class DeviceTokenChangeTask extends
      AsyncTask<LocalDeviceTokenChangeParams, Void, DeviceTokenChangeResult> {

    public DeviceTokenChangeTask() {
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected DeviceTokenChangeResult doInBackground(
        LocalDeviceTokenChangeParams... params) {
      DeviceTokenChangeResult result = new DeviceTokenChangeResult();
      String dosPreventer = params[0].m_dosPreventer;
      String oldDeviceToken = params[0].m_oldDeviceToken;
      String newDeviceToken = params[0].m_newDeviceToken;

      DeviceTokenChangeRequest deviceTokenChangeRequest = new DeviceTokenChangeRequest(
          dosPreventer, oldDeviceToken, newDeviceToken);

      String req = deviceTokenChangeRequest.toString();

      // Communication and parse failures become the error message, so onPostExecute always gets a
      // result object.
      try {
        PopConn pc = new PopConn("https://pad.service.example/pad");
        String response = pc.send(req);

        DeviceTokenChangeResponse dtcr = new DeviceTokenChangeResponse(response);
        result.m_result = dtcr.getResult();
        result.m_error = "";

      } catch (PopCommunicationException e) {
        result.m_error = e.getMessage();
      } catch (ParseException e) {
        result.m_error = e.getMessage();
      }

      return result;
    }

    @Override
    protected void onPostExecute(DeviceTokenChangeResult result) {

      // A non-empty message selects the error path; otherwise the server's result code is handled.
      if (result.m_error.length() > 0) {
        onDeviceTokenChangeError(result.m_error);
      } else {
        onDeviceTokenChangeResult(result.m_result);
      }

    }
  }

  /**
   * Filled from the server response when m_error is empty; on failure only m_error is set.
   */
  private class CheckForAuthenticationResult {
    public int m_result;
    public String m_groupKey;
    public String m_username;
    public long m_oathCounter;
    public String m_padUrl;
    public String m_error;
  }

  private class LocalCheckForAuthenticationParams {
    public String m_dosPreventer;
    public String m_deviceToken;
    public String m_previousDeviceToken;

    public LocalCheckForAuthenticationParams(String dosPreventer,
        String deviceToken, String previousDeviceToken) {
      m_dosPreventer = dosPreventer;
      m_deviceToken = deviceToken;
      m_previousDeviceToken = previousDeviceToken;
    }
  }

  private class CheckForAuthenticationTask
      extends
      AsyncTask<LocalCheckForAuthenticationParams, Void, CheckForAuthenticationResult> {
    /**
     * Decides whether a progress dialog and result dialogs are shown.
     */
    boolean m_silent;
    ProgressDialogFragment m_progressDialog;

    /**
     * Built on the UI thread by checkForAuthentication. The progress dialog exists only for
     * non-silent checks, and cancelling it cancels this task.
     */
    public CheckForAuthenticationTask(boolean silent) {
      m_silent = silent;

      if (!m_silent) {
        m_progressDialog = ProgressDialogFragment.newInstance(
            getString(R.string.auth_progress_message),
            new DialogInterface.OnCancelListener() {

              public void onCancel(DialogInterface dialog) {
                // A cancelled task never reaches onPostExecute, so the button that onPreExecute
                // disabled is enabled again here, and the authenticating flag is cleared.
                cancel(true);
                ((MelveViaApplication) getApplicationContext()).setAuthenticating(false);
                Button checkForAuthButton = (Button) findViewById(R.id.button_checkForAuth);
                checkForAuthButton.setEnabled(true);
              }
            });
      }
    }

    @Override
    protected void onPreExecute() {
      if (!m_silent) {
        m_progressDialog
            .show(getSupportFragmentManager(), "progress");
      }

      Button checkForAuthButton = (Button) findViewById(R.id.button_checkForAuth);
      // The button is disabled for silent checks too, and is enabled again in onPostExecute or on
      // cancel.
      checkForAuthButton.setEnabled(false);
    }

    @Override
    protected CheckForAuthenticationResult doInBackground(
        LocalCheckForAuthenticationParams... params) {
      CheckForAuthenticationResult result = new CheckForAuthenticationResult();
      String dosPreventer = params[0].m_dosPreventer;
      String deviceToken = params[0].m_deviceToken;
      String previousDeviceToken = params[0].m_previousDeviceToken;

      CheckForAuthenticationRequest checkForAuthenticationRequest = new CheckForAuthenticationRequest(
          dosPreventer, deviceToken, previousDeviceToken);

      String req = checkForAuthenticationRequest.toString();

      try {
        PopConn pc = new PopConn("https://pad.service.example/pad");
        String response = pc.send(req);

        CheckForAuthenticationResponse cfar = new CheckForAuthenticationResponse(
            response);

        result.m_result = cfar.getResult();
        result.m_groupKey = cfar.getGroupKey();
        result.m_username = cfar.getUsername();
        result.m_oathCounter = cfar.getOathCounter();
        result.m_padUrl = cfar.getPadUrl();
        result.m_error = "";

      } catch (PopCommunicationException e) {
        result.m_error = e.getMessage();
      } catch (ParseException e) {
        result.m_error = e.getMessage();
      } catch(IllegalStateException ise) {
        result.m_error = ise.getMessage();
      }

      return result;
    }

    @Override
    protected void onPostExecute(CheckForAuthenticationResult result) {
      // A progress dialog exists only for non-silent checks. m_progressDialog is null when silent.
      // The dialog is removed allowing state loss, as the result may arrive after onStop.
      if (!m_silent) {
        getSupportFragmentManager().beginTransaction().remove(m_progressDialog).commitAllowingStateLoss();
      }

      Button checkForAuthButton = (Button) findViewById(R.id.button_checkForAuth);
      checkForAuthButton.setEnabled(true);

      // Errors clear the authenticating flag through onCheckForAuthenticationError; server answers
      // go to onCheckForAuthenticationResult.
      if (result.m_error.length() > 0) {
        onCheckForAuthenticationError(m_silent, result.m_error);
      } else {
        onCheckForAuthenticationResult(m_silent, result.m_result,
            result.m_groupKey, result.m_username, result.m_oathCounter,
            result.m_padUrl);
      }
    }
  }
}
