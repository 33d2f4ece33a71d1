/*
 * Prints a text dump of MainActivity's screen and asserts nothing. It launches the activity under
 * Robolectric against the API server that JobTestBase starts, and pumps the main looper until
 * loading is done. It then prints the visible view tree three times: as first shown, after the
 * menu button is clicked, and after the profile button is clicked.
 */
package com.zenmevio.app;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmevio.app.activities.MainActivity;
import com.zenmevio.app.operations.HBUserCreateDeviceToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start command (see README), not a test: with the stand-in API server running, it
 * launches MainActivity in its host, Robolectric, as a phone's launcher would, lets it finish
 * loading, then prints what the screen shows, with each menu opened in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp extends JobTestBase {

    @Test
    public void launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView menu = activity.findViewById(R.id.burger_menu_list);
        long end = System.currentTimeMillis() + 30000;
        // This is the readiness condition finishLoading uses: the menu adapter is set and a device
        // token is stored. Here the 30-second cap ends the wait instead of failing, so the screen
        // is printed even if loading never finishes.
        while ((menu.getExpandableListAdapter() == null
                || userPreferences().getString(HBUserCreateDeviceToken.DEVICE_TOKEN, "").isEmpty())
                && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }

        System.out.println("\n== MainActivity ==");
        print(activity.getWindow().getDecorView(), "");
        System.out.println("\n== MainActivity, burger menu open ==");
        click(activity.findViewById(R.id.menu_button));
        print(activity.getWindow().getDecorView(), "");
        System.out.println("\n== MainActivity, profile settings open ==");
        click(activity.findViewById(R.id.profile_button));
        print(activity.getWindow().getDecorView(), "");
        System.out.println();
    }

    /** Each visible text, with the colours it is shown in. */
    private static void print(View view, String indent) {
        // An invisible or gone view ends the walk at that point, so none of its children are
        // printed either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Backgrounds are printed only for views that have an id and a ColorDrawable with nonzero
        // alpha, so transparent and anonymous fills are skipped.
        if (view.getBackground() instanceof ColorDrawable && view.getId() != View.NO_ID
                && ((ColorDrawable) view.getBackground()).getAlpha() > 0) {
            System.out.println(indent + name(view) + " background " + hex(((ColorDrawable) view.getBackground()).getColor()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            System.out.println(indent + name(view) + " \"" + text.getText() + "\" " + hex(text.getCurrentTextColor()));
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println(indent + name(view) + " [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String name(View view) {
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
    }

    private static String hex(int color) {
        // Masking drops the alpha byte and prints six hex digits, so opaque red 0xFFFF0000 gives
        // #FF0000 and transparency is not shown.
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
