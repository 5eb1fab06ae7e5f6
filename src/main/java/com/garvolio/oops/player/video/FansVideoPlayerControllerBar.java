/*
 * A control bar that drives a MediaPlayerControl through a play/pause button, a seek bar and
 * current and total time labels. The seek bar runs from 0 to 1000, so each unit is one thousandth
 * of the duration. show() makes the bar visible and starts a self-rescheduling handler message 2
 * that refreshes progress just after each whole second of playback. hide() cancels that message. A
 * drag sets the dragging flag, which freezes updateProgress so the refresh cannot overwrite the
 * thumb, while the player seeks as the thumb moves. Views are looked up in onFinishInflate, and
 * setMediaPlayer must be called before show() or togglePlayback, because both reach mediaPlayer
 * without a null check.
 */
package com.garvolio.oops.player.video;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.oops.R;

import java.util.Formatter;
import java.util.Locale;
import android.widget.MediaController.MediaPlayerControl;

public class FansVideoPlayerControllerBar extends RelativeLayout implements PlayerController
{
	/**
	 * The player this bar controls, set through setMediaPlayer and read by every refresh, seek and
	 * toggle.
	 */
	private MediaPlayerControl mediaPlayer;

    /**
     * Whether the bar is currently visible. show() and hide() test it so that repeated calls skip
     * the one-time work, and the progress message only reschedules while it is true.
     */
    private boolean showing;

    private boolean autoHide = true;

    private int lastSecond = -1;

    private ImageButton playButton;

    private TextView endTimeView;
    
    private TextView currentTimeView;
    
    private SeekBar progressBar;

    private StringBuilder formatBuilder;
    
    private Formatter formatter;
    
    /**
     * True from onStartTrackingTouch to onStopTrackingTouch. While it is set, updateProgress
     * returns 0 without touching any view, and message 2 is not requeued.
     */
    private boolean dragging;

    private VisibilityListener visibilityListener;

