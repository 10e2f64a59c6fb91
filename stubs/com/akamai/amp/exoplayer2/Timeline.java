// Stand-in for ExoPlayer's Timeline: one window (and one period) per playlist item, as its source described it.
package com.akamai.amp.exoplayer2;

public final class Timeline {
    public static final Timeline EMPTY = new Timeline(new Window[0]);

    private final Window[] windows;

    public Timeline(Window[] windows) {
        this.windows = windows;
    }

    public boolean isEmpty() {
        return windows.length == 0;
    }

    public int getWindowCount() {
        return windows.length;
    }

    public Window getWindow(int windowIndex, Window window) {
        Window from = windows[windowIndex];
        window.windowStartTimeMs = from.windowStartTimeMs;
        window.defaultPositionMs = from.defaultPositionMs;
        window.positionInFirstPeriodMs = from.positionInFirstPeriodMs;
        return window;
    }

    public Period getPeriod(int periodIndex, Period period) {
        // Period index equals window index, as each window has exactly one period here; ExoPlayer
        // timelines may hold several per window.
        period.positionInWindowMs = -windows[periodIndex].positionInFirstPeriodMs;
        return period;
    }

    public static final class Window {
        public long windowStartTimeMs = C.TIME_UNSET;
        public long defaultPositionMs;
        public long positionInFirstPeriodMs;

        public long getDefaultPositionMs() {
            return defaultPositionMs;
        }
    }

    public static final class Period {
        private long positionInWindowMs;

        public long getPositionInWindowMs() {
            return positionInWindowMs;
        }
    }
}
