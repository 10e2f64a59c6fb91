package com.akamai.amp.media.elements;

/**
 * Provides information about the available quality levels
 */
public class QualityLevel implements Comparable<QualityLevel> {
    private final int bitrateInBitsPerSecond;
    private final int width;
    private final int height;

    /**
     * @param bitrateInBitsPerSecond The bitrate in bits per second
     * @param width The width in pixels
     * @param height The height in pixels
     */
    public QualityLevel(int bitrateInBitsPerSecond, int width, int height) {
        this.bitrateInBitsPerSecond = bitrateInBitsPerSecond;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the bitrate in bits per second
     *
     * @return the bitrate in bits per second
     */
    public int getBitrateInBitsPerSecond() {
        return bitrateInBitsPerSecond;
    }

    /**
     * Returns the bitrate in kilobits per second
     *
     * @return the bitrate in kilobits per second
     */
    public int getBitrateInKilobitsPerSecond() {
        // Divides by 1024 and truncates: 2,048,000 bits per second gives 2000.
        return bitrateInBitsPerSecond / 1024;
    }

    /**
     * Returns the width in pixels
     *
     * @return the width in pixels
     */
    public int getWidth() {
        return width;
    }

    /**
     * Returns the height in pixels
     *
     * @return the height in pixels
     */
    public int getHeight() {
        return height;
    }

    /**
     * For comparing objects in a Collection or an Array for building a sorted list
     * @param another
     * @return a negative value if less, 0 if equal and a positive value if greater than the given value
     */
    @Override
    public int compareTo(QualityLevel another) {
        return compare(this, another);
    }

    /**
     * Function for comparing 2 QualityLevel objects and comparing by priority:
     *
     * 1st - bitrate
     * 2nd - width
     * 3rd - height
     *
     * @param lq1
     * @param lq2
     * @return a negative value if lq1 is less than lq2, 0 if equal and a positive value if lq1 is greater than lq2
     */
    private static int compare(QualityLevel lq1, QualityLevel lq2) {

        // Orders by bitrate, then width, then height. For example, equal bitrates with widths 1280
        // and 1920 give -640.
        int bitrateDiff = lq1.bitrateInBitsPerSecond - lq2.bitrateInBitsPerSecond;
        if (bitrateDiff == 0) {
            int widthDiff = lq1.width - lq2.width;
            if (widthDiff == 0) {
                return lq1.height - lq2.height;
            } else {
                return widthDiff;
            }
        } else {
            return bitrateDiff;
        }
    }

    @Override
    public String toString() {
        // Same truncated division as getBitrateInKilobitsPerSecond: 2,048,000 bps at 1280x720
        // prints "2000Kbps 1280x720".
        return (bitrateInBitsPerSecond / 1024) + "Kbps " + width + "x" + height;
    }
}
