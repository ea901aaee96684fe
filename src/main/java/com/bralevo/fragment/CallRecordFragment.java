/*
 * Lists the device call log, newest first, as lines of number and time, and holds the keypad view
 * that setKeyBoard shows or hides. The most recently created instance is published in the static
 * callRecordFragment field. loadRecords sets a new adapter on every call, so calling it again
 * after a permission grant refreshes the list.
 */
package com.bralevo.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bralevo.R;

import java.util.ArrayList;
import java.util.List;

public class CallRecordFragment extends Fragment {
	public static CallRecordFragment callRecordFragment;
	private View keyboard;
	private ListView list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		callRecordFragment = this;
		View view = inflater.inflate(R.layout.fragment_call_record, container, false);
		keyboard = view.findViewById(R.id.call_number);
		list = view.findViewById(R.id.call_record_list);
		loadRecords();
		return view;
	}

	public void loadRecords() {
		List<String> records = new ArrayList<>();
		// Without READ_CALL_LOG nothing is queried, and the list gets an empty adapter.
		if (getActivity().checkSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
			Cursor cursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI,
					new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE}, null, null, CallLog.Calls.DATE + " DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// Each line is the number, two spaces, then the date in epoch milliseconds
					// formatted in the device time zone; a date of 0 is therefore shown as the
					// epoch in that zone.
					records.add(cursor.getString(0) + "  " + DateFormat.format("yyyy-MM-dd HH:mm", cursor.getLong(1)));
				}
				cursor.close();
			}
		}
		list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, records));
	}

	/** "1" shows the keypad, "2" hides it. */
	public void setKeyBoard(String state) {
		// Any other state, including null, hides the keypad.
		keyboard.setVisibility("1".equals(state) ? View.VISIBLE : View.GONE);
	}
}
