package com.melvevia.melvevia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvevia.actionbarhelper.ActionBarActivity;
import com.melvevia.protocol.AuthenticationRequest;
import com.melvevia.protocol.AuthenticationResponse;
import com.melvevia.protocol.AuthenticationResultRequest;
import com.melvevia.protocol.AuthenticationResultResponse;
import com.melvevia.protocol.ParseException;
import com.melvevia.protocol.PinChangeRequest;
import com.melvevia.protocol.PinChangeResponse;
import com.melvevia.protocol.PinValidationRequest;
import com.melvevia.protocol.PinValidationResponse;
import com.melvevia.protocol.PopCommunicationException;
import com.melvevia.protocol.PopConn;

import java.util.HashMap;

// This class implements the user interface for an individual
// authentication. It makes a pop call to get the initial prompt
// for the given account and GUID, allows the user to answer
// the prompt and report their authentication result back to
// the server. In the case of the pin prompt, this activity
// also handles the updating of the pin.
public class AuthenticationActivity extends ActionBarActivity
		implements View.OnClickListener
{	
	private TextView m_instructions;
	private EditText m_pinEdit;
	private EditText m_pinChangeEdit;
	private EditText m_pinChangeConfirmEdit;
	private Button m_authButton;
	private Button m_denyButton;
	private Button m_fraudButton;
	private Button m_closeButton;
	private Button m_saveButton;
    private String m_guid;
    private String m_oathCode;
    private String m_registrationId;
    private String m_groupKey;
    private String m_notificationType;
    private AuthenticationResponse m_authResponse;
    private HashMap<String, String> m_messages;
    private String m_padUrl;
    private boolean m_startedFromNotification = false;
    private boolean m_deviceTokenChange = false;
    AlertDialog dialogWithLater;
    PopRequestTask m_popTask = null;
    FraudDialogFragment m_fraudDialog = null;
    private int m_pinChangeAttempts = 0;
    private final int m_maxPinChangeAttempts = 5;

	private boolean m_processing = false;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.authentication);
        
        dialogWithLater = new NewAppAvailableDialog(this, true).getDialog();
        
        setTitle("");
        
        m_instructions = (TextView) findViewById(R.id.text_auth_instructions);
        m_pinEdit = (EditText) findViewById(R.id.edit_auth_pin);
        m_pinChangeEdit = (EditText) findViewById(R.id.edit_auth_pin_change);
        m_pinChangeConfirmEdit = (EditText) findViewById(R.id.edit_auth_pin_change_confirm);
        
        m_denyButton = (Button) findViewById(R.id.button_deny);
        m_closeButton = (Button) findViewById(R.id.button_close);
        m_fraudButton = (Button) findViewById(R.id.button_deny_fraud);
        m_saveButton = (Button) findViewById(R.id.button_save);
        
        m_instructions.setMovementMethod(new ScrollingMovementMethod());
		
		Bundle extras = getIntent().getExtras();
		
		m_guid = extras.getString("guid");
		// A missing guid or oathCode becomes an empty string. Later length checks depend on these
		// fields never being null.
		m_guid = (m_guid == null ? "" : m_guid);

		m_oathCode = extras.getString("oathCode");
		m_oathCode = (m_oathCode == null ? "" : m_oathCode);

		m_padUrl = extras.getString("url");
		m_notificationType = extras.getString("notification_type");
		MelveViaApplication app = ((MelveViaApplication) getApplicationContext());
		
		// notification_type must be present, because equals is called on it directly. Any value
		// other than "c2dm" or "gcm" leaves m_registrationId null.
		if (m_notificationType.equals("c2dm"))
            {
            m_registrationId = app.getC2dmRegistrationId();
            }
		else if (m_notificationType.equals("gcm"))
		    {
            m_registrationId = app.getGcmRegistrationId();
		    }
		
		m_startedFromNotification = extras.getBoolean("notification");
		
        doAuthRequest();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	MelveViaApplication app = ((MelveViaApplication) getApplicationContext());
    	
    	app.setVisible(false);
    	app.setAuthenticating(false);
    	
    	// If they have gone back from the responses screen.
        if (dialogWithLater != null && dialogWithLater.isShowing()) {
        	// The dialog is hidden rather than dismissed so it can be shown again. onDestroy
        	// dismisses it.
        	dialogWithLater.hide();
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
       	MelveViaApplication app = ((MelveViaApplication) getApplicationContext());
    	app.setVisible(true);    	
    }
    
    @Override
    protected void onDestroy() {
      super.onDestroy();
      
      // A request still running is cancelled, so its callback doesn't reach the destroyed screen.
      if (m_popTask != null) {
    	  m_popTask.cancel(true);
      }
      
      // Ensures we don't leak the Window the dialog was attached to.
      if (dialogWithLater != null) {
    	  if (dialogWithLater.isShowing())
    		  dialogWithLater.hide();
    	  
    	  dialogWithLater.dismiss();
    	  dialogWithLater = null;
      }      
    }

    // Used to handle the home button.
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean returnVal = true;

        switch (item.getItemId())
            {
            case android.R.id.home:
                finish(); 
                break;
                
            default:
                returnVal = super.onOptionsItemSelected(item);
            }
        
        return returnVal;
    }
        
	// Callback interface for making pop calls.
	public interface IPopRequestCallback
	{
		void execute(String responseStr, boolean communicationError);
	}

	// Holds a pop request and the associated callback to notify when complete.
	private class PopRequestParams
	{
		public PopRequestParams(String requestStr, IPopRequestCallback callback)
		{
			m_requestStr = requestStr;
			m_callback = callback; 
		}
		
		public String m_requestStr;
		public IPopRequestCallback m_callback;
	}
	
	// Holds the response to a pop request and the associated callback to notify.
	private class PopRequestResult
	{
		public String m_responseStr;
		public boolean m_communicationError;
		public IPopRequestCallback m_callback;
	}
	
	// Performs a pop request on a background thread.
	private class PopRequestTask extends AsyncTask<PopRequestParams, Void, PopRequestResult>
	{
	    protected void onPreExecute()
	    {
	    }

	    protected PopRequestResult doInBackground(PopRequestParams... params)
	    {
	    	PopRequestResult result = new PopRequestResult();
	    	String requestStr = params[0].m_requestStr;
	    	result.m_callback = params[0].m_callback;
	    	
	    	try {
				// The server address comes from the "url" extra. The request is always sent over
				// HTTPS to the /pad path on that host.
				PopConn conn = new PopConn("https://" + m_padUrl + "/pad");
	    		result.m_responseStr = conn.send(requestStr);
	    		result.m_communicationError = false;
	    	}
	    	catch (PopCommunicationException e) {
	    		result.m_responseStr = "";
	    		result.m_communicationError = true;
	    	}
	    	catch (IllegalStateException e) {
	    		result.m_responseStr = "";
	    		result.m_communicationError = true;
	    	}

	    	return result;
	    }

	    protected void onPostExecute(PopRequestResult result)
	    {
	    	// This runs on the UI thread, so callbacks can update views directly.
	    	result.m_callback.execute(result.m_responseStr, result.m_communicationError);
	    }
	}

	// Starts a background task to do the pop request in the passed in string and calls the callback when done.
	private void doAsyncPopRequest(String requestStr, IPopRequestCallback callback)
	{	
		m_popTask = new PopRequestTask();
		m_popTask.execute(new PopRequestParams(requestStr, callback));
	}
	
	public void onClick(View v)
	{
		switch (v.getId()) {
		
		case R.id.button_pin_authenticate:
			doPinAuth();
			break;
			
		// If this is a standard auth complete the request.
		case R.id.button_authenticate:
			doAuthResult(AuthenticationResultRequest.AUTHENTICATE, true);
			break;

		// If this is a standard auth complete the request.
		case R.id.button_deny:
            doAuthResult(AuthenticationResultRequest.DENY, true);
			break;
			
		// Ask for confirmation
		case R.id.button_deny_fraud:
			// The fraud dialog is built once with the texts from the first response and reused
			// after that. Its message depends on whether the response enables fraud blocking.
			if (m_fraudDialog == null)
				m_fraudDialog = FraudDialogFragment.newInstance(
						m_messages.get("reportFraudButton"),
						m_messages.get("cancelButton"),
						m_authResponse.getFraudBlock() ?
								m_messages.get("fraudConfirmationWithBlock") : m_messages.get("fraudConfirmationNoBlock"));
	
			if (!m_fraudDialog.isVisible())
				m_fraudDialog.show(getSupportFragmentManager(), "fraud_confirmation");
			break;
			
		case R.id.button_close:
			// If the push notification device token changed, return to the account list
			// so the user can be informed.
			if (m_deviceTokenChange == true) {
				m_deviceTokenChange = false;
				
	           	Intent intent = new Intent(this, AccountListActivity.class);
	        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	intent.putExtra("deviceTokenChange", "true");
	        	startActivity(intent);
	        	finish(); // Close auth result screen as well, or we return to it.				
			}
			else {
				finish();
			}
			break;
			
		case R.id.button_save:
			doPinChange();
			break;
			
		default:
			break;
		}
	}
	
	// Called once the user has confirmed they want to report fraud.
	public void onReportFraudClick()
	{
		// FRAUD also selects the fraud messages in handleAuthResultResponse.
		doAuthResult(AuthenticationResultRequest.FRAUD, true);		
	}
		
	// Performs a POP Authentication request. The response will be processed in the handleAuthRequestResponse method.
	private void doAuthRequest()
	{
		MelveViaApplication app = ((MelveViaApplication) getApplicationContext());
		String dosPreventer = app.getDosPreventer();

		// A DOS preventer is requested from the server only when none is stored. A null and an
		// empty string are treated the same way.
		boolean dosRequired = (dosPreventer == null || dosPreventer.length() == 0);
	
		// The OATH code, if any, is sent along with the request.
        AuthenticationRequest authRequest = new AuthenticationRequest(m_guid, m_oathCode,
        		dosRequired, m_registrationId, app.getVersionName(), Build.VERSION.RELEASE);
		
        showProgressDialog();
    	doAsyncPopRequest(authRequest.toString(), new IPopRequestCallback() {
			public void execute(String responseStr, boolean communicationError) {
	        	handleAuthRequestResponse(responseStr, communicationError);
			}
    	});
	}
		
	// Called when the async task that performs a POP authentication request is complete.
	// Parses the returned POP object to get the response. Based on which options have
	// been administratively enabled, sets listeners and enables the buttons accordingly.
	private void handleAuthRequestResponse(String responseStr, boolean communicationError)
	{
    	hideProgressDialog();
		
		if (communicationError)
		{
			showErrorAndFinish("communicationError");
		}
		else
		{
			// If we receive a valid response, parse it
			try
			{
				m_authResponse = new AuthenticationResponse(responseStr);
				m_guid = m_authResponse.getResponseGuid();
				m_messages = m_authResponse.getMessages();

				MelveViaApplication app = ((MelveViaApplication) getApplicationContext());

				// If the server specifies a DOS preventer string, then save it. Otherwise use the existing...
				if (m_authResponse.getDosPreventer().length() > 0)
				{
					app.setDosPreventer(m_authResponse.getDosPreventer());
				}

				//
				// If the pad has been configured with a new device token check it against what we
				// have. If it is different, then the device token has been re-issued.
				//
				AccountsDbAdapter accountDb = new AccountsDbAdapter(this);
				accountDb.open();
				String pushNotificationDeviceToken = m_authResponse.getPushNotificationDeviceToken();
				String activatedRegistrationId = app.getActivatedRegistrationId();

				if (pushNotificationDeviceToken != null && pushNotificationDeviceToken.length() > 0) {
					// If GCM support is enabled, then we have a registration id.  If we also have
					// an account, then compare the incoming device token with what we have. If
					// different then the user needs to be informed. Only prompt them once.
					//
					if (app.gcmIsRegistered() && (app.getGcmRegistrationId().equals(pushNotificationDeviceToken) == false)) {
						if (accountDb.getAccountCount() > 0 && 
								(activatedRegistrationId == null || activatedRegistrationId.length() == 0)) {
							app.setActivatedRegistrationId(pushNotificationDeviceToken);
							m_deviceTokenChange = true;
						}
					}
				}
				
				// If the group key or username is missing, the request failed
				// to match an active authentication.
				if (m_authResponse.getGroupKey() == null || m_authResponse.getGroupKey().length() == 0 ||
					m_authResponse.getUsername() == null || m_authResponse.getUsername().length() == 0)
				{
					// The database is closed on every branch before showErrorAndFinish or the UI
					// setup, because nothing later in this method uses it.
					accountDb.close();
					
					// An OATH code was supplied but no pending authentication matched it.
					if (m_oathCode.length() > 0) {
						showErrorAndFinish("noPendingAuthenticationsFound");
					}
					
					else {
						showErrorAndFinish("timeoutError");
					}
				}
				
				// Contact was found and the username matches as well, so show the instructions.
				else
				{
					m_groupKey = m_authResponse.getGroupKey();
					
					// Make sure the user and their current GUID are still in the accounts db.
					boolean accountFound = accountDb.accountExists(m_authResponse.getGroupKey(), m_authResponse.getUsername());
					
					if (!accountFound) {
						accountDb.close();
						showErrorAndFinish("accountError");
					}
					else {
						// Store the username, account name and OATH token setting sent by the server.
						accountDb.updateAccount(
								m_groupKey,
								m_authResponse.getUsername(),
								m_authResponse.getAccountName(),
								m_authResponse.getOathTokenEnabled());
						
						accountDb.close();
		
						setTitle(m_authResponse.getAccountName());
	
						m_instructions.setVisibility(View.VISIBLE);
						
						// Handle mode
						if (m_authResponse.getMode().equals("standard")) {
							prepStandardAuth();
						}
						// pin-only
						else if (m_authResponse.getMode().equals("pin")) {
							prepPinAuth();
						}
					}
				}
			}
			catch (ParseException e) {
				// A parse failure is also reported as a missing pending authentication when an
				// OATH code was given.
				if (m_oathCode.length() > 0) {
					showErrorAndFinish("noPendingAuthenticationsFound");
				}
				else
					showErrorAndFinish("authResponseParseError");
			}
		}
	}
	
	// Sets up the Authenticate, Deny, and (optionally) Report Fraud buttons.
	// The user then clicks one of those buttons to respond with a successful,
	// denied, or fraud result, respectively.
	private void prepStandardAuth()
	{
		m_instructions.setText(m_messages.get("standard"));
		 
		m_authButton = (Button) findViewById(R.id.button_authenticate);
		m_authButton.setText(m_messages.get("authenticateButton"));
		m_authButton.setVisibility(View.VISIBLE);
		
		m_denyButton.setText(m_messages.get("denyButton"));
		m_denyButton.setVisibility(View.VISIBLE);
		
		if (m_authResponse.getFraudAllowed())
		{
			m_fraudButton.setText(m_messages.get("denyAndReportFraudButton"));
			m_fraudButton.setVisibility(View.VISIBLE);
		}
	}
	
	// Starts async task to complete a user authentication
	private void doAuthResult(int result, boolean showProgress) {
		// m_processing keeps a second click from sending a second result while one is in flight.
		// handleAuthResultResponse clears it, and so does cancelling the progress dialog.
		if (m_processing == false) {
			m_processing = true;
			
			if (showProgress)
				showProgressDialog();
			
		    AuthResultTask authResultTask = new AuthResultTask();
		    authResultTask.execute(result);
		}
	}
	
	// Called when the async task that performs a POP authentication result request is complete.
	// Handle the authentication results and display them to the user.
	private void handleAuthResultResponse(int requestResult, String responseStr, boolean communicationError)
	{
    	hideProgressDialog();
    	m_processing = false;
		
		if (communicationError)
		{
			showErrorAndFinish("communicationError");
		}
		else
		{
			try
			{
				AuthenticationResultResponse response = new AuthenticationResultResponse(responseStr);
				
				prepFinalResult();

				// A false result from the server always shows the denied message, whatever result code
				// was sent. Only AUTHENTICATE and FRAUD get their own messages.
				if (response.getResult() == false)
				{
					m_instructions.setText(m_messages.get("authenticationDenied"));
				}
				else if ( requestResult == AuthenticationResultRequest.AUTHENTICATE)
				{
					m_instructions.setText(m_messages.get("authenticationSuccessful"));
				}
				else if ( requestResult == AuthenticationResultRequest.FRAUD)
				{
					if (m_authResponse.getFraudBlock()) {
						m_instructions.setText(m_messages.get("fraudReportedWithBlock"));
					}
					else {
						m_instructions.setText(m_messages.get("fraudReportedNoBlock"));
					}					
				}
				else if ( requestResult == AuthenticationResultRequest.PIN_NOT_CHANGED) {
					m_instructions.setText(m_messages.get("authenticationDenied"));
				}
				else
				{
					m_instructions.setText(m_messages.get("authenticationDenied"));
				}
			}
			catch (ParseException e)
			{
				showErrorAndFinish("authResponseParseError");
				// Returning here skips dialogWithLater.show(), because this activity is already
				// finishing.
				return; // avoid showing the dialog!
			}
			
			// The new-app dialog is shown after every final result that parsed. Later code reads
			// the static flag to decide whether to show it again in this app launch.
			dialogWithLater.show();
			
			// Set a static variable if the dialog has been displayed for this app launch.
			// This helps determine whether the dialog box needs to be displayed again.
			MelveViaApplication.didWeDisplayNewAppDialogForThisAppLaunch = true;
		}		
	}
	
	// Sets up the authenticate button, pin/passcode field, Deny and (optionally) Report Fraud buttons.
	private void prepPinAuth()
	{
		m_instructions.setText(m_messages.get("pin"));
		m_pinEdit.setHint(m_messages.get("pinField"));
		m_pinEdit.setVisibility(View.VISIBLE);
		m_pinEdit.requestFocus();
		
		m_authButton = (Button) findViewById(R.id.button_pin_authenticate);
		m_authButton.setText(m_messages.get("authenticateButton"));
		m_authButton.setVisibility(View.VISIBLE);
		
		m_denyButton.setText(m_messages.get("denyButton"));
		m_denyButton.setVisibility(View.VISIBLE);
		
		if (m_authResponse.getFraudAllowed())
		{
			m_fraudButton.setText(m_messages.get("denyAndReportFraudButton"));
			m_fraudButton.setVisibility(View.VISIBLE);
		}
	}
	
	// Sends the PIN that the user has entered to the server
	private void doPinAuth()
	{
		if (m_processing == false) {
			m_processing = true;
			
			MelveViaApplication app = ((MelveViaApplication) getApplicationContext());
	        PinValidationRequest request = new PinValidationRequest(m_guid, m_registrationId, app.getVersionName(), Build.VERSION.RELEASE, m_pinEdit.getText().toString());
	    	
	        showProgressDialog();
	    	doAsyncPopRequest(request.toString(), new IPopRequestCallback() {
				public void execute(String responseStr, boolean communicationError) {
		        	handlePinAuthResponse(responseStr, communicationError);
				}
	    	});
		}
	}
	
	// Examines response from server and decides how to proceed.
	private void handlePinAuthResponse(String responseStr, boolean communicationError)
	{
		// m_processing is cleared before the switch so that doAuthResult, called inside it, is not
		// blocked by the PIN request's own flag.
		m_processing = false;
		
		if (communicationError)
		{
			showErrorAndFinish("communicationError");
		}
		else
		{
			try {
				PinValidationResponse response = new PinValidationResponse(responseStr);
				switch (response.getResult())
				{
				// success
				case PinValidationResponse.PIN_VALID:
					// If a pin change is necessary
					if (m_authResponse.getPinChangeRequired())
					{
						// if the user has a pin, prompt them to change it
						if (m_authResponse.getUserCanChangePin())
						{
							hideProgressDialog();
							prepPinChange();
						}
						
						// The user cannot change their pin.
						else {
							// A PIN change is required but not allowed for this user, so PIN_NOT_CHANGED
							// is sent instead of a success.
							doAuthResult(AuthenticationResultRequest.PIN_NOT_CHANGED, false);
						}
					}
					// If a pin change is not necessary, send auth result.
					// i.e. authentication successful.
					else
					{
						doAuthResult(AuthenticationResultRequest.AUTHENTICATE, false);
					}
					break;
				// retry		
				case PinValidationResponse.PIN_INVALID:
					// If the user has retries remaining, prompt them to try again.
					if (m_authResponse.getPinRetries() > 0)
					{
						hideProgressDialog();
						m_authResponse.setPinRetries(m_authResponse.getPinRetries() - 1);
						m_instructions.setText(m_messages.get("pinRetry"));
						m_pinEdit.setText("");
						m_pinEdit.requestFocus();
						// Hide deny and fraud buttons, since there is no point in sending a result yet.
						m_denyButton.setVisibility(View.GONE);
						m_fraudButton.setVisibility(View.GONE);
					}
					// If the user is out of retries, send a too many retries failure result.
					else
					{
						doAuthResult(AuthenticationResultRequest.INVALID_PIN, false);
					}
					break;
				case PinValidationResponse.ACCOUNT_LOCKED:
					hideProgressDialog();
					prepFinalResult();
					m_instructions.setText(m_messages.get("authenticationDenied"));
					break;
				case PinValidationResponse.NO_MORE_PIN_ATTEMPTS:
					hideProgressDialog();
					prepFinalResult();
					m_instructions.setText(m_messages.get("authenticationDenied"));
					break;
				case PinValidationResponse.AUTH_NOT_IN_PROGRESS:
					hideProgressDialog();
					prepFinalResult();
					m_instructions.setText(m_messages.get("authenticationDenied"));
					break;
				default:
					hideProgressDialog();
					break;
				}
			} catch (ParseException e) {
				showErrorAndFinish("authResponseParseError");
			}
		}		
	}
	
	// Configures UI to display the two PIN change fields.
	private void prepPinChange()
	{
		m_instructions.setText(m_messages.get("pinExpired"));
		
		m_pinEdit.setVisibility(View.GONE);
		
		m_pinChangeEdit.setVisibility(View.VISIBLE);
		m_pinChangeEdit.setHint(m_messages.get("newPinField"));
		m_pinChangeEdit.requestFocus();
		
		m_pinChangeConfirmEdit.setVisibility(View.VISIBLE);
		m_pinChangeConfirmEdit.setHint(m_messages.get("confirmPinField"));
		
		m_authButton.setVisibility(View.GONE);
		m_denyButton.setVisibility(View.GONE);
		m_fraudButton.setVisibility(View.GONE);
		m_closeButton.setVisibility(View.GONE);
		m_saveButton.setText(m_messages.get("saveButton"));
		m_saveButton.setVisibility(View.VISIBLE);
		
		hideKeyboard();
	}
	
	// If there is a pin mismatch or a pin fails policy checks, clear EditText's and repeat
	private void resetPin()
	{
		m_pinChangeEdit.setText("");
		m_pinChangeConfirmEdit.setText("");
		m_pinChangeEdit.requestFocus();
		
		// The attempt counter is incremented in doPinChange before any check. After 5 submissions,
		// mismatches and server policy rejections both count toward this limit, and the final
		// reset sends PIN_NOT_CHANGED.
		if (m_pinChangeAttempts >= m_maxPinChangeAttempts)
			doAuthResult(AuthenticationResultRequest.PIN_NOT_CHANGED, false);
	}
	
	// Called when the user is prompted for the replacement pin and submits their new entry.
	private void doPinChange() 
	{
		m_pinChangeAttempts++;
		String newPin = m_pinChangeEdit.getText().toString();
		String newPinConfirm = m_pinChangeConfirmEdit.getText().toString();
		
		// If both PIN fields don't match, let the user know and attempt to clear all pin fields
		if (!newPin.equals(newPinConfirm))
		{			
			m_instructions.setText(m_messages.get("pinMismatch"));
			resetPin();
		}
		
		// If the replacement matches confirmation, send the request to the server
		else
		{
			// The progress dialog is shown before the m_processing check. If a request is already
			// in flight, the existing dialog is replaced and no new request is sent.
			showProgressDialog();
			if (m_processing == false) {
				m_processing = true;
				
				MelveViaApplication app = ((MelveViaApplication) getApplicationContext());
				PinChangeRequest request = new PinChangeRequest(m_guid, m_registrationId, app.getVersionName(), Build.VERSION.RELEASE, newPin);
				
		    	doAsyncPopRequest(request.toString(), new IPopRequestCallback() {
					public void execute(String responseStr, boolean communicationError) {
			        	handlePinChangeResponse(responseStr, communicationError);
					}
		    	});
			}
		}
	}
	
	// Handles the response received after submitting a pin change request.
	// If the change succeeded, a successful authentication result is sent.
	// If the server replies with a different result, then we inform the user and
	// allow them to try again.
	private void handlePinChangeResponse(String responseStr, boolean communicationError)
	{
		// Clearing m_processing before the switch lets the success branch call doAuthResult.
		m_processing = false;
		
		if (communicationError)
		{
			showErrorAndFinish("communicationError");
		}
		else
		{
			try {
				PinChangeResponse response = new PinChangeResponse(responseStr);
				switch(response.getResult())
				{
				// success
				case PinChangeResponse.PIN_CHANGED:
					// A successful PIN change is reported as a successful authentication, and the
					// dialog stays up until the result response arrives.
					doAuthResult(AuthenticationResultRequest.AUTHENTICATE, false);
					break;
				// length
				case PinChangeResponse.MINIMUM_LENGTH:
					hideProgressDialog();
					m_instructions.setText(m_messages.get("pinLength"));
					resetPin();
					break;
				// sequential digits
				case PinChangeResponse.SEQUENTIAL_DIGITS:
					hideProgressDialog();
					m_instructions.setText(m_messages.get("pinSequentialDigits"));
					resetPin();
					break;
				// all of the same digits
				case PinChangeResponse.ALL_SAME_DIGIT:
					hideProgressDialog();
					m_instructions.setText(m_messages.get("pinAllSameDigits"));
					resetPin();
					break;
				// subset of phone number
				case PinChangeResponse.SUBSET_OF_PHONE:
					hideProgressDialog();
					m_instructions.setText(m_messages.get("pinSubsetOfPhone"));
					resetPin();
					break;
				// history duplicate
				case PinChangeResponse.HISTORY_DUPLICATE:
					hideProgressDialog();
					m_instructions.setText(m_messages.get("pinHistoryDuplicate"));
					resetPin();
					break;
				// unexpected failure
				default:
					hideProgressDialog();
					prepFinalResult();
					m_instructions.setText(getString(R.string.pin_change_error));
					break;
				}
			} catch (ParseException e) {
				showErrorAndFinish("authResponseParseError");
			}
		}		
	}

	// Prepares the UI after an authentication result has been sent.
	private void prepFinalResult()
	{
		// Turn off the authenticating flag to indicate the response has been sent.
		MelveViaApplication app = ((MelveViaApplication) getApplicationContext());
		// This clears the flag the application uses to mark an authentication in progress. onPause
		// clears it as well.
		app.setAuthenticating(false);
		
		m_pinEdit.setVisibility(View.GONE);
		m_pinChangeEdit.setVisibility(View.GONE);
        m_pinChangeConfirmEdit.setVisibility(View.GONE);

        m_authButton.setVisibility(View.GONE);
        m_denyButton.setVisibility(View.GONE);
		m_fraudButton.setVisibility(View.GONE);
		m_saveButton.setVisibility(View.GONE);
		
		m_closeButton.setVisibility(View.VISIBLE);
		m_closeButton.setText(m_messages.get("closeButton"));
		
		hideKeyboard();
	}
	
	// Hide the keyboard when unnecessary to allow user to scroll through the message
	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The window token is taken from the PIN field even when that field is hidden. All the
		// fields share one window.
		imm.hideSoftInputFromWindow(findViewById(R.id.edit_auth_pin).getWindowToken(), 0);
	}
		
	// Show an error and return to the account list activity.
    private void showErrorAndFinish(String errorId)
    {
     	Intent intent = new Intent(this, AccountListActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intent.putExtra(errorId, "true");
    	startActivity(intent);
    	finish();
    }	    

    private void showProgressDialog() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        
        Fragment prev = fm.findFragmentByTag("progress");
        
        // Any earlier progress fragment is removed in the same transaction, so that at most one is
        // shown under the tag "progress".
        if (prev != null) {
            ft.remove(prev);
        }
        
        ProgressDialogFragment.newInstance(getString(R.string.auth_progress_message), new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				// They have canceled the connection.
				if (m_popTask != null) {
					m_popTask.cancel(true);
					m_processing = false;
				}
			}
        }).show(ft, "progress");
    }
    
    private void hideProgressDialog() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        
        Fragment prev = fm.findFragmentByTag("progress");
        
        if (prev != null) {
            ft.remove(prev);
        }
        
        // This commit allows state loss because it may run from an AsyncTask callback after the
        // activity state has been saved.
        ft.commitAllowingStateLoss();
    }
    
	// Builds the authentication result request and sends it as a pop request.
	private class AuthResultTask extends AsyncTask<Integer, Void, Void>
	{
	    protected Void doInBackground(final Integer... params)
	    {
	    	MelveViaApplication app = ((MelveViaApplication) getApplicationContext());

		    String newToken = "";
		    String newNotificationType = "";
		    
		    // If the server supports GCM and this authentication came through C2DM,
		    // send the GCM registration ID instead.
		    if (m_authResponse.getGcmSupported() && m_notificationType.equals("c2dm")) {
	            newToken = app.getGcmRegistrationId();
	            newNotificationType = "gcm";
		    }
		    
		    // Counts 30-second periods since the Unix epoch. For example, 1,000,000,000 ms gives
		    // 1,000,000 s, and 1,000,000 / 30 gives 33333 after integer division. The value
		    // changes every 30 seconds and is sent with the result.
		    long oathTokenCounter = ((System.currentTimeMillis() / 1000L) / 30);
	    	AuthenticationResultRequest authResultRequest =
	    			new AuthenticationResultRequest(m_guid, m_registrationId, app.getVersionName(),
	    					Build.VERSION.RELEASE, params[0].intValue(), newToken, newNotificationType,
	    					oathTokenCounter);
	    	
	    	// The second PopRequestTask is started on the UI thread, as a task must be. The result
	    	// callback then arrives through that inner task's onPostExecute. Because of this,
	    	// m_popTask now points at the inner task, and a cancel from the progress dialog targets it.
	    	final String requestStr = authResultRequest.toString();
	    	runOnUiThread(new Runnable() {
	    		public void run() {
			    	doAsyncPopRequest(requestStr, new IPopRequestCallback() {
						public void execute(String responseStr, boolean communicationError) {
				        	// params[0] is the result code passed to doAuthResult, one of the
				        	// AuthenticationResultRequest codes.
				        	// It is captured so the handler can choose the message to show.
				        	handleAuthResultResponse(params[0], responseStr, communicationError);
						}
			    	});
	    		}
	    	});
	    	
	    	return null;
	    }
	}
}
