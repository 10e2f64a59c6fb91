/*
 * Shows a single-choice dialog listing "Auto" followed by the player's quality levels in sorted
 * descending order, and applies the picked level to the player. setVideoPlayerView must be called
 * before setQualityLevels, which reads the current bitrate and builds the dialog; show and
 * setCheckedItem do nothing until then. Rows are offset by one for "Auto", and qualityLevelOrder
 * translates between the player's original indices and the sorted positions.
 */
package com.akamai.amp.uimobile.generic.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.elements.QualityLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QualityPickerDialog {

    private static final String TAG = "com.akamai.amp.uimobile.generic.dialog.QualityPickerDialog";

    private static final String AUTO_LABEL = "Auto";
    private static final String KBPS_LABEL = " Kbps";

    private Context context;
    private VideoPlayerView videoPlayerView;
    private AlertDialog alertDialog;
    private List<CharSequence> items;
    private List<Integer> qualityLevelOrder;
    /**
     * This is a row index in the dialog, so 0 is Auto and the level at sorted position p is row p
     * + 1.
     */
    private int checkedItem = 0;
    /**
     * Once true, initDialog keeps checkedItem instead of recomputing it from the player's selected
     * index.
     */
    private boolean alreadyCheckedItem = false;
    private long currentBitRate;

    private final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            if (i == DialogInterface.BUTTON_NEGATIVE || i == DialogInterface.BUTTON_POSITIVE) {
                return; // Not 'auto' selector option, not a quality level, so don't apply change
            }

            // For a click on row i, i - 1 is the sorted position; clicking Auto gives -1, which
            // getOriginalIndex passes through unchanged as -1.
            checkedItem = i - 1;
            alreadyCheckedItem = true;

            int originalIndex = getOriginalIndex(checkedItem);
            videoPlayerView.setQualityLevel(originalIndex);

            // Converts the sorted position back into a row index so the next rebuild checks the
            // row that was clicked.
            checkedItem++;
            alertDialog.dismiss();
        }
    };

    public QualityPickerDialog(Context context) {
        this.context = context;
    }

    public void setVideoPlayerView(VideoPlayerView videoPlayerView) {
        this.videoPlayerView = videoPlayerView;
        currentBitRate = this.videoPlayerView.getCurrentBitrate();
    }

    public void setQualityLevels(List<QualityLevel> qualityLevels) {
        if (qualityLevels.isEmpty()) {
            return;
        }
        items = new ArrayList<>();
        items.add(AUTO_LABEL);
        List<QualityLevel> sorted = buildOrderedList(qualityLevels);
        for (QualityLevel level : sorted) {
            int bitrate = level.getBitrateInKilobitsPerSecond();
            items.add(bitrate + KBPS_LABEL);

            // Compares in bits per second against the bitrate captured in setVideoPlayerView,
            // preselecting the matching row before initDialog may override it.
            if (currentBitRate == level.getBitrateInBitsPerSecond()) {
                checkedItem = items.size() - 1;
            }
        }

        initDialog();
    }

    public boolean isShowing() {
        return alertDialog != null && alertDialog.isShowing();
    }

    public void show() {
        if (alertDialog != null) {
            // Rebuilding before each show makes the checked row follow the latest checkedItem.
            initDialog();
            alertDialog.show();
        }
    }

    public void hide() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public void setCheckedItem(int checkedItem) {
        if (items == null) {
            return;
        }

        // The argument is an index in the player's original list, and it is converted to its row
        // below.
        boolean indexInRange = checkedItem >= 0 && checkedItem < qualityLevelOrder.size();
        if (!indexInRange) {
            return;
        }

        this.checkedItem = qualityLevelOrder.get(checkedItem) + 1;
        alreadyCheckedItem = true;
    }

    private List<QualityLevel> buildOrderedList(List<QualityLevel> list) {
        // Sorting and then reversing gives the reverse of QualityLevel's natural order, done on a
        // copy so the caller's list keeps its order.
        List<QualityLevel> sortedList = new ArrayList<>(list);
        Collections.sort(sortedList);
        Collections.reverse(sortedList);

        // matches original index order to the sorted order
        qualityLevelOrder = new ArrayList<>(Collections.nCopies(list.size(), -1));
        // Example: original [A, B, C] sorted to [B, C, A] gives qualityLevelOrder [2, 0, 1],
        // meaning A sits at sorted position 2.
        for (QualityLevel qualityLevel : list) {
            int index = list.indexOf(qualityLevel);
            int sorted = sortedList.indexOf(qualityLevel);
            qualityLevelOrder.set(index, sorted);
        }

        return sortedList;
    }


    private void initDialog() {
        if (!alreadyCheckedItem) {
            int selectedQualityLevel = videoPlayerView.getSelectedQualityLevelIndex();
            if (selectedQualityLevel == -1) {
                checkedItem = 0;
            } else {
                checkedItem = qualityLevelOrder.get(selectedQualityLevel) + 1;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Video Quality Levels");
        builder.setCancelable(true);
        builder.setSingleChoiceItems(items.toArray(new CharSequence[]{}), checkedItem, onClickListener);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                hide();
            }
        });

        alertDialog = builder.create();
    }

    private int getOriginalIndex(int sortedIndex) {
        if (sortedIndex < 0) {
            return -1;
        }
        // This is the inverse lookup: with qualityLevelOrder [2, 0, 1], sorted position 0 is found
        // at original index 1.
        return qualityLevelOrder.indexOf(sortedIndex);
    }
}
