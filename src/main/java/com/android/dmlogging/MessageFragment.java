/*
 * Lists the message levels from DMLoggingActivity.qif, each an SSID with a mask, and lets the user
 * delete one by tapping it or add one through a two-field dialog in the options menu. Each edit
 * goes to qif, and then messageList is cleared and refilled from qif.getMessageLevels(), so qif
 * holds the data and messageList only mirrors it. The list is refilled in place because
 * mMessageAdapter reads that same list object, and notifyDataSetChanged then redraws the rows.
 * Both dialog handlers depend on onActivityCreated having built the list and the adapter.
 */
package com.android.dmlogging;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.qdminterface.QDMInterface;

import java.util.ArrayList;

public class MessageFragment extends ListFragment {
	private static final boolean DBG = false;

	private static final String TAG = "DMLogger";
	MessageAdapter mMessageAdapter = null;

	QDMInterface.MessageLevel[] messageLevels;
	ArrayList<QDMInterface.MessageLevel> messageList;

	ArrayAdapter<QDMInterface.MessageLevel> adapter;
	/**
	 * Recreated at the start of every onOptionsItemSelected call. The add dialog's OK handler
	 * fills it and then hands it to qif.addMessage.
	 */
	QDMInterface.MessageLevel newMessage;

	public static MessageFragment newInstance() {
		return new MessageFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		messageLevels = DMLoggingActivity.qif.getMessageLevels();
		messageList = new ArrayList<QDMInterface.MessageLevel>();
		for (int i = 0; i < messageLevels.length; i++) {
			messageList.add(messageLevels[i]);
		}
		mMessageAdapter = new MessageAdapter(getActivity(),
				R.layout.message_listitem, messageList);

		setListAdapter(mMessageAdapter);
		setHasOptionsMenu(true);
	}

	@Override
	public void onListItemClick(ListView l, View v, final int position, long id) {
		super.onListItemClick(l, v, position, id);
		AlertDialog.Builder mDialog = new AlertDialog.Builder(getActivity());
		// The title shows the SSID in decimal, unlike the hex codes in the log list.
		mDialog.setTitle("DEL Message SSID : " + messageList.get(position).getSSID())
		.setMessage(DMLoggingActivity.qif.getNameOfMessage(messageList.get(position).getSSID()))
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				// The SSID is read when OK is pressed, using the position captured when the row
				// was tapped. Afterwards the whole list is re-fetched rather than one row being
				// removed.
				short delSSID = messageList.get(position).getSSID();
				DMLoggingActivity.qif.removeMessage(delSSID);
				messageLevels = DMLoggingActivity.qif.getMessageLevels();
				messageList.clear();
				for (int i = 0; i < messageLevels.length; i++)
					messageList.add(messageLevels[i]);				
				mMessageAdapter.notifyDataSetChanged();
			}
		})
		.setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.messagemenu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		final LayoutInflater inflater;
		final View dialogView;
		// Created for every menu item, not only for add.
		newMessage = new QDMInterface.MessageLevel();
		
		inflater = LayoutInflater.from(getActivity());
		dialogView = inflater.inflate(R.layout.dm_dialog, null);

		switch (item.getItemId()) {
		case R.id.add:
			TextView mTextView1 = (TextView) dialogView
					.findViewById(R.id.textView1);
			TextView mTextView2 = (TextView) dialogView
					.findViewById(R.id.textView2);
			EditText mEditText1 = (EditText) dialogView
					.findViewById(R.id.editText1);
			EditText mEditText2 = (EditText) dialogView
					.findViewById(R.id.editText2);
			mTextView1.setText(R.string.message_ssid);
			mTextView2.setText(R.string.message_mask);
			mEditText1.setInputType(InputType.TYPE_CLASS_DATETIME);
			mEditText2.setInputType(InputType.TYPE_CLASS_DATETIME);
			AlertDialog.Builder addAlert = new AlertDialog.Builder(
					getActivity());
			addAlert
					.setView(dialogView)
					.setTitle("ADD Message")
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {	
									EditText editSSID = (EditText) dialogView
											.findViewById(R.id.editText1);
									EditText editMask = (EditText) dialogView
											.findViewById(R.id.editText2);

									try {										
										
										// Short.valueOf parses decimal only, so "40000", "0x10" or
										// an empty field throws NumberFormatException. The value
										// is widened to int here and cast back to short below
										// without change.
										int addSSID = Short.valueOf(editSSID.getText()
												.toString());										
										// The mask is also parsed as a decimal int; "255" gives
										// 255, which the adapter displays as /0xff.
										int addMask = Integer.valueOf(editMask
												.getText().toString());
										newMessage.setSSID((short)addSSID);
										newMessage.setMask(addMask);										
										// Reached only when both fields parse; a failure in either
										// one skips qif entirely.
										DMLoggingActivity.qif.addMessage(newMessage);
										messageLevels = DMLoggingActivity.qif
												.getMessageLevels();
										
									} catch (NumberFormatException e) {
										// messageLevels is not re-fetched after a failure, so the
										// finally block redraws the previous levels.
										e.printStackTrace();
									} finally {
										// Runs whether or not parsing succeeded, so the list is
										// always refilled and redrawn.
										messageList.clear();
										for (int i = 0; i < messageLevels.length; i++)
											messageList
													.add(messageLevels[i]);
										mMessageAdapter.notifyDataSetChanged();
									}
								}
							}).setNegativeButton(R.string.cancel, null).show();
			break;
		}
		// Every item, add or not, returns the superclass result.
		return super.onOptionsItemSelected(item);
	}
}
