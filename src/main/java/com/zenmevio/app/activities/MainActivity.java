/*
 * onCreate binds the views, points the menu, profile and around-me buttons at toggleMenu and
 * openDirectory, then sends the public page and burger menu config requests together. They may
 * answer in either order, calling back into setOnPublicPageConfig and setOnBurgerMenuConfig. The
 * burger callback fills both lists, loads the landing page and only then starts device-token
 * creation. Item taps come back from the two adapters and either load a url in the WebView, open
 * the in-app browser dialog, or handle logout and contact-us. Static flags carry
 * DirectoryActivity's outcome across the activity switch and are consumed in onResume.
 */
package com.zenmevio.app.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zenmevio.app.R;
import com.zenmevio.app.operations.HBBurgerMenuConfig;
import com.zenmevio.app.operations.HBBurgerMenuConfigDelegate;
import com.zenmevio.app.operations.HBPublicPageConfig;
import com.zenmevio.app.operations.HBPublicPageConfigDelegate;
import com.zenmevio.app.operations.HBUserCreateDeviceToken;
import com.zenmevio.app.operations.HBUserDeleteDeviceToken;
import com.zenmevio.app.views.HBBrowserAlertDialog;
import com.zenmevio.app.views.HBMenuBurgerListAdapter;
import com.zenmevio.app.views.HBProfileSettingsListAdapter;

/**
 * The app's start: loads the network's branding and configuration, shows its pages in a WebView
 * under a toolbar with the burger menu, the profile settings menu and the people directory, and
 * registers the device for push once the configuration is in.
 */
