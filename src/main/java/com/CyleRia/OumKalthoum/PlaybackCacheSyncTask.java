package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * The audio field must be set before execute, because doInBackground dereferences it without a
 * null check.
 */
final class PlaybackCacheSyncTask extends AsyncTask
{
	Audio95490 audio = null;

	/**
	 *  Syncs the cache state of the playlist items with the network
	 *  and the player, and queues downloads.
	 */
	
	@Override
	protected Object doInBackground( Object... params )
	{
		/* check for deletion by wifi and queue downloads */
		boolean onWifi = false;
		boolean onOnline = false;
		boolean listNeedsUpdate = false;
		
		// With no playlist or no cache service the task returns false and the list is not
		// refreshed.
		if( audio.playlist != null && audio.audioCacheService != null )
		{
			onWifi = NetworkState.isAvailable();
			onOnline = NetworkState.isDownloadAllowed();
					
			if( audio.audioService != null )
			{				
				// When the service plays another playlist, an empty item stands in so that no list
				// entry counts as current.
				boolean inPlaylist = audio.playlist.isSameAs( audio.audioService.getPlaylist() );
				AudioItem item = inPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
				
				// isCancelled is checked on every pass, so a cancelled task stops before the next
				// item.
				for( int count = audio.playlist.size(), x = 0; x < count && !isCancelled(); x++ )
				{
					AudioItem listItem = audio.playlist.getItem( x );
					
					if( listItem == null )
						continue;
					
					String itemHash = listItem.getId();
					boolean _itemCurrent = listItem.isSameItem( item );
				
					if( audio.audioCacheService.hasItem( itemHash ) )
					{
						CacheItem _item = audio.audioCacheService.getItem( itemHash );
						
						/* do deletions only if the item HAS been cached, but is no longer */
						if( _item.isCached() && !( onWifi && audio.isCached( itemHash ) ) )
						{
							audio.audioCacheService.setCached( itemHash, false );
						
							listNeedsUpdate = true;
						}
						
						/* 
						 * Automatically download queued items in the playlist
						 */
						CacheState status = _item.getState();
						// Queued items are downloaded only while online, if downloadable and not
						// local. This branch never sets listNeedsUpdate.
						if( onOnline && status == CacheState.QUEUED )
						{
							if( listItem.isDownloadable() )
							{
								if( !listItem.getSource().isLocal() )
									audio.audioCacheService.download( listItem.getId(), false, false );
							}
						}
						
						else if( ( status == CacheState.PLAYING || status == CacheState.STREAMING ) && 
								( !inPlaylist || !_itemCurrent ) )
						{	
							audio.audioCacheService.setStatus( itemHash, CacheState.STOPPED );

							listNeedsUpdate = true;
						}
					}
					
					/* 
					 * mark the current item with the state of the player
					 */
					if( inPlaylist && _itemCurrent )
					{
						CacheState status = null;
						
						if( audio.audioService.isPlaying() )
						{
							if( audio.audioService.isStreaming() )
								status = CacheState.STREAMING;
							
							else 
								status = CacheState.PLAYING;
							
							audio.audioCacheService.setStatus( itemHash, status );
							listNeedsUpdate = true;
						}
						
						else if( audio.audioService.isPaused() )
						{
							audio.audioCacheService.setStatus( itemHash, CacheState.PAUSED );
							listNeedsUpdate = true;
						}
					}
				} 
			}
		
				
			else
			{
				// Without the player only the cached flags are checked. Statuses are left as they
				// are and nothing is downloaded.
				for( int count = audio.playlist.size(), x = 0; x < count && !isCancelled(); x++ )
				{
					AudioItem item = audio.playlist.getItem( x );
					
					if( item == null )
						continue;
					
					String itemHash = item.getId();
					
					if( audio.audioCacheService.hasItem( itemHash ) )
					{
						CacheItem _item = audio.audioCacheService.getItem( itemHash );
						
						/* do deletions only if the item HAS been cached, but is no longer */
						if( _item.isCached() && !( onWifi && audio.isCached( itemHash ) ) )
						{
							audio.audioCacheService.setCached( itemHash, false );
							listNeedsUpdate = true;
						}
					}
				} 
			}
		}
		
		// True only if some cache state changed.
		return new Boolean( listNeedsUpdate );
	}
	
	protected void onPostExecute( Object result )
	{	
		Boolean b = (Boolean) result;

		// No refresh after cancellation or when nothing changed.
		if( !isCancelled() && b )
		{
			/* refresh list, or adapter attached to adapter view */
			BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
			if( adapter != null )
				adapter.notifyDataSetChanged();
		}	
	}
	
	
    protected void onCancelled() {}

}
