/*
 * Turns each QDMInterface.MessageLevel in the list into one row showing its SSID in decimal, its
 * mask in hex and a name that DMLoggingActivity.qif looks up by SSID.
 */
package com.android.dmlogging;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.qdminterface.QDMInterface;

import java.util.ArrayList;

public class MessageAdapter extends ArrayAdapter<QDMInterface.MessageLevel> {

	private static final String TAG = "DMLogger";
	private static final boolean DBG = false;
	Context mContext;
	/**
	 * This is the same list object passed to super, and getView reads it directly. Callers that
	 * clear and refill it in place see the change after notifyDataSetChanged.
	 */
	private ArrayList<QDMInterface.MessageLevel> items;

	public MessageAdapter(Context context, int textViewResourceId,
			ArrayList<QDMInterface.MessageLevel> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		mContext = context;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Reuses the recycled row when one is given and inflates message_listitem only when
		// convertView is null.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			
			v = vi.inflate(R.layout.message_listitem, null);
		}

		QDMInterface.MessageLevel ml = items.get(position);

		// A null entry leaves the row's text as inflated, or as left by an earlier use of a
		// recycled view.
		if (ml != null) {
			
			TextView ssid = (TextView) v.findViewById(R.id.message_ssid);
			TextView mask = (TextView) v.findViewById(R.id.message_mask);
			TextView name = (TextView) v.findViewById(R.id.message_name);
			
			if (ssid != null) {
				ssid.setText("" + ml.getSSID());
			}
			
			if (mask != null) {
				Log.d(TAG, "ml.getMask = " + ml.getMask());
				// A mask of 255 shows as "/0xff".
				mask.setText("/0x" + Integer.toString(ml.getMask(), 16));
			}
			
			if (name != null) {
				name.setText(DMLoggingActivity.qif.getNameOfMessage(ml.getSSID()));
			}
		}
		return v;
	}

}
