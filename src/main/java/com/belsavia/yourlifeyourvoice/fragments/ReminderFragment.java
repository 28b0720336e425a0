/*
 * Builds the daily reminder settings screen: onResume loads the saved reminder into the switch,
 * the time picker and the sentence below the time button, and saveReminder writes it back. Turning
 * the switch saves at once, while time-picker changes are held back by a 500 ms timer so that only
 * the last change in a burst is saved. Each save stores the model, hands the active flag and time
 * to ReminderAlarm, and turns the boot receiver component on or off to match. The picker slides up
 * from the bottom over a blocker button; tapping the blocker or pressing back slides it away
 * again.
 */
package com.belsavia.yourlifeyourvoice.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belsavia.yourlifeyourvoice.R;
import com.belsavia.yourlifeyourvoice.common.SwitchView;
import com.belsavia.yourlifeyourvoice.model.Database;
import com.belsavia.yourlifeyourvoice.model.IOperation;
import com.belsavia.yourlifeyourvoice.model.Queue;
import com.belsavia.yourlifeyourvoice.model.ReminderModel;
import com.belsavia.yourlifeyourvoice.reminder.ReminderAlarm;
import com.belsavia.yourlifeyourvoice.reminder.ReminderBootReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ReminderFragment extends NavigationFragment implements SwitchView.SwitchViewDelegate {

	/**
	 * Kept so showPicker can measure the screen's bottom edge for the slide animation.
	 */
	private View rootView;
	private SwitchView toggle;
	private TextView text;
	private Button timeButton;
	private ReminderModel model;
	/**
	 * Formats in 12-hour form, so 14:05 shows as "2:05 PM".
	 */
	private SimpleDateFormat formatter;
	private TimePicker picker;
	private Button blocker;
	/**
	 * Set by startTimer and cleared only in onPause, so onPause saves again whenever the time
	 * changed after the last pause.
	 */
	private Timer timer;
	/**
	 * True from the moment the picker starts sliding up until it starts sliding down;
	 * onTimeChanged only acts while it is true.
	 */
	private boolean showPicker;

	public View getContentView (LayoutInflater inflater) {

		// The model is created here, so onResume needs getContentView to have run first.
		model = new ReminderModel(Database.instance(getActivity()), Queue.instance(getActivity()));

		formatter = new SimpleDateFormat("h:mm a");

		rootView = inflater.inflate(R.layout.fragment_reminder, null);

		toggle = (SwitchView) rootView.findViewById(R.id.reminder_switch);
		toggle.setDelegate(this);

		timeButton = (Button) rootView.findViewById(R.id.reminder_time);
		text = (TextView) rootView.findViewById(R.id.reminder_text);

		picker = (TimePicker) rootView.findViewById(R.id.reminder_picker);
		blocker = (Button) rootView.findViewById(R.id.reminder_blocker);

		setNavTitle("Reminder");
		setScreenName("Reminder");
		setupMenuButton();
		setup();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		model.getReminder(new IOperation() {
			@Override
			public void perform() {
				toggle.setValue(model.isActive(), false);
				// The time listener only acts while showPicker is true, so setting the picker here
				// does not start a save while the picker is hidden.
				picker.setCurrentHour(model.getHour());
				picker.setCurrentMinute(model.getMinute());
				setTime(model.getTime());
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();

		// A pending delayed save runs now, so its task cannot run after the fragment is paused.
		if (timer != null) {
			timer.cancel();
			timer = null;
			saveReminder();
		}
	}

	@Override
	public boolean shouldGoBack() {

		// Back closes an open picker and returns false, so the screen stays and only the next back
		// press leaves.
		if (showPicker) {
			showPicker(false);

			return false;
		} else {
			return super.shouldGoBack();
		}
	}

	/**
	 * Each call cancels the pending task and starts a new 500 ms wait. Minute changes 10, 11, 12
	 * made within half a second give one save, at 12.
	 */
	private void startTimer() {

		if (timer != null) {
			timer.cancel();
		}

		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				// TimerTask runs on the Timer's own thread, so the view and alarm work goes back
				// to the UI thread.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setTime(model.getTime());
						saveReminder();
					}
				});
			}
		}, 500);
	}

	private void saveReminder() {

		// The model is stored first, then the alarm and boot receiver are both set from the same
		// active flag.
		model.saveReminder();

		ReminderAlarm.setReminder(getActivity(), model.isActive(), model.getTime());
		setBootReceiverEnabled(model.isActive());
	}

	private void setBootReceiverEnabled(boolean isEnabled) {

		// DONT_KILL_APP stops the system from killing the app while the component state changes.
		int state = isEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED: PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		ComponentName receiver = new ComponentName(getActivity(), ReminderBootReceiver.class);
		PackageManager pm = getActivity().getPackageManager();
		pm.setComponentEnabledSetting(receiver, state, PackageManager.DONT_KILL_APP);
	}

	private void setTime(Date d) {
		// refreshActive copies the button's text into the sentence, so the text has to be set
		// first.
		timeButton.setText(formatter.format(d));
		refreshActive();
	}

	private void refreshActive() {

		timeButton.setEnabled(model.isActive());
		// The sentence can be tapped to open the picker only while the reminder is on.
		text.setClickable(model.isActive());

		if (model.isActive()) {
			SpannableString underlinedTime = new SpannableString(timeButton.getText());
			// Only the time part of the sentence is underlined, so the tappable time stands out.
			underlinedTime.setSpan(new UnderlineSpan(), 0, underlinedTime.length(), 0);

			SpannableStringBuilder s = new SpannableStringBuilder();
			s.append("You will receive a daily\nreminder at ");
			s.append(underlinedTime);
			s.append(".");
			text.setText(s);
		} else {
			text.setText("You will not receive a\nreminder.");
		}
	}

	@Override
	public void valueChanged(boolean value) {
		// Switch changes save right away, without the timer delay used for time changes.
		model.setActive(value);
		refreshActive();
		saveReminder();
	}

	private void showPicker(final boolean show) {
		// Ignoring a repeat request keeps a second tap from starting a second animation.
		if (show == showPicker) {
			return;
		}

		showPicker = show;

		// Showing slides from the root's bottom edge up by the picker's height. With a bottom of
		// 1000 and a height of 300, y goes from 1000 to 700. Hiding starts from the picker's
		// current top.
		float fromY = show ? rootView.getBottom() : picker.getTop();
		float toY = show ? rootView.getBottom() - picker.getHeight() : rootView.getBottom();
		// The picker is made visible before either animation, so it can be seen while it slides
		// out as well; the final state is set when the animation ends.
		picker.setVisibility(View.VISIBLE);
		ObjectAnimator animator = ObjectAnimator.ofFloat(picker, "y", fromY, toY);
		animator.setDuration(300);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				picker.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
				// The blocker copies the picker's visibility, so it covers the screen only while
				// the picker is up.
				blocker.setVisibility(picker.getVisibility());
			}
		});
		animator.start();
	}

	private void setup() {

		timeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicker(true);
			}
		});

		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicker(true);
			}
		});

		blocker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicker(false);
			}
		});

		picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

				if (showPicker) {
					model.setTime(hourOfDay, minute);
					startTimer();
				}
			}
		});
	}

}
