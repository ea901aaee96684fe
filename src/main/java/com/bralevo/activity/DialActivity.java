/*
 * Shows the call record fragment as the activity's whole content; other code can reload that list
 * through the static dialActivity reference, which is set on every create.
 */
package com.bralevo.activity;

import android.os.Bundle;

import com.bralevo.fragment.CallRecordFragment;

public class DialActivity extends BaseActivity {
	public static DialActivity dialActivity;
	private final CallRecordFragment callRecordFragment = new CallRecordFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialActivity = this;
		getFragmentManager().beginTransaction().add(android.R.id.content, callRecordFragment).commit();
	}

	public void refreshData() {
		callRecordFragment.loadRecords();
	}
}
