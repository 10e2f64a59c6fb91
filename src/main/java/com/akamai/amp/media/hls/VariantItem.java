/*
 * Describes one HLS variant by bitrate, dimensions and codec strings, can travel through an
 * Android Parcel, and sorts by bitrate.
 */
package com.akamai.amp.media.hls;

import android.os.Parcel;
import android.os.Parcelable;

public class VariantItem implements Parcelable, Comparable<VariantItem> {

    private int mBitrate;
    private int mWidth;
    private int mHeight;
    private String mProfile = "";
    private String mVideoCodec = "";
    private String mAudioCodec = "";

    /**
     * Must read fields in exactly the order writeToParcel writes them: three ints, then profile,
     * video codec and audio codec.
     */
    public VariantItem(Parcel parcel) {
        mBitrate = parcel.readInt();
        mWidth = parcel.readInt();
        mHeight = parcel.readInt();
        mProfile = parcel.readString();
        mVideoCodec = parcel.readString();
        mAudioCodec = parcel.readString();
    }

    /**
     * Argument order puts videoCodec before profile, unlike the parcel order, so swapping the two
     * arguments mixes up those fields without any error.
     */
    public VariantItem(int bitrate, int width, int height, String videoCodec, String profile, String audioCodec) {
        mBitrate = bitrate;
        mWidth = width;
        mHeight = height;
        mProfile = profile;
        mVideoCodec = videoCodec;
        mAudioCodec = audioCodec;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getVideoProfile() {
        return mProfile;
    }

    public String getVideoCodec() {
        return mVideoCodec;
    }

    public String getAudioCodec() {
        return mAudioCodec;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mBitrate);
        parcel.writeInt(mWidth);
        parcel.writeInt(mHeight);
        parcel.writeString(mProfile);
        parcel.writeString(mVideoCodec);
        parcel.writeString(mAudioCodec);
    }

    /**
     * Used by the Android framework to rebuild single items and arrays from a Parcel.
     */
    public static final Creator<VariantItem> CREATOR = new Creator<VariantItem>() {
        @Override
        public VariantItem createFromParcel(Parcel parcel) {
            return new VariantItem(parcel);
        }

        @Override
        public VariantItem[] newArray(int i) {
            return new VariantItem[i];
        }
    };

    /**
     * Orders by bitrate alone, so two variants with equal bitrate but different resolutions
     * compare as 0; the explicit comparison avoids the overflow a subtraction could hit at extreme
     * values.
     */
    @Override
    public int compareTo(VariantItem another) {
        return mBitrate == another.mBitrate ? 0 : (mBitrate < another.mBitrate ? -1 : 1);
    }
}
