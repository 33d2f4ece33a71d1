/*
 * Shows a web page inside a dialog anchored to the bottom of the screen, with buttons to close it,
 * go back in history, and open the current page in an external app. The URL is kept in the
 * fragment arguments, so onCreateDialog can read it again after the fragment is recreated.
 * doUpdateVisitedHistory keeps the back button's enabled state and icon in step with the WebView
 * history. The hardware back key goes back through history before it closes the dialog. Each close
 * path destroys the WebView, sets the field to null and clears MainActivity.isEmbeddedBrowserOpen,
 * and onDestroy does the same if the WebView is still set.
 */
package com.zenmevio.app.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenmevio.app.R;
import com.zenmevio.app.activities.MainActivity;

/** I am using this class to open external URLs in an embedded Browser dialog */


public class HBBrowserAlertDialog extends DialogFragment {
    private String url;
    private WebView mEmbeddedBrowserWebView;
    private static String TAG = "HBBrowserAlertDialog";
    /**
     * Fraction of the display height given to the WebView; on a display 2000 pixels tall it gets
     * 2000 * 0.85 = 1700 pixels.
     */
    private double mWebViewHeight = 0.85;
    private int mWebViewWidth = WindowManager.LayoutParams.MATCH_PARENT;

    /**
     * DialogFragment needs a public no-argument constructor to be recreated after a configuration
     * change; url is then restored from the arguments.
     */
    public HBBrowserAlertDialog() {
    }

    /**
     * The URL is also put in the arguments, because after recreation only the no-argument
     * constructor runs and onCreateDialog reads the value back from the arguments.
     */
    public HBBrowserAlertDialog(@NonNull String url) {
        this.url = url;
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        setArguments(arguments);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // With the dialog not cancelable, touches outside it and the back key do not dismiss it on
        // their own; the back key is handled by the key listener below.
        setCancelable(false);
        // requireArguments throws if the dialog was built with the no-argument constructor and no
        // arguments were set.
        url = requireArguments().getString("url");
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.browser_layout, null);
        final ImageButton button = dialogView.findViewById(R.id.close_browser);
        final ImageButton go_back = dialogView.findViewById(R.id.back_img_btn);
        final ImageButton chrome_img_btn = dialogView.findViewById(R.id.chrome_img_btn);
        // The back button starts disabled and is enabled only once doUpdateVisitedHistory sees
        // some history.
        go_back.setEnabled(false);
        final TextView url_text = dialogView.findViewById(R.id.url_text);
        url_text.setText(url);
        mEmbeddedBrowserWebView = dialogView.findViewById(R.id.browser);


        WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point outPoint = new Point();
        // The WebView height is taken from this size in pixels.
        display.getSize(outPoint);

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(this.getResources().getColor(R.color.colorGrey));
        // Gives the grey background of the URL text corners rounded by 80 pixels.
        shape.setCornerRadius(80);
        url_text.setBackground(shape);
        url_text.setGravity(Gravity.CENTER);
        // The height is the display height times 0.85, cut to an int, with layout weight 1; these
        // LinearLayout params assume the WebView's parent in browser_layout is a LinearLayout.
        mEmbeddedBrowserWebView.setLayoutParams(new LinearLayout.LayoutParams(mWebViewWidth, (int) (outPoint.y * mWebViewHeight), 1));
        builder.setView(dialogView);

        // The dialog is created before the listeners are attached so the close button can dismiss
        // it.
        final AlertDialog dialog = builder.create();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // destroying webview
                mEmbeddedBrowserWebView.destroy();
                // Setting the field to null tells onDestroy that the WebView is already destroyed.
                mEmbeddedBrowserWebView = null;
                dialog.dismiss();
                // Static flag read by MainActivity; every close path resets it.
                MainActivity.isEmbeddedBrowserOpen = false;
            }
        });

        go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEmbeddedBrowserWebView.canGoBack()) {

                    mEmbeddedBrowserWebView.goBack();
                }
            }       });

        chrome_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // opening url in an external browser
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Uses the WebView's current URL, so the page the user has navigated to opens, not
                // the first URL loaded.
                intent.setData(Uri.parse(mEmbeddedBrowserWebView.getUrl()));
                startActivity(intent);
            }
        });
        mEmbeddedBrowserWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                Log.i(TAG, "openBrowser : doUpdateVisitedHistory : url = " + url);
                // Runs on every history change, reloads included, and switches between the active
                // and grey back icons.
                if (mEmbeddedBrowserWebView.canGoBack()) {
                    go_back.setEnabled(true);
                    go_back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    go_back.setEnabled(false);
                    go_back.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_grey));
                }
            }
            });
        mEmbeddedBrowserWebView.setWebChromeClient(new WebChromeClient() {


        });

        WebSettings webSettings = mEmbeddedBrowserWebView.getSettings();
        // Content and file access are off, while JavaScript and DOM storage are on so pages that
        // rely on scripts and web storage still work.
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mEmbeddedBrowserWebView.loadUrl(url);
        // fully transparent white
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        // Anchors the dialog to the bottom of the screen and stretches it across the full width.
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP makes one back press run once, and returning true
                // consumes every key event, so the dialog never closes on its own.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (mEmbeddedBrowserWebView.canGoBack()) {
                        mEmbeddedBrowserWebView.goBack();
                    } else {
                        mEmbeddedBrowserWebView.destroy();
                        mEmbeddedBrowserWebView = null;
                        dialog.dismiss();
                        MainActivity.isEmbeddedBrowserOpen = false;
                    }
                }
                return true;
            }
        });
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check skips the WebView when a close path has already destroyed it.
        if (mEmbeddedBrowserWebView != null) {
            mEmbeddedBrowserWebView.destroy();
        }
        // Clears the flag even when the fragment is destroyed without a close button being
        // pressed.
        MainActivity.isEmbeddedBrowserOpen = false;
        Log.i(TAG, "onDestroy");
    }

}
