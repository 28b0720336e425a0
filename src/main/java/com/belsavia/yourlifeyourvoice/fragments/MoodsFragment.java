package com.belsavia.yourlifeyourvoice.fragments;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsavia.yourlifeyourvoice.EditEntryActivity;
import com.belsavia.yourlifeyourvoice.R;
import com.belsavia.yourlifeyourvoice.model.Database;
import com.belsavia.yourlifeyourvoice.model.EntriesModel;
import com.belsavia.yourlifeyourvoice.model.Entry;
import com.belsavia.yourlifeyourvoice.model.EntryModel;
import com.belsavia.yourlifeyourvoice.model.IOperation;
import com.belsavia.yourlifeyourvoice.model.Queue;
import com.belsavia.yourlifeyourvoice.moods.Mood;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved entries, newest first, a page at a time; the next page loads when the end of the
 * list is reached. Tapping an entry opens it for editing.
 */
public class MoodsFragment extends NavigationFragment {

	private EntriesModel model;
	private List<Entry> entries;
	private ArrayAdapter<Entry> adapter;
	private SimpleDateFormat formatter;
	private Entry selected;

	@Override
	public View getContentView(LayoutInflater inflater) {

		model = new EntriesModel(Database.instance(getActivity()), Queue.instance(getActivity()));
		// The list shows a copy, since the model fills its own on the queue's thread.
		entries = new ArrayList<>();
		formatter = new SimpleDateFormat("MMM d, yyyy h:mm a");

		ListView listView = (ListView) inflater.inflate(R.layout.fragment_listview, null);
		adapter = new ArrayAdapter<Entry>(getActivity(), 0, entries) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.moods_cell, null);
				}

				Entry entry = getItem(position);
				((ImageView) convertView.findViewById(R.id.moods_face)).setImageDrawable(Mood.startImage(getActivity(), entry.getType()));
				((TextView) convertView.findViewById(R.id.moods_mood)).setText(Mood.moodString(entry.getType()));
				((TextView) convertView.findViewById(R.id.moods_date)).setText(formatter.format(entry.createdAt()));
				((TextView) convertView.findViewById(R.id.moods_notes)).setText(entry.getNotes());
				return convertView;
			}
		};
		listView.setAdapter(adapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
				// hasMore is false while a page loads, so the end of the list asks only once.
				if (totalCount > 0 && firstVisible + visibleCount >= totalCount && model.hasMore()) {
					loadNextPage();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selected = entries.get(position);
				EntryModel.instance(getActivity().getApplicationContext(), EntryModel.EDIT_ENTRY)
						.loadEntry(getActivity(), selected.getId());
				startActivity(new Intent(getActivity(), EditEntryActivity.class));
			}
		});

		setNavTitle("My Moods");
		setScreenName("My Moods");
		setupMenuButton();
		loadNextPage();

		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Back from editing: the entry is read again, or dropped when it was deleted.
		if (selected != null) {
			model.updateEntry(selected);
			selected = null;
			refresh();
		}
	}

	private void loadNextPage() {
		model.getNextPage(new IOperation() {
			@Override
			public void perform() {
				refresh();
			}
		});
	}

	private void refresh() {
		entries.clear();
		entries.addAll(model.getEntries());
		adapter.notifyDataSetChanged();
	}
}
