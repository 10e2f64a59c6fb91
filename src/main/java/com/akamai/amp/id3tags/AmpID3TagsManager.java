/*
 * Collects ID3 tag data for a player view along two routes and reports it to listeners. On the
 * direct route, the player's metadata callback turns each Metadata into an ID3TagData from its
 * first TXXX frame and notifies listeners at once. On the segment route, an extended event with
 * code 1 runs a native extractor on a segment's raw section bytes and stores the deserialized tags
 * under mLock. A later code-2 event carrying that segment URL and an offset is posted to
 * mCommandsHandler, which takes the stored tags whose rounded second matches and notifies
 * listeners. setVideoPlayerView wires up both routes.
 */
package com.akamai.amp.id3tags;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.akamai.amp.exoplayer2.metadata.Metadata;
import com.akamai.amp.exoplayer2.metadata.MetadataOutput;
import com.akamai.amp.exoplayer2.metadata.id3.Id3Frame;
import com.akamai.amp.media.IPlayerEventsListener;
import com.akamai.amp.media.ISegmentInfoListener;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.VideoPlayerViewExo;
import com.akamai.amp.utils.Utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

@Deprecated
public class AmpID3TagsManager {
    private static final String LOG_TAG = AmpID3TagsManager.class.getSimpleName();
    public static final String VERSION = "9.10.1";

    /**
     * Guards mID3Tags and mID3TagsRenderTime, which the extraction task fills on a background
     * thread while the handler and getId3TagsByPosition read them.
     */
    private Object mLock = new Object();

    private List<ID3TagEventListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Tags still waiting to be delivered; getTextForPosition removes each one as it hands it out.
     */
    private List<ID3TagData> mID3Tags = new ArrayList<>();
    /**
     * Every extracted tag, never pruned, so getId3TagsByPosition can still find tags that were
     * already delivered.
     */
    private List<ID3TagData> mID3TagsRenderTime = new ArrayList<>();

    private NativeID3TagExtractor mNativeID3TagExtractor;

    private VideoPlayerView mVideoPlayerView;

    @Deprecated
    public AmpID3TagsManager() {
        Utils.checkModuleVersion(LOG_TAG, VERSION);
    }

    @Deprecated
    public void addEventListener(ID3TagEventListener listener) {
        if (listener == null) return;
        mListeners.add(listener);
    }

    @Deprecated
    public void removeEventListener(ID3TagEventListener listener) {
        mListeners.remove(listener);
    }

    @Deprecated
    public void setVideoPlayerView(VideoPlayerView videoPlayerView) {
        mVideoPlayerView = videoPlayerView;
        // A non-null view must be a VideoPlayerViewExo, or the cast below throws
        // ClassCastException. Passing null only clears the stored view and registers nothing.
        if (videoPlayerView != null) {
            mVideoPlayerView.setSegmentInfoListener(getSegmentInfoListener());
            mVideoPlayerView.addEventsListener(getPlayerEventsListener());
            ((VideoPlayerViewExo) mVideoPlayerView).setID3MetadataListener(getMetadataOutput());
        }
    }

    @Deprecated
    public List<ID3TagData> getId3TagsByPosition(int position) {
        List<ID3TagData> result = new ArrayList<ID3TagData>();
        synchronized (mLock) {
            for (ID3TagData tag : mID3TagsRenderTime) {
                // The cast binds before the division, so the start time is truncated to whole
                // seconds. A start of 4999 therefore matches position 4, not 5, and position is
                // compared in seconds.
                int intStartTime = (int) tag.getStartTime() / 1000;
                if (position == intStartTime) {
                    result.add(tag);
                }
            }
        }
        return result;
    }

