/*
 * Tests for the in-app browser dialog MainActivity shows when an external burger menu page, here
 * Help center, is tapped; the dialog is found by its fragment tag. One test walks through its url
 * bar, back button, back key, open-outside button and close. The other checks that it comes back
 * with its page after recreation.
 */
package com.zenmevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenmevio.app.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HBBrowserAlertDialogTest extends JobTestBase {

    @Test
    public void browserShowsThePageStepsBackHandsItOnAndCloses() {
        MainActivity main = startMain().get();
        click(main.findViewById(R.id.menu_button));
        click(findText(main.findViewById(R.id.burger_menu_list), "Help center"));
        DialogFragment browserDialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("HBBrowserAlertDialog");
        Dialog dialog = browserDialog.getDialog();
        WebView browser = dialog.findViewById(R.id.browser);

        assertEquals("https://help.example.org/", ((TextView) dialog.findViewById(R.id.url_text)).getText().toString());
        assertEquals("https://help.example.org/", shadowOf(browser).getLastLoadedUrl());
        // There is no history yet, so the back button starts disabled.
        assertFalse(dialog.findViewById(R.id.back_img_btn).isEnabled());
        // The user follows a link in the page: the WebView now has a page to go back to.
        shadowOf(browser).setCanGoBack(true);
        // The dialog's WebViewClient is told about a navigation directly; with canGoBack true,
        // this enables the back button.
        shadowOf(browser).getWebViewClient().doUpdateVisitedHistory(browser, "https://help.example.org/faq", false);
        assertTrue(dialog.findViewById(R.id.back_img_btn).isEnabled());
        click(dialog.findViewById(R.id.back_img_btn));
        assertEquals(1, shadowOf(browser).getGoBackInvocations());
        // One press of the back key steps back one page.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(2, shadowOf(browser).getGoBackInvocations());

        click(dialog.findViewById(R.id.chrome_img_btn));
        Intent external = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        // The page is handed to another app as ACTION_VIEW of the WebView's current url.
        assertEquals(browser.getUrl(), external.getDataString());

        click(dialog.findViewById(R.id.close_browser));
        assertFalse(dialog.isShowing());
        // Closing also destroys the WebView and clears MainActivity's flag.
        assertTrue(shadowOf(browser).wasDestroyCalled());
        assertFalse(MainActivity.isEmbeddedBrowserOpen);
    }

    @Test
    public void browserShownAgainAfterRotationKeepsItsPage() {
        ActivityController<MainActivity> controller = startMain();
        click(controller.get().findViewById(R.id.menu_button));
        click(findText(controller.get().findViewById(R.id.burger_menu_list), "Help center"));

        controller.recreate();
        // After recreate, the fragment manager gives back the dialog under the same tag, still on
        // the Help center url.
        DialogFragment browserDialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("HBBrowserAlertDialog");
        assertEquals("https://help.example.org/", ((TextView) browserDialog.getDialog().findViewById(R.id.url_text)).getText().toString());
    }
}
