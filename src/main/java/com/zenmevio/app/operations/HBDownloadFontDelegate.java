/*
 * Receives the outcome of a font download, keyed by the fontType given to HBDownloadFont.
 */
package com.zenmevio.app.operations;

import android.graphics.Typeface;

public interface HBDownloadFontDelegate {

    void onSuccessDownloadFont(Typeface typefaceFont, int fontType);

    void onFailureDownloadFont(int fontType);
}
