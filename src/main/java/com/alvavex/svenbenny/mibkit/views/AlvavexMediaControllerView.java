/*
 * Binds a media-control layout to a BasicMediaPlayer. After inflation, onFinishInflate looks up
 * each optional child by id, wires the listeners and applies the visibility flags. A Handler loop
 * on message 1 refreshes the seek bar and time labels once per playback second. The dragging flag
 * is shared by the seek-bar listener and that loop, so user drags are not overwritten. The seek
 * bar works in thousandths of the duration, so progress 0..1000 maps onto 0..duration ms.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvavex.svenbenny.mibkit.DrawableResources;
import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.utils.BasicMediaPlayer;

import java.util.Formatter;
import java.util.Locale;

public class AlvavexMediaControllerView extends LinearLayout {



	/**
	 * Message 1 refreshes progress and reposts itself to fire on the next whole second of
	 * playback, e.g. pos 12340 gives a delay of 1000 - 340 = 660 ms. With no player pos is 0, so
	 * the loop simply ticks every 1000 ms. It stops while dragging and is restarted by
	 * onStopTrackingTouch.
	 */
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
				{

					int pos = updateProgress();

					if (!dragging)
					{
						msg = obtainMessage(1);
						sendMessageDelayed(msg, 1000 - (pos % 1000));
					}

					break;
				}
			}

		}

	};
	private Button playPauseButton;
	private Button fastForwardButton;
	private Button rewindButton;
	private ViewGroup currentItemInfo;
	private SeekBar seekBar;
	private TextView totalTime;
	TextView elapsedTime;
	public Button nextButton;
	public Button previousButton;
	/**
	 * Read only in onFinishInflate, so it must be set before inflation to keep the next/previous
	 * buttons visible.
	 */
	public boolean showNextPrevButtons;
	/**
	 * These listeners reach the buttons only when updateNextPreviousButtons runs, so call it after
	 * assigning them.
	 */
	public OnClickListener nextListener, previousListener;
	BasicMediaPlayer mediaPlayer;
	/**
	 * True from the start to the end of a seek-bar touch; while set, updateProgress returns 0
	 * without touching any view.
	 */
	boolean dragging;
	/**
	 * Shared output buffer for formatter, which formatTime clears on each call.
	 */
	private StringBuilder formatBuilder;
	private Formatter formatter;

	private OnClickListener playPauseListener = new OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			togglePlayPause();
		}
	};

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
	{

		@Override
		public void onStartTrackingTouch(SeekBar bar)
		{

			dragging = true;

			// Stops the refresh loop so it does not move the thumb under the user's finger.
			handler.removeMessages(1);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			long newposition = 0;
			if (mediaPlayer != null)
			{
				// Maps progress back to milliseconds, e.g. a duration of 240000 at progress 250
				// gives 60000. The long cast keeps duration * progress from overflowing int.
				newposition = ((long) mediaPlayer.getDuration() * progress) / 1000L;

				// Only user drags seek; the setProgress calls made by updateProgress just update
				// the elapsed label here.
				if (fromUser)
				{
					mediaPlayer.seekTo((int) newposition);
				}
			}

			if (elapsedTime != null)
			{
				elapsedTime.setText(formatTime((int) newposition));
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{

			dragging = false;

			// dragging is cleared first, because updateProgress returns early while it is set.
			updateProgress();

			updateButtons();

			handler.sendEmptyMessage(1);
		}
	};

	private OnClickListener rewindListener = new OnClickListener()
	{

		@Override
		public void onClick(View view)
		{

			int pos = mediaPlayer.getCurrentPosition();

			// Rewind steps back 5 s; fast forward steps ahead 15 s.
			pos -= 5000;

			mediaPlayer.seekTo(pos);

			updateProgress();
		}
	};

	private OnClickListener fastForwardListener = new OnClickListener()
	{

		@Override
		public void onClick(View view)
		{

			int pos = mediaPlayer.getCurrentPosition();

			pos += 15000;

			mediaPlayer.seekTo(pos);

			updateProgress();
		}
	};

	/**
	 * Defaults to false, so fast forward and rewind start out GONE until
	 * setShowSeekingButtons(true).
	 */
	private boolean showSeekingButtons = false;

	private boolean currentItemInfoVisible = false;



	public AlvavexMediaControllerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);


	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();


		// Each child lookup is null-checked, so a layout may leave out any of these controls.
		currentItemInfo = (ViewGroup) findViewById(IdResources.mediaController_CurrentItemInfo);



		if (currentItemInfo != null)
		{
			currentItemInfo.setVisibility(currentItemInfoVisible ? View.VISIBLE : View.GONE);
		}



		playPauseButton = (Button) findViewById(IdResources.mediaController_playPause_button);
		if (playPauseButton != null)
		{
			playPauseButton.requestFocus();
			playPauseButton.setOnClickListener(playPauseListener);
		}

		fastForwardButton = (Button) findViewById(IdResources.mediaController_fastForward_button);
		if (fastForwardButton != null)
		{
			fastForwardButton.setOnClickListener(fastForwardListener);
			fastForwardButton.setVisibility(showSeekingButtons ? View.VISIBLE : View.GONE);
			// Fast forward is enabled by isReady while rewind is enabled by isPrepared;
			// updateButtons and setShowSeekingButtons keep the same pairing.
			if(mediaPlayer != null)
				fastForwardButton.setEnabled(mediaPlayer.isReady());
		}

		rewindButton = (Button) findViewById(IdResources.mediaController_rewind_button);
		if (rewindButton != null)
		{
			rewindButton.setOnClickListener(rewindListener);
			rewindButton.setVisibility(showSeekingButtons ? View.VISIBLE : View.GONE);
			if(mediaPlayer != null)
				rewindButton.setEnabled(mediaPlayer.isPrepared());
		}

		nextButton = (Button) findViewById(IdResources.mediaController_next_button);
		if (nextButton != null && !showNextPrevButtons) {
            nextButton.setVisibility(View.GONE);
        }
		previousButton = (Button) findViewById(IdResources.mediaController_previous_button);
		if (previousButton != null && !showNextPrevButtons) {
            previousButton.setVisibility(View.GONE);
        }

		seekBar = (SeekBar) findViewById(IdResources.mediaController_seekBar);
		if (seekBar != null)
		{
			seekBar.setOnSeekBarChangeListener(seekListener);
			// A range of 1000 gives the thousandths scale that updateProgress and
			// onProgressChanged both use.
			seekBar.setMax(1000);
		}
		totalTime = (TextView) findViewById(IdResources.mediaController_totalTime);
		elapsedTime = (TextView) findViewById(IdResources.mediaController_elapsedTime);

		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());


		// show currentPosition
		this.handler.sendEmptyMessage(1);
		// Applies any next/previous listeners assigned before inflation.
		updateNextPreviousButtons();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Removing first keeps the message posted by onFinishInflate from starting a second loop
		// alongside this one.
		handler.removeMessages(1);
		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		handler.removeMessages(1);
		super.onDetachedFromWindow();
	}

	public void setMediaPlayer(BasicMediaPlayer mediaPlayer)
	{
		this.mediaPlayer = mediaPlayer;
		// Only the buttons refresh here; progress catches up on the next handler tick.
		updateButtons();
	}

	public final void refresh()
	{
		updateButtons();
		updateProgress();
	}

	/**
	 * Converts ms to whole seconds, dropping any remainder, and adds an hour field only when it is
	 * needed, e.g. 3723000 gives "1:02:03" and 65000 gives "01:05". formatter.format appends to
	 * formatBuilder, so the builder must be cleared first or the old text stays.
	 */
	final String formatTime(int msec)
	{

		String timeStr = "";
		int tmpTime = msec / 1000;
		int sec = tmpTime % 60;
		int min = (tmpTime / 60) % 60;
		int hour = tmpTime / 3600;

		formatBuilder.setLength(0);

		if (hour > 0)
		{
			timeStr = formatter.format("%d:%02d:%02d", hour, min, sec).toString();
		}
		else
		{
			timeStr = formatter.format("%02d:%02d", min, sec).toString();
		}

		return timeStr;
	}

	/**
	 * Returns the current position in ms, or 0 while dragging or with no player. Progress is 1000
	 * * pos / duration, e.g. 30000 of 120000 gives 250, and it is skipped when duration is not
	 * positive.
	 */
	final int updateProgress()
	{

		int pos = 0;

		if (mediaPlayer == null || dragging)
		{
			return pos;
		}

		pos = mediaPlayer.getCurrentPosition();
		int duration = mediaPlayer.getDuration();

		if (seekBar != null)
		{

			if (duration > 0)
			{
				long tmpPos = 1000L * pos / duration;

				seekBar.setProgress((int) tmpPos);
			}

			int percentage = mediaPlayer.bufferPercent;

			// bufferPercent 0..100 times 10 fits the 0..1000 scale.
			seekBar.setSecondaryProgress(percentage * 10);
		}

		if (totalTime != null)
		{
			totalTime.setText(formatTime(duration));
		}

		if (elapsedTime != null)
		{
			elapsedTime.setText(formatTime(pos));
		}

		return pos;
	}

	/**
	 * Swaps the play/pause background to match the playing state. Seek buttons are re-enabled only
	 * when shown and both are present.
	 */
	final void updateButtons()
	{

		if (playPauseButton != null && mediaPlayer != null)
		{
			if (mediaPlayer.isPlaying())
			{
				playPauseButton.setBackgroundResource(DrawableResources.ic_media_pause);
			}
			else
			{
				playPauseButton.setBackgroundResource(DrawableResources.ic_media_play);
			}

			if (showSeekingButtons)
			{
				if (fastForwardButton != null && rewindButton != null)
				{
					fastForwardButton.setEnabled(mediaPlayer.isReady());
					rewindButton.setEnabled(mediaPlayer.isPrepared());
				}
			}

		}
	}

	/**
	 * Needs a media player to have been set with setMediaPlayer.
	 */
	public final void togglePlayPause()
	{

		if (mediaPlayer.isPlaying())
		{
			mediaPlayer.pause();
		}
		else
		{

			mediaPlayer.start();
		}

		updateButtons();
	}

	/**
	 * A null listener leaves its button disabled.
	 */
	public void updateNextPreviousButtons() {
        if(nextButton!=null){
            nextButton.setOnClickListener(nextListener);
            nextButton.setEnabled(nextListener!=null);
        }
        if(previousButton!=null){
            previousButton.setOnClickListener(previousListener);
            previousButton.setEnabled(previousListener!=null);
        }
    }

	/**
	 * Replaces the default toggle listener; null disables the button, but it is always made
	 * visible.
	 */
	public void setPlayPauseButtonListener(OnClickListener playPauseListener)
	{

		this.playPauseListener = playPauseListener;

		if (playPauseButton != null)
		{
			playPauseButton.setOnClickListener(this.playPauseListener);
			playPauseButton.setEnabled(this.playPauseListener != null);
		}

		if (playPauseButton != null)
		{
			playPauseButton.setVisibility(View.VISIBLE);
		}

	}



	public void setShowSeekingButtons(boolean show)
	{

		// Does nothing when the value is unchanged.
		if (showSeekingButtons != show)
		{
			showSeekingButtons = show;

			if (fastForwardButton != null)
			{
				fastForwardButton.setVisibility(showSeekingButtons ? View.VISIBLE : View.GONE);
				if(mediaPlayer != null)
					fastForwardButton.setEnabled(mediaPlayer.isReady());
			}

			if (rewindButton != null)
			{
				rewindButton.setVisibility(showSeekingButtons ? View.VISIBLE : View.GONE);
				if(mediaPlayer != null)
					rewindButton.setEnabled(mediaPlayer.isPrepared());
			}
		}
	}


}
