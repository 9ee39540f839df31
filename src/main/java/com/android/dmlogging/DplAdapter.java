/*
 * Renders the DPL interface list as one row per DplIfInfo, showing its id and name. A row is drawn
 * white when its id is in the enabled set from the interface and grey otherwise. The enabled set
 * is cached in selectItem at construction, and after any change it must be refreshed through
 * getSelectedItem before the list is redrawn.
 */
package com.android.dmlogging;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.qdminterface.QDMInterface;

import java.util.ArrayList;

public class DplAdapter extends ArrayAdapter<QDMInterface.DplIfInfo> {

	private static final boolean DBG = false && DMMonConstance.DMMON_DBG;
	private static final String TAG = "DMLogger";
    private static final String enabled = "#FFFFFF";
    private static final String disabled = "#696969";

    /**
     * Cached enabled ids, filled by the constructor's getSelectedItem call.
     */
    short[] selectItem;

    private ArrayList<QDMInterface.DplIfInfo> items;
    private ArrayList<String> al;
    Context mContext;

    public DplAdapter(Context context, int textViewResourceId, ArrayList<QDMInterface.DplIfInfo> items) {
        super(context, textViewResourceId, items);

        Log.d(TAG, "DplAdapter Constructor()");
        this.items = items;
        mContext = context;
        // Reads the enabled list at construction, so DMLoggingActivity.qif must already be set.
        getSelectedItem();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Reuses a recycled row when one is given; only a new row is inflated.
        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.dpl_listitem, null);
        }
        QDMInterface.DplIfInfo di = items.get(position);
        if (di != null)
        {
            TextView id = (TextView) v.findViewById(R.id.dpl_id); // Log ID
            TextView name = (TextView) v.findViewById(R.id.dpl_log_name); // Log Name
            if(id!= null){
                String temp = Short.toString(di.id);
                // Ids are compared as decimal strings: an id of 3 becomes "3" and matches an
                // enabled entry of 3.
                if (dplChecked(temp)) {
                    id.setTextColor(Color.parseColor(enabled));
                    name.setTextColor(Color.parseColor(enabled));
                }else {
                    id.setTextColor(Color.parseColor(disabled));
                    name.setTextColor(Color.parseColor(disabled));
                }
                id.setText(Integer.toString(di.id));
            }
            if(name != null) name.setText(di.name);

        }

        return v;
    }

    /**
     * A linear scan of the cached enabled ids; an empty array leaves every row grey.
     */
    private boolean dplChecked(String target){
        boolean isChecked = false;
        for(int i=0; i<selectItem.length; i++){
            if(Short.toString(selectItem[i]).equals(target)){
                isChecked = true;
                break;
            }
        }

        return isChecked;
    }
    /**
     * Call after any change to the enabled set so that the next getView colours rows from fresh
     * data.
     */
    public void getSelectedItem(){
        selectItem = DMLoggingActivity.qif.getDPLEnabledIFList();
    }
}
