/*
 * Hosts a new EditEntryFragment in the main container of the detail layout, replacing the
 * container's content on every onCreate.
 */
package com.belsavia.yourlifeyourvoice;

import android.app.Activity;
import android.os.Bundle;

import com.belsavia.yourlifeyourvoice.fragments.EditEntryFragment;

public class EditEntryActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		
		EditEntryFragment fragment = new EditEntryFragment();
		getFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
	}
}
