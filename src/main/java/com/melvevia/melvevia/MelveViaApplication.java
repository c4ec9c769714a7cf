/*
 * Holds app-wide state for push registration and activation: values saved in one private
 * SharedPreferences file, static in-memory flags, and two lock/condition pairs that let one thread
 * block until another reports completion. When no id is cached, getC2dmRegistrationId and
 * getGcmRegistrationId record the registration type, read the sender through C2dmSenderDbAdapter,
 * start the registration service and block the calling thread in waitForRegistrationComplete. Each
 * returns m_newRegistrationId as it stands after the wait. So setC2dmRegistrationId or
 * setGcmRegistrationId must run before notifyRegistrationComplete for the new id to be returned.
 */
package com.melvevia.melvevia;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MelveViaApplication extends Application
{

	public static final String PAD_URL = "https://pad.vendor.example/pad";
	
	public static final boolean AUTO_RESPOND = false;

	private static final String m_sharedPrefsFile = "MelveViaSharedPreferences";
	private static final String m_activatedRegistrationIdKey = "activated_registration_id";
	private static final String m_previousActivatedRegistrationIdKey = "previous_activated_registration_id";
	private static final String m_registrationIdKey = "c2dm_registration_id";
	private static final String m_registrationErrorKey = "c2dm_registration_error";
	private static final String m_gcmRegistrationIdKey = "gcm_registration_id";
	private static final String m_eulaAcceptedKey = "eula_accepted";
	private static final String m_dosPreventerKey = "dos_preventer";

	/**
	 * These flags are static, so they keep their values for the whole process and are shared by
	 * every caller; m_initialLaunch goes back to true only when the process restarts.
	 */
	private static boolean m_initialLaunch = true;
	private static boolean m_changeRequestInProgress = false;
	private static boolean m_activating = false;
	private static boolean m_authenticating = false;
	/**
	 * Guards only m_authenticating through getAuthenticating and setAuthenticating; the other
	 * static flags are read and written without any lock.
	 */
	private static Object m_authFlagLock = new Object();
	private static boolean m_visible = false;
	/**
	 * One-shot hand-off values: each getter returns the stored value and then resets it to "", so
	 * a second read gives "" and a read before setNewAccountInfo gives null.
	 */
	private static String m_newAccountName;
	private static String m_newGroupKey;

	// Whether the new app dialog has already been shown for this application launch.
	public static boolean didWeDisplayNewAppDialogForThisAppLaunch = false;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The field is static and onCreate runs once per process, so the dialog flag is cleared
		// for each process start.
		didWeDisplayNewAppDialogForThisAppLaunch = false;
	}
	
	private final Lock m_activationWaitLock = new ReentrantLock();
	private final Condition m_padCompleteCondition = m_activationWaitLock.newCondition();
	/**
	 * Set by notifyPadComplete and never cleared here, so once the pad step completes, every later
	 * waitForPadComplete returns at once.
	 */
	private boolean m_padComplete = false;
	
	private final Lock m_registrationWaitLock = new ReentrantLock();
	private final Condition m_registrationCompleteCondition = m_registrationWaitLock.newCondition();
	private boolean m_registrationComplete = false;
	/**
	 * Written by both registration id setters and read by both getters after their wait. If no
	 * setter runs before the notify, the getter returns the previous value, "" at first.
	 */
	private String m_newRegistrationId = "";
	
	/**
	 * Blocks until notifyRegistrationComplete has run, then clears the flag so the next wait
	 * blocks again. A signal that comes before the wait is not lost, because the flag is already
	 * true. The wait loops, so a spurious wakeup does not end it; an interrupt ends it before
	 * completion, leaves the flag as it was and sets the thread's interrupt status again.
	 */
	public void waitForRegistrationComplete()
	{
		m_registrationWaitLock.lock();
		try
		{
			while (!m_registrationComplete)
			{
				m_registrationCompleteCondition.await();
			}
			
			m_registrationComplete = false;
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		finally
		{
			m_registrationWaitLock.unlock();
		}
	}
	
	/**
	 * Setting the flag under the lock before signalling means a waiter that arrives later still
	 * sees it. signal wakes only one waiter, which clears the flag, so a second waiting thread
	 * blocks until the next notify.
	 */
	public void notifyRegistrationComplete()
	{
		m_registrationWaitLock.lock();
		try
		{
			m_registrationComplete = true;
			m_registrationCompleteCondition.signal();
		}
		finally
		{
			m_registrationWaitLock.unlock();
		}
	}
	
	public static final int REGISTRATION_TYPE_C2DM = 1;
	public static final int REGISTRATION_TYPE_GCM = 2;
	
	/**
	 * Static and overwritten by whichever getter last started a registration, so with a C2DM and a
	 * GCM request in flight at once only the later type is kept.
	 */
	private static int m_registrationType;
	
	void setRegistrationType(int registrationType)
	{
		m_registrationType = registrationType;
	}
	
	int getRegistrationType()
	{
		return m_registrationType;
	}
	
	/**
	 * Same loop-and-interrupt handling as waitForRegistrationComplete, but the flag is not reset
	 * afterwards.
	 */
	public void waitForPadComplete()
	{
		m_activationWaitLock.lock();
		try
		{
			while (!m_padComplete)
			{
				m_padCompleteCondition.await();
			}
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		finally
		{
			m_activationWaitLock.unlock();
		}
	}
	
	public void notifyPadComplete()
	{
		m_activationWaitLock.lock();
		try
		{
			m_padComplete = true;
			m_padCompleteCondition.signal();
		}
		finally
		{
			m_activationWaitLock.unlock();
		}
	}
	
	public void setC2dmRegistrationId(String registrationId)
	{
		SharedPreferences sp = getSharedPreferences(m_sharedPrefsFile,
	            Context.MODE_PRIVATE);
    	SharedPreferences.Editor ed = sp.edit();
    	ed.putString(m_registrationIdKey,
	    	registrationId);
    	// commit writes to disk synchronously before the in-memory copy is updated for a waiting
    	// getter.
    	ed.commit();
    	m_newRegistrationId = registrationId;
	}
	
	// Returns the cached registration id, or registers with the push service
	// and waits for the new registration to complete if none is cached.
	public String getC2dmRegistrationId()
	{
		SharedPreferences sp = getSharedPreferences(m_sharedPrefsFile, Context.MODE_PRIVATE);

		// The "" default makes a missing key and a stored empty id look the same: both start a new
		// registration.
		String registrationId = sp.getString(m_registrationIdKey, "");
		
		if (registrationId.length() == 0)
		{
			// Recorded before the service starts, so the code handling the reply can tell which
			// push type it belongs to.
			setRegistrationType(REGISTRATION_TYPE_C2DM);
			
			Context context = getApplicationContext();
			
			C2dmSenderDbAdapter senderAdapter = new C2dmSenderDbAdapter(context);
			// The sender value is read once per registration and the adapter is closed before the
			// service starts.
			senderAdapter.open();
			
			String sender = senderAdapter.getC2dmSender();
			
			senderAdapter.close();
			
			Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
			// The push service's package: a service intent must name it from Android 5 on.
			registrationIntent.setPackage("com.google.android.gsf");
			
			// The pending intent identifies this application to the registration service
			registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
			registrationIntent.putExtra("sender", sender);
			// startService returns at once; the id arrives later on another path, so the next call
			// blocks this thread until notifyRegistrationComplete runs.
			startService(registrationIntent);
			
			waitForRegistrationComplete();
			
			// Returned regardless of whether the registration succeeded
			registrationId = m_newRegistrationId;
		}
			
		return registrationId;
	}
	
	/**
	 * With the key gone, the next getC2dmRegistrationId call registers again and blocks.
	 */
	public void removeC2dmRegistrationId()
	{
		SharedPreferences sp = getSharedPreferences(m_sharedPrefsFile,
	            Context.MODE_PRIVATE);
    	SharedPreferences.Editor ed = sp.edit();

    	ed.remove(m_registrationIdKey);
    	ed.commit();
	}
	
	public void setGcmRegistrationId(String registrationId)
	{
		SharedPreferences sp = getSharedPreferences(m_sharedPrefsFile,
	            Context.MODE_PRIVATE);
    	SharedPreferences.Editor ed = sp.edit();
    	ed.putString(m_gcmRegistrationIdKey,
	    	registrationId);
    	ed.commit();
    	m_newRegistrationId = registrationId;
	}
	
	/**
	 * Checks the saved GCM id without starting a registration, unlike getGcmRegistrationId.
	 */
	public boolean gcmIsRegistered()
	{
		SharedPreferences sp = getSharedPreferences(m_sharedPrefsFile, Context.MODE_PRIVATE);

		String registrationId = sp.getString(m_gcmRegistrationIdKey, "");
		
		return registrationId.length() > 0;
	}
	
	/**
	 * Follows the same steps as getC2dmRegistrationId, but with the GCM key, the GCM sender from
	 * the adapter and REGISTRATION_TYPE_GCM.
	 */
	public String getGcmRegistrationId()
	{
		SharedPreferences sp = getSharedPreferences(m_sharedPrefsFile, Context.MODE_PRIVATE);

		String registrationId = sp.getString(m_gcmRegistrationIdKey, "");
		
		if (registrationId.length() == 0)
		{
			setRegistrationType(REGISTRATION_TYPE_GCM);
			
			Context context = getApplicationContext();
			
			C2dmSenderDbAdapter senderAdapter = new C2dmSenderDbAdapter(context);
			senderAdapter.open();
			
			String sender = senderAdapter.getGcmSender();
			
			senderAdapter.close();
			
			Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
			// The push service's package: a service intent must name it from Android 5 on.
			registrationIntent.setPackage("com.google.android.gsf");
			
			// The pending intent identifies this application to the registration service
			registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
			registrationIntent.putExtra("sender", sender);
			startService(registrationIntent);
			
			waitForRegistrationComplete();
			
			// Returned regardless of whether the registration succeeded
			registrationId = m_newRegistrationId;
		}
			
		return registrationId;
	}
	
	/**
	 * Clears only the GCM key, so the next getGcmRegistrationId call registers again; the C2DM id
	 * is left in place.
	 */
	public void removeGcmRegistrationId()
	{
		SharedPreferences sp = getSharedPreferences(m_sharedPrefsFile,
	            Context.MODE_PRIVATE);
    	SharedPreferences.Editor ed = sp.edit();

    	ed.remove(m_gcmRegistrationIdKey);
    	ed.commit();
	}
	
	/**
	 * Saved under its own key and not cleared by any code in this class; getRegistrationError
	 * returns "" until a value is stored.
	 */
	public void setRegistrationError(String registrationError)
	{
		SharedPreferences sp = getSharedPreferences(m_sharedPrefsFile,
	            Context.MODE_PRIVATE);
    	SharedPreferences.Editor ed = sp.edit();
    	ed.putString(m_registrationErrorKey,
	    	registrationError);
    	ed.commit();
	}
	
	public String getRegistrationError()
	{
		SharedPreferences sp = getSharedPreferences(m_sharedPrefsFile, Context.MODE_PRIVATE);

		return sp.getString(m_registrationErrorKey, "");
	}

	/**
	 * The activated and previous activated ids use separate keys, and nothing in this class copies
	 * one into the other; callers move values between them.
	 */
	public void setActivatedRegistrationId(String registrationId)
	{
		SharedPreferences sp = getSharedPreferences(m_sharedPrefsFile,
	            Context.MODE_PRIVATE);
    	SharedPreferences.Editor ed = sp.edit();
    	ed.putString(m_activatedRegistrationIdKey,
	    	registrationId);
    	ed.commit();
	}
	
	public String getActivatedRegistrationId()
	{
		SharedPreferences sp = getSharedPreferences(m_sharedPrefsFile, Context.MODE_PRIVATE);

		return sp.getString(m_activatedRegistrationIdKey, "");
	}
	
	public void setPreviousActivatedRegistrationId(String registrationId)
	{
		SharedPreferences sp = getSharedPreferences(m_sharedPrefsFile,
	            Context.MODE_PRIVATE);
    	SharedPreferences.Editor ed = sp.edit();
    	ed.putString(m_previousActivatedRegistrationIdKey,
	    	registrationId);
    	ed.commit();
	}
	
	public String getPreviousActivatedRegistrationId()
	{
		SharedPreferences sp = getSharedPreferences(m_sharedPrefsFile, Context.MODE_PRIVATE);

		return sp.getString(m_previousActivatedRegistrationIdKey, "");
	}
	
	/**
	 * Defaults to false, so the EULA counts as not accepted until setEulaAccepted(true) has
	 * committed.
	 */
	public boolean getEulaAccepted()
	{
		SharedPreferences sp = getSharedPreferences(m_sharedPrefsFile, Context.MODE_PRIVATE);

		return sp.getBoolean(m_eulaAcceptedKey, false);
	}

	public void setEulaAccepted(boolean accepted)
	{
		SharedPreferences sp = getSharedPreferences(m_sharedPrefsFile,
	            Context.MODE_PRIVATE);
    	SharedPreferences.Editor ed = sp.edit();
    	ed.putBoolean(m_eulaAcceptedKey,
	    	accepted);
    	ed.commit();
	}
	
	public boolean getInitialLaunch()
	{
		return m_initialLaunch;
	}
	
	public void setInitialLaunch(boolean initialLaunch)
	{
		m_initialLaunch = initialLaunch;
	}
	
	public boolean getChangeRequestInProgress()
	{
		return m_changeRequestInProgress;
	}
	
	public void setChangeRequestInProgress(boolean changeRequestInProgress)
	{
		m_changeRequestInProgress = changeRequestInProgress;
	}
	
	public boolean getActivating()
	{
		return m_activating;
	}
	
	public void setActivating(boolean activating)
	{
		m_activating = activating;
	}
	
	public boolean getAuthenticating()
	{
		synchronized(m_authFlagLock)
		{
			return m_authenticating;
		}
	}
	
	public void setAuthenticating(boolean authenticating)
	{
		synchronized(m_authFlagLock)
		{
			m_authenticating = authenticating;
		}
	}
	
	/**
	 * Saved with commit like the other string values; getDosPreventer returns "" when none is
	 * stored.
	 */
	public void setDosPreventer(String dosPreventer)
	{
		SharedPreferences sp = getSharedPreferences(m_sharedPrefsFile,
	            Context.MODE_PRIVATE);
    	SharedPreferences.Editor ed = sp.edit();
    	ed.putString(m_dosPreventerKey,
    			dosPreventer);
    	ed.commit();
	}
	
	public String getDosPreventer()
	{
		SharedPreferences sp = getSharedPreferences(m_sharedPrefsFile, Context.MODE_PRIVATE);

		return sp.getString(m_dosPreventerKey, "");
	}
	
	/**
	 * Looks up this app by a fixed package name. If the lookup throws NameNotFoundException, the
	 * exception is swallowed and "" is returned.
	 */
	public String getVersionName()
	{
		String versionName = "";
		
		try
		{
			PackageInfo packageInfo = getPackageManager().getPackageInfo("com.melvevia.melvevia", 0);

			versionName = packageInfo.versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			
		}
		
		return versionName;
	}
	
	/**
	 * Both values stay until read. Each getter clears only its own field, so reading the name
	 * alone leaves the group key in place.
	 */
	public void setNewAccountInfo(final String accountName, final String groupKey)
	{
		m_newAccountName = accountName;
		m_newGroupKey = groupKey;
	}
	
	public String getNewAccountName()
	{
		String accountName = m_newAccountName;
		
		m_newAccountName = "";
		
		return accountName;
	}
	
	public String getNewGroupKey()
	{
		String groupKey = m_newGroupKey;
		
		m_newGroupKey = "";
		
		return groupKey;
	}
	
	/**
	 * In-memory only and not saved, so it reads false again after a process restart.
	 */
	public boolean getVisible()
	{
		return m_visible;
	}
	
	public void setVisible(boolean visible)
	{
		m_visible = visible;
	}
}
