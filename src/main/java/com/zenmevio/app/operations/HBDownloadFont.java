/*
 * Downloads a font file over HTTP into a temporary file, turns it into a Typeface and reports the
 * result to a delegate. Each result is tagged with the caller's fontType, so one delegate can tell
 * several downloads apart. The four-argument constructor must be used before download(), because
 * it sets the URL, the delegate and the target file. The one-argument constructor leaves all three
 * null. Both response callbacks delete the temporary file once it has been read or given up on.
 */
package com.zenmevio.app.operations;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;

public class HBDownloadFont {

    private String TAG = "HBDownloadFont";

    private final Context mContext;
    private HBDownloadFontDelegate hbDownloadFontDelegate;
    private AsyncHttpClient httpClient = new AsyncHttpClient();
    private Typeface font;
    private File file = null;
    private int fontType;
    private String fontUrl;
    /**
     * The values are 1, 2 and 4, each a distinct bit, and this class passes them to the delegate
     * unchanged.
     */
    public static final int REGULAR = 1;
    public static final int SEMI_BOLD = 2;
    public static final int BOLD = 4;

    public HBDownloadFont(Context context) {
        this.mContext = context;
    }

    public HBDownloadFont(Context context, String fontUrl, int fontType,
                          HBDownloadFontDelegate delegate) {
        this.mContext = context;
        this.fontUrl = fontUrl;
        this.httpClient = new AsyncHttpClient();
        this.fontType = fontType;
        this.hbDownloadFontDelegate = delegate;
        try {
            // createTempFile puts random characters between the prefix and suffix, so downloads
            // running at the same time get separate files.
            file = File.createTempFile("font_", "_northwind");
        } catch (IOException e) {
            // The context must implement HBBurgerMenuConfigDelegate here, or the cast throws
            // ClassCastException.
            Log.d(TAG, "getFont Cannot create temporary file " + e);
            ((HBBurgerMenuConfigDelegate) context).setOnBurgerMenuConfig();
        }
    }

    public void download() {

        try {
            httpClient.get(fontUrl,
                    new FileAsyncHttpResponseHandler(file) {

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, File file) {
                            Log.d(TAG, "getFont on Failure" + throwable.getMessage());
                            Log.d(TAG, "getFont on Failure" + file.getName());
                            // The file is removed before the delegate runs, so the delegate never
                            // gets a partial download.
                            file.delete();
                            hbDownloadFontDelegate.onFailureDownloadFont(fontType);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              File file) {
                            Log.d(TAG, "getFont on onSuccess");
                            try {
                                // If the file is not a readable font, the exception is swallowed
                                // and font keeps its previous value, which is null on first use.
                                // That value is still passed to onSuccessDownloadFont.
                                font = Typeface.createFromFile(file);
                            } catch (RuntimeException re) {
                                re.printStackTrace();
                            }
                            file.delete();
                            hbDownloadFontDelegate.onSuccessDownloadFont(font, fontType);
                        }
                    });
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            // If get() throws IllegalArgumentException before a request starts, the delegate gets
            // the same failure callback the handler would give.
            hbDownloadFontDelegate.onFailureDownloadFont(fontType);
        }
    }
}