    private ISegmentInfoListener iSegmentInfoListener = new ISegmentInfoListener() {
        //extended events callbacks
        @Override
        public boolean onPlayerExtendedEvent(int eventCode, String url, byte[] SCTESection) {
            boolean result = false;

            // Only code 1 with section bytes triggers extraction. get() waits until the background
            // task finishes, so its tags are stored before this returns. The method returns false
            // only when that wait is interrupted or the task throws; every other case returns
            // true.
            if (SCTESection != null && eventCode == 1) {
                ID3TagExtractorTask task = new ID3TagExtractorTask(url);
                try {
                    task.execute(SCTESection).get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                    return result;
                }
            }

            return true;
        }

        @Override
        public boolean onPlayerExtendedEvent(int eventCode, String url, int parameters) {

            // Code 2 reports a segment URL and an offset, packed into a message so the lookup runs
            // on the handler's thread. Any other code is posted as an empty message, which
            // handleMessage ignores.
            if (eventCode == 2) {
                Message msg = Message.obtain(null, 2);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putInt("offset", parameters);
                msg.setData(bundle);
                return mCommandsHandler.sendMessage(msg);
            }
            return mCommandsHandler.sendEmptyMessage(eventCode);
        }

    };
    /**
     * Forwards player events as empty messages. Only code 2 is acted on there, and without a
     * bundle it passes a null url and offset 0.
     */
    private IPlayerEventsListener iPlayerEventsListener = new IPlayerEventsListener() {
        @Override
        public boolean onPlayerEvent(int eventCode) {
            return mCommandsHandler.sendEmptyMessage(eventCode);
        }

        @Override
        public boolean onPlayerExtendedEvent(int eventCode, int width, int height) {
            return mCommandsHandler.sendEmptyMessage(eventCode);
        }
    };

    private MetadataOutput metadataOutput = new MetadataOutput() {
        @Override
        public void onMetadata(Metadata metadata) {
            ID3TagData id3TagData = convert(metadata);
            notifyListeners(id3TagData);
        }
    };

    private ISegmentInfoListener getSegmentInfoListener() {
        return iSegmentInfoListener;
    }

    private IPlayerEventsListener getPlayerEventsListener() {
        return iPlayerEventsListener;
    }

    private MetadataOutput getMetadataOutput() {
        return metadataOutput;
    }

    private ID3TagData convert(Metadata metadata) {
        // Tags from the metadata route carry no start time, segment URL or raw bytes. They are
        // never stored and reach listeners only directly.
        return new ID3TagData(getTxxxText(metadata), 0, "", new byte[0], metadata);
    }

