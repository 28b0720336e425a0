/*
 * Screen for recording one audio clip into an entry model and previewing it, built as the content
 * of a DetailActivity. RECORD and RECORDING show only the hold-to-record button, while PLAYBACK
 * and PLAYING show the play/stop, delete and speaker buttons instead. refresh() picks the resting
 * state from whether the model has audio, and prepares the model either to record into the temp
 * file or to play back. Every stop, failure and delete goes back through refresh. The temp file is
 * made once per screen and removed on destroy if the model kept no audio.
 */
package com.belsavia.yourlifeyourvoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belsavia.yourlifeyourvoice.model.EntryModel;
import com.belsavia.yourlifeyourvoice.model.IOperation;

import java.io.File;
import java.io.IOException;

public class AudioActivity extends DetailActivity
{
	public enum State { RECORD, RECORDING, PLAYBACK, PLAYING }
	private EntryModel model;
	private TextView title;
	private ImageButton speaker;
	private Button delete;
	private ImageButton playback;
	private Button record;
	/**
	 * Current screen state; the playback button's click handler reads it to choose between
	 * starting and stopping.
	 */
	private State state;
	/**
	 * Temp file the model records into; it stays null if creation failed, and is then handed to
	 * prepareRecording as null.
	 */
	private File audioFile;

	public View getContentView()
	{
		// Model type falls back to NEW_ENTRY when the intent carries no EXTRA_MODEL_TYPE.
		int modelType = getIntent().getIntExtra(EntryModel.EXTRA_MODEL_TYPE, EntryModel.NEW_ENTRY);
		model = EntryModel.instance(getApplicationContext(),modelType);
		View contentView = getLayoutInflater().inflate(R.layout.fragment_audio, null);
		title = (TextView)contentView.findViewById(R.id.audio_title);
		speaker = (ImageButton)contentView.findViewById(R.id.audio_speaker);
		delete = (Button)contentView.findViewById(R.id.audio_delete);
		playback = (ImageButton)contentView.findViewById(R.id.audio_playback);
		record = (Button)contentView.findViewById(R.id.audio_record);

		try
		{
			// Must exist before refresh runs below, because refresh passes this file to
			// prepareRecording when the model has no audio yet.
			audioFile = model.createTempAudioFile(this);
		} 
		catch (IOException e)
		{
			Toast.makeText(this, "Unable to create audio file. Please check available space.", Toast.LENGTH_LONG).show();
		}

		setNavTitle("Add Audio");
		setup();
		refresh();
	
		return contentView;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The file is kept only if the model now holds audio, so leaving the screen without a
		// recording removes it.
		if(audioFile != null && !model.hasAudio())
			audioFile.delete();
	}

	/**
	 * Goes to PLAYBACK when audio exists and to RECORD otherwise, and prepares the model to match.
	 * The speaker button is then re-read from the model's own flag.
	 */
	private void refresh()
	{
    	// Next State
    	if(model.hasAudio()){
    		setState(State.PLAYBACK);
    		model.preparePlayback(this);
    	}
    	else{
    		setState(State.RECORD);
    		model.prepareRecording(this, audioFile);
    	}

    	resetSpeakerMode();
	}

	private void setState(State state)
	{
		this.state = state;
		boolean showPlayView = state == State.PLAYBACK || state == State.PLAYING; // Show playback buttons
		record.setSelected(state == State.RECORDING);
		// One button serves both actions: it shows stop while PLAYING and play in every other
		// state.
		playback.setImageDrawable(getResources().getDrawable(state == State.PLAYING ? R.drawable.icon_button_stop : R.drawable.icon_button_play));
		playback.setVisibility(showPlayView ? View.VISIBLE : View.INVISIBLE);
		delete.setVisibility(showPlayView ? View.VISIBLE : View.INVISIBLE);
		speaker.setVisibility(showPlayView ? View.VISIBLE : View.INVISIBLE);
		// Record is the inverse of the other three buttons, so only one set of controls is visible
		// at a time.
		record.setVisibility(showPlayView ? View.INVISIBLE : View.VISIBLE);
		title.setText(titleForState(state),TextView.BufferType.SPANNABLE);
	}

	private void resetSpeakerMode()
	{
		speaker.setSelected(model.isSpeakerOn());
	}

	private void startRecording()
	{
    	// The UI switches first. If the model can't start, refresh puts it back to RECORD, or to
    	// PLAYBACK if audio already exists, before the toast.
    	setState(State.RECORDING);

		if(!model.startRecording()){
			refresh();
			Toast.makeText(this,"Error occurred: Unable to access microphone.",Toast.LENGTH_SHORT).show();
		}
	}
	
	private void stopRecording()
	{
		model.stopRecording();
		refresh();
	}

	private void startPlayback() {
		setState(State.PLAYING);
		// The callback given to the model calls stopPlayback, so whenever the model invokes it the
		// screen returns to PLAYBACK through refresh.
		if(!model.startPlayback(new IOperation(){ public void perform(){ stopPlayback(); }})){
			refresh();
			Toast.makeText(this,"Error occurred during playback.",Toast.LENGTH_SHORT).show();
		}
	}
	
	private void stopPlayback() {
		model.stopPlayback();
		refresh();
	}
	
	/**
	 * Built piece by piece so the action word can be red while the rest stays black; for example,
	 * RECORD gives "Press and HOLD to Record" with only HOLD in red.
	 */
	private SpannableStringBuilder titleForState(State state) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if(state == State.PLAYBACK || state == State.PLAYING){
    		builder.append(text("Preview",android.R.color.black));
		}
		else if (state == State.RECORD){
			builder.append(text("Press and ",android.R.color.black));
			builder.append(text("HOLD",R.color.text_red));
			builder.append(text(" to Record",android.R.color.black));
		}
		else if (state == State.RECORDING){
			builder.append(text("Recording... ",android.R.color.black));
			builder.append(text("RELEASE",R.color.text_red));
			builder.append(text(" to stop",android.R.color.black));
		}
		return builder;
	}

	private SpannableString text(String string,int colorId) {
		SpannableString fontText = new SpannableString(string);
        // One foreground span covers the whole string, from 0 to its length, in the colour looked
        // up from the resource id.
        fontText.setSpan(new ForegroundColorSpan(getResources().getColor(colorId)), 0, fontText.length(), 0);
        return fontText;
	}

	private void confirmDelete()
	{
		new AlertDialog.Builder(this)
			.setTitle("Delete recording?")
			.setMessage("Are you sure you want to delete this recording?")
			.setPositiveButton("Yes,  delete", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					model.deleteAudio();
					// After deletion refresh finds no audio, goes back to RECORD and prepares a
					// new recording into the same temp file.
					refresh();
				}
			})
			.setNegativeButton("Cancel", null)
			.show();
	}

	private void setup()
	{
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmDelete();
			}
		});

		playback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only PLAYBACK starts playback; any other state stops it, and the button is
				// hidden while recording.
				if(state == State.PLAYBACK)
					startPlayback();
				else
					stopPlayback();
			}
		});

		record.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v,MotionEvent event) {
				// Press starts and release or cancel stops, which gives hold-to-record. Returning
				// false lets the button handle the event as well.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					startRecording();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					stopRecording();
				}
				return false;
			}
		});
		
		speaker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The model owns the speaker flag, so the button's selected state is read back
				// from it after each toggle.
				model.toggleSpeakerMode();
				resetSpeakerMode();
			}
		});
	}
}
