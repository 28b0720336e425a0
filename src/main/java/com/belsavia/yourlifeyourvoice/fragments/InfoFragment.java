package com.belsavia.yourlifeyourvoice.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.belsavia.yourlifeyourvoice.MenuActivity;
import com.belsavia.yourlifeyourvoice.R;

/**
 * The fragment that presents information about the app.
 */
public class InfoFragment extends NavigationFragment {
    /**
     * Setup the content and buttons.
     */
    @Override
    public View getContentView(LayoutInflater inflater) {
        // The content is inflated without a parent. NavigationFragment decides where it is placed.
        View view = inflater.inflate(R.layout.fragment_info, null);

        // Listen to talk/site selections
        Button button = (Button) view.findViewById(R.id.info_talk);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                talkSelected();
            }
        });
        button = (Button) view.findViewById(R.id.info_site);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                siteSelected();
            }
        });

        // Show the menu button
        setNavTitle("");
        // The screen name is a fixed string rather than a resource.
        setScreenName("Your Life Your Voice");
        setupMenuButton();

        return view;
    }

    /**
     * Show the talk screen.
     */
    protected void talkSelected() {
        // The talk item is shown with no extra argument.
        showItem(MenuActivity.MenuItem.TALK, null);
    }
}
