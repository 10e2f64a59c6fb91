// Stand-in for Glide's RequestManager: starts loads and clears views.
package com.bumptech.glide;

import android.view.View;
import android.widget.ImageView;

public class RequestManager {
    private final Glide glide;

    RequestManager(Glide glide) {
        this.glide = glide;
    }

    public RequestBuilder load(String model) {
        return new RequestBuilder(glide, model);
    }

    /**
     * Unlike Glide, cancels nothing; pending loads see the tag.
     */
    public void clear(View view) {
        view.setTag(R_TAG, null);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
    }

    static final int R_TAG = 0x7f7f0001;
}
