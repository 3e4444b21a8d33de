// Stand-in for the printer SDK's image interface.
package com.zebra.sdk.graphics;

public interface ZebraImageI {

    int getWidth();

    int getHeight();

    /**
     * The image scaled to width x height, as ARGB pixels row by row.
     */
    int[] getPixels(int width, int height);
}
