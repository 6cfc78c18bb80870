/*
 * Asks for a session name and description before saving. Cancel calls onCancel on the listener and
 * closes the dialog. Save passes the name and description to onSave and closes the dialog only
 * when the name is not empty. Otherwise it shows a toast and stays open. The listener comes from
 * the constructor and may be null, in which case the buttons only close the dialog or show the
 * toast.
 */
package com.welroro.library.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welroro.library.R;
import com.welroro.library.listener.SaveSessionDialogListener;

public class DialogFragmentSaveSession extends DialogFragment{
	
	/**
	 * These fields are looked up again on each resume and are read by the save handler when it is
	 * clicked.
	 */
	private TextView m_tvSessionName = null;
	private TextView m_tvSessionDesc = null;
	private SaveSessionDialogListener mSaveSessionDialogListener = null;
	// Used when the system recreates the dialog, which then has no listener to tell
	public DialogFragmentSaveSession(){
	}
	public DialogFragmentSaveSession(SaveSessionDialogListener mDialogListener){
		mSaveSessionDialogListener = mDialogListener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return inflater.inflate(R.layout.fragment_save_session, container);
	}
	@Override
	public void onResume() {
		super.onResume();
		
		m_tvSessionName = (TextView)getView().findViewById(R.id.tv_session_name);
		
		m_tvSessionDesc = (TextView)getView().findViewById(R.id.tv_desc_session);
		
		Button btnCancel = (Button)getView().findViewById(R.id.btn_dialog_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mSaveSessionDialogListener != null)
					mSaveSessionDialogListener.onCancel();
				dismiss();
			}
		});
		
		Button btnSave = (Button)getView().findViewById(R.id.btn_dialog_save);
		
		btnSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the exact empty string is rejected. For example, a name of three spaces
				// passes and is saved as "   ".
				if(m_tvSessionName.getText().toString() != null
						&& !m_tvSessionName.getText().toString().equals(""))	{
					if(mSaveSessionDialogListener != null)
						mSaveSessionDialogListener.onSave(m_tvSessionName.getText().toString(), m_tvSessionDesc.getText().toString());
					dismiss();
				}
				else{
					// The dialog is not dismissed here, so the user can enter a name and press
					// Save again.
					Toast.makeText(getActivity(), "Session name is empty", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
