/*
 * A single static switch gives each known event id the name of its constant, and gives any other
 * id a fallback name that includes the number.
 */
package com.akamai.amp.media;

/**
 * Names of the event ids fired to an {@link IPlayerEventsListener}.
 */
public class PlayerEvents {

    /**
     * 7, 10, 24 and 25 have no case, nor does any id below 0 or above 33, so all of these reach
     * default; e.g. 7 gives PLAYER_EVENT_TYPE_UNKNOWN(7) and -1 gives
     * PLAYER_EVENT_TYPE_UNKNOWN(-1).
     */
    public static String toString(int eventType) {
        switch (eventType) {
            case 0: return "PLAYER_EVENT_TYPE_POSITION_UPDATE";
            case 1: return "PLAYER_EVENT_TYPE_READY_AFTER_RESUME";
            case 2: return "PLAYER_EVENT_TYPE_PLAYBACK_COMPLETED";
            case 3: return "PLAYER_EVENT_TYPE_START_PLAYING";
            case 4: return "PLAYER_EVENT_TYPE_ERROR";
            case 5: return "PLAYER_EVENT_TYPE_START_BUFFERING";
            case 6: return "PLAYER_EVENT_TYPE_FINISH_BUFFERING";
            case 8: return "PLAYER_EVENT_TYPE_BITRATE_CHANGE";
            case 9: return "PLAYER_EVENT_TYPE_VIDEOVIEW_PREPARED";
            case 11: return "PLAYER_EVENT_TYPE_SEEK_COMPLETE";
            case 12: return "PLAYER_EVENT_TYPE_FULL_SCREEN";
            case 13: return "PLAYER_EVENT_TYPE_SIZE_CHANGE";
            case 14: return "PLAYER_EVENT_TYPE_LOAD_REQUESTED";
            case 15: return "PLAYER_EVENT_TYPE_RESUME";
            case 16: return "PLAYER_EVENT_TYPE_PAUSE";
            case 17: return "PLAYER_EVENT_TYPE_GOING_TO_BACKGROUND";
            case 18: return "PLAYER_EVENT_TYPE_COMING_FROM_BACKGROUND";
            case 19: return "PLAYER_EVENT_TYPE_SEEK_STARTED";
            case 20: return "PLAYER_EVENT_TYPE_CHUNK_LOADED";
            case 21: return "PLAYER_EVENT_TYPE_STOP";
            case 22: return "PLAYER_EVENT_TYPE_PLAY_REQUESTED";
            case 23: return "PLAYER_EVENT_TYPE_RELEASE_PLAYER";
            case 26: return "PLAYER_EVENT_TYPE_LOGICAL_RESUME_IS_COMING";
            case 27: return "PLAYER_EVENT_TYPE_LOGICAL_PAUSE_IS_COMING";
            // Taken from IPlayerEventsListener, so this name follows that constant; if the
            // constant were changed to an id already listed here, such as 29, the duplicate case
            // label would stop the switch from compiling.
            case IPlayerEventsListener.PLAYER_EVENT_TYPE_ALL_PLAYBACK_COMPLETED: return "PLAYER_EVENT_TYPE_ALL_PLAYBACK_COMPLETED";
            case 29: return "PLAYER_EVENT_TYPE_PROGRESS_BAR_SHOWN";
            case 30: return "PLAYER_EVENT_TYPE_PROGRESS_BAR_HIDDEN";
            case 31: return "PLAYER_EVENT_TYPE_SUBTITLES_ENABLED";
            case 32: return "PLAYER_EVENT_TYPE_SUBTITLES_DISABLED";
            case 33: return "PLAYER_EVENT_TYPE_STALLED";
            default: return "PLAYER_EVENT_TYPE_UNKNOWN(" + eventType + ")";
        }
    }
}
