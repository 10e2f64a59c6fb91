/*
 * A set of listeners that rejects null and duplicate entries, logging each rejection and each
 * addition. Because it is copy-on-write, it can be iterated while listeners are added or removed.
 */
package com.akamai.amp.media;

import com.akamai.amp.exoplayer2.offline.DownloadManager;
import com.akamai.amp.utils.LogManager;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

public class Listeners<T> extends CopyOnWriteArraySet<T> {
    private static String TAG = DownloadManager.Listener.class.getSimpleName();

    @Override
    public boolean add(T listener) {
        if(listener == null){
            LogManager.error(TAG, "Error: listener cannot be null");
            return false;
        }
        if(this.contains(listener)){
            LogManager.error(TAG, "Error: listener was already added " + listener);
            return false;
        }
        boolean result = super.add(listener);
        LogManager.log(TAG, "Added listener: " + listener);
        return result;
    }

    @Override
    public void forEach(Consumer<? super T> action) {
        // Drops a null entry, if one is present, before the inherited iteration runs.
        remove(null);
        super.forEach(action);
    }
}
