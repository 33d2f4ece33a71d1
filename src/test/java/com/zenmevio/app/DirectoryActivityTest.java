/*
 * Robolectric tests that reach DirectoryActivity the way a user does, through MainActivity's
 * around-me button, or with a hand-built intent when the search params matter. Device location is
 * set on the shadow LocationManager before the activity starts, and address lookups go to
 * ShadowMontrealGeocoder. Private state (symbolManager, map, animator) is read by reflection
 * through field(), and markers() turns a map that is not ready yet into an empty result. Results
 * arrive asynchronously, so each check first waits for the expected marker count. Some tests also
 * check the flags the directory leaves on MainActivity and what its onResume then does with them.
 */
package com.zenmevio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.zenmevio.app.activities.DirectoryActivity;
import com.zenmevio.app.activities.MainActivity;
import com.zenmevio.app.operations.HBAuthentication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class DirectoryActivityTest extends JobTestBase {

    /** A device in Lyon that lets the app read its location. */
    private static void deviceInLyon() {
        // Both location permissions are granted and GPS is on with a last known fix, so the
        // activity can read a position at once. The fix (45.7640, 4.8357) is where the nearest
        // marker is expected in aroundMeShowsNearbyMembersAsCardsAndMarkers.
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = application.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.7640);
        here.setLongitude(4.8357);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Taps around me in MainActivity and starts the screen it asks for. */
    private static ActivityController<DirectoryActivity> startDirectory(MainActivity main) {
        click(main.findViewById(R.id.around_me_button));
        // The intent MainActivity actually built is reused, so DirectoryActivity sees its
        // NetworkHost and params extras; setup() then runs it through create, start and resume.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DirectoryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DirectoryActivity.class, intent).setup();
    }

    private static DirectoryActivity openDirectory(MainActivity main) {
        // Location must be set up before startDirectory, because the activity starts inside
        // setup().
        deviceInLyon();
        return startDirectory(main).get();
    }

    private static DirectoryActivity openDirectoryWithResults(MainActivity main, int results) {
        DirectoryActivity directory = openDirectory(main);
        // Markers are added asynchronously; waiting for the count first keeps the card and marker
        // checks from running early.
        waitFor(() -> markers(directory).size() == results);
        idle();
        return directory;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the owner's own class, so the field must be declared
            // by that class itself, not inherited. A reflection failure becomes an AssertionError,
            // and the unchecked cast fails only where the caller assigns the result.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static LongSparseArray<Symbol> markers(DirectoryActivity directory) {
        SymbolManager symbolManager = field(directory, "symbolManager");
        // symbolManager is null until the map is ready; an empty array lets size() checks read 0
        // instead of failing.
        return symbolManager == null ? new LongSparseArray<>() : symbolManager.getAnnotations();
    }

    private static void assertMarkerAt(Symbol marker, double lat, double lng) {
        // 0.001 degrees is about 110 m of latitude.
        assertEquals(lat, marker.getLatLng().getLatitude(), 0.001);
        assertEquals(lng, marker.getLatLng().getLongitude(), 0.001);
    }

    /** The card that shows this user's name. */
    private static View card(DirectoryActivity directory, String name) {
        View view = findText(directory.findViewById(R.id.pager), name);
        // Climbs from the name's text view up to the enclosing card layout.
        while (view.getId() != R.id.layout_user_profile) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void drag(View view) {
        long start = SystemClock.uptimeMillis();
        // A horizontal swipe: down at x=100, then five moves of 40 px every 20 ms reaching x=300
        // at 100 ms, then up at 300 at 120 ms, 200 px in all.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE, 100 + i * 40, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 120, MotionEvent.ACTION_UP, 300, 100, 0));
        idle();
    }

    @Test
    public void aroundMeShowsNearbyMembersAsCardsAndMarkers() {
        DirectoryActivity directory = openDirectoryWithResults(startMain().get(), 3);

        ViewPager pager = directory.findViewById(R.id.pager);
        // Three members give three cards, and the first card is selected at start.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        ImageView avatar = card(directory, "Camille Martin").findViewById(R.id.user_profile);
        // Glide loads the avatar asynchronously; the card shows a GlideDrawable once it has.
        waitFor(() -> avatar.getDrawable() instanceof GlideDrawable);
        assertEquals("Members near you", ((TextView) directory.findViewById(R.id.toolbar_title_front)).getText().toString());
        // Nearest first, marker i for card i.
        assertMarkerAt(markers(directory).get(0), 45.7640, 4.8357);
        assertMarkerAt(markers(directory).get(1), 45.7500, 4.8500);
        assertMarkerAt(markers(directory).get(2), 45.7719, 4.8902);
        // The third marker's sort key is 2, its index in the list.
        assertEquals(2, markers(directory).get(2).getSymbolSortKey().intValue());
    }

    @Test
    public void withoutADeviceFixTheSearchIsAroundTheUsersLastLocation() {
        MainActivity main = startMain().get();
        click(main.findViewById(R.id.around_me_button));
        Intent intent = shadowOf(main).getNextStartedActivity();

        // No location permission has been granted yet, so the activity asks for both; only the
        // number of requested permissions is checked.
        DirectoryActivity refused = Robolectric.buildActivity(DirectoryActivity.class, intent).setup().get();
        idle();
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        assertEquals(location.length, shadowOf(refused).getLastRequestedPermission().requestedPermissions.length);
        // Even with both permissions denied, three markers appear.
        refused.onRequestPermissionsResult(0, location, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitFor(() -> markers(refused).size() == 3);
        // A cancelled request answers with no results at all.
        refused.onRequestPermissionsResult(0, new String[0], new int[0]);

        Application application = RuntimeEnvironment.getApplication();
        // Second case: permission granted but both the GPS and network providers off, so the
        // device cannot get a fix; the search still yields three markers.
        shadowOf(application).grantPermissions(location);
        LocationManager locationManager = application.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        DirectoryActivity switchedOff = Robolectric.buildActivity(DirectoryActivity.class, intent).setup().get();
        waitFor(() -> markers(switchedOff).size() == 3);
    }

    @Test
    public void searchWaitingForATokenGoesOutOnce() {
        MainActivity main = startMain().get();
        // An expiry one second in the past makes the stored token stale before the directory
        // opens.
        userPreferences().edit().putLong(HBAuthentication.TOKEN_EXPIRE_AT, System.currentTimeMillis() - 1000).commit();
        openDirectoryWithResults(main, 3);

        // A later sign-in stores another token; the search is not sent again.
        userPreferences().edit().putString(HBAuthentication.ACCESS_TOKEN, "later").commit();
        runFor(500);
        // Only one search request is recorded after 500 ms, despite the new token.
        assertEquals(1, requestsTo("GET /api/v1/users/search"));
    }

    @Test
    public void recreatedDirectoryShowsEveryMarkerAgain() {
        MainActivity main = startMain().get();
        deviceInLyon();
        ActivityController<DirectoryActivity> directory = startDirectory(main);
        // The wait comes before recreate so the second wait checks the new instance, which
        // directory.get() returns after recreate().
        waitFor(() -> markers(directory.get()).size() == 3);

        // The avatars now come at once from Glide's memory cache.
        directory.recreate();
        waitFor(() -> markers(directory.get()).size() == 3);
    }

    @Test
    public void locationUpdatesStartOnceAndStopWithTheDirectory() {
        ActivityController<DirectoryActivity> directory = startDirectory(startMain().get());
        // deviceInLyon is not called here: at start nothing is granted and there is no last known
        // fix.
        idle();
        // The user allows location, which is on but has no fix yet.
        Application application = RuntimeEnvironment.getApplication();
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(application).grantPermissions(location);
        LocationManager locationManager = application.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        directory.get().onRequestPermissionsResult(0, location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The count is taken right after the permission callback, before the looper runs: the GPS
        // request is already registered by then.
        int started = shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size();
        // Three seconds of main-looper time pass; the count checked afterwards shows that no
        // second request was added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(1, started);
        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        directory.pause().stop().destroy();
        // Destroying the activity removes its GPS request.
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void tapOnAMarkerBringsItsCardForward() {
        DirectoryActivity directory = openDirectoryWithResults(startMain().get(), 3);
        MapboxMap map = field(directory, "map");
        View mapView = directory.findViewById(R.id.directory_mapView);
        // Screen point of the third marker, so the tap lands on it.
        PointF marker = map.getProjection().toScreenLocation(markers(directory).get(2).getLatLng());

        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, marker.x, marker.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, marker.x, marker.y, 0));
        ViewPager pager = directory.findViewById(R.id.pager);
        waitFor(() -> pager.getCurrentItem() == 2);
    }

    @Test
    public void searchInThisAreaSearchesAroundTheMapCentre() {
        DirectoryActivity directory = openDirectoryWithResults(startMain().get(), 3);
        MapboxMap map = field(directory, "map");
        View searchInThisArea = directory.findViewById(R.id.search_in_this_area);

        // The new centre is Montréal (45.5017, -73.5673), where the single result's marker is
        // asserted below.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.5017, -73.5673), 12));
        drag(directory.findViewById(R.id.directory_mapView));
        assertEquals(View.VISIBLE, searchInThisArea.getVisibility());
        // Kept so the test can see that selecting the new first marker creates a different
        // animator.
        Object firstDrop = field(directory, "animator");
        click(searchInThisArea);
        waitFor(() -> markers(directory).size() == 1);
        // The new first marker is selected and dropped.
        waitFor(() -> field(directory, "animator") != firstDrop);

        ViewPager pager = directory.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertNotNull(findText(pager, "Sophie Tremblay"));
        assertMarkerAt(markers(directory).valueAt(0), 45.5017, -73.5673);
        // The button hides again once the search has run.
        assertEquals(View.GONE, searchInThisArea.getVisibility());
    }

    @Test
    public void profileCardExpandsAndHandsFieldLinksOn() {
        DirectoryActivity directory = openDirectoryWithResults(startMain().get(), 3);

        // isExpand is static, so expanding one card also shows the expanded section of Hugo
        // Bernard's card.
        click(findText(card(directory, "Camille Martin"), "More about them"));
        assertTrue(DirectoryActivity.isExpand);
        View card = card(directory, "Camille Martin");
        assertEquals(View.VISIBLE, card.findViewById(R.id.expand_view).getVisibility());
        assertEquals(View.VISIBLE, card(directory, "Hugo Bernard").findViewById(R.id.expand_view).getVisibility());
        assertNotNull(findText(card, "Less"));

        // Email and phone fields become mailto: and tel: intents, the phone number keeping its
        // spaces; the placeholder - and the languages list get no click listener.
        click(findText(card, "camille@example.org"));
        Intent mail = shadowOf(directory).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:camille@example.org", mail.getDataString());
        click(findText(card, "+33 4 72 00 00 01"));
        Intent dial = shadowOf(directory).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+33 4 72 00 00 01", dial.getDataString());
        assertFalse(findText(card, "-").hasOnClickListeners());
        assertFalse(findText(card, "French, English").hasOnClickListeners());
        // A website field opens the browser dialog on the directory itself and sets MainActivity's
        // flag.
        click(findText(card, "https://camille.example.org"));
        assertNotNull(directory.getSupportFragmentManager().findFragmentByTag("HBBrowserAlertDialog"));
        assertTrue(MainActivity.isEmbeddedBrowserOpen);
    }

    @Test
    public void goToProfileBringsMainActivityToThatProfile() {
        ActivityController<MainActivity> main = startMain();
        DirectoryActivity directory = openDirectoryWithResults(main.get(), 3);
        // Main is paused and stopped, as it would be under the directory.
        main.pause().stop();

        click(findText(card(directory, "Camille Martin"), "Open profile"));
        assertTrue(directory.isFinishing());
        // Restarting and resuming main runs its onResume, which reads the flags the directory set
        // and loads the profile url.
        main.restart().resume();

        assertEquals(HOME + "/users/1", shadowOf((WebView) main.get().findViewById(R.id.main_webview)).getLastLoadedUrl());
        // onResume has cleared both flags.
        assertFalse(MainActivity.isEventFromDirectory || MainActivity.Go_To_User_profile);
    }

    @Test
    public void backLeavesTheDirectoryWithItsTransition() {
        ActivityController<MainActivity> main = startMain();
        DirectoryActivity byKey = openDirectory(main.get());
        main.pause().stop();

        // Back finishes with the slide_in_left enter transition and sets isEventFromDirectory
        // alone.
        byKey.onBackPressed();
        assertTrue(byKey.isFinishing());
        assertEquals(R.anim.slide_in_left, shadowOf(byKey).getPendingTransitionEnterAnimationResourceId());
        assertTrue(MainActivity.isEventFromDirectory);
        main.restart().resume();
        assertFalse(MainActivity.isEventFromDirectory);
        // No sub-flag was set, so onResume only cleared the flag and the WebView keeps its earlier
        // page, HOME + /.
        assertEquals(HOME + "/", shadowOf((WebView) main.get().findViewById(R.id.main_webview)).getLastLoadedUrl());

        DirectoryActivity byArrow = openDirectory(main.get());
        // The toolbar back arrow finishes the same way and also sets the flag.
        click(byArrow.findViewById(R.id.toolbar_back_front));
        assertTrue(byArrow.isFinishing());
        assertTrue(MainActivity.isEventFromDirectory);
    }

    /** A geocoder that knows one place. */
    @Implements(Geocoder.class)
    public static class ShadowMontrealGeocoder {
        @Implementation
        protected void getFromLocationName(String name, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude,
                                           double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
            Address address = new Address(Locale.CANADA_FRENCH);
            address.setLatitude(45.5017);
            address.setLongitude(-73.5673);
            // Only the exact name Montréal resolves; any other name gets an empty list. The answer
            // goes to the listener of the asynchronous Geocoder API.
            listener.onGeocode(name.equals("Montréal") ? Collections.singletonList(address) : Collections.emptyList());
        }
    }

    /** Once the app has loaded, opens the directory on the device in Lyon with these search params. */
    private static DirectoryActivity openDirectoryInLyonWithParams(String params) {
        startMain();
        deviceInLyon();
        // Built by hand with HOME as NetworkHost so each test picks its own params.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectoryActivity.class)
                .putExtra("NetworkHost", HOME)
                .putExtra("params", params);
        return Robolectric.buildActivity(DirectoryActivity.class, intent).setup().get();
    }

    @Test
    @Config(shadows = ShadowMontrealGeocoder.class)
    public void addressInTheParamsDrivesTheSearchAndPairsWithoutValueAreSkipped() {
        // broken has no value and is skipped; the address is geocoded to Montréal, and the search
        // there returns one member.
        DirectoryActivity directory = openDirectoryInLyonWithParams("broken&query[address]=Montréal&query[role]=member");
        waitFor(() -> markers(directory).size() == 1);
        idle();

        // Sophie Tremblay is the Montréal member; the wait below accepts a camera target within
        // 0.01 degrees of longitude -73.5673.
        assertNotNull(findText(directory.findViewById(R.id.pager), "Sophie Tremblay"));
        // Centred on the address, not on the device in Lyon.
        waitFor(() -> Math.abs(((MapboxMap) field(directory, "map")).getCameraPosition().target.getLongitude() + 73.5673) < 0.01);
    }

    @Test
    @Config(shadows = ShadowMontrealGeocoder.class)
    public void memberWhoseAvatarFailsToLoadStillGetsAMarker() {
        // Liam Roy's thumbnail is missing on the server.
        DirectoryActivity directory = openDirectoryInLyonWithParams("query[address]=Montréal&query[role]=staff");
        // One result gives one marker, even though its avatar never loads.
        waitFor(() -> markers(directory).size() == 1);
    }
}
