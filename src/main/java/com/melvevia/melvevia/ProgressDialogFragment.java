/*
 * Shows an indeterminate spinner with a message and forwards cancelling to the listener given to
 * newInstance.
 */
package com.melvevia.melvevia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {
	private DialogInterface.OnCancelListener m_cancelListener;

	public static ProgressDialogFragment newInstance(String message, DialogInterface.OnCancelListener cancelListener) {
		ProgressDialogFragment pdf = new ProgressDialogFragment();
		
		Bundle args = new Bundle();
		args.putString("message", message);
		pdf.setArguments(args);
		
		pdf.m_cancelListener = cancelListener;
		
		return pdf;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage(getArguments().getString("message"));
		// No progress value is reported, so the dialog only spins.
		pd.setIndeterminate(true);
		return pd;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Runs after the fragment's own cancel handling, letting the caller react to the user
		// backing out of the wait.
		m_cancelListener.onCancel(dialog);
	}
}
