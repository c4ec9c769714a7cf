/*
 * Shows a title and message with agree and cancel buttons: newInstance puts the texts in the
 * arguments bundle and keeps both listeners in fields, and onCreateDialog builds the AlertDialog
 * from them.
 */
package com.melvevia.melvevia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class EulaDialogFragment extends DialogFragment {
	private DialogInterface.OnClickListener m_agreeListener;
	private DialogInterface.OnClickListener m_cancelListener;

	public static EulaDialogFragment newInstance(String title, String message,
			DialogInterface.OnClickListener agreeListener, DialogInterface.OnClickListener cancelListener) {
		EulaDialogFragment edf = new EulaDialogFragment();
		
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		edf.setArguments(args);
		
		edf.m_agreeListener = agreeListener;
		edf.m_cancelListener = cancelListener;
		// Back presses and touches outside cannot dismiss it, so the user must choose one of the
		// two buttons.
		edf.setCancelable(false);
		
		return edf;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Title and message are read back from the arguments, not kept in fields.
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("title"))
				.setMessage(getArguments().getString("message"))
				.setPositiveButton(R.string.button_dialog_agree, m_agreeListener)
				.setNegativeButton(R.string.button_cancel, m_cancelListener)
				.create();
	}

	// Committed allowing state loss: a task's result may show this after the activity has
	// stopped, and the dialog then shows when the activity starts again.
	@Override
	public void show(FragmentManager manager, String tag) {
		manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
	}
}
