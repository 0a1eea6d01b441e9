/*
 * Plays a playlist's tracks with one MediaPlayer at a time, steered by start intents carrying
 * action strings and by direct calls from bound clients. onStartCommand routes each action.
 * startTrack drops the old player, finds the track's source (an asset under the playlist folder,
 * or a URL), broadcasts the new title and prepares asynchronously. onPrepared then applies any
 * seek asked for meanwhile and starts or holds the track by autoPlay. State changes only through
 * setState, which copies it into the playlist and broadcasts it with the last player type.
 */
package com.CyleRia.OumKalthoum;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * The playback service that every album binds and starts. It plays the tracks of the playlist an
 * album hands it (asset tracks from the playlist's folder, remote ones by URL) with a MediaPlayer,
 * moves on by the playlist's play order and repeat mode when a track ends, and broadcasts its
 * state, position, now-playing text, track changes and errors.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Actions, extras and broadcasts all share this prefix; broadcastIntent("STATE_CHANGED")
     * yields PREFIX + "broadcast.STATE_CHANGED".
     */
    private static final String PREFIX = "com.CyleRia.OumKalthoum.";
    private static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    private static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    private static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    private static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    private static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";

    private final ServiceBinder binder = new ServiceBinder(this);
    private Playlist playlist;
    private MediaPlayer player;
    private PlayerState state = PlayerState.Stopped;
    private AudioItem currentItem;
    /** The playlist whose track currentItem is; album assets share names, so a URL alone can't tell. */
    private Playlist currentPlaylist;
    private String nowPlayingText = "";
    /**
     * Taken from any start intent that carries it and echoed in every STATE_CHANGED broadcast.
     */
    private int playerType = 0;
    /**
     * Whether a track starts once prepared; a play request sets it, and so does a change of track
     * while one plays, since an album clears it whenever it binds.
     */
    private boolean autoPlay = true;
    /** A position asked for while the track was still preparing; -1 when none. */
    private int pendingSeek = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = (intent != null) ? intent.getAction() : null;
        if (action != null) {
            // Read before dispatch so the state broadcast of this same command carries the new
            // type; an intent without the extra keeps the last value.
            playerType = intent.getIntExtra(PREFIX + "extra.PLAYER_TYPE", playerType);
            if (ACTION_PLAY.equals(action)) {
                // -1 means no index was given, and play then falls back to the playlist's current
                // index.
                play(intent.getIntExtra(PREFIX + "extra.TRACK_INDEX", -1));
            } else if (ACTION_PAUSE.equals(action)) {
                // Only a playing track pauses; a track still preparing, or a stopped one, ignores
                // the request.
                if (state == PlayerState.Playing) {
                    player.pause();
                    setState(PlayerState.Paused);
                }
            } else if (ACTION_STOP.equals(action)) {
                stop();
            } else if (ACTION_NEXT.equals(action)) {
                // When advance returns false there is nothing to move to, and the current track
                // goes on untouched.
                if ((playlist != null) && playlist.advance(TrackChangeReason.MANUAL)) {
                    startTrack(playlist.getCurrentIndex());
                }
            } else if (ACTION_PREVIOUS.equals(action)) {
                if ((playlist != null) && playlist.moveToPrevious()) {
                    startTrack(playlist.getCurrentIndex());
                }
            }
        }
        // If the system kills the service it is not recreated just to redeliver old commands.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Drops what the service still holds for a track that is preparing: its pending seek. */
    public void reset() {
        // Only the pending seek is cleared; the state and the player stay as they are.
        pendingSeek = -1;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public boolean hasTrack() {
        return currentItem != null;
    }

    /** The title of the current track; it stays after a stop. */
    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public PlayerState getPlayerState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    public boolean isIdle() {
        return state == PlayerState.Stopped;
    }

    public boolean isPreparing() {
        return state == PlayerState.Preparing;
    }

    /** True when the current track comes from the network rather than the app's assets. */
    public boolean isStreaming() {
        return (currentItem != null) && !currentItem.isAsset();
    }

    /** The track's length in ms; -1 when unknown. */
    public int getDuration() {
        return isPrepared() ? player.getDuration() : -1;
    }

    /** The play position in ms; -1 when unknown. */
    public int getCurrentPosition() {
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    public void seekTo(int position) {
        // A seek on a prepared track is broadcast with the asked-for position. While preparing,
        // only the last request is kept for onPrepared. When stopped, it is dropped.
        if (isPrepared()) {
            player.seekTo(position);
            Intent intent = broadcastIntent("POSITION_CHANGED");
            intent.putExtra(PREFIX + "extra.SEEK_POSITION", position);
            sendBroadcast(intent);
        } else if (state == PlayerState.Preparing) {
            pendingSeek = position;
        }
    }

    public PlayOrder getPlayOrder() {
        // With no playlist these report defaults and setRepeatMode does nothing.
        return (playlist != null) ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    public RepeatMode getRepeatMode() {
        return (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    /** Resumes the paused track when it is the one asked for; otherwise starts that track. */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        // A play request always lets the prepared track start, even if an album cleared autoPlay
        // when it bound.
        autoPlay = true;
        if (index == -1) {
            // For example, a current index of -1 (none chosen yet) becomes 0, and an index of 3
            // stays 3.
            index = Math.max(playlist.getCurrentIndex(), 0);
        }
        // Both the playlist and the item must match, since another album may hold an asset with
        // the same name.
        boolean sameTrack = playlist.isSameAs(currentPlaylist) && AudioItem.isSameTrack(currentItem, playlist.getItem(index));
        // A paused same track resumes from its position without preparing again. A playing same
        // track is left alone, since neither branch runs. Anything else, including a same track
        // still preparing, starts over.
        if ((state == PlayerState.Paused) && sameTrack) {
            playlist.setCurrentIndex(index);
            player.start();
            setState(PlayerState.Playing);
        } else if (state != PlayerState.Playing || !sameTrack) {
            startTrack(index);
        }
    }

    private void startTrack(int index) {
        // Keeps playback going across a track change even when an album cleared autoPlay on
        // binding.
        if (state == PlayerState.Playing) {
            autoPlay = true;
        }
        // The old player and any seek meant for the old track must go before the new track is set
        // up.
        releasePlayer();
        pendingSeek = -1;
        playlist.setCurrentIndex(index);
        AudioItem item = playlist.getCurrentItem();
        // When the playlist yields no item, playback stops but currentItem and the title keep
        // their previous values.
        if (item == null) {
            setState(PlayerState.Stopped);
            return;
        }
        currentItem = item;
        currentPlaylist = playlist;
        nowPlayingText = item.getTitle();
        // Title broadcasts go out before preparing, so listeners can show the new track while it
        // loads.
        sendBroadcast(broadcastIntent("TRACK_CHANGED"));
        Intent textIntent = broadcastIntent("NOW_PLAYING_TEXT_CHANGED");
        textIntent.putExtra(PREFIX + "extra.NOW_PLAYING_TEXT", nowPlayingText);
        sendBroadcast(textIntent);
        setState(PlayerState.Preparing);
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                String path = item.getUrl();
                // An empty folder leaves the bare name; folder "a" with "b.mp3" gives "a/b.mp3".
                if (playlist.getFolder().length() > 0) {
                    path = playlist.getFolder() + "/" + path;
                }
                AssetFileDescriptor afd = getAssets().openFd(path);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                player.setDataSource(item.getUrl());
            }
            player.prepareAsync();
        } catch (IOException e) {
            // An asset that can't be opened, or a bad source, ends here like a player error.
            fail();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Seeking before start makes playback begin at the requested position.
        if (pendingSeek != -1) {
            mp.seekTo(pendingSeek);
            pendingSeek = -1;
        }
        if (autoPlay) {
            mp.start();
            setState(PlayerState.Playing);
        } else {
            // Prepared but held; a later play request resumes it through the paused path.
            setState(PlayerState.Paused);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The playlist picks the next track by its order and repeat mode; when it has none, the
        // service stops but keeps the current item and title.
        if ((playlist != null) && playlist.advance(TrackChangeReason.COMPLETED)) {
            startTrack(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error as handled, so the player does not go on to report
        // completion.
        return true;
    }

    private void fail() {
        releasePlayer();
        setState(PlayerState.Stopped);
        Intent intent = broadcastIntent("ERROR");
        intent.putExtra(PREFIX + "extra.ERROR_MESSAGE",
                getString(R.string.service_unable_to_play, nowPlayingText));
        sendBroadcast(intent);
    }

    private void stop() {
        releasePlayer();
        setState(PlayerState.Stopped);
    }

    private boolean isPrepared() {
        // A preparing or stopped service counts as unprepared, so duration, position and seek
        // avoid the player.
        return (player != null) && ((state == PlayerState.Playing) || (state == PlayerState.Paused));
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            // Clearing the field lets isPrepared and later releases see that no player exists.
            player = null;
        }
    }

    private void setState(PlayerState newState) {
        state = newState;
        // The playlist keeps a copy of the state so that readers of the playlist see the same
        // value.
        if (playlist != null) {
            playlist.setState(newState);
        }
        Intent intent = broadcastIntent("STATE_CHANGED");
        intent.putExtra(PREFIX + "extra.STATE", newState.name());
        intent.putExtra(PREFIX + "extra.PLAYER_TYPE", playerType);
        sendBroadcast(intent);
    }

    private Intent broadcastIntent(String name) {
        Intent intent = new Intent(PREFIX + "broadcast." + name);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Limits delivery to receivers inside this app's own package.
        intent.setPackage(getPackageName());
        return intent;
    }
}
