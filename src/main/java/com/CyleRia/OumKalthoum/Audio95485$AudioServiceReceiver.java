package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95485$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio95485 activity;

	public Audio95485$AudioServiceReceiver(Audio95485 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();

		// Broadcasts are ignored until the activity is bound to the audio service.
		if (activity.isServiceConnected())
		{
			if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
			{
				String stateExtraString = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
				// valueOf throws if the state extra is missing or holds an unknown name.
				PlayerState state = PlayerState.valueOf(stateExtraString);
				switch (state)
				{
					case Preparing:
						if (activity.audioService != null)
							activity.setStatusText(activity.audioService.getNowPlayingText());
					
						Audio95485.access$3900(activity, true);
						Audio95485.access$6100(activity);
						if (activity.progressBar != null) activity.progressBar.setProgress(0);
						activity.setTimeText("0:00");						
						break;

					case Playing:
						Audio95485.access$3300();
						activity.refreshPlayerControls();
						Audio95485.access$3900(activity, true);
						Audio95485.access$6100(activity);					
						break;

					case Stopped:
						Audio95485.access$6500(activity);
						Audio95485.access$3900(activity, false);
						Audio95485.access$6100(activity);
						if (activity.statusText != null)
						{
							// A "no track" message is kept when playback stops. Any other status
							// text is cleared.
							if (!activity.statusText.equals(activity.getString(R.string.no_track)))
								activity.setStatusText("");
						}						
						break;

					case Paused:
						Audio95485.access$3900(activity, false);
						Audio95485.access$6800(activity);
						break;

					default:
						break;
				}

				// After any state change, the list is redrawn so row indicators follow the new
				// state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.progressBar != null)
				{
					int seekPosition = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);	
					activity.progressBar.setProgress(seekPosition);
					activity.setTimeText(Audio95485.access$3000(seekPosition));
				}
				else Audio95485.access$4000();
			}

			else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				Audio95485.access$4400();
				String nowPlayingText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				if (nowPlayingText == null || nowPlayingText.length() == 0)
					nowPlayingText = activity.getString(R.string.no_track);
				else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
						 activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					nowPlayingText = "";
				activity.setStatusText(nowPlayingText);
			}
			
			else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action))
			{
				// Track changes need no handling here.
			}
			else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action))
			{
				String msg = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				if (msg != null) activity.setStatusText(msg);
			}
		}
	}	
}
