/*
 * Shows the log codes held by DMLoggingActivity.qif as a list, and lets the user delete one by
 * tapping it or add one from the options menu. Each edit goes to qif first. The list is then
 * rebuilt from a fresh qif.getLogCodes() call, so qif holds the data and logCodeList only mirrors
 * it for display. logCodeList is cleared and refilled in place rather than replaced, because
 * mLogAdapter was built around that same list object, and notifyDataSetChanged then redraws the
 * rows.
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
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class LogFragment extends ListFragment {

	private static final String TAG = "DMLogger";
	private static final boolean DBG = false;
	/**
	 * Built once in onActivityCreated; both dialog handlers call notifyDataSetChanged on it, so
	 * they depend on onActivityCreated having run.
	 */
	LogAdapter mLogAdapter;
	/**
	 * Latest array from qif.getLogCodes(). When parsing fails in the add dialog, it still holds
	 * the codes from the previous fetch and the list is rebuilt from those.
	 */
	short[] logCodes;
	ArrayList<Short> logCodeList;
	private MenuItem mMenuDpl;

	public static LogFragment newInstance() {
		return new LogFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		logCodes = DMLoggingActivity.qif.getLogCodes();
		logCodeList = new ArrayList<Short>();
		for (int i = 0; i < logCodes.length; i++) {
			logCodeList.add(new Short(logCodes[i]));
		}
		mLogAdapter = new LogAdapter(getActivity(), R.layout.log_listitem,
				logCodeList);
		setListAdapter(mLogAdapter);

		setHasOptionsMenu(true);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, final int position, long id)
	{		
		super.onListItemClick(l, v, position, id);
		AlertDialog.Builder mDialog = new AlertDialog.Builder(getActivity());		
		// position is final so the OK handler reads the same row later. The title shows the code
		// in hex, so 4464 appears as "DEL Log ID : 0x1170".
		mDialog.setTitle("DEL Log ID : 0x" + Integer.toString(logCodeList.get(position).intValue(), 16))
			.setMessage(DMLoggingActivity.qif.getNameOfLogCode(logCodeList.get(position)))
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Removal goes through qif, and then the whole list is re-fetched instead of
					// dropping one row, so the display matches whatever qif now holds.
					DMLoggingActivity.qif.removeLogCode(logCodeList.get(position));					
					logCodes = DMLoggingActivity.qif.getLogCodes();
					logCodeList.clear();
					for (int i = 0; i < logCodes.length; i++) {
						logCodeList.add(new Short(logCodes[i]));
					}	
					mLogAdapter.notifyDataSetChanged();
				}
			})	
			.setNegativeButton(R.string.cancel,null)
			.show();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.logmenu, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		final LayoutInflater inflater;
		final View dialogView;
		inflater = LayoutInflater.from(getActivity());
		dialogView = inflater.inflate(R.layout.dm_dialog, null);
		// dm_dialog has two label and field pairs; hiding both labels and the second field leaves
		// a single text field for the code.
		dialogView.findViewById(R.id.textView1).setVisibility(View.GONE);
		dialogView.findViewById(R.id.textView2).setVisibility(View.GONE);
		dialogView.findViewById(R.id.editText2).setVisibility(View.GONE);
		((EditText)(dialogView.findViewById(R.id.editText1))).setInputType(InputType.TYPE_CLASS_TEXT);
		// Only the add item opens a dialog; every item, handled or not, returns the superclass
		// result below.
		switch (item.getItemId()) {
		case R.id.add:
			AlertDialog.Builder addAlert = new AlertDialog.Builder(
					getActivity());
			addAlert.setView(dialogView)
				.setTitle("ADD Log ID")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {					
						try	{
							EditText edit = (EditText)dialogView.findViewById(R.id.editText1);
							String str = edit.getText().toString();
							boolean isHex = false;	
							// Plain digits are decimal, anything else is parsed as hex
							if (Pattern.matches("^0[xX]", str)) {
								// Pattern.matches must match the whole string, so "0x1F" fails the
								// first test and falls to the last branch, which also picks hex;
								// the prefix is then stripped and it parses to 31. "10" passes the
								// digit test and parses as decimal 10, while "1F" takes the hex
								// branch and also gives 31.
								isHex = true;
							} else if (Pattern.matches("[0-9]+", str)) {
								isHex = false;
							} else {
								isHex = true;
							}
							// Strips a leading 0x or 0X because Integer.parseInt does not accept
							// that prefix.
							str = str.replaceAll("^0[xX]", "");
							int addID = Integer.parseInt(str, isHex ? 16 : 10);
							// The cast keeps only the low 16 bits, so 70000 (0x11170) becomes 4464
							// (0x1170) with no error. Empty input, non-digits or values beyond int
							// range throw NumberFormatException before this line.
							DMLoggingActivity.qif.addLogCode((short)addID);
							logCodes = DMLoggingActivity.qif.getLogCodes();
						} catch (NumberFormatException e) {
							// On a parse failure nothing is added to qif.
							e.printStackTrace();
						} finally {
							// Runs on both success and failure, so the list is redrawn either way.
							logCodeList.clear();
							for (int i = 0; i < logCodes.length; i++) {
								logCodeList.add(new Short(logCodes[i]));
							}
							mLogAdapter.notifyDataSetChanged();
						}
						
					}
				})
				.setNegativeButton(R.string.cancel, null).show();
			break;
		
		}
		return super.onOptionsItemSelected(item);
	}
}
