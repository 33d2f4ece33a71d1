/*
 * Fetches the menu and branding configuration and keeps it in static fields exposed through static
 * getters. getResponse first checks the stored token: when it is expired, it starts an
 * HBAuthentication request and waits for the ACCESS_TOKEN preference to change; otherwise it sends
 * the request at once. A successful reply is parsed by setBurgerMenuConfig, which may start up to
 * three font downloads. The context, which must implement HBBurgerMenuConfigDelegate, is told once
 * they are all done or skipped. A failed reply clears the stored token and asks once more.
 */
package com.zenmevio.app.operations;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenmevio.app.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HBBurgerMenuConfig extends HBOperation implements SharedPreferences.OnSharedPreferenceChangeListener, HBDownloadFontDelegate {

    private static String TAG = "HBBurgerMenuConfig";

    /**
     * Set lazily by getInstance. The configuration fields below are static, so every instance
     * reads and writes the same values.
     */
    public static HBBurgerMenuConfig instance;
    private static String accessToken;
    private static String colorMobileHeaderFront;
    private static String requestMethod = "GET";
    private static String colorItem;
    private static String colorLink;
    private static String colorButtonPrimary;
    private static String logoUrl;
    private static String userImageProfile;
    private static String userName = "";
    private static String userHeadLine = "";
    /**
     * aroundMeLabel, notificationsLabel, createLabel, menuLabel and homeLabel keep these defaults
     * until a reply carries a navbar object.
     */
    private static String aroundMeLabel = "Around Me";
    private static String notificationsLabel = "Notifications";
    private static String messagesLabel = "Private Messaging";
    private static String createLabel = "Share";
    private static String menuLabel = "Menu";
    private static String homeLabel = "Home";
    private static PeopleDirectorySettings peopleDirectorySettings;
    private static PeopleDirectoryTextTranslation peopleDirectoryTextTranslation;
    private static AccessibilityLabel accessibilityLabel;
    private static Location userLastLocation;
    private static ArrayList<Page> menuItem;
    private static ArrayList<Page> profileSettings;
    /**
     * Replaced only when a reply has messages or notifications objects, and also writable from
     * outside through the setters.
     */
    private static int unreadNotifications = 0;
    private static int unreadMessages = 0;
    private static boolean liveFeedActivated = false;
    /**
     * Empty until a reply supplies them; sharePath goes back to empty whenever navbar's share
     * lacks a true status.
     */
    private static String landingPage = "";
    private static String messagingPath = "";
    private static String sharePath = "";
    private static String notificationPath = "";

    /**
     * Null until their downloads succeed, and set back to null when a download fails or its URL is
     * absent.
     */
    private static Typeface fontFront;
    private static Typeface semiBoldFontFront;
    private static Typeface boldFontFront;
    /**
     * Name of the font last requested; a reply naming the same font skips the downloads.
     */
    private static String fontName = "";

    /**
     * Without parsed settings, each call returns a new disabled object with an empty label and
     * URL, so changes made to it are not kept.
     */
    public static PeopleDirectorySettings getPeopleDirectorySettings() {
        if (peopleDirectorySettings != null) {
            return peopleDirectorySettings;
        } else {
            return new PeopleDirectorySettings(false, "", "");
        }
    }

    /**
     * Falls back to a fresh object of built-in defaults; getAccessibilityLabel does the same.
     */
    public static PeopleDirectoryTextTranslation getPeopleDirectoryTextTranslation() {
        if (peopleDirectoryTextTranslation != null) {
            return peopleDirectoryTextTranslation;
        } else {
            return new PeopleDirectoryTextTranslation();
        }
    }

    public static AccessibilityLabel getAccessibilityLabel() {
        if (accessibilityLabel != null) {
            return accessibilityLabel;
        } else {
            return new AccessibilityLabel();
        }
    }

    /**
     * Null until a reply with both lat and lng has been parsed.
     */
    public static Location getUserLastLocation() {
        return userLastLocation;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getUserHeadLine() {
        return userHeadLine;
    }

    public static boolean isLiveFeedActivated() {
        return liveFeedActivated;
    }

    public static String getLandingPage() {
        return landingPage;
    }

    public static int getUnreadMessages() {
        return unreadMessages;
    }

    public static void setUnreadMessages(int unreadMessages) {
        HBBurgerMenuConfig.unreadMessages = unreadMessages;
    }

    public static int getUnreadNotifications() {
        return unreadNotifications;
    }

    public static void setUnreadNotifications(int unreadNotifications) {
        HBBurgerMenuConfig.unreadNotifications = unreadNotifications;
    }

    public static String getMessagesLabel() {
        return messagesLabel;
    }

    public static String getHomeLabel() {
        return homeLabel;
    }

    public static String getMenuLabel() {
        return menuLabel;
    }

    public static String getNotificationsLabel() {
        return notificationsLabel;
    }

    public static String getCreateLabel() {
        return createLabel;
    }

    public static String getAroundMeLabel() {
        return aroundMeLabel;
    }

    public static String getColorLink() {
        return colorLink;
    }

    /**
     * Targets the configured home host and menu config path with a GET and a version field of 5.1.
     */
    public HBBurgerMenuConfig(Context context, RequestParams params) {
        super(context, context.getResources().getString(R.string.hb_webview_home_url), context.getResources().getString(R.string.hb_burger_menu_config_path), requestMethod, new RequestParams());

        this.params.put("version", 5.1);
        Log.i(TAG, "HBBurgerMenuConfig : " + context.getResources().getString(R.string.hb_webview_home_url) +
                context.getResources().getString(R.string.hb_burger_menu_config_path));
    }

    @Override
    public void getResponse() {

        HBAuthentication auth = new HBAuthentication(mContext, host);
        SharedPreferences preferences = ((Activity) mContext).getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);

        // An expiry that is missing or past means a token must be fetched first; the request then
        // goes out from onSharedPreferenceChanged.
        if (auth.isRevokAccessToken()) {
            auth.getResponse();
            // The listener is registered after the token request starts; it sends this request
            // on the next change to ACCESS_TOKEN and stops listening.
            preferences.registerOnSharedPreferenceChangeListener(this);
        } else {
            // The stored token is still valid, so it is attached and the request is sent right
            // away.
            String storedAccessToken = preferences.getString(HBAuthentication.ACCESS_TOKEN, "");
            Log.i(TAG, " getResponse accessToken_no_changed");
            accessToken = storedAccessToken;
            params.put("access_token", storedAccessToken);
            super.getResponse();
        }
    }

    /**
     * Creates the instance on the first call only. Later calls return it even when given another
     * context, so mContext stays the first one.
     */
    public static HBBurgerMenuConfig getInstance(Context context, RequestParams parameters) {
        if (instance == null) {
            instance = new HBBurgerMenuConfig(context, parameters);
        }
        return instance;
    }

    /**
     * Keeps only the path part of the stored URL, dropping scheme, host and query.
     */
    public static String getMessagingPath() {
        return Uri.parse(messagingPath).getPath();
    }

    public static String getSharePath() {
        return sharePath;
    }

    public static String getNotificationPath() {
        return Uri.parse(notificationPath).getPath();
    }

    public static String getColorMobileHeaderFront() {
        return colorMobileHeaderFront;
    }

    public static Typeface getFontFront() {
        return fontFront;
    }

    public static Typeface getSemiBoldFontFront() {
        return semiBoldFontFront;
    }

    /**
     * Falls back to the semi-bold face when no bold one is loaded; that may also be null.
     */
    public static Typeface getBoldFontFront() {
        if (boldFontFront == null) {
            return getSemiBoldFontFront();
        } else {
            return boldFontFront;
        }
    }

    public static ArrayList<Page> getMenuItem() {
        return menuItem;
    }

    public static String getColorItem() {
        return colorItem;
    }

    public static String getColorButtonPrimary() {
        return colorButtonPrimary;
    }

    /**
     * Uri.parse throws NullPointerException on null, so call this and getUserImageProfile only
     * after a successful parse has set the value.
     */
    public static Uri getLogoUrl() {
        return Uri.parse(logoUrl);
    }

    public static Uri getUserImageProfile() {
        return Uri.parse(userImageProfile);
    }

    public static ArrayList<Page> getProfileSettings() {
        return profileSettings;
    }

    /**
     * Copies a config reply into the static fields and returns true, or false on a JSONException
     * or NullPointerException. Fields are written in order, so a reply that lacks a required key
     * part way through leaves the earlier fields updated and the later ones as before. Optional
     * blocks that are absent keep their previous values.
     */
    public boolean setBurgerMenuConfig(JSONObject response) {

        try {
            // branding, its colors, logo and font are required; any missing one fails the parse.
            JSONObject jsonBranding = response.getJSONObject("branding");
            JSONObject jsonColor = jsonBranding.getJSONObject("colors");

            colorMobileHeaderFront = jsonColor.getString("color_header");
            colorItem = jsonColor.getString("color_header_links");
            colorButtonPrimary = jsonColor.getString("color_button_primary");
            colorLink = jsonColor.getString("color_links");

            logoUrl = jsonBranding.getString("logo");

            if (response.has("user_data")) {
                JSONObject userData = response.getJSONObject("user_data");
                if (userData.has("last_location")) {
                    JSONObject lastLocationJSON = userData.getJSONObject("last_location");
                    Double latitude;
                    Double longitude;

                    // Both coordinates are needed; otherwise the last known location stays as it
                    // was.
                    if (lastLocationJSON.has("lat") && lastLocationJSON.has("lng")) {
                        latitude = lastLocationJSON.getDouble("lat");
                        longitude = lastLocationJSON.getDouble("lng");

                        userLastLocation = new Location("LastLocation");
                        userLastLocation.setLongitude(longitude);
                        userLastLocation.setLatitude(latitude);
                    }

                }
            }

            if (response.has("features")) {
                JSONObject featuresJSON = response.getJSONObject("features");
                if (featuresJSON.has("people_directory_v2")) {
                    JSONObject people_directory_v2JSON = featuresJSON.getJSONObject("people_directory_v2");
                    // All three keys must be present, else the previous settings remain.
                    if (people_directory_v2JSON.has("enabled") && people_directory_v2JSON.has("label") && people_directory_v2JSON.has("url")) {
                        peopleDirectorySettings = new PeopleDirectorySettings(people_directory_v2JSON.getBoolean("enabled"), people_directory_v2JSON.getString("label"), people_directory_v2JSON.getString("url"));
                    }

                }
            }

            if (response.has("translations")) {
                JSONObject translationsJSON = response.getJSONObject("translations");
                if (translationsJSON.has("people_directory")) {
                    JSONObject people_directoryJSON = translationsJSON.getJSONObject("people_directory");

                    // A fresh object each time, so keys absent from this reply fall back to the
                    // defaults, not to earlier translated text.
                    peopleDirectoryTextTranslation = new PeopleDirectoryTextTranslation();

                    if (people_directoryJSON.has("map_view_title")) {
                        peopleDirectoryTextTranslation.mapViewTitle = people_directoryJSON.getString("map_view_title");
                    }
                    if (people_directoryJSON.has("search_in_this_area")) {
                        peopleDirectoryTextTranslation.searchInThisArea = people_directoryJSON.getString("search_in_this_area");
                    }
                    if (people_directoryJSON.has("see_less")) {
                        peopleDirectoryTextTranslation.seeLess = people_directoryJSON.getString("see_less");
                    }
                    if (people_directoryJSON.has("see_more")) {
                        peopleDirectoryTextTranslation.seeMore = people_directoryJSON.getString("see_more");
                    }
                    if (people_directoryJSON.has("go_to_profile")) {
                        peopleDirectoryTextTranslation.goToProfile = people_directoryJSON.getString("go_to_profile");
                    }
                    if (people_directoryJSON.has("send_message")) {
                        peopleDirectoryTextTranslation.sendMessage = people_directoryJSON.getString("send_message");
                    }

                }

                if (translationsJSON.has("accessibility")) {
                    JSONObject accessibilityJSON = translationsJSON.getJSONObject("accessibility");

                    // Same reset-to-defaults rule as the people directory translations.
                    accessibilityLabel = new AccessibilityLabel();

                    if (accessibilityJSON.has("profile_settings")) {
                        accessibilityLabel.profileSettings = accessibilityJSON.getString("profile_settings");
                    }
                    if (accessibilityJSON.has("messages")) {
                        accessibilityLabel.messages = accessibilityJSON.getString("messages");
                    }
                    if (accessibilityJSON.has("back_arrow")) {
                        accessibilityLabel.backArrow = accessibilityJSON.getString("back_arrow");
                    }
                    if (accessibilityJSON.has("expand_menu")) {
                        accessibilityLabel.expandMenu = accessibilityJSON.getString("expand_menu");
                    }
                    if (accessibilityJSON.has("collapse_menu")) {
                        accessibilityLabel.collapseMenu = accessibilityJSON.getString("collapse_menu");
                    }
                }
            }

            // profile, with picture, notifications and pages, is required. messages, headline and
            // name are optional, and only messages is cleared when absent.
            JSONObject jsonProfile = response.getJSONObject("profile");
            Log.i(TAG, "setBurgerMenuConfig : profile = " + jsonProfile);
            userImageProfile = jsonProfile.getString("picture");

            if (jsonProfile.has("messages")) {
                messagingPath = jsonProfile.getString("messages");
            } else {
                messagingPath = "";
            }

            notificationPath = jsonProfile.getString("notifications");

            if (jsonProfile.has("headline")) {
                userHeadLine = jsonProfile.getString("headline");
            }

            if (jsonProfile.has("name")) {
                userName = jsonProfile.getString("name");
            }

            JSONArray jsonPages = jsonProfile.getJSONArray("pages");
            profileSettings = new ArrayList<>();

            // Profile sub pages are never external. Each page must carry an id, because the id
            // check below runs even when the page has no url.
            for (int i = 0; i < jsonPages.length(); i++) {
                JSONObject currentPage = jsonPages.getJSONObject(i);
                ArrayList<Page> subMenuPages = null;

                if (currentPage.has("sub_pages")) {

                    JSONArray jsonSubMenus = currentPage.getJSONArray("sub_pages");
                    subMenuPages = new ArrayList<Page>();

                    for (int j = 0; j < jsonSubMenus.length(); j++) {

                        JSONObject jsonSubMenu = jsonSubMenus.getJSONObject(j);
                        String urlSubMenu = jsonSubMenu.getString("url");
                        String labelSubMenu = jsonSubMenu.getString("label");

                        Page pageSubMenu = new Page(urlSubMenu, false, labelSubMenu);

                        subMenuPages.add(pageSubMenu);
                    }
                }

                if (currentPage.has("url")) {
                    Page page = new Page(currentPage.getString("url"), currentPage.getString("label"), subMenuPages, currentPage.getInt("id"));
                    profileSettings.add(page);
                }
                // Page id 2 with mail_to adds a second entry that uses the mail_to value as its
                // url. For example, {id 2, url u, label Help, mail_to m} yields (u, Help, 2) and
                // (m, Help, 2).
                if (currentPage.getInt("id") == 2) {
                    if (currentPage.has("mail_to")) {
                        Page page = new Page(currentPage.getString("mail_to"), currentPage.getString("label"), null, currentPage.getInt("id"));
                        profileSettings.add(page);
                    }
                }
            }

            // liveFeedActivated is recomputed on each parse, so it turns false when pages is
            // absent, even though menuItem keeps its old list.
            boolean liveFeed = false;

            if (response.has("pages")) {

                JSONArray jsonMenuPages = response.getJSONArray("pages");

                menuItem = new ArrayList<Page>();

                for (int i = 0; i < jsonMenuPages.length(); i++) {
                    JSONObject currentPage = jsonMenuPages.getJSONObject(i);
                    ArrayList<Page> subMenuPages = null;

                    if (currentPage.has("sub_pages")) {

                        JSONArray jsonSubMenus = currentPage.getJSONArray("sub_pages");
                        subMenuPages = new ArrayList<Page>();

                        for (int j = 0; j < jsonSubMenus.length(); j++) {
                            JSONObject jsonSubMenu = jsonSubMenus.getJSONObject(j);
                            String urlSubMenu = jsonSubMenu.getString("url");
                            // Menu sub pages, unlike profile ones, require an external flag.
                            boolean externalSubMenu = jsonSubMenu.getBoolean("external");
                            String labelSubMenu = jsonSubMenu.getString("label");

                            Page pageSubMenu = new Page(urlSubMenu, externalSubMenu, labelSubMenu);

                            subMenuPages.add(pageSubMenu);
                        }
                    }

                    Page item = new Page(currentPage.getString("url"), currentPage.getBoolean("external"), currentPage.getString("label"), subMenuPages);

                    // Live feed turns on only when an item points exactly at the home URL plus a
                    // trailing slash: with home value H, H + "/" matches, but H alone or H +
                    // "/feed" does not.
                    if (item.url.equals(mContext.getResources().getString(R.string.hb_webview_home_url) + "/")) {
                        liveFeed = true;
                    }
                    menuItem.add(item);
                }

            }

            liveFeedActivated = liveFeed;

            if (response.has("landing_page")) {
                landingPage = response.getString("landing_page");
            }

            if (response.has("messages")) {
                unreadMessages = response.getJSONObject("messages").getInt("count");
            }

            if (response.has("notifications")) {
                unreadNotifications = response.getJSONObject("notifications").getInt("count");
            }

            if (response.has("navbar")) {
                JSONObject navBar = response.getJSONObject("navbar");

                // Once navbar is present, each of home, menu, notifications, share and around_me
                // is required; a missing one throws after the earlier labels were already
                // replaced.
                homeLabel = navBar.getJSONObject("home").getString("label");
                menuLabel = navBar.getJSONObject("menu").getString("label");
                notificationsLabel = navBar.getJSONObject("notifications").getString("label");

                JSONObject share = navBar.getJSONObject("share");
                createLabel = share.getString("label");

                // The share URL is kept only when status is present and true; otherwise sharing
                // has an empty path.
                if (share.has("status") && share.getBoolean("status") == true) {
                    sharePath = share.getString("url");
                } else {
                    sharePath = "";
                }

                aroundMeLabel = navBar.getJSONObject("around_me").getString("label");
            }

            JSONObject jsonFont = jsonBranding.getJSONObject("font");

            // Downloads run only when the font name changed; with the same name, the delegate is
            // told at once.
            if (!fontName.equals(jsonFont.getString("name"))) {

                fontName = jsonFont.getString("name");
                // Restarts the completion bitmask. An absent semi-bold or bold URL counts as
                // already done: for example, with no semi-bold URL fonts starts at 2, and regular
                // and bold then bring it to 7.
                fonts = 0;

                try {
                    JSONObject jsonUrls = jsonFont.getJSONObject("urls");

                    String url;
                    if (jsonUrls.has("semi-bold")) {
                        url = jsonUrls.getString("semi-bold");
                        new HBDownloadFont(mContext, url, HBDownloadFont.SEMI_BOLD, this).download();
                    } else {
                        semiBoldFontFront = null;
                        fonts += HBDownloadFont.SEMI_BOLD;
                    }

                    if (jsonUrls.has("bold")) {
                        url = jsonUrls.getString("bold");
                        new HBDownloadFont(mContext, url, HBDownloadFont.BOLD, this).download();
                    } else {
                        boldFontFront = null;
                        fonts += HBDownloadFont.BOLD;
                    }

                    // regular is required. Without it, or without urls, the delegate is notified
                    // now, while any semi-bold or bold download already started keeps running.
                    // fontName is already updated, so a later reply with the same name will not
                    // try again.
                    String regularUrl = jsonUrls.getString("regular");
                    new HBDownloadFont(mContext, regularUrl, HBDownloadFont.REGULAR, this).download();
                } catch (JSONException e) {
                    ((HBBurgerMenuConfigDelegate) mContext).setOnBurgerMenuConfig();
                    e.printStackTrace();
                }
            } else {
                ((HBBurgerMenuConfigDelegate) mContext).setOnBurgerMenuConfig();
            }

            // True means parsed, not that the fonts are ready; readiness comes through the
            // delegate.
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            return false;

        } catch (NullPointerException e1) {
            e1.printStackTrace();
            return false;
        }
    }

    /**
     * Never reset, so one instance retries at most once over its whole life, not once per request.
     */
    private boolean retried = false;

    @Override
    public JsonHttpResponseHandler setResponseHandler() {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i(TAG, "onSuccess : response :  ==>" + response);
                // The parse result is ignored; a parse that returns false leaves earlier values in
                // place and never reaches the delegate.
                setBurgerMenuConfig(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject responseString) {
                super.onFailure(statusCode, headers, e, responseString);
                Log.i(TAG, "fail_response :JSONArray onFailure " + responseString);

                // Removing TOKEN_EXPIRE_AT makes the stored expiry read as 0, so the retry's
                // getResponse takes the token-fetch branch.
                SharedPreferences preferences = mContext.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove(HBAuthentication.ACCESS_TOKEN);
                editor.remove(HBAuthentication.TOKEN_EXPIRE_AT);
                editor.remove("USER_DEVICE_TOKEN");
                editor.commit();

                // Asks once more with a fresh token; a failure after that is left there.
                if (!retried) {
                    retried = true;
                    getResponse();
                }
            }
        };
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the token key matters. The listener is removed first so that later writes to that
        // key do not send the request again. If the change was a removal, the token read below is
        // empty.
        if (HBAuthentication.ACCESS_TOKEN.equals(key)) {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);

            String storedAccessToken = sharedPreferences.getString(HBAuthentication.ACCESS_TOKEN, "");
            Log.i(TAG, " onSharedPreferenceChanged accessToken_changed");
            accessToken = storedAccessToken;

            params.put("access_token", storedAccessToken);
            // Calls the inherited getResponse directly, since the token was just stored and needs
            // no second expiry check.
            super.getResponse();
        }
    }

    // Bitmask of finished font downloads: 1 regular, 2 semi-bold, 4 bold
    private static int fonts = 0;

    @Override
    public void onSuccessDownloadFont(Typeface font, int type) {
        // Each callback adds its bit. The delegate is told once the regular, semi-bold and bold
        // bits are all set, whether they came from success, failure or an absent URL.
        fonts += type;
        switch (type) {
            case HBDownloadFont.REGULAR:
                fontFront = font;
                break;
            case HBDownloadFont.SEMI_BOLD:
                semiBoldFontFront = font;
                break;
            case HBDownloadFont.BOLD:
                boldFontFront = font;
                break;
        }
        Log.i(TAG, "onSuccessDownloadFont font : " + font + " : type " + type + " : fonts = " + fonts);
        if ((fonts & HBDownloadFont.REGULAR) == HBDownloadFont.REGULAR
                && (fonts & HBDownloadFont.BOLD) == HBDownloadFont.BOLD
                && (fonts & HBDownloadFont.SEMI_BOLD) == HBDownloadFont.SEMI_BOLD) {
            ((HBBurgerMenuConfigDelegate) mContext).setOnBurgerMenuConfig();
        }
    }

    @Override
    public void onFailureDownloadFont(int type) {
        // A failure counts as finished, so one bad download does not hold back the notification.
        // The face stays null, and getBoldFontFront may fall back.
        fonts += type;
        switch (type) {
            case HBDownloadFont.REGULAR:
                fontFront = null;
                break;
            case HBDownloadFont.SEMI_BOLD:
                semiBoldFontFront = null;
                break;
            case HBDownloadFont.BOLD:
                boldFontFront = null;
                break;
        }

        if ((fonts & HBDownloadFont.REGULAR) == HBDownloadFont.REGULAR
                && (fonts & HBDownloadFont.BOLD) == HBDownloadFont.BOLD
                && (fonts & HBDownloadFont.SEMI_BOLD) == HBDownloadFont.SEMI_BOLD) {
            ((HBBurgerMenuConfigDelegate) mContext).setOnBurgerMenuConfig();
        }
    }

    /**
     * Inner, not static, so each Page needs an enclosing HBBurgerMenuConfig. Menu pages get id 0;
     * profile pages use the third constructor, which sets external to false.
     */
    public class Page {

        public String url;
        public boolean external;
        public String label;
        public ArrayList<Page> subMenu;
        public int id;

        public Page(String url, boolean external, String label, ArrayList<Page> subMenu) {
            this.url = url;
            this.external = external;
            this.label = label;
            this.subMenu = subMenu;
            this.id = 0;
        }

        public Page(String url, boolean external, String label) {
            this.url = url;
            this.external = external;
            this.label = label;
            this.subMenu = null;
            this.id = 0;
        }

        public Page(String url, String label, ArrayList<Page> subMenu, int id) {
            this.url = url;
            this.external = false;
            this.label = label;
            this.subMenu = subMenu;
            this.id = id;
        }
    }

    public static class PeopleDirectorySettings {
        public boolean enabled;
        public String label;
        public String url;

        public PeopleDirectorySettings(boolean enabled, String label, String url) {
            this.enabled = enabled;
            this.label = label;
            this.url = url;
        }
    }

    /**
     * Defaults used for any key that the reply's people_directory translations leave out.
     */
    public static class PeopleDirectoryTextTranslation {
        public String mapViewTitle = "Map View of Users";
        public String searchInThisArea = "Serach in this area";
        public String seeMore = "See more";
        public String seeLess = "See less";
        public String goToProfile = "Go to Profile";
        public String sendMessage = "Send message";
    }

    /**
     * Defaults for any accessibility key the reply leaves out.
     */
    public static class AccessibilityLabel {
        public String backArrow = "Go Back";
        public String messages = "messaging";
        public String profileSettings = "My profile settings";
        public String expandMenu = "Expand Menu";
        public String collapseMenu = "Collapse menu";
    }

}
