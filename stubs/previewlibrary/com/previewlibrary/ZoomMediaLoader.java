/* Stand-in for previewlibrary: holds the loader previews use. */
package com.previewlibrary;

public class ZoomMediaLoader {
    private static final ZoomMediaLoader instance = new ZoomMediaLoader();
    private IZoomMediaLoader loader;

    public static ZoomMediaLoader getInstance() {
        return instance;
    }

    public void init(IZoomMediaLoader loader) {
        this.loader = loader;
    }

    IZoomMediaLoader getLoader() {
        return loader;
    }
}
