/*
 * Adapts a list of event ids to rows showing each id and its name, which is looked up from the
 * shared interface at draw time.
 */
package com.android.dmlogging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class EventAdapter extends ArrayAdapter<Short> {

	private ArrayList<Short> sItems;
	private static final String TAG = "DMLogger";
	private static final boolean DBG = false && DMMonConstance.DMMON_DBG;

	Context mContext;

	public EventAdapter(Context context, int textViewResourceId, ArrayList<Short> items) {
		super(context, textViewResourceId, items);
		// Keeps the same list that was handed to the superclass, so rows read the same items the
		// base adapter counts.
		sItems = items;
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Inflates a row only when none is recycled.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.event_listitem, null);
		}

		Short el = sItems.get(position);

		if (el != null) {
			TextView id = (TextView) v.findViewById(R.id.event_id); // Event ID
			TextView name = (TextView) v.findViewById(R.id.event_log_name); // Event Name

			if(id != null) id.setText(String.valueOf(el));
			// The name is fetched on every draw, so DMLoggingActivity.qif must be set before the
			// list is shown.
			if(name != null) name.setText(DMLoggingActivity.qif.getNameOfEventID(el.shortValue()));
		}

		return v;
	}

}
