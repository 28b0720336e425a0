/*
 * Checklist of reasons from a string resource, tied to the entry model's reason set. Tapping a row
 * adds or removes its reason, and a footer row clears them all. Each checkbox is drawn from
 * model.getReasons(), so the model holds the state, not the views.
 */
package com.belsavia.yourlifeyourvoice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belsavia.yourlifeyourvoice.model.EntryModel;

import java.util.Arrays;
import java.util.List;

public class ReasonsActivity extends DetailActivity
{
	private ListView listView;
	private EntryModel model;
	private ArrayAdapter<String> adapter;
	    
	@Override
	public View getContentView()
	{
		int modelType = getIntent().getIntExtra(EntryModel.EXTRA_MODEL_TYPE, EntryModel.NEW_ENTRY);
		model = EntryModel.instance(getApplicationContext(),modelType);

	    final List<String> reasons = Arrays.asList(getResources().getStringArray(R.array.reasons));

		listView = (ListView)getLayoutInflater().inflate(R.layout.fragment_listview, null);
		
		// Footer View
		View view = getLayoutInflater().inflate(R.layout.reasons_footer,null);
		view.findViewById(R.id.reasons_clear).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { clearAll();	}
		});
		// The footer is selectable, so its clicks also reach the item listener below, with a
		// position one past the last reason.
		listView.addFooterView(view, null, true);

		// Setup Adapter
		adapter = new ArrayAdapter<String>(this,0,reasons) {
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewTag tag;
				// Rows are reused; the tag holds the two child views so only newly inflated rows
				// call findViewById.
				if(convertView == null){
					// Need to Create Cell
					convertView = getLayoutInflater().inflate(R.layout.reasons_cell, null);	
					tag = new ViewTag();
					tag.checkbox = (CheckBox)convertView.findViewById(R.id.reasons_checkbox);
					tag.textView = (TextView)convertView.findViewById(R.id.reasons_text);
					convertView.setTag(tag);
				}

				tag = (ViewTag)convertView.getTag();
				tag.checkbox.setChecked(isSelected(getItem(position)));
				tag.textView.setText(getItem(position));
				return convertView;
			}};
		listView.setAdapter(adapter);

		// Toggle Checkmarks
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,View v,int position,long id) {
				// Positions 0 to size-1 are reasons. With no header the footer sits at size, for
				// example at 12 when there are 12 reasons, and it clears all.
				if(position < reasons.size())
				{
					String reason = adapter.getItem(position);
					ViewTag tag = (ViewTag)v.getTag();
					if(isSelected(reason)){
						model.removeReason(reason);
						// The tapped row's checkbox is set directly, so only that row is updated
						// and the list is not redrawn.
						tag.checkbox.setChecked(false);
					}
					else{
						model.addReason(reason);
						tag.checkbox.setChecked(true);
					}
				}
				else
				{
					clearAll();
				}
			}
        });

		setNavTitle("because of...");
		
		return listView;
	}
	
    private void clearAll()
    {
    	model.clearReasons();
    	// Redraws every row so each checkbox reads the model's reason set again.
    	adapter.notifyDataSetChanged();
    }
    
    private boolean isSelected(String reason) {
    	return model.getReasons().contains(reason);
    }
	
	private static class ViewTag
	{
		public TextView textView;
		public CheckBox checkbox;
	}
}
