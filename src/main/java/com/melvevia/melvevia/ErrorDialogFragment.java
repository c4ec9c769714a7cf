package com.melvevia.melvevia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * The message is stored in the arguments, so it survives recreation of the fragment. The retry
 * listener is a plain field, so a recreated fragment has none and shows only OK.
 */
public class ErrorDialogFragment extends DialogFragment {
	private DialogInterface.OnClickListener m_retryListener;

	public static ErrorDialogFragment newInstance(String message) {
		return newInstance(message, null);
	}

	// With a retry listener the dialog offers retry and cancel, otherwise only OK.
	public static ErrorDialogFragment newInstance(String message, DialogInterface.OnClickListener retryListener) {
		ErrorDialogFragment edf = new ErrorDialogFragment();
		
		Bundle args = new Bundle();
		args.putString("message", message);
		edf.setArguments(args);
		
		edf.m_retryListener = retryListener;
		
		return edf;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getArguments().getString("message"));
		
		if (m_retryListener != null) {
			builder.setPositiveButton(R.string.button_dialog_positive, m_retryListener);
			// A null listener makes cancel simply dismiss the dialog.
			builder.setNegativeButton(R.string.button_cancel, null);
		} else {
			builder.setNeutralButton(R.string.button_dialog_neutral, null);
		}
		return builder.create();
	}

	// Committed allowing state loss: a task's result may show this after the activity has
	// stopped, and the dialog then shows when the activity starts again.
	@Override
	public void show(FragmentManager manager, String tag) {
		manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
	}
}
