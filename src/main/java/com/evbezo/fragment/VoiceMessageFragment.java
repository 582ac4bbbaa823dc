/*
 * A dialog that records a voice message from the microphone into a file on external storage, lets
 * the user play it back or delete it, and then passes the file path and the typed text to the
 * hosting BaseActivity. The newInstance factories put refID, title and message into the arguments,
 * and onCreateDialog reads them back, builds the view and wires the buttons. Recording runs from
 * startRecording to stopRecording. A MediaRecorder and a RecordCountDownTimer drive the progress
 * bar's secondary progress, and stopRecording can be reached from the button, from onInfo or from
 * onDismiss. Playback runs from startPlay to stopPlay, with a PlayCountDownTimer that polls the
 * player's position. The shared fields mRecorder, mPlayer and mFileName, together with the
 * mRecordingUnlocked flag, decide which step a button press takes.
 */
package com.evbezo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evbezo.dialog.MessageTemplateDialog;
import com.evbezo.model.Feed;
import com.evbezo.ontkernel.BaseActivity;
import com.evbezo.ontkernel.R;
import com.evbezo.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class VoiceMessageFragment extends DialogFragment implements
		MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {

	public static String tag = VoiceMessageFragment.class.getSimpleName();
	/**
	 * Filled from the arguments in onCreateDialog. mTitle is later copied into the Feed built by
	 * insertFeed.
	 */
	private int mRefID = 0;
	private String mTitle = "";
	private String mMessage = "";
	private EditText mTitleTxt;

	/**
	 * Path of the latest recording, set by startRecording. It stays null until the first recording
	 * and is kept after deleteRecord removes the file, so callers test whether the file exists
	 * rather than testing the path.
	 */
	private String mFileName;

	/**
	 * Non-null only while a recording is in progress. The record button uses this null test to
	 * choose between starting and stopping.
	 */
	private MediaRecorder mRecorder = null;

	/**
	 * Non-null from startPlay until stopPlay releases it.
	 */
	private MediaPlayer mPlayer = null;

	private static final String AUDIO_RECORDER_FOLDER = "ONTimeDriver";

	/**
	 * Set directly on the instance by the factories rather than through the arguments Bundle. Only
	 * insertFeed reads it.
	 */
	private Feed.NewFeedListener mFeedListener;

	private static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
	private static final String AUDIO_RECORDER_FILE_EXT_MP4 = ".mp4";
	private static final String AUDIO_RECORDER_FILE_EXT_AAC = ".aac";
	private static final String AUDIO_RECORDER_FILE_EXT_AMR = ".amr";

	private static int sAudioFormat = MediaRecorder.OutputFormat.MPEG_4;
	/**
	 * Must stay declared after sAudioFormat, because static fields are initialised in textual
	 * order.
	 */
	private static String sAudioFormatExt = getAudioFormatExt(sAudioFormat);

	private Button mRecordBtn;
	private Button mDeleteBtn;
	private Button mPlayBtn;
	private Button mSendBtn;
	private ProgressBar mProgressBar;
	private TextView mCurrentTimeTxt;
	private TextView mFullTimeTxt;
	
	
	//---------------------------------------------------------------------------
	private CountDownTimer mRecordTimer;

	private CountDownTimer mPlayTimer;
	
	/**
	 * True if recording is unlocked, false otherwise
	 */
	private boolean mRecordingUnlocked = true;
	

	/**
	 * Each factory writes all three keys, using empty strings for the ones it is not given, so
	 * onCreateDialog can always read refID, title and message.
	 */
	public static VoiceMessageFragment newInstance(int refID, String title,
			Feed.NewFeedListener feedListener) {
		VoiceMessageFragment frag = new VoiceMessageFragment();
		Bundle args = new Bundle();
		args.putInt("refID", refID);
		args.putString("title", title);
		args.putString("message", "");
		frag.setArguments(args);

		frag.mFeedListener = feedListener;

		return frag;
	}

	public static VoiceMessageFragment newInstance(
			Feed.NewFeedListener feedListener, String message) {
		VoiceMessageFragment frag = new VoiceMessageFragment();

		int refID = 0;
		Bundle args = new Bundle();
		args.putInt("refID", refID);
		args.putString("title", "");
		args.putString("message", message);
		frag.setArguments(args);

		frag.mFeedListener = feedListener;

		return frag;
	}

	public static VoiceMessageFragment newInstance(int refID, String title,
			Feed.NewFeedListener feedListener, String message) {
		VoiceMessageFragment frag = new VoiceMessageFragment();
		Bundle args = new Bundle();
		args.putInt("refID", refID);
		args.putString("title", title);
		args.putString("message", message);
		frag.setArguments(args);

		frag.mFeedListener = feedListener;

		return frag;
	}

	public static VoiceMessageFragment newInstance(
			Feed.NewFeedListener feedListener) {
		VoiceMessageFragment frag = new VoiceMessageFragment();

		int refID = 0;
		Bundle args = new Bundle();
		args.putInt("refID", refID);
		args.putString("title", "");
		args.putString("message", "");
		frag.setArguments(args);

		frag.mFeedListener = feedListener;

		return frag;
	}

	/**
	 * Maps a MediaRecorder output format to a file extension. AMR_NB and AMR_WB both give ".amr",
	 * and an unlisted format falls back to ".3gp". With the MPEG_4 default every file ends in
	 * ".mp4".
	 */
	private static String getAudioFormatExt(int audioFormat) {
		String fileExt = "";
		switch (audioFormat) {
		case MediaRecorder.OutputFormat.AAC_ADTS:
			fileExt = AUDIO_RECORDER_FILE_EXT_AAC;
			break;
		case MediaRecorder.OutputFormat.AMR_NB:
			fileExt = AUDIO_RECORDER_FILE_EXT_AMR;
			break;
		case MediaRecorder.OutputFormat.AMR_WB:
			fileExt = AUDIO_RECORDER_FILE_EXT_AMR;
			break;
		case MediaRecorder.OutputFormat.MPEG_4:
			fileExt = AUDIO_RECORDER_FILE_EXT_MP4;
			break;
		case MediaRecorder.OutputFormat.THREE_GPP:
			fileExt = AUDIO_RECORDER_FILE_EXT_3GP;
			break;
		default:
			fileExt = AUDIO_RECORDER_FILE_EXT_3GP;
			break;
		}

		return fileExt;
	}

	
	
	/**
	 * Root of the inflated layout, kept as a field so the click listeners can look up views after
	 * onCreateDialog returns.
	 */
	private View mMessageDialogView;
	/**
	 * Reads the arguments, inflates the body and the custom title, wires every button, sets the
	 * initial record-only state and the empty time labels, then shows the dialog itself before
	 * returning it.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mRefID = getArguments().getInt("refID");
		mTitle = getArguments().getString("title");
		mMessage = getArguments().getString("message");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		mMessageDialogView = View.inflate(getActivity(),
				R.layout.voice_message_dlg, null);
		builder.setView(mMessageDialogView).setCancelable(false);

		View customTitle = View.inflate(getActivity(),
				R.layout.alert_dialog_title, null);
		builder.setCustomTitle(customTitle);
		// Declared final so the close and send listeners can dismiss it.
		final AlertDialog messagesDialog = builder.create();

		((TextView) customTitle.findViewById(R.id.title))
				.setText(R.string.menu_voice_message);
		((TextView) customTitle.findViewById(R.id.warning))
				.setText(R.string.hintmessages);
		customTitle.findViewById(R.id.close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						messagesDialog.dismiss();
					}
				});
		

		
		// Submits only when the recorded file still exists on disk. Otherwise the tap does nothing
		// and gives no feedback. The second argument to submitVoiceMsg is always an empty string,
		// and the text comes from the message_title field.
		mMessageDialogView.findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
            	EditText messageInputView = ((EditText) mMessageDialogView.findViewById(R.id.message_title));
            	String messageContent = messageInputView.getText().toString();
            	if (isRecordedMessage()){
	            	
	            	((BaseActivity)getActivity()).submitVoiceMsg(mFileName, "", messageContent); 
	            	
	            	messagesDialog.dismiss();
            	}
            	
			}
		});
		

		// Tapping the main area hides the soft keyboard.
		mMessageDialogView.findViewById(R.id.message_main).setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View view) {
	            InputMethodManager imm = (InputMethodManager) view.getContext()
	                    .getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	        }

	    });

		
		
		// Choosing a template overwrites the current text in the message field.
		mMessageDialogView.findViewById(R.id.msg_template).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        	MessageTemplateDialog.show(getActivity(), R.array.msg_templates, new MessageTemplateDialog.OnMessageSelected() {
								@Override
								public void onMessageSelected(String msg) {
									((EditText) mMessageDialogView.findViewById(R.id.message_title)).setText(msg);
								}
							});
                        }
                    });
		
		mRecordBtn = ((Button) mMessageDialogView.findViewById(R.id.record_btn));
		mSendBtn = ((Button) mMessageDialogView.findViewById(R.id.send_btn));
		// Taps that arrive while a recording is still inside its one-second lock are ignored, so
		// the recorder is never stopped right after it starts.
		mRecordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (mRecorder == null) {
					startRecording();
				} else {
					
					if (mRecordingUnlocked){
						stopRecording();	
					}
					

				}
			}
		});

		mPlayBtn = (Button) mMessageDialogView.findViewById(R.id.play_btn);
		mPlayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPlayer != null && mPlayer.isPlaying()) {
					stopPlay();
				} else {
					startPlay();
				}
			}
		});

		mDeleteBtn = (Button) mMessageDialogView.findViewById(R.id.delete_btn);
		mDeleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteRecord();
			}
		});

		// Must run after the three buttons are found. It starts the dialog with only the record
		// button visible.
		showPlayButton(false);
		
		mCurrentTimeTxt = (TextView) mMessageDialogView.findViewById(R.id.current_time_txt);
		mFullTimeTxt = (TextView) mMessageDialogView.findViewById(R.id.full_time_txt);
		mProgressBar = (ProgressBar) mMessageDialogView.findViewById(R.id.record_progress);
		// The bar spans the maximum message length. Playback uses its primary progress and
		// recording uses its secondary progress.
		mProgressBar.setMax(Constants.MAX_VOICE_MESSAGE_DURATION_IN_MS);
		setFullTime(Constants.MAX_VOICE_MESSAGE_DURATION_IN_MS);
		setRecordProgress(0);
		setPlayProgress(0);
		
		messagesDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		messagesDialog.show();
		// Gives initial focus to ll_focus so the text field does not start out focused.
		mMessageDialogView.findViewById(R.id.ll_focus).requestFocus();
		((EditText) mMessageDialogView.findViewById(R.id.message_title)).setText(mMessage);
		return messagesDialog;
	}

	/**
	 * Releases any earlier player, then prepares the file synchronously and starts it. The
	 * full-time label switches from the limit to the file's real duration. If prepare throws
	 * IOException, the error is only logged, and the new player is left unstarted until the next
	 * startPlay or stopPlay.
	 */
	private void startPlay() {		
		if (mFileName!=null){
			if (mPlayer != null) {
				mPlayer.release();		
				
			}
			mPlayer = new MediaPlayer();
			try {
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		        mPlayer.setDataSource(mFileName);				
				mPlayer.prepare();

				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						setPlayProgress(mp.getDuration());
						stopPlay();
					}
				});

				setPlayProgress(0);
				setFullTime(mPlayer.getDuration());
				mPlayer.start();
				if (mPlayTimer != null) {
					mPlayTimer.cancel();
				}
				// Any running play timer is cancelled first so two timers never update the bar at
				// once.
				mPlayTimer = new PlayCountDownTimer().start();
				mPlayBtn.setText(R.string.stopactivity);
				mPlayBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.loudspeaker_off, 0, 0);

			} catch (IOException e) {
				Log.e(tag, "startPlay: prepare() failed");
			}
		}else{
			  Toast.makeText(getActivity(), "No recorded audio file.", Toast.LENGTH_SHORT).show();  
		}

		
	}

	/**
	 * Can be called when nothing is playing, because each resource is null-checked. The button
	 * label, icon and primary progress are reset in every case.
	 */
	protected void stopPlay() {
		
		if (mPlayTimer!=null){
			mPlayTimer.cancel();
			mPlayTimer = null;
		}
		mPlayBtn.setText(R.string.play);
		setPlayProgress(0);
		mPlayBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.loudspeaker_on, 0, 0);
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		
	}

	/**
	 * Removes the file but keeps mFileName, so isRecordedMessage returns false afterwards. It puts
	 * the dialog back into its starting state with the full limit shown.
	 */
	void deleteRecord() {
		
		// Playback of the deleted file stops with it, as the play button is hidden below.
		stopPlay();
		mSendBtn.setVisibility(View.INVISIBLE);

		if (mFileName != null && mFileName.length() > 0) {
			File file = new File(mFileName);
			if (file.exists()) {
				file.delete();
			}
		}			
		//Reset Progress Bar and Timer
        setRecordProgress(0);
        setFullTime(Constants.MAX_VOICE_MESSAGE_DURATION_IN_MS);
        showPlayButton(false);
        
	}

	/**
	 * Builds a Feed with id 0, type 2, status 0, the current time and mTitle, and hands it to
	 * mFeedListener.
	 */
	private void insertFeed(String messageContent) {
		Feed newFeed = new Feed();
		newFeed.setID(0);
		newFeed.setType(2);
		newFeed.setMessage(messageContent);
		newFeed.setTimeStamp(new Date());
		newFeed.setTimeShow(true);
		newFeed.setStatus(0);
		newFeed.setTitle(mTitle);
	
		mFeedListener.onNewFeedInserted(newFeed);
	}

	/**
	 * Creates the folder under the external storage root if needed. Each call gives a name built
	 * from the current time, for example ".../ONTimeDriver/voice_msg_1700000000000.mp4", so
	 * earlier recordings are not overwritten.
	 */
	private String getFilename() {

		String filepath = Environment.getExternalStorageDirectory().getPath();

		File file = new File(filepath, AUDIO_RECORDER_FOLDER);
		if (!file.exists()) {
			file.mkdirs();
		}

		return (file.getAbsolutePath() + "/" + "voice_msg_"
				+ System.currentTimeMillis() + sAudioFormatExt);
	}

	/**
	 * The send button is hidden while recording, and the lock is taken before the recorder exists.
	 */
	private void startRecording() {
		
		if (mRecordingUnlocked){
			
			//Set recording to false
			mRecordingUnlocked = false;

			mSendBtn.setVisibility(View.INVISIBLE);
			mRecordBtn.setText(R.string.stop);
			mRecordBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.micro_on, 0, 0);			
			mFileName = getFilename();
			mRecorder = new MediaRecorder();
			// MediaRecorder requires this order: source, then format, then encoder and output
			// file, all before prepare().
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(sAudioFormat);

			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(mFileName);
			// When this limit is reached the recorder reports
			// MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to onInfo.
			mRecorder.setMaxDuration(Constants.MAX_VOICE_MESSAGE_DURATION_IN_MS); 
			mRecorder.setOnErrorListener(this);
			mRecorder.setOnInfoListener(this);
			
			try {
				mRecorder.prepare();
				// The timer starts just before the recorder, so the displayed progress begins
				// together with the recording.
				mRecordTimer = new RecordCountDownTimer().start();
				mRecorder.start();
				
				
				//After one second has elapsed, let users stop recording
				Handler handler = new Handler();
				// The Handler is bound to the calling thread, so the unlock runs on the same
				// thread as the click handlers that read the flag.
				handler.postDelayed(new Runnable() {
					 @Override
					 public void run() {
						 mRecordingUnlocked = true;
					 }
				}, 1000);
								
			} catch (IllegalStateException | IOException e) {
				// The microphone could not be had: the recorder is released and the record button
				// works again.
				e.printStackTrace();
				mRecorder.release();
				mRecorder = null;
				if (mRecordTimer != null) {
					mRecordTimer.cancel();
					mRecordTimer = null;
				}
				mRecordingUnlocked = true;
				mRecordBtn.setText(R.string.record);
				mRecordBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.micro, 0, 0);
			}
		}
	}

	private void stopRecording() {
		
		// Does nothing while the one-second lock is held. onDismiss releases such a recording
		// itself.
		if (mRecordingUnlocked){
			
			//Enable Buttons
			mSendBtn.setVisibility(View.VISIBLE);
			mRecordBtn.setText(R.string.record);
			mRecordBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.micro, 0, 0);
			if (mRecorder != null) {
				// The recorder is stopped, reset and released in that order, and the field is
				// cleared so the next record tap starts a new recording.
				mRecorder.stop();
				mRecorder.reset();
				mRecorder.release();
				mRecorder = null;
			}
			
			if (mRecordTimer != null){
				mRecordTimer.cancel();
				mRecordTimer = null;
			}
			
			// Clears the primary progress and the time label left over from any earlier playback.
			setPlayProgress(0);
			
			//If there is recording message, then allow user to listen to it.
			if (isRecordedMessage()){
		        showPlayButton(true);
			}
		}
	}
	
	/**
	 * Used by the send button and stopRecording to check that a playable file exists.
	 */
	private boolean isRecordedMessage (){
		//True if the recorded file exists
		if (mFileName != null && mFileName.length() > 0) {
			File file = new File(mFileName);
			if (file.exists()) {
				return true;
			}		
		}
		return false;
	}

	//Show Play and Delete buttons if it is true, Otherwise show record button
	private void showPlayButton(boolean isShow) {
		if (isShow) {
			mRecordBtn.setVisibility(View.GONE);
			mPlayBtn.setVisibility(View.VISIBLE);
			mDeleteBtn.setVisibility(View.VISIBLE);
		} else {
			mRecordBtn.setVisibility(View.VISIBLE);
			mPlayBtn.setVisibility(View.GONE);
			mDeleteBtn.setVisibility(View.GONE);
		}
	  
	}
	
    private void setRecordProgress(long progressInMs) {
        // The cast to int is safe because the timers never pass values above the maximum duration.
        mProgressBar.setSecondaryProgress((int) progressInMs);
        Date date = new Date(progressInMs);
        // Formats the value as a time of day in UTC: 75500 ms shows "01:15:500". Values of an hour
        // or more wrap around.
        DateFormat formatter = new SimpleDateFormat("mm:ss:SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateFormatted = formatter.format(date);
        mCurrentTimeTxt.setText(dateFormatted);
    }
    
    /**
     * Writes to the same time label as setRecordProgress, so whichever was called last is what the
     * label shows.
     */
    private void setPlayProgress(long progressInMs) {
        mProgressBar.setProgress((int) progressInMs);
        Date date = new Date(progressInMs);
        DateFormat formatter = new SimpleDateFormat("mm:ss:SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateFormatted = formatter.format(date);
        mCurrentTimeTxt.setText(dateFormatted);
    }
    /**
     * Shows minutes and seconds only, so 75500 ms shows "01:15".
     */
    private void setFullTime(long fullTime) {
        Date date = new Date(fullTime);
        DateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateFormatted = formatter.format(date);
        mFullTimeTxt.setText(dateFormatted);
    }

	/**
	 * When the recorder reaches its limit, the recording is stopped, the bar is filled to the
	 * maximum and playback is offered. The play button is shown here even if isRecordedMessage
	 * would have hidden it.
	 */
	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			stopRecording();
			setRecordProgress(Constants.MAX_VOICE_MESSAGE_DURATION_IN_MS);
			showPlayButton(true);
		}

	}

	/**
	 * Only logs and shows a toast. The recorder is not released here, so mRecorder stays non-null
	 * and the next record tap goes to stopRecording.
	 */
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		Log.e(tag, "MediaRecorder onError:" + mFileName + ", what = " + what + ", extra = " + extra );
		Toast.makeText(getActivity(), "Error while record audio. Error code = " + what, Toast.LENGTH_SHORT).show();    
	}
	


	/**
	 * Counts down over the whole message limit, ticking at the configured update interval.
	 */
	public class RecordCountDownTimer extends CountDownTimer {
		public RecordCountDownTimer() {
			super(Constants.MAX_VOICE_MESSAGE_DURATION_IN_MS, Constants.MAX_VOICE_MESSAGE_PROGRESS_UPDATE_IN_MS);
		}

		@Override
		public void onFinish() {
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Elapsed time is the limit minus the time left. With a 60000 ms limit and 45000 ms
			// remaining, progress is 15000, shown as "00:15:000".
			long progress = Constants.MAX_VOICE_MESSAGE_DURATION_IN_MS - millisUntilFinished;
			setRecordProgress(progress);		
		}

	}
	

	/**
	 * Runs for the message limit, since a recording cannot be longer. It serves only as a periodic
	 * tick, because progress is read from the player itself.
	 */
	public class PlayCountDownTimer extends CountDownTimer {
		public PlayCountDownTimer() {
			super(Constants.MAX_VOICE_MESSAGE_DURATION_IN_MS , Constants.MAX_VOICE_MESSAGE_PROGRESS_UPDATE_IN_MS);
			
		}

		@Override
		public void onFinish() {
			
		}

		@Override
		public void onTick(long millisUntilFinished) {			
			// Ticks after playback has ended or the player has been released are skipped.
			if (mPlayer!=null && mPlayer.isPlaying()){				
				long progress = mPlayer.getCurrentPosition();
				setPlayProgress(progress);
			}			
			
		}
		
	}	


	/**
	 * Ends any recording and playback when the dialog closes, so neither the microphone nor the
	 * player is left held.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		// A recording still inside its first second is released here, since stopRecording waits
		// for the lock and stop() may fail so soon after start().
		if (mRecorder != null && !mRecordingUnlocked) {
			mRecorder.release();
			mRecorder = null;
			mRecordingUnlocked = true;
		}
		stopRecording();
		stopPlay();
		
	}

}
