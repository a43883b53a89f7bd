/* Stand-in for previewlibrary: loads a preview's image into its view (the app uses Glide). */
package com.previewlibrary;

import android.content.Context;
import android.widget.ImageView;

public interface IZoomMediaLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
