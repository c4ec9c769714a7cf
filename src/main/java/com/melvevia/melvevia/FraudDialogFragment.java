/*
 * Shows a non-cancelable confirmation dialog built from a custom layout, whose message and two
 * button labels come from the arguments set by newInstance. The report button calls back into the
 * hosting AuthenticationActivity before closing, so the fragment expects that activity as its
 * host. The cancel button only closes.
 */
package com.melvevia.melvevia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class FraudDialogFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * The texts go into the arguments Bundle, so they are still there when the fragment is
	 * recreated. setCancelable(false) stops the back key or outside taps from dismissing it.
	 */
	public static FraudDialogFragment newInstance(String posButton, String negButton, String message) {
		FraudDialogFragment fdf = new FraudDialogFragment();
		
		Bundle args = new Bundle();
		args.putString("posButton", posButton);
		args.putString("negButton", negButton);
		args.putString("message", message);
		fdf.setArguments(args);
		
		fdf.setCancelable(false);
		
		return fdf;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String posButton = getArguments().getString("posButton");
		String negButton = getArguments().getString("negButton");
		String message = getArguments().getString("message");
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View layout = inflater.inflate(R.layout.fraud_confirmation_dialog,(ViewGroup) getActivity().findViewById(R.layout.authentication));
	    
	    TextView tv = (TextView) layout.findViewById(R.id.text_fraud_confirmation_message);
	    tv.setText(message);
	    
	    Button b = (Button) layout.findViewById(R.id.button_fraud_confirmation_report);
	    // MULTIPLY tints the button's existing background red instead of replacing the drawable.
	    b.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
        b.setText(posButton);
        b.setOnClickListener(this);
	    
        b = (Button) layout.findViewById(R.id.button_fraud_confirmation_cancel);
        b.setText(negButton);
        b.setOnClickListener(this);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        return builder.create();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The activity's report handler runs before the dialog is closed.
		case R.id.button_fraud_confirmation_report: {
			((AuthenticationActivity) getActivity()).onReportFraudClick();
			getDialog().cancel();
			break;
		}
		case R.id.button_fraud_confirmation_cancel: {
			getDialog().cancel();
			break;
		}
		}
	}
}
