/* Stand-in for previewlibrary: one image of a preview. */
package com.previewlibrary;

public interface IThumbViewInfo {
    String getUrl();
}
