package com.akamai.amp.uimobile.generic.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.akamai.amp.uimobile.R;
import com.akamai.amp.utils.LogManager;
import com.bumptech.glide.Glide;

/**
 * Seek-preview box holding the target time and a thumbnail. Both views stay null until
 * inflateThumbnailContainer() runs, and until then the update and clear methods do nothing.
 */
public class ThumbnailContainer extends LinearLayout {
    public static final float DEFAULT_THUMBNAIL_BOUNDARY = 30f;

    public TextView targetTimeTextView;
    public ImageView thumbnailImage;

    /**
     * Only the XML constructor exists, so this view is created from layouts.
     */
    public ThumbnailContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Initialization method for the thumbnail container
     */
    public void inflateThumbnailContainer() {
        //make sure the container is clean
        removeAllViews();
        // Starts hidden, and showing it is left to the caller.
        setVisibility(INVISIBLE);

        //inflate the container view
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Attaching to this container puts the inflated views directly under it, so the
        // findViewById calls below can find them.
        layoutInflater.inflate(R.layout.thumbnail_container, this, true);

        //make sure this is the last layer to be shown
        bringToFront();

        //loads our required items
        targetTimeTextView = findViewById(R.id.target_position_textview);
        thumbnailImage = findViewById(R.id.thumbnail_image_view);
    }

    /**
     * Updates the text showing the current target time
     *
     * @param valueToUpdate text to show as target time
     */
    public void updateTargetTime(String valueToUpdate) {
        // Calls made before inflation are ignored.
        if (targetTimeTextView == null) {
            return;
        }

        targetTimeTextView.setText(valueToUpdate);
    }

    /**
     * Updates the currently shown thumbnail
     *
     * @param targetThumbnailImage url of the thumbnail image to load
     */
    public void updateThumbnailImage(String targetThumbnailImage) {
        if (thumbnailImage == null) {
            return;
        }

        // If Glide is absent at runtime, the first use throws NoClassDefFoundError. It is caught
        // here, so thumbnails are skipped with a log instead of crashing the player.
        try {
            Glide.with(this).load(targetThumbnailImage).preload();
            Glide.with(this).load(targetThumbnailImage).into(thumbnailImage);

        } catch (NoClassDefFoundError noClassDefFoundError) {
            LogManager.error(ThumbnailContainer.class.getCanonicalName(), "Glide library not found: " +
                    "https://github.com/bumptech/glide -> Make sure it is properly imported into your project for thumbnails to operate correctly");
        }
    }

    /**
     * Clears the image currently loaded into the thumbnail view
     */
    public void clearThumbnailImage() {
        if (thumbnailImage == null) {
            return;
        }

        try {
            // Cancels any pending load into the view as well as clearing the image it shows.
            Glide.with(this).clear(thumbnailImage);

        } catch (NoClassDefFoundError noClassDefFoundError) {
            LogManager.error(ThumbnailContainer.class.getCanonicalName(), "Glide library not found: " +
                    "https://github.com/bumptech/glide -> Make sure it is properly imported into your project for thumbnails to operate correctly");
        }
    }

    /**
     * Clears up the Glide memory cache
     */
    public void clearMemory() {

        try {
            // Glide allows clearMemory() only on the main thread.
            Glide.get(getContext()).clearMemory();

        } catch (NoClassDefFoundError noClassDefFoundError) {
            LogManager.error(ThumbnailContainer.class.getCanonicalName(), "Glide library not found: " +
                    "https://github.com/bumptech/glide -> Make sure it is properly imported into your project for thumbnails to operate correctly");
        }
    }
}
