/*
 * Callback receiving a ScrollViewExt and its new and previous scroll offsets.
 */
package com.weltelin.items;

public interface ScrollViewListener {

    void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY);

}
