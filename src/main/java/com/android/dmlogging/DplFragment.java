/*
 * Lists every DPL interface known to the shared interface and lets the user toggle one by tapping
 * it. The adapter then rereads the enabled set and the rows are redrawn. The options menu turns
 * DPL on or off, adding or removing a fixed trio of log codes along with it, and a confirmed reset
 * clears the interfaces and rebuilds the list. The list al is the adapter's backing store, and
 * arrayToList refills it in place.
 */
package com.android.dmlogging;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.qdminterface.QDMInterface;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class DplFragment extends ListFragment {

	private static final boolean DBG = true && DMMonConstance.DMMON_DBG;
	private static final String TAG = "DMLogger";
    short[] selectItem;
    QDMInterface.DplIfInfo[] dlist;
    ArrayList<QDMInterface.DplIfInfo> al;
    ArrayAdapter<QDMInterface.DplIfInfo> adapter;
    ArrayList<String> temp;

	private MenuItem Dplmenu;

	DplAdapter mDplAdapter = null;

	public static DplFragment newInstance() {
		if(DBG) Log.d(TAG, "DplFragment newInstance()");
		return new DplFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Fetches the full interface list, so the shared interface must already be loaded at this
		// point.
		dlist = DMLoggingActivity.qif.getDPLAllIFList();

		al = new ArrayList<QDMInterface.DplIfInfo>();

		arrayToList(dlist);

		mDplAdapter = new DplAdapter(getActivity(), R.layout.dpl_listitem, al);

		setListAdapter(mDplAdapter);

		// Keeps this fragment instance across configuration changes and lets it contribute the DPL
		// menu.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The id is narrowed to a byte for the call to the interface.
		DMLoggingActivity.qif.setDPLIF((byte)al.get(position).id);

		// Order matters: the interface is changed first, then the adapter rereads the enabled set,
		// and invalidateViews redraws the visible rows with the new colours.
		mDplAdapter.getSelectedItem();

		l.invalidateViews();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.d(TAG,"PSUI_debug, dpl onCreateOptionsMenu");
		inflater.inflate(R.menu.dplmenu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Log.d(TAG,"PSUI_debug, dpl onPrepareOptionsMenu");

		Dplmenu = menu.findItem(R.id.dpl_switch);
		Log.d(TAG,"PSUI_debug, DPL menu = "+ Dplmenu.isEnabled() +", " +Dplmenu.isVisible());
		// The title reflects the current state each time the menu is prepared.
		if(DMLoggingActivity.qif.getDPLState()) {
			Dplmenu.setTitle("DPL ON");				
		}else {
			Dplmenu.setTitle("DPL OFF");
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.dpl_switch:
			if (!item.isChecked()) {
			}

			// Flips the current state and updates the title to match; the same three log codes are
			// removed when turning off and added when turning on.
			if (DMLoggingActivity.qif.getDPLState()) {
				DMLoggingActivity.qif.setDPLState(false);
				Dplmenu.setTitle("DPL OFF");
				logmaskUpdate(false, "4587");
				logmaskUpdate(false, "5496");
				logmaskUpdate(false, "5497");
			}
			else {
				DMLoggingActivity.qif.setDPLState(true);
				Dplmenu.setTitle("DPL ON");

				logmaskUpdate(true, "4587");
				logmaskUpdate(true, "5496");
				logmaskUpdate(true, "5497");
			}

			break;
		case R.id.reset:
			new AlertDialog.Builder(getActivity()).setTitle("DPL Reset")
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Runs only on OK: it resets, reloads, refills al in place and then
							// attaches a new adapter so that selection colours are read afresh.
							DMLoggingActivity.qif.resetDPLIF();
							dlist = DMLoggingActivity.qif.getDPLAllIFList();
							arrayToList(dlist);
							mDplAdapter = new DplAdapter(getActivity(), R.layout.dpl_listitem, al);
							setListAdapter(mDplAdapter);
						}
					}).setNegativeButton(R.string.cancel, null).show();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void arrayToList(QDMInterface.DplIfInfo[] dlist){
		int index;
		// Clears first so that repeated calls replace the contents rather than append; an adapter
		// built on al sees the new contents.
		al.clear();
		for(index=0; index<dlist.length; index++){
			al.add(dlist[index]);
		}

		return;
	}

	private boolean dplChecked(String target){
		boolean isChecked = false;
		for(int i=0; i<al.size(); i++){
			if(Short.toString(selectItem[i]).equals(target)){
				isChecked = true;
				break;
			}
		}

		return isChecked;
	}
	
    private void logmaskUpdate(boolean state, String code) {

        if(state){
            // a code with a 0x prefix or non-decimal characters is read as hex
            boolean isHex = Pattern.matches("^0[xX]", code);
            if(!isHex){
                isHex = !Pattern.matches("[0-9]+", code);
            }
            // For example, "4587" is all digits, so it parses in base 10 to 4587; a code such as
            // "1A2B" has non-digits and parses in base 16.
            int addID = Integer.parseInt(code.replaceAll("^0[xX]", ""), isHex ? 16 : 10);
            DMLoggingActivity.qif.addLogCode((short)addID);
        }else{
            // Removal parses the code as a decimal short.
            DMLoggingActivity.qif.removeLogCode(Short.parseShort(code));
        }
    }
}
