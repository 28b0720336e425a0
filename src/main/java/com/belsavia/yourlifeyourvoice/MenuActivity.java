/*
 * Main screen with a side drawer that picks one of eight sections and shows that section's
 * fragment in the main container. A selection fades the container out, closes the drawer and, 300
 * ms later, swaps in the new fragment; fragmentLoaded fades the container back in. The waiting
 * fragment is held in newFragment, so a swap cut off by onStop runs in onStart instead. Creation
 * also registers the notification channel used for reminders.
 */
package com.belsavia.yourlifeyourvoice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.belsavia.yourlifeyourvoice.fragments.EntryFragment;
import com.belsavia.yourlifeyourvoice.fragments.InfoFragment;
import com.belsavia.yourlifeyourvoice.fragments.MoodsFragment;
import com.belsavia.yourlifeyourvoice.fragments.NavigationFragment;
import com.belsavia.yourlifeyourvoice.fragments.ReminderFragment;
import com.belsavia.yourlifeyourvoice.fragments.ReportsFragment;
import com.belsavia.yourlifeyourvoice.fragments.SafetyPlanFragment;
import com.belsavia.yourlifeyourvoice.fragments.TalkFragment;
import com.belsavia.yourlifeyourvoice.fragments.TipsFragment;

public class MenuActivity extends Activity implements NavigationDrawerFragment.NavigationDrawerCallbacks
{
	public static final String NOTIFICATION_CHANNEL_ID = "com.belsavia.yourlifeyourvoice.YLYVMoods";
	/**
	 * A drawer position is turned into a value by ordinal, so this order follows the drawer's
	 * rows.
	 */
	public enum MenuItem {ENTRY, MOODS, REPORTS, REMINDER, TIPS, SAFETY, TALK, INFO}
	private NavigationDrawerFragment drawer;
	/**
	 * The fragment currently shown in the container.
	 */
	private NavigationFragment fragment;
	/**
	 * Fragment waiting to be swapped in, or null when no swap is pending.
	 */
	private NavigationFragment newFragment;
	private View container;
	/**
	 * Whether the container is shown or fading in; fragmentLoaded fades it in only while this is
	 * false.
	 */
	private boolean visible;
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		
		// Drawer
		drawer = (NavigationDrawerFragment)getFragmentManager().findFragmentById(R.id.navigation_drawer);
		drawer.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
		container = findViewById(R.id.container); // Main Container
		
		createNotificationChannel();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A swap still waiting when the app was left runs now.
		if(newFragment != null)
			replaceFragment();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Fragments can't be swapped once the state is saved, so a waiting swap waits for onStart.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		handler = null;
	}

	//======================================================
    // NavigationDrawerCallbacks
	//======================================================

	public void onNavigationDrawerItemSelected(int position)
	{
		MenuItem item = null;
		// Positions outside the enum, such as -1 or 8, select nothing.
		if(position >= 0 && position < MenuItem.values().length)
			item = MenuItem.values()[position];
		
		if(item != null)
			showItem(item,null);
	}

	//-------------------------------------------------------------------------------------
	// Fragment Management

	public void showItem(MenuItem item, Bundle bundle)
	{
		// Every case builds a new instance, so choosing the item already shown still queues a
		// fresh fragment.
		NavigationFragment newFragment = fragment;

		switch(item) {
			case ENTRY:     newFragment = new EntryFragment();        break;
			case MOODS:     newFragment = new MoodsFragment();        break;
			case REPORTS:   newFragment = new ReportsFragment();      break;
			case REMINDER:  newFragment = new ReminderFragment();     break;
			case SAFETY:    newFragment = new SafetyPlanFragment();   break;
			case TIPS:      newFragment = new TipsFragment();         break;
			case TALK:      newFragment = new TalkFragment();         break;
			case INFO:      newFragment = new InfoFragment();         break;
		}
			
		if(newFragment != fragment){
			this.newFragment = newFragment;
			if(bundle != null)
				newFragment.setArguments(bundle);
		}
		
		// drawer is still null for the first selection, which the drawer fragment's own onCreate
		// makes inside setContentView. That selection swaps at once, with no fade.
		if(drawer != null){
			if(this.newFragment != null)
				setContainerVisible(false,true);

			// setSelectedItem adds the list header's offset to this index before checking the row.
			drawer.setSelectedItem(item.ordinal()); // Update Drawer
			drawer.closeDrawer();
			
			// Post-delay needed for animation
			handler.postDelayed(new Runnable(){public void run() {
				// Rechecked because an earlier run, from onStart or from a quick second selection,
				// may already have done the swap.
				if(MenuActivity.this.newFragment != null)
					replaceFragment();
			}},300);
		}
		else
		{
			replaceFragment();
		}
	}
	
	private void replaceFragment()
	{
		fragment = newFragment;
		// Cleared so the delayed runnable and onStart don't run the same swap again.
		newFragment = null;

		getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}
	
	//-------------------------------------------------------------------------------------
	// Fragment Interface
	
	public void fragmentLoaded()
	{
		// The container was faded out when the new fragment was queued; this fades it back in
		// once.
		if(container != null && !visible)
			setContainerVisible(true,true); // Only on fragment changes
	}

	public void showDrawer(){drawer.openDrawer();}
	public void setDrawerActive(boolean active){drawer.setDrawerActive(active);}
	@Override public void onBackPressed() { if(fragment.shouldGoBack()) super.onBackPressed(); } // Does nothing if false
	
	/**
	 * Fades the container's alpha from 1 to 0 or from 0 to 1. With animate set, the view is made
	 * visible first so the fade can be seen; without it the duration is 0. At the end the view is
	 * left VISIBLE or INVISIBLE to match.
	 */
	private void setContainerVisible(final boolean visible,boolean animate)
	{
		this.visible = visible;

		final float before = visible ? 0.0f : 1.0f;
		final float after = visible ? 1.0f : 0.0f;
		
		if(animate) container.setVisibility(View.VISIBLE);
		Animator anim = ObjectAnimator.ofFloat(container, "alpha", before, after);
		anim.setDuration(animate?300:0);
		anim.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) { container.setVisibility(visible?View.VISIBLE:View.INVISIBLE); }
		});
		anim.start();
	}

	@Override public void drawerOpened() {}
	@Override public void drawerClosed() {}
	
	// Create Notification Channel
	private void createNotificationChannel()
	{
		// Create the NotificationChannel, but only on API 26+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// High importance allows reminders to appear as heads-up notifications.
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
					"YLYV Mood App", importance);
			channel.setDescription("Reminder notifications for YLYV Mood App.");
			// Register the channel with the system
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}
}
