// Stand-in for Glide's RequestBuilder: loads one image off the main thread.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class RequestBuilder {
    private final Glide glide;
    private final String model;

    RequestBuilder(Glide glide, String model) {
        this.glide = glide;
        this.model = model;
    }

    public void preload() {
        if (model != null) {
            glide.executor.execute(() -> glide.fetch(model));
        }
    }

    /** Shows the image in the view once it is read, unless the view was cleared or given another image meanwhile. */
    public void into(ImageView view) {
        // The old image stays until the new one shows, or on failure; Glide blanks the view when a
        // load starts.
        view.setTag(RequestManager.R_TAG, model);
        if (model == null) {
            return;
        }
        glide.executor.execute(() -> {
            Bitmap bitmap = glide.fetch(model);
            glide.mainHandler.post(() -> {
                if (bitmap != null && model.equals(view.getTag(RequestManager.R_TAG))) {
                    view.setImageBitmap(bitmap);
                }
            });
        });
    }
}
