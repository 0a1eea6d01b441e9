package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

	/**
	 * Receives broadcasts of changes in the state of the audio service.
	 */
	public class Audio95414$AudioServiceReceiver extends BroadcastReceiver {
		final Audio95414 audio ;

		public Audio95414$AudioServiceReceiver(Audio95414 audio) {
			super();
			this.audio = audio ;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Only state for the playlist this activity shows is applied; broadcasts about other
			// playlists are ignored.
			if ( audio.isPlayingCurrentPlaylist() ) {
				if ( "com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action) ) {
					String stateName = intent.getStringExtra( "com.CyleRia.OumKalthoum.extra.STATE" );
					intent.getIntExtra( "com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0 );

					// valueOf throws if STATE is missing or is not a PlayerState name.
					switch ( PlayerState.valueOf( stateName ) ) {
						case Preparing:
							if ( audio.audioService != null ) {
								audio.setTrackTitle(audio.audioService.getNowPlayingText());
							}
							audio.updatePlayButtons( true ); // Set to paused state.
							Audio95414.stopTimeBlink( audio );

							if ( audio.seekBar != null ) {
								audio.seekBar.setProgress( 0 );
							}

							audio.setCurrentTime( "0:00" );
						break ;
						case Playing:
							audio.refreshSeekBar();
							audio.updatePlayButtons( true ); // Set to paused state.
							Audio95414.stopTimeBlink( audio );
							break;
						case Paused:
							audio.updatePlayButtons( false ); // Set to playing state.
							Audio95414.startTimeBlink( audio );
							break;
						case Stopped:
							Audio95414.resetProgress( audio );

							audio.updatePlayButtons( false ); // Set to playing state.
							Audio95414.stopTimeBlink( audio );

							// Clear the track title unless the status shows the no-track message.
							if ( audio.statusText != null ) {
								// If the status already shows the no-track message it is kept, so
								// the title is not blanked over it.
								if ( !audio.statusText.equals( audio.getString( R.string.no_track ) ) ) {
									audio.setTrackTitle( "" );
								}
							}
							break;
						default:
							break;
					}
					// Notify the list so that it redraws for the new state.
					BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
					if ( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
				} else if ( "com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals( action ) ) {
					// Update the seek bar and the time offset text view.
					if ( audio.seekBar != null ) {
						int seekPosition = intent.getIntExtra( "com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0 );
						audio.seekBar.setProgress( seekPosition );
						audio.setCurrentTime( TimeFormatter.format( seekPosition ) );
					}
				}  else if ( "com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) ) {
					// Get the NowPlaying text and set it to the track title.
					String nowPlayingText;
					String extraString = "com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT";
					nowPlayingText = intent.getStringExtra( extraString );
					// An empty text means nothing is queued, so the no-track message is shown.
					if ( ( nowPlayingText == null ) || ( nowPlayingText.length() == 0 ) ) {
						nowPlayingText = audio.getString( R.string.no_track );
					} else if ( ( audio.audioService != null ) && ( audio.audioService.getPlayerState() == PlayerState.Stopped ) ) {
						if ( audio.statusText != null ) {
							if ( !audio.statusText.equals( audio.getString( R.string.no_track ) ) ) {
								// After a stop the title is cleared, unless the status already
								// shows the no-track message.
								nowPlayingText = "";
							}
						}
					}

					audio.setTrackTitle( nowPlayingText );
				} else if ( "com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals( action ) ) {
				} else if ( "com.CyleRia.OumKalthoum.broadcast.ERROR".equals( action ) ) {
					String errorMessage = intent.getStringExtra( "com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE" );
					if ( errorMessage != null ) {
						audio.setTrackTitle( errorMessage );
					}
				}
			} // if isPlayingCurrentPlaylist().
		}
	}