public class MainActivity extends AppCompatActivity implements HBPublicPageConfigDelegate, HBBurgerMenuConfigDelegate,
        HBMenuBurgerListAdapter.HBExpandableListAdapterDelegate, HBProfileSettingsListAdapter.HBProfileSettingsListAdapterDelegate {
    /**
     * Set by DirectoryActivity when it closes (with what the user chose there) and by
     * HBBrowserAlertDialog while it shows; read and cleared here.
     */
    public static boolean isEventFromDirectory = false;
    /**
     * Read only while isEventFromDirectory is set; it wins over SendMessage, and each is cleared
     * once acted on.
     */
    public static boolean Go_To_User_profile = false;
    public static boolean SendMessage = false;
    /**
     * openBrowser refuses to show a second dialog while this is true; the dialog tests expect it
     * to be false again once the dialog is closed.
     */
    public static boolean isEmbeddedBrowserOpen = false;

    private Toolbar toolbar;
    private Button menuButton;
    private Button aroundMeButton;
    private ImageButton profileButton;
    private WebView webView;
    private ExpandableListView burgerMenuList;
    /**
     * The two lists act as drop-down panels; toggleMenu keeps at most one of them visible.
     */
    private ExpandableListView profileSettingsList;
    /**
     * Once the network's own colours are in, a late public page config no longer replaces them.
     */
    private boolean burgerMenuConfigLoaded = false;
    // SharedPreferences holds its listeners weakly: the operations that wait for a token live here.
    private HBBurgerMenuConfig burgerMenuConfig;
    private HBUserCreateDeviceToken userCreateDeviceToken;
    private HBUserDeleteDeviceToken userDeleteDeviceToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.main_app_bar);
        menuButton = findViewById(R.id.menu_button);
        aroundMeButton = findViewById(R.id.around_me_button);
        profileButton = findViewById(R.id.profile_button);
        webView = findViewById(R.id.main_webview);
        burgerMenuList = findViewById(R.id.burger_menu_list);
        profileSettingsList = findViewById(R.id.profile_settings_list);

        // With a WebViewClient set, links followed in the page load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        // JavaScript and DOM storage are both off by default in a WebView and are switched on for
        // every page loaded here.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMenu(burgerMenuList, profileSettingsList);
            }
        });
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMenu(profileSettingsList, burgerMenuList);
            }
        });
        aroundMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDirectory();
            }
        });

        // No reference to the public page config is kept: its callback reads the colours from
        // static fields of HBPublicPageConfig. Both requests run at once, so
        // burgerMenuConfigLoaded decides which colours stay.
        new HBPublicPageConfig(this, null).getResponse();
        // The shared instance is cleared in onDestroy, so after that the next MainActivity to call
        // this becomes its delegate.
        burgerMenuConfig = HBBurgerMenuConfig.getInstance(this, null);
        burgerMenuConfig.getResponse();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each flag is cleared before it is acted on, so a later resume does not load the page
        // again. With isEventFromDirectory set but neither sub-flag, nothing loads and the WebView
        // keeps its page.
        if (isEventFromDirectory) {
            isEventFromDirectory = false;
            if (Go_To_User_profile) {
                Go_To_User_profile = false;
                // The profile path resource is formatted with the id DirectoryActivity stored;
                // after Open profile on Camille Martin's card the directory tests expect HOME +
                // /users/1.
                webView.loadUrl(getString(R.string.hb_webview_home_url) + getString(R.string.hb_user_profile_path, DirectoryActivity.UserID));
            } else if (SendMessage) {
                SendMessage = false;
                webView.loadUrl(getString(R.string.hb_webview_home_url) + DirectoryActivity.ConversationPATH);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared config tells the activity it was made with; the next MainActivity makes its own.
        HBBurgerMenuConfig.instance = null;
    }

    @Override
    public void setOnPublicPageConfig() {
        // Public colours apply only until the network's own have arrived; before that, a later
        // public callback can replace them again.
        if (!burgerMenuConfigLoaded) {
            setToolbarColors(HBPublicPageConfig.colorMobileHeaderPublic, HBPublicPageConfig.headerLinkColorPublic);
        }
    }

    @Override
    public void setOnBurgerMenuConfig() {
        // Set before anything else here, so a public page callback arriving later sees it and
        // leaves these colours alone.
        burgerMenuConfigLoaded = true;
        setToolbarColors(HBBurgerMenuConfig.getColorMobileHeaderFront(), HBBurgerMenuConfig.getColorItem());
        // Without a semi-bold font the two buttons keep the layout's typeface.
        if (HBBurgerMenuConfig.getSemiBoldFontFront() != null) {
            menuButton.setTypeface(HBBurgerMenuConfig.getSemiBoldFontFront());
            aroundMeButton.setTypeface(HBBurgerMenuConfig.getSemiBoldFontFront());
        }
        menuButton.setText(HBBurgerMenuConfig.getMenuLabel());
        aroundMeButton.setText(HBBurgerMenuConfig.getAroundMeLabel());
        profileButton.setContentDescription(HBBurgerMenuConfig.getAccessibilityLabel().profileSettings);
        // GONE rather than INVISIBLE, so a disabled people directory leaves no gap in the toolbar.
        aroundMeButton.setVisibility(HBBurgerMenuConfig.getPeopleDirectorySettings().enabled ? View.VISIBLE : View.GONE);

        // Both adapters get this activity as their delegate; group and item taps return through
        // the callbacks below.
        burgerMenuList.setAdapter(new HBMenuBurgerListAdapter(HBBurgerMenuConfig.getMenuItem(), this));
        profileSettingsList.setAdapter(new HBProfileSettingsListAdapter(HBBurgerMenuConfig.getProfileSettings(), this));

        String landingPage = HBBurgerMenuConfig.getLandingPage();
        // An empty landing page falls back to the home url resource.
        webView.loadUrl(landingPage.isEmpty() ? getString(R.string.hb_webview_home_url) : landingPage);

        // Device-token creation starts only here, after the configuration has been applied.
        userCreateDeviceToken = new HBUserCreateDeviceToken(this, null);
        userCreateDeviceToken.getResponse();
    }

    @Override
    public void setOnExpandableListner(int groupPosition) {
        toggleGroup(burgerMenuList, groupPosition);
    }

    @Override
    public void setOnBurgerMenuItemClickListner(HBBurgerMenuConfig.Page page, int groupPosition, int childPosition) {
        // External pages go to the in-app browser dialog and the rest to the main WebView; either
        // way the burger list closes afterwards.
        if (page.external) {
            openBrowser(page.url);
        } else {
            webView.loadUrl(page.url);
        }
        burgerMenuList.setVisibility(View.GONE);
    }

    @Override
    public void setOnExpandableProfileSettingListner(int position) {
        toggleGroup(profileSettingsList, position);
    }

    @Override
    public void setOnItemProfileSettingsSelected(HBBurgerMenuConfig.Page data, int groupPosition, int itemChildSelect) {
        switch (data.id) {
            // Logout starts the server-side delete, then drops the stored token. commit writes
            // synchronously, so the token is gone from USER_PREFERENCES before the page at
            // data.url loads.
            case HBProfileSettingsListAdapter.LOGOUT:
                userDeleteDeviceToken = new HBUserDeleteDeviceToken(this, null);
                userDeleteDeviceToken.getResponse();
                SharedPreferences.Editor editor = getSharedPreferences("USER_PREFERENCES", MODE_PRIVATE).edit();
                editor.remove(HBUserCreateDeviceToken.DEVICE_TOKEN);
                editor.commit();
                webView.loadUrl(data.url);
                break;
            case HBProfileSettingsListAdapter.CONTACT_US:
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + data.url)));
                break;
            default:
                webView.loadUrl(data.url);
                break;
        }
        profileSettingsList.setVisibility(View.GONE);
    }

    /**
     * The drawable tinted with a config colour; a null or malformed colour leaves it untinted.
     */
    public static Drawable getWrappedDrawable(Drawable drawable, String color) {
        // DrawableCompat.setTint acts on the wrapped copy; Color.parseColor accepts forms such as
        // #RRGGBB and #AARRGGBB.
        Drawable wrapped = DrawableCompat.wrap(drawable);
        try {
            DrawableCompat.setTint(wrapped, Color.parseColor(color));
        } catch (NullPointerException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return wrapped;
    }

    /**
     * The url's path with its query, e.g. "/conversations/4?new=1".
     */
    public static String getPathWithParameters(String url) {
        Uri uri = Uri.parse(url);
        String query = uri.getEncodedQuery();
        return uri.getEncodedPath() + (query == null ? "" : "?" + query);
    }

    private void setToolbarColors(String headerColor, String linkColor) {
        // One bad colour stops the remaining steps: a malformed header colour leaves all four
        // unset, while a bad link colour still lets the status bar and toolbar take the header
        // colour.
        try {
            getWindow().setStatusBarColor(Color.parseColor(headerColor));
            toolbar.setBackgroundColor(Color.parseColor(headerColor));
            menuButton.setTextColor(Color.parseColor(linkColor));
            aroundMeButton.setTextColor(Color.parseColor(linkColor));
        } catch (NullPointerException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        // This sits outside the try so the profile icon is updated either way; getWrappedDrawable
        // itself leaves the icon untinted when linkColor does not parse.
        profileButton.setImageDrawable(getWrappedDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_profile), linkColor));
    }

    private void toggleMenu(ExpandableListView menu, ExpandableListView other) {
        // The other list is hidden first, so opening one panel closes the other.
        other.setVisibility(View.GONE);
        menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void toggleGroup(ExpandableListView list, int groupPosition) {
        if (list.isGroupExpanded(groupPosition)) {
            list.collapseGroup(groupPosition);
        } else {
            list.expandGroup(groupPosition);
        }
    }

    private void openBrowser(String url) {
        // Only one browser dialog at a time: further taps are ignored while the flag is set.
        if (isEmbeddedBrowserOpen) return;

        // The tag lets the fragment manager, and the tests, find the dialog again.
        new HBBrowserAlertDialog(url).show(getSupportFragmentManager(), "HBBrowserAlertDialog");
        isEmbeddedBrowserOpen = true;
    }

    private void openDirectory() {
        Intent intent = new Intent(this, DirectoryActivity.class);
        intent.putExtra("NetworkHost", getString(R.string.hb_api_endpoint));
        // Only the query of the people directory url is passed on, e.g.
        // …/people?query[role]=member gives params query[role]=member; a url with no query passes
        // an empty string.
        String query = Uri.parse(HBBurgerMenuConfig.getPeopleDirectorySettings().url).getEncodedQuery();
        intent.putExtra("params", query == null ? "" : query);
        startActivity(intent);
    }
}