    /**
     * Created without a Looper, so it binds to the looper of the thread that builds the bar, and
     * all ticks run on that thread.
     */
    private final Handler handler = new Handler()
    {
        @Override
        public final void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // hide the bar while playing, otherwise check again later
                case 1:
                {
                    if (mediaPlayer.isPlaying())
                    {
                    	hide();
					}
                    else
                    {
                    	// removeMessages before the resend keeps at most one pending hide check.
                    	// The check then repeats every 5 seconds until playback is running.
                    	Message newMsg = obtainMessage(1);
                        removeMessages(1);
                        sendMessageDelayed(newMsg, 5000L);
					}
                }
                break;
                
                // refresh the progress on each full second
                case 2:
                {
                	int position = updateProgress();
                    // The tick stops itself when a drag starts, the bar is hidden or playback
                    // pauses. show() and onStopTrackingTouch restart it.
                    if (!dragging && showing && mediaPlayer.isPlaying())
                    {
                        msg = obtainMessage(2);
                        // The delay lands the next tick on the next whole second. For example, a
                        // position of 12340 ms leaves 340, so the delay is 660 ms and the tick
                        // fires near 13000 ms.
                        sendMessageDelayed(msg, 1000 - position % 1000);
                    }
                }
                break;
            }
        }
    };
    
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public final void onStartTrackingTouch(SeekBar bar)
        {
            LogHub.disableTrees();
        	
            // show() queues a message 2, and the removeMessages call after it cancels that
            // message, so the thumb is not refreshed during the drag. Swapping the order would
            // leave the tick running.
            show();
            dragging = true;
            handler.removeMessages(2);
        }
        
        @Override
        public final void onProgressChanged(SeekBar bar, int progress, boolean fromuser)
        {
            LogHub.disableTrees();

            // Calls to setProgress from updateProgress also arrive here with fromuser false. They
            // must not trigger a seek.
            if (!fromuser)
            {
                return;
			}
            
            // Progress is in thousandths of the duration. The long multiply keeps a one-hour clip
            // from overflowing int, since 3600000 × 1000 is more than 2^31. For example, a
            // duration of 200000 ms at progress 250 seeks to 50000 ms.
            long newPosition = ((long) mediaPlayer.getDuration() * progress) / 1000L;
            
            int newTime = (int) newPosition;
            mediaPlayer.seekTo(newTime);
            if (currentTimeView != null)
            {
            	// updateProgress is frozen while dragging, so the time label is set directly from
            	// the seek target.
            	currentTimeView.setText(formatTime(newTime));
			}
        }

        @Override
        public final void onStopTrackingTouch(SeekBar bar)
        {
            LogHub.disableTrees();

            // dragging is cleared first so that updateProgress reads the player again before the
            // tick is restarted.
            dragging = false;
            updateProgress();
            updatePlayButton();
            show();
            handler.sendEmptyMessage(2);
        }
    };
    
    public FansVideoPlayerControllerBar(Context context) 
    {
    	this(context, null);
    }
    
	public FansVideoPlayerControllerBar(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}
	
	public FansVideoPlayerControllerBar(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
	    // setMax(1000) matches the divisions by 1000 in the seek listener and the 1000L scaling in
	    // updateProgress.
	    progressBar = (SeekBar) findViewById(R.id.playerProgress);
	    progressBar.setOnSeekBarChangeListener(seekListener);
	    progressBar.setMax(1000);
	    
	    playButton = (ImageButton) findViewById(R.id.playController);
	    playButton.requestFocus();
        playButton.setOnClickListener(playClickListener);
        
        this.endTimeView = (TextView) findViewById(R.id.endTime);
        this.currentTimeView = (TextView) findViewById(R.id.currentTime);
	    
	    formatBuilder = new StringBuilder();
	    // formatter writes into formatBuilder, so formatTime clears the builder before each use.
	    formatter = new Formatter(formatBuilder, Locale.getDefault());
	}
	
	@Override
	public void setMediaPlayer(MediaPlayerControl media)
	{
		this.mediaPlayer = media;
	    // Sets the right play or pause icon as soon as a player is attached.
	    updatePlayButton();
	}
	
	public void setVisibilityListener(VisibilityListener visibilityListener)
	{
		this.visibilityListener = visibilityListener;
	}
	
	@Override
	public final void showDefault()
	{
		show();
	}
	
	@Override
	public final void show()
    {
        // Refreshing progress and moving focus happen only on the hidden-to-shown change. The icon
        // and the tick are refreshed on every call.
        if (!showing)
        {
            updateProgress();

            if (playButton != null)
            {
            	playButton.requestFocus();
			}
            
            showing = true;
            
            this.setVisibility(View.VISIBLE);
        }
        
        updatePlayButton();

        handler.sendEmptyMessage(2);
    }
	
	@Override
	public final void hide()
    {
        if (showing)
        {
            try
            {
                handler.removeMessages(2);
                // INVISIBLE keeps the bar's layout space. showing is cleared even if the catch
                // runs.
                this.setVisibility(View.INVISIBLE);
            }
            catch (IllegalArgumentException ex)
            {
                Log.w("MediaController", "already removed");
            }
            
            showing = false;
        }
    }
    
	/**
	 * Converts milliseconds to "m:ss" style text, adding an hours field only when hours are above
	 * 0. For example, 3725000 gives "1:02:05" and 65000 gives "01:05".
	 */
	private String formatTime(int timeMs) 
    {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);

        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

	    
    /**
     * Pushes the player's position and buffer level into the seek bar and both labels, then
     * returns the position in ms. It returns 0 with no player or during a drag.
     */
    private int updateProgress()
    {
        int position = 0;
        int duration = 0;
        long pos;

        if (mediaPlayer == null || dragging)
        {
            return position;
		}

        position = mediaPlayer.getCurrentPosition();
        duration = mediaPlayer.getDuration();

        if (progressBar != null)
        {
            // A duration of 0 or less leaves the thumb where it is, which avoids dividing by zero.
            // For example, 30000 ms of 120000 ms gives 250.
            if (duration > 0)
            {
                pos = (1000L * position) / duration;
                progressBar.setProgress((int) pos);
            }

            int percent = mediaPlayer.getBufferPercentage();
            // The buffer percentage (0 to 100) is scaled by 10 to fit the 0 to 1000 range. For
            // example, 45% becomes 450.
            progressBar.setSecondaryProgress(percent * 10);
        }
        
        if (this.endTimeView != null)
        {
        	this.endTimeView.setText(formatTime(duration));
		}
        
        if (this.currentTimeView != null)
        {
        	this.currentTimeView.setText(formatTime(position));
		}
        
        int newSecond = position / 1000;
        if (lastSecond != newSecond)
        {
            lastSecond = newSecond;
        }

        return position;
    }

    public final void updatePlayButton()
    {
        if (playButton == null || mediaPlayer == null)
        {
            return;
		}

        // Shows the pause icon while playing and the play icon otherwise. It does nothing before
        // inflation or before a player is attached.
        if (mediaPlayer.isPlaying())
        {
        	playButton.setImageResource(R.drawable.ic_micro_video_controller_pause);
		}
        else
        {
        	playButton.setImageResource(R.drawable.ic_micro_video_controller_play_small);
		}
    }
    
    @Override
    public void setEnabled(boolean enabled) 
    {
        // Passes the enabled state down to the button and seek bar so neither can be used while
        // the bar is disabled.
        if (playButton != null)
        {
        	playButton.setEnabled(enabled);
		}

        if (progressBar != null)
        {
        	progressBar.setEnabled(enabled);
		}

        super.setEnabled(enabled);
    }
    
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) 
    {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(FansVideoPlayerControllerBar.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) 
    {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(FansVideoPlayerControllerBar.class.getName());
    }
    
	/**
	 * Flips between pause and start, then refreshes the icon. show() restarts the tick, which only
	 * continues if playback is now running.
	 */
	public final void togglePlayback()
    {
		if (mediaPlayer.isPlaying())
		{
			mediaPlayer.pause();
		}
		else
		{
			mediaPlayer.start();
		}
		
		updatePlayButton();
		show();
    }
	
	private final View.OnClickListener playClickListener = new View.OnClickListener()
	{
		@Override
		public final void onClick(View v)
		{
			togglePlayback();
		}
	};
    
}