    private String getTxxxText(Metadata metadata) {
        if (metadata == null) {
            return "";
        }

        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry entry = metadata.get(i);
            if (entry == null) {
                Log.e(LOG_TAG, "NULL Metadata.Entry found");
                continue;
            }

            if (!(entry instanceof Id3Frame) || !"TXXX".equals(((Id3Frame) entry).id)) {
                continue;
            }

            return ((Id3Frame)entry).getValue();
        }
        return "";
    }

    /**
     * Built with the no-argument constructor, the handler runs on the looper of the thread that
     * creates the manager. Segment lookups and the listener calls they trigger happen on that
     * thread.
     */
    private Handler mCommandsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2 && mVideoPlayerView != null) {
                Bundle bundle = msg.getData();
                String url = bundle.getString("url");
                int offset = bundle.getInt("offset");
                Log.i("SEGMENT", "PP: " + mVideoPlayerView.getCurrentStreamPositionMS() +
                        "offset: " + offset);
                extractSubtitleDataForSegmentOffset(url, offset);
            }
        }
    };

    private void extractSubtitleDataForSegmentOffset(String url, int offset) {
        if (mVideoPlayerView == null) return;
        ArrayList<ID3TagData> subtitleData = getTextForPosition(url, offset);
        for (ID3TagData sdd : subtitleData) {
            // Tags with null or empty text are skipped here, although getTextForPosition has
            // already removed them from mID3Tags.
            if (sdd.getText() != null && !sdd.getText().equals("")) {
                Log.d(LOG_TAG, sdd.getText() + "  //for position segment " + offset);
                notifyListeners(sdd);
            }
        }
    }

    private void notifyListeners(ID3TagData id3TagData) {
        for (ID3TagEventListener listener : mListeners) {
            if (listener == null) continue;
            listener.onFoundID3TagData(id3TagData);
        }
    }

    private class ID3TagExtractorTask extends AsyncTask<byte[], Object, Void> {
        private String mSegmentUrl;

        ID3TagExtractorTask(String url) {
            this.mSegmentUrl = url;
        }

        @Override
        protected Void doInBackground(byte[]... buffer) {
            Log.d(LOG_TAG, "Start extraction task. Length: " + buffer[0].length);

            // The section bytes are copied into a direct buffer, which is what the native parser
            // receives.
            ByteBuffer SCTEByteBuffer = ByteBuffer.allocateDirect(buffer[0].length);
            SCTEByteBuffer.put(buffer[0]);

            byte[] parsedData = getNativeID3TagExtractor().parse(SCTEByteBuffer);
            SCTEByteBuffer.clear();
            Log.d(LOG_TAG, "Parsed data size: " + parsedData.length);
            // each serialized record is 512 bytes of text followed by an 8-byte time
            for (int nPos = 0; nPos < parsedData.length; nPos += 520) {
                // A trailing record shorter than 520 bytes makes Deserialize throw, and it is
                // logged and skipped. For 1100 parsed bytes, the records at 0 and 520 are stored
                // and the one at 1040 is dropped.
                try {
                    ID3TagData id3TagData = Serialization.Deserialize(parsedData, nPos, mSegmentUrl);
                    synchronized (mLock) {
                        mID3Tags.add(id3TagData);
                        mID3TagsRenderTime.add(id3TagData);
                    }
                } catch (IllegalArgumentException ex) {
                    Log.e(LOG_TAG, "Detected error on deserialization ID3 tag data: " + ex.getMessage());
                }
            }
            return null;
        }
        private NativeID3TagExtractor getNativeID3TagExtractor() {
            // Created lazily on first use and kept in the outer field, so all later tasks share
            // one extractor.
            if (mNativeID3TagExtractor == null) {
                mNativeID3TagExtractor = new NativeID3TagExtractor();
            }
            return mNativeID3TagExtractor;
        }
        @Override
        protected void onPostExecute(Void results) {
            Log.d(LOG_TAG, "Finished ID3 tag extraction task");
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(LOG_TAG, "Starting ID3 tag extraction task....");
        }
    }

    /**
     * Converts milliseconds to the nearest whole second, rounding halves up: 1499 gives 1 and 1500
     * gives 2.
     */
    private int millisToSeconds(int time) {
        double seconds = time / 1000.00;
        return roundUp(seconds);
    }

    /**
     * Compares the distances to the truncated value and to the next integer; a tie picks the upper
     * one.
     */
    private static int roundUp(double input) {
        int down = (int) input;
        int up = down + 1;
        double diffDown = input - down;
        double diffUp = up - input;

        return diffUp <= diffDown ? up : down;
    }

    /**
     * Returns the pending tags for the given segment URL whose start time and currentPosition
     * round to the same second. It removes them from mID3Tags so each is returned at most once,
     * while mID3TagsRenderTime keeps them. For example, a tag starting at 2400 and an offset of
     * 1600 both round to 2, so they match.
     */
    private ArrayList<ID3TagData> getTextForPosition(String url, int currentPosition) {
        ArrayList<ID3TagData> subtitleData = new ArrayList<ID3TagData>();

        synchronized (mLock) {
            if (mID3Tags.size() <= 0) return subtitleData;

            for (ID3TagData sdd : mID3Tags) {
                if (sdd.getSegmentUrl().equals(url)) {
                    int segmentPositionToSeconds = millisToSeconds((int) sdd.getStartTime());
                    int currentPositionToSeconds = millisToSeconds(currentPosition);
                    if (segmentPositionToSeconds == currentPositionToSeconds) {
                        String msg = "ST: " + sdd.getStartTime() + ", P: " + currentPosition
                                + " RST: " + segmentPositionToSeconds
                                + ", RP: " + currentPositionToSeconds
                                + ", PP: " + mVideoPlayerView.getCurrentStreamPositionMS();
                        Log.i("TIMING-ID3", msg);
                        subtitleData.add(sdd);
                    }
                }
            }
            // drop the messages for the position
            for (ID3TagData sdd : subtitleData) {
                mID3Tags.remove(sdd);
            }
        }
        return subtitleData;
    }
}
