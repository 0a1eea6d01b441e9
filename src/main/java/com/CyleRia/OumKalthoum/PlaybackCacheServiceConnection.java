package com.CyleRia.OumKalthoum;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and queues the load of the cache file.
 */
final class PlaybackCacheServiceConnection implements ServiceConnection
{
	final Audio95490 audio;
	
	PlaybackCacheServiceConnection( Audio95490 activity )
	{
		audio = activity;
	}
	
    public final void onServiceConnected( ComponentName className, IBinder service )
    {
        // This is called when the connection with the service has been
        // established, giving us the service object we can use to
        // interact with the service.  Because we have bound to a explicit
        // service that we know is running in our own process, we can
        // cast its IBinder to a concrete class and directly access it.
    	audio.audioCacheService = (AudioCacheService) ( ( ServiceBinder ) service ).getService();

    	// The bound flag is set before the load is queued.
    	audio.cacheServiceBound = true;
    	
    	/* load the cache file */
    	audio.audioCacheService.queueCacheLoad( "Audio95490_cache.dat" );


    }

    public final void onServiceDisconnected( ComponentName className )
    {
        // This is called when the connection with the service has been
        // unexpectedly disconnected -- that is, its process crashed.
        // Because it is running in our same process, we should never
        // see this happen.
    	audio.cacheServiceBound = false;
    	
    	// The flag is cleared, then the pending cache task is dropped.
    	audio.loadTask = null;
    	
    }
}
