/*
 * Base screen with a navigation bar (back button and title) and a frame that holds each subclass's
 * own view. onCreate inflates the bar and wires the back button before it calls getContentView, so
 * subclasses can call setNavTitle from inside getContentView.
 */
package com.belsavia.yourlifeyourvoice;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public abstract class DetailActivity extends FragmentActivity{
	private TextView title;
	private ImageButton leftButton;

	abstract public View getContentView();
	/**
	 * Default action for the bar's back button; subclasses can override it to change what back
	 * does.
	 */
	protected void backSelected() { super.onBackPressed(); }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_navigation);

		leftButton = (ImageButton)findViewById(R.id.navbar_button_left);
		title = (TextView)findViewById(R.id.navbar_title);

		setupBackButton();
		
		((FrameLayout)findViewById(R.id.nav_content)).addView(getContentView());
	}
	
	public void setupBackButton()
	{
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				backSelected();
			}
		});	
	}
	
	public void setNavTitle(String string) {
		title.setText(string);
	}
}
