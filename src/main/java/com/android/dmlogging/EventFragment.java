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

/**
 * Shows qif's event ids; tap a row to remove one, or use the add item to add one.
 */
public class EventFragment extends ListFragment {

	private static final String TAG = "DMLogger";
	private static final boolean DBG = false;
	EventAdapter mEventAdapter;
	short[] eventIDs;
	ArrayList<Short> eventIDList;

	public static EventFragment newInstance() {
		return new EventFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		eventIDs = DMLoggingActivity.qif.getEventIDs();
		eventIDList = new ArrayList<Short>();
		refillList();
		mEventAdapter = new EventAdapter(getActivity(), R.layout.event_listitem,
				eventIDList);
		setListAdapter(mEventAdapter);

		setHasOptionsMenu(true);
	}

	/**
	 * Refills eventIDList in place from eventIDs, so the adapter keeps the same list.
	 */
	private void refillList() {
		eventIDList.clear();
		for (int i = 0; i < eventIDs.length; i++) {
			eventIDList.add(Short.valueOf(eventIDs[i]));
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, final int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		AlertDialog.Builder mDialog = new AlertDialog.Builder(getActivity());
		mDialog.setTitle("DEL Event ID : " + eventIDList.get(position))
			.setMessage(DMLoggingActivity.qif.getNameOfEventID(eventIDList.get(position)))
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DMLoggingActivity.qif.removeEventID(eventIDList.get(position));
					eventIDs = DMLoggingActivity.qif.getEventIDs();
					refillList();
					mEventAdapter.notifyDataSetChanged();
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.show();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.eventmenu, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		final LayoutInflater inflater;
		final View dialogView;
		inflater = LayoutInflater.from(getActivity());
		dialogView = inflater.inflate(R.layout.dm_dialog, null);
		dialogView.findViewById(R.id.textView1).setVisibility(View.GONE);
		dialogView.findViewById(R.id.textView2).setVisibility(View.GONE);
		dialogView.findViewById(R.id.editText2).setVisibility(View.GONE);
		((EditText)(dialogView.findViewById(R.id.editText1))).setInputType(InputType.TYPE_CLASS_NUMBER);
		switch (item.getItemId()) {
		case R.id.add:
			new AlertDialog.Builder(getActivity())
				.setView(dialogView)
				.setTitle("ADD Event ID")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							EditText edit = (EditText)dialogView.findViewById(R.id.editText1);
							// Decimal, as EventAdapter shows the ids.
							DMLoggingActivity.qif.addEventID(Short.parseShort(edit.getText().toString()));
							eventIDs = DMLoggingActivity.qif.getEventIDs();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} finally {
							refillList();
							mEventAdapter.notifyDataSetChanged();
						}
					}
				})
				.setNegativeButton(R.string.cancel, null).show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
