package com.belsavia.yourlifeyourvoice;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.belsavia.yourlifeyourvoice.util.Delegate;

/**
 * Drawer menu list; reports selections and open/close events to the host activity, which must
 * implement NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {
    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Tracks whether the user has opened the drawer manually.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private final Delegate<NavigationDrawerCallbacks> delegate = new Delegate<NavigationDrawerFragment.NavigationDrawerCallbacks>(NavigationDrawerCallbacks.class);

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    /**
     * Menu position without the header row; 0 is the first menu option.
     */
    private int mCurrentSelectedPosition = 0;
    private boolean mUserLearnedDrawer;

    public NavigationDrawerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }

        // Select either the default item (0) or the last selected item.
        selectItem(mCurrentSelectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count the header; with one header, row 1 becomes menu item 0.
                // The header is not selectable, so it never comes here as -1.
                position -= mDrawerListView.getHeaderViewsCount(); // Take header wiggle room into account
                // Tapping the item already shown only closes the drawer.
                if(position != mCurrentSelectedPosition)
                    selectItem(position);
                else
                    closeDrawer();
            }
        });

		// Add Header 
		View headerView = inflater.inflate(R.layout.navigation_header,null); 
		ImageButton closeButton = (ImageButton)headerView.findViewById(R.id.navigation_close);
		closeButton.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) { closeDrawer(); }
		});
        mDrawerListView.addHeaderView(headerView, null, false);

        // Custom List Adapter
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
        		R.layout.menu_cell,
        		R.id.menu_cell_text,
                getResources().getStringArray(R.array.menu_options)));

        // Re-applies the check mark now that the list exists, since the first selection happened
        // before the view was created.
        setSelectedItem(mCurrentSelectedPosition);
        return mDrawerListView;
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // fragmentId must be this fragment's view in the activity layout; isDrawerOpen checks
        // against it.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.RIGHT);

        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override public void onDrawerSlide(View drawerView, float slideOffset) {}
			@Override public void onDrawerStateChanged(int newState) {}

            @Override
            public void onDrawerClosed(View drawerView) {
                delegate.get().drawerClosed();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Skipped when detached, since the preferences below need getActivity.
                if (!isAdded()) return;
                
                // Callback
                delegate.get().drawerOpened();

                // The flag is written only once, on the first manual open.
                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).commit();
                }
            }
        });
    }
    
    /** Selecting 'index' combines header + 0 index */
    public void setSelectedItem(int index)
    {
    	// Stores the index without the header; the list row adds the header count, for example
    	// index 2 with one header checks row 3.
    	mCurrentSelectedPosition = index;
    	if (mDrawerListView != null)
    		mDrawerListView.setItemChecked(index+mDrawerListView.getHeaderViewsCount(), true);
    }

    private void selectItem(int position) {
        setSelectedItem(position);
        delegate.get().onNavigationDrawerItemSelected(position);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            delegate.set((NavigationDrawerCallbacks)activity);
        } catch (ClassCastException e) {
            // Rethrown with a message naming the interface the host must implement.
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached activity is not held.
        delegate.set(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    /**
     * Enable and disable dragging with finger.
     * @param active Enable/Disable
     */
    public void setDrawerActive(boolean active)
    {
    	if(active)
    		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    	else
    		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
    
    /**
     * The drawer is opened and closed from the right edge.
     */
    public void openDrawer() { mDrawerLayout.openDrawer(Gravity.RIGHT); }
    public void closeDrawer() { mDrawerLayout.closeDrawer(Gravity.RIGHT); }
    public void toggleDrawer() {
        if(mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
            closeDrawer();
        else
            openDrawer();
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
    	void drawerOpened();
        void drawerClosed();
        void onNavigationDrawerItemSelected(int position);
    }
}
