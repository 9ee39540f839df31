package com.android.dmlogging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists log codes in hex. Each row's name is fetched from the interface.
 */
public class LogAdapter extends ArrayAdapter<Short> {

	private ArrayList<Short> sItems;
	private static final String TAG = "DMLogger";
	private static final boolean DBG = false && DMMonConstance.DMMON_DBG;

	Context mContext;

	public LogAdapter(Context context, int textViewResourceId, ArrayList<Short> items) {
		super(context, textViewResourceId, items);
		sItems = items;
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.log_listitem, null);
		}

		Short el = sItems.get(position);

		if (el != null) {
			TextView id = (TextView) v.findViewById(R.id.log_id); // Log Code
			TextView name = (TextView) v.findViewById(R.id.log_code_name); // Log Name

			// Same form as LogFragment's delete dialog: 4660 gives "0x1234".
			if(id != null) id.setText("0x" + Integer.toString(el.intValue(), 16));
			if(name != null) name.setText(DMLoggingActivity.qif.getNameOfLogCode(el.shortValue()));
		}

		return v;
	}

}
