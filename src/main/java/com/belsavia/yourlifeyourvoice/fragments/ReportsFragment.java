/*
 * Lists mood totals, with a switch between recent and all entries. onResume asks the model to
 * calculate and, in the callback, labels the two buttons with their counts, shows the bottom bar
 * only when there are more entries than ReportsModel.RECENT_SIZE, and loads the recent list.
 * setEntries replaces the list contents, flags the rows on screen to animate and notes the time.
 * The adapter uses that time to give each row a bar animation delay based on its position.
 */
package com.belsavia.yourlifeyourvoice.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.belsavia.yourlifeyourvoice.R;
import com.belsavia.yourlifeyourvoice.model.Database;
import com.belsavia.yourlifeyourvoice.model.IOperation;
import com.belsavia.yourlifeyourvoice.model.Queue;
import com.belsavia.yourlifeyourvoice.model.ReportItem;
import com.belsavia.yourlifeyourvoice.model.ReportsModel;

import java.util.ArrayList;
import java.util.List;

public class ReportsFragment extends NavigationFragment {

	/**
	 * The button that is activated marks which list is shown; showRecent checks this to skip
	 * repeats.
	 */
	private Button recent, all;
	private View bottomBar;
	private ListView listView;
	private ArrayAdapter<ReportItem> adapter;
	private List<ReportItem> entries;
	private ReportsModel model;
	/**
	 * The time of the last list change in milliseconds; getView compares against it to stagger or
	 * skip animations.
	 */
	private long animationStart;

	public View getContentView (LayoutInflater inflater) {

		model = new ReportsModel(Database.instance(getActivity()), Queue.instance(getActivity()));

		entries = new ArrayList<>();

		View view = inflater.inflate(R.layout.fragment_reports, null);
		listView = (ListView)view.findViewById(R.id.reports_listview);
		recent = (Button)view.findViewById(R.id.reports_recent);
		all = (Button)view.findViewById(R.id.reports_all);
		bottomBar = view.findViewById(R.id.reports_bottom_bar);

		setNavTitle("Reports");
		setScreenName("Reports");
		setupMenuButton();
		setup();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		model.calculate(new IOperation() {
			@Override
			public void perform() {

				if (model.getTotalCount() > ReportsModel.RECENT_SIZE) {
					recent.setText("recent (" + model.getRecentCount() + ")");
					all.setText("view all (" + model.getTotalCount() + ")");
					bottomBar.setVisibility(View.VISIBLE);
				}

				// showRecent returns early when "recent" is already active, so it is cleared first
				// and a resume reloads the recalculated list.
				recent.setActivated(false);
				showRecent(true);
			}
		});
	}

	private void setEntries(List<ReportItem> items) {
		entries.clear();
		entries.addAll(items);

		// Only the rows on screen are flagged here; new cells are flagged to animate when they are
		// built.
		for (int i = 0; i < listView.getChildCount(); i++) {
			View child = listView.getChildAt(i);
			if (child instanceof ReportsCell) {
				((ReportsCell)child).setAnimateNext(true);
			}
		}

		animationStart = System.currentTimeMillis();
		adapter.notifyDataSetChanged();
	}

	private void showRecent(boolean show) {
		// Tapping the button that is already active does nothing.
		if (recent.isActivated() == show) {
			return;
		}

		List<ReportItem> items = show ? model.getRecentEntries() : model.getAllEntries();
		setEntries(items);

		recent.setActivated(show);
		all.setActivated(!show);
	}

	private void setup() {

		bottomBar.setVisibility(View.GONE);

		recent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRecent(true);
			}
		});

		all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRecent(false);
			}
		});

		// The layout id 0 is not used, because getView inflates reports_cell itself.
		adapter = new ArrayAdapter<ReportItem>(getActivity(), 0, entries) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				final ReportItem item = getItem(position);
				// Recycled views come from this adapter, so they are always ReportsCell rows.
				ReportsCell view = (ReportsCell) convertView;
				if (view == null) {
					view = (ReportsCell)getActivity().getLayoutInflater().inflate(R.layout.reports_cell, null);
				}

				// Rows get 100 ms more delay per place below the first visible row, plus 50 ms.
				// With the first visible row at 3, row 5 gets (5 - 3) * 100 + 50 = 250 ms. The
				// time passed since the change is taken away, and setDelay stops it going below
				// zero.
				final long diffStart = 50;
				long delayPerPosition = 100;
				long firstPosition = listView.getFirstVisiblePosition();
				long delay = (position - firstPosition) * delayPerPosition + diffStart;
				long delta = (System.currentTimeMillis() - animationStart);
				// Rows bound more than a second after the change, such as those scrolled in later,
				// draw at full width with no animation.
				if (delta > 1000) {
					view.setAnimateNext(false);
				}

				view.setType(item.getType());
				view.setDelay(delay - delta);
				view.setPercent(item.getPercent(), item.getCount());

				return view;
			}
		};

		listView.setAdapter(adapter);
	}

}
