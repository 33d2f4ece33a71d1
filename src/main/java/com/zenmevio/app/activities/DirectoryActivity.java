/*
 * Shows users from a server search as round avatar markers on a Mapbox map, paired with a
 * swipeable pager of profile cards. Once the map style loads, enableGps picks the search centre:
 * the device's last known location, a first location-engine fix, the stored last location, or
 * none. getUsersFromServer sends the query through HBUsersSearch, and the answer comes back in
 * setUsersSearchResponse, which rebuilds the pager and queues one marker per user. addImage frames
 * each avatar, and after every avatar in the batch is done it creates all symbols together and
 * selects one. Pager swipes and marker taps stay in step because each symbol's sort key is its
 * user's index, while static fields and MainActivity flags carry the user's choice out when the
 * activity finishes.
 */
package com.zenmevio.app.activities;

import android.Manifest;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.loopj.android.http.RequestParams;
import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;
import com.mapbox.android.core.permissions.PermissionsListener;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.OnSymbolClickListener;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;
import com.zenmevio.app.R;
import com.zenmevio.app.fragments.UserProfileDirectoryFragment;
import com.zenmevio.app.operations.HBBurgerMenuConfig;
import com.zenmevio.app.operations.HBUsersSearch;
import com.zenmevio.app.operations.HBUsersSearchDelegate;
import com.zenmevio.app.views.HBBrowserAlertDialog;
import com.zenmevio.app.views.HBDynamicViewPagerHeight;
import com.zenmevio.app.views.HBUserMarkerView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectoryActivity extends AppCompatActivity implements HBUsersSearchDelegate, UserProfileDirectoryFragment.UserProfileDirectoryFragmentDelegate {
    private String TAG = "DirectoryActivity";
    private MapView mapView;
    /**
     * Query string of the form "key=value&key=value" from the "params" extra. It is parsed again
     * by stringToRequestParams on every search, and being static it keeps its value across
     * recreation.
     */
    public static String params;
    // Variables needed to initialize a map
    private MapboxMap map;
    private PermissionsManager permissionsManager;
    private Button searchInThisArea;
    /**
     * Location engine update interval; the maximum wait below is 1000 * 5 = 5000 ms.
     */
    private static final long DEFAULT_INTERVAL_IN_MILLISECONDS = 1000L;
    /**
     * Duration of the marker drop animation started in initAnimation.
     */
    private static final long DROP_SPEED_MILLISECONDS = 1500;
    private static final long DEFAULT_MAX_WAIT_TIME = DEFAULT_INTERVAL_IN_MILLISECONDS * 5;
    /**
     * Request code used when asking for location permission; onRequestPermissionsResult only acts
     * on this value.
     */
    private static final int PERMISSIONS_LOCATION = 0;
    /**
     * Static, so the callback can stop updates through DirectoryActivity.locationEngine once it
     * has a fix.
     */
    private static LocationEngine locationEngine;

    private ImageButton toolbarBack;
    private TextView toolbarTitle;
    private Toolbar toolbar;
    /**
     * Current search centre, set from the last known location, a location-engine fix, the camera
     * centre for a search of the visible area, or a geocoded address. It is also passed to every
     * camera move on a marker.
     */
    private Location userLocation;
    /**
     * Latest search result. Pager pages, marker indices, selectLastUser and the avatar batch count
     * all index into it.
     */
    private JSONArray usersArray;
    //ViewPager
    ViewPager usersPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Holds only a weak reference to this activity, so pending location updates do not keep a
     * finished activity alive.
     */
    private LocationChangeListeningActivityLocationCallback callback =
            new LocationChangeListeningActivityLocationCallback(this);
    private HBUsersSearch userSearch;
    private String networkHost;
    private ProgressBar progressBar;
    /**
     * One SymbolOptions per user index, cleared on each response and handed to
     * SymbolManager.create in a single batch.
     */
    private List<SymbolOptions> symbolOptions = new ArrayList<>();
    private SymbolManager symbolManager;
    /**
     * Symbols created from symbolOptions in the same order, so symbols.get(i) is user i; the whole
     * list is deleted before the next batch.
     */
    private List<Symbol> symbols = new ArrayList<>();
    /**
     * Framed avatar bitmaps keyed by avatar URL, which is also the icon image name set on each
     * symbol.
     */
    private HashMap<String, Bitmap> hashMapImages = new HashMap<>();
    /**
     * Marker data keyed by user id as text; a repeated id replaces the earlier entry.
     */
    private HashMap<String, HBUserMarkerView> userMarkerViewHashMap = new HashMap<>();
    /**
     * Index of the user whose id equals UserID in the latest response. 0 doubles as "none", and
     * that gives the same selection as a match at index 0.
     */
    private int selectLastUser = 0;
    /**
     * Value of query[address] found by stringToRequestParams; when it is not empty, the response
     * handler geocodes it into a new centre.
     */
    private String searchByLocation = "";
    /**
     * Number of avatar loads finished in the current batch; it resets to 0 once all of them are
     * in.
     */
    int count = 0;
    /**
     * -1 means no user. Any other value makes that user preselected when the next search result
     * arrives.
     */
    public static int UserID = -1;
    /**
     * Read by the pager adapter: pages are full width when true and 0.75 of the width otherwise.
     */
    public static boolean isExpand = false;
    /**
     * Conversation path set in setOnsendMessage just before finishing.
     */
    public static String ConversationPATH;
    /**
     * The running drop animation; it is cancelled before a new one starts, so only one marker
     * bounces at a time.
     */
    private ValueAnimator animator;
    /**
     * Makes the dropped marker bounce as it lands.
     */
    private TimeInterpolator currentSelectedTimeInterpolator = new BounceInterpolator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Mapbox instance must exist with its access token before setContentView inflates the
        // MapView.
        Mapbox.getInstance(this, getString(R.string.mapbox_access_token));
        setContentView(R.layout.activity_directory);
        // A fresh start reads host and params from the intent extras; a restore only reads the
        // host back from the saved bundle.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                networkHost= null;
            } else {
                networkHost= extras.getString("NetworkHost");
                params = extras.getString("params");
            }
        } else {
            // onSaveInstanceState keeps the host; params is left as it was, since it is static.
            networkHost= (String) savedInstanceState.getSerializable("NetworkHost");
        }

        toolbar = findViewById(R.id.directory_app_bar);
        toolbarTitle = findViewById(R.id.toolbar_title_front);
        toolbarBack = findViewById(R.id.toolbar_back_front);

        toolbarTitle.setText(HBBurgerMenuConfig.getPeopleDirectoryTextTranslation().mapViewTitle);
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarBack.setVisibility(View.VISIBLE);
        Drawable back = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_arrow_left);
        // The back arrow is tinted with the configured item colour.
        toolbarBack.setImageDrawable(MainActivity.getWrappedDrawable(back, HBBurgerMenuConfig.getColorItem()));
        toolbarBack.setContentDescription(HBBurgerMenuConfig.getAccessibilityLabel().backArrow);
        // Clears UserID and isExpand and flags MainActivity before leaving, the same steps as
        // onBackPressed.
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.isEventFromDirectory = true;
                UserID = -1;
                isExpand = false;
                finish();
            }
        });

            // Color.parseColor throws IllegalArgumentException on a bad colour string; catching it
            // here leaves the default colours in place.
            try {
                // Window.setStatusBarColor exists only from API 21.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(Color.parseColor(HBBurgerMenuConfig.getColorMobileHeaderFront()));
                }

                toolbar.setBackgroundColor(Color.parseColor(HBBurgerMenuConfig.getColorMobileHeaderFront()));
                toolbarTitle.setTextColor(Color.parseColor(HBBurgerMenuConfig.getColorItem()));

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        progressBar = findViewById(R.id.progressBar2);

        searchInThisArea = findViewById(R.id.search_in_this_area);
        searchInThisArea.setText(HBBurgerMenuConfig.getPeopleDirectoryTextTranslation().searchInThisArea);
        searchInThisArea.setTextColor(Color.parseColor(HBBurgerMenuConfig.getColorButtonPrimary()));
        searchInThisArea.setBackgroundColor(getResources().getColor(R.color.colorBurgerMenuBackground));

        if(HBBurgerMenuConfig.getBoldFontFront() != null){
            toolbarTitle.setTypeface(HBBurgerMenuConfig.getBoldFontFront());
        }
        if(HBBurgerMenuConfig.getSemiBoldFontFront() != null){
            searchInThisArea.setTypeface(HBBurgerMenuConfig.getSemiBoldFontFront());
        }
        // Initialize the map view
        mapView = findViewById(R.id.directory_mapView);
        // MapView must get its own lifecycle calls, starting with this onCreate and the saved
        // state; the overrides below forward the rest.
        mapView.onCreate(savedInstanceState);
        // Set up the MapboxMap
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull MapboxMap mapboxMap) {
                map = mapboxMap;
                map.getUiSettings().setAttributionEnabled(false);
                map.getUiSettings().setRotateGesturesEnabled(false);
                // Location and markers are set up only inside the style callback, because the
                // location component and SymbolManager both need a loaded style.
                mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
                    @Override
                    public void onStyleLoaded(@NonNull Style style) {
                        // Starts the chain that picks a centre and runs the first search.
                        enableGps();

                        symbolManager = new SymbolManager(mapView, map, style);
                        // Lets avatars overlap, so users who are close together still all show.
                        symbolManager.setIconAllowOverlap(true);

                        // A tap centres the camera on the marker and turns the pager to the user
                        // index stored as the sort key. If the page changes, the pager listener
                        // then selects that marker.
                        symbolManager.addClickListener(new OnSymbolClickListener() {
                            @Override
                            public boolean onAnnotationClick(Symbol symbol) {
                                Log.i("AroundMe", "enableLocationComponent : onAnnotationClick = "+ symbol.getIconImage());
                                HBUserMarkerView.displayUserMarkerPosition(symbol.getLatLng(), map, userLocation, null);
                                usersPager.setCurrentItem(symbol.getSymbolSortKey().intValue());
                                return false;
                            }
                        });

                    }
                });
                // Runs only if a centre is already known when the map becomes ready.
                if(userLocation != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(userLocation), 12));
                }
                // Any drag reveals the "search in this area" button. The visibility check keeps
                // the 600 ms fade from 0 to 1 alpha from restarting on each move event.
                map.addOnMoveListener(new MapboxMap.OnMoveListener() {
                    @Override
                    public void onMoveBegin(@NonNull MoveGestureDetector detector) {

                    }

                    @Override
                    public void onMove(@NonNull MoveGestureDetector detector) {
                        if (searchInThisArea.getVisibility() != View.VISIBLE){
                            searchInThisArea.setAlpha(0f);
                            searchInThisArea.setVisibility(View.VISIBLE);
                            searchInThisArea.animate().alpha(1f).setDuration(600).start();
                        }
                    }

                    @Override
                    public void onMoveEnd(@NonNull MoveGestureDetector detector) {

                    }
                });
            }
        });
        // Searches around the current camera centre, which becomes the new userLocation. The
        // spinner stays until setUsersSearchResponse hides it.
        searchInThisArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInThisArea.setVisibility(View.GONE);
                // "center" is only a provider label for a Location built by hand.
                Location location = new Location("center");
                location.setLongitude(map.getCameraPosition().target.getLongitude());
                location.setLatitude(map.getCameraPosition().target.getLatitude());
                userLocation = location;
                getUsersFromServer(userLocation);
                progressBar.setVisibility(View.VISIBLE);

            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the activity is recreated.
        outState.putSerializable("NetworkHost", networkHost);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Stops updates to the static engine, so its callback is no longer called for this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationEngine != null) {
            locationEngine.removeLocationUpdates(callback);
        }
        mapView.onDestroy();
    }

    /**
     * Every exit path goes through finish, so all of them get the slide-out animation.
     */
    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Resets UserID and isExpand and flags MainActivity, like the toolbar back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MainActivity.isEventFromDirectory = true;
        UserID = -1;
        isExpand = false;
        finish();
    }

    /**
     * On a grant, enables the location component at once and again after 2000 ms, and each run may
     * start its own search. On a denial or a cancelled request, it searches around the stored last
     * location, or with no location at all.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // map is set here, because the permission request is only made from the
                // style-loaded callback.
                enableLocationComponent(map.getStyle());
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enableLocationComponent(map.getStyle());
                    }
                }, 2000);
            } else {
                // A cancelled request gives empty results, so they are logged whole.
                Log.d(TAG, "onRequestPermissionsResult grantResults = " + Arrays.toString(grantResults));
                if (HBBurgerMenuConfig.getUserLastLocation() != null){
                    getUsersFromServer(HBBurgerMenuConfig.getUserLastLocation());

                } else {
                    getUsersFromServer(null);
                }
            }
        }
    }

    /**
     * With permission granted, it checks both providers; an exception from isProviderEnabled
     * leaves that provider counted as off. With both off, it searches without a device fix,
     * otherwise the location component finds one. Without permission, it asks for coarse and fine
     * location, and the answer arrives in onRequestPermissionsResult.
     */
    private void enableGps() {
        Log.d(TAG, "enableGps :  areLocationPermissionsGranted =  " + PermissionsManager.areLocationPermissionsGranted(this));
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;

            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }
            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }

            Log.d(TAG, "enableGps gps_enabled : " + gps_enabled + " network_enabled : " + network_enabled);
            if (!gps_enabled && !network_enabled) {
                if (HBBurgerMenuConfig.getUserLastLocation() != null){
                    getUsersFromServer(HBBurgerMenuConfig.getUserLastLocation());

                } else {
                    getUsersFromServer(null);
                }

            } else {
                enableLocationComponent(map.getStyle());
            }

        } else {
            Log.i("ask_user_permission","yola");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_LOCATION);

        }
    }


    /**
     * Activates the location component on the loaded style and shows the user's position, leaving
     * the camera alone (CameraMode.NONE) so search results control it. A last known location
     * starts a search at once. Without one, the location engine is started and searches on its
     * first fix.
     */
    @SuppressWarnings( {"MissingPermission"})
    private void enableLocationComponent(@NonNull Style loadedMapStyle) {
        // Check if permissions are enabled
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            LocationComponent locationComponent = map.getLocationComponent();
                // Set the LocationComponent activation options
            LocationComponentActivationOptions locationComponentActivationOptions =
                    LocationComponentActivationOptions.builder(this, loadedMapStyle)
                            .build();

            // Activate with the LocationComponentActivationOptions object
            locationComponent.activateLocationComponent(locationComponentActivationOptions);
            // Enable to make component visible
            if (PermissionsManager.areLocationPermissionsGranted(this)) {
                // Either fine or coarse permission is enough to show the position marker.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationComponent.setLocationComponentEnabled(true);
                }
                // Set the component's camera mode
                locationComponent.setCameraMode(CameraMode.NONE);
                // Set the component's render mode
                locationComponent.setRenderMode(RenderMode.NORMAL);

                @SuppressLint("MissingPermission")
                Location lastLocation = locationComponent.getLastKnownLocation();
                // A null last location is normal right after providers are turned on, hence the
                // engine fallback.
                if(lastLocation != null) {
                    Log.i("last_location",lastLocation.toString());
                    userLocation = lastLocation;
                    getUsersFromServer(userLocation);
                } else {
                    initLocationEngine();
                }
            }else{
                // Request the location permissions
                permissionsManager = new PermissionsManager((PermissionsListener) this);
                permissionsManager.requestLocationPermissions(this);
            }
        }
    }

    /**
     * Drops the callback from any earlier engine before replacing the static engine. It then asks
     * for high-accuracy updates every 1000 ms, batched for up to 5000 ms, plus the last location.
     * The callback removes itself after the first non-null fix, so this yields one search.
     */
    private void initLocationEngine() {
        if (locationEngine != null) {
            locationEngine.removeLocationUpdates(callback);
        }
        locationEngine = LocationEngineProvider.getBestLocationEngine(this);

        LocationEngineRequest request = new LocationEngineRequest.Builder(DEFAULT_INTERVAL_IN_MILLISECONDS)
                .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
                .setMaxWaitTime(DEFAULT_MAX_WAIT_TIME).build();

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationEngine.requestLocationUpdates(request, callback, getMainLooper());
            locationEngine.getLastLocation(callback);
        }
    }

    /**
     * Rebuilds the request from the static params on every call. With a location it adds
     * query[last_location]=true plus query[lat] and query[lng]; for example, 45.0, 5.0 adds lat
     * 45.0 and lng 5.0. With null, only the parsed params are sent. HBUsersSearch gets this
     * activity as its delegate, so the result returns through setUsersSearchResponse.
     */
    public void getUsersFromServer(Location currentLocation){
        RequestParams searchParams = stringToRequestParams(params);
        if (currentLocation != null) {
            searchParams.put("query[last_location]", true);
            searchParams.put("query[lat]", currentLocation.getLatitude());
            searchParams.put("query[lng]", currentLocation.getLongitude());
        }

        Log.d(TAG, "getUsersFromServer = searchParams : " + searchParams.toString());
        userSearch = new HBUsersSearch( DirectoryActivity.this, networkHost, searchParams);
        userSearch.getResponse();
    }

    /**
     * Rebuilds the pager, clears the map, and then for each user shifts its position, updates the
     * bounding box, notes a preselected user and queues a marker. Markers appear only later, once
     * addImage has a bitmap for every user.
     */
    @Override
    public void setUsersSearchResponse(JSONArray users) {
        usersArray = users;
        symbolOptions.clear();

        // Bounds start at the inverted extremes, so the first user sets both ends. With zero users
        // they stay inverted, but the box is only used when there is at least one user.
        Double minLat = 90.0, maxLat = -90.0, minLng = 180.0, maxLng = -180.0;
        Log.i("users!!!",usersArray.toString());
        Log.i("users!!!",String.valueOf(usersArray.length()));
        Log.i("users!!!",String.valueOf(UserID));
        //ViewPager
        addUserProfilePager();
        map.clear();
        progressBar.setVisibility(View.GONE);

        for (int i = 0; i < usersArray.length(); i++) {
            try {

                // Each entry is replaced by the version returned by
                // HBUserMarkerView.addUserLocationRandomMargin, so the bounds and markers below
                // use those coordinates.
                usersArray.put(i, HBUserMarkerView.addUserLocationRandomMargin(usersArray.getJSONObject(i)));

                JSONObject lastLocation = usersArray.getJSONObject(i).getJSONObject("last_location");
                // For example, users at lat 48.1 and 48.3 leave minLat 48.1 and maxLat 48.3; lng
                // is tracked the same way.
                if (lastLocation.getDouble("lat") > maxLat){
                    maxLat = lastLocation.getDouble("lat");
                }
                if (lastLocation.getDouble("lat") < minLat){
                    minLat = lastLocation.getDouble("lat");
                }
                if (lastLocation.getDouble("lng") > maxLng){
                    maxLng = lastLocation.getDouble("lng");
                }
                if (lastLocation.getDouble("lng") < minLng){
                    minLng = lastLocation.getDouble("lng");
                }

                // If several entries share the id, the last one wins.
                if (usersArray.getJSONObject(i).getInt("id") == UserID && UserID != -1){
                    selectLastUser = i;
                }
                // Points the camera at the first user straight away, before any avatar has loaded.
                if (i == 0){
                    HBUserMarkerView.displayUserMarkerPosition(usersArray.getJSONObject(0), map, userLocation, null);
                }
                addUserMarker(i, usersArray.getJSONObject(i));


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // With no address search and a known centre, the camera is left where the first-user move
        // put it. Otherwise, with at least one user, the address is geocoded into a new centre,
        // the stored last location fills in a still-null centre, and the camera fits all users.
        if(searchByLocation.equals("") && userLocation != null){

        } else {
            if(usersArray.length() > 0){
                if (!searchByLocation.equals("")){
                    Geocoder geocoder = new Geocoder(this);
                    List<Address> address = null;
                    try {
                        // Asks for at most one match. IOException, thrown when the geocoding
                        // service cannot answer, is logged and leaves userLocation unchanged.
                        address = geocoder.getFromLocationName(searchByLocation,1);
                        if (address != null && !address.isEmpty()) {
                            Log.d(TAG,"setUsersSearchResponse address = " + address.get(0));
                            Location center = new Location("center");
                            center.setLongitude(address.get(0).getLongitude());
                            center.setLatitude(address.get(0).getLatitude());
                            userLocation = center;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (userLocation == null){
                    userLocation = HBBurgerMenuConfig.getUserLastLocation();
                }
                // Fits the camera to the min/max box of all user positions found above.
                HBUserMarkerView.displayBoundingBox(minLat, maxLat, minLng, maxLng, map);
            }
        }
    }


    /**
     * Builds the marker data and symbol options for one user. The icon image name is the avatar
     * URL, matching the key addImage uses, and the sort key is the index, which marker taps read
     * back. Throws JSONException if "last_location", "lat", "lng", "id" or "avatar_thumb_url" is
     * missing.
     */
    public void addUserMarker(int userIndex, JSONObject user) throws JSONException {
        JSONObject lastLocation = user.getJSONObject("last_location");
        Log.i("AroundMe", "addUserMarker : userIndex = "+ userIndex);

        HBUserMarkerView userMarkerView = new HBUserMarkerView();
        userMarkerView.setUserId(user.getInt("id"));
        userMarkerView.setUserIndex(userIndex);
        userMarkerView.setAvatarUri(Uri.parse(user.getString("avatar_thumb_url")));

        SymbolOptions userSymbolOptions = new SymbolOptions()
                .withLatLng(new LatLng(lastLocation.getDouble("lat"), lastLocation.getDouble("lng")))
                .withIconImage(String.valueOf(userMarkerView.getAvatarUri()))
                .withSymbolSortKey((float) userIndex)
                .withDraggable(false);

        userMarkerViewHashMap.put(String.valueOf(userMarkerView.getUserId()), userMarkerView);

        // Inserts by index into the list that each search result starts empty, so marker i is
        // user i.
        symbolOptions.add(userIndex, userSymbolOptions);
        // Started after the options are in, because a cached avatar is ready at once.
        addImage(userMarkerView.getAvatarUri().toString(), userIndex);
    }
    /**
     * The style is read once, at call time, and a null style stops the batch from completing.
     * Glide centre-crops each avatar to a 120x120 target, frames it as a circle and stores it.
     * When the finished count reaches the number of users, the old symbols are replaced with the
     * new batch and a marker is selected.
     */
    private void addImage(String avatarUrl, int index) {
        Style style = map.getStyle();
        Log.i("AroundMe", "addImage : userIndex = "+ index);

        Glide.with(this)
                .load(avatarUrl)
                .asBitmap()
                .centerCrop()
                .into(new SimpleTarget<Bitmap>(120, 120) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        int width = resource.getWidth();
                        int height = resource.getHeight();
                        // For a 120x120 bitmap: radius is 60 and framedWidth is 120 + 8 / 2 = 124
                        // (integer division). The circle sits at (60,60) and leaves a 4 px
                        // transparent margin on the right and bottom.
                        int radius = Math.min(width, height) / 2;
                        int strokeWidth = 8;
                        int color = Color.WHITE;
                        int framedWidth = Math.min(width, height) + strokeWidth / 2;
                        Bitmap framedBitmap = Bitmap.createBitmap(framedWidth, framedWidth, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(framedBitmap);
                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(strokeWidth);
                        paint.setColor(color);

                        Path clippingPath = new Path();
                        clippingPath.addCircle(radius, radius, radius, Path.Direction.CW);
                        // The clip is set before drawing, so both the photo and the white stroke
                        // stay inside the circle. Only the inner 4 px of the 8 px stroke shows.
                        canvas.clipPath(clippingPath);
                        canvas.drawBitmap(resource, 0, 0, null);
                        canvas.drawCircle(radius, radius, radius, paint);
                        // Stored under the URL so the image name matches withIconImage in
                        // addUserMarker.
                        hashMapImages.put(avatarUrl, framedBitmap);
                        count ++;
                        // Creating all markers at once needs every image first; an avatar that
                        // fails to load counts with a blank image in its place.
                        // Users sharing one avatar URL count once each, so they do not stop this.
                        if(style != null && count == usersArray.length()){
                            // Removes the previous search's markers before the new batch is
                            // created.
                            symbolManager.delete(symbols);
                            // The images are registered by name asynchronously; the symbols
                            // created next refer to them by the same URL names.
                            map.getStyle(new Style.OnStyleLoaded() {
                                @Override
                                public void onStyleLoaded(@NonNull Style style) {
                                    style.addImagesAsync(hashMapImages);
                                }
                            });

                            symbols = symbolManager.create(symbolOptions);
                            // Resets the counter so the next search's batch starts from zero.
                            count = 0;
                            // A preselected user gets the camera, the drop animation and the pager
                            // page. selectLastUser and UserID are then reset, so a later search
                            // does not select that user again.
                            if (selectLastUser != 0){
                                try {
                                    JSONObject lastLocation = usersArray.getJSONObject(selectLastUser).getJSONObject("last_location");
                                    HBUserMarkerView.displayUserMarkerPosition(new LatLng(lastLocation.getDouble("lat"), lastLocation.getDouble("lng")), map, userLocation, null);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                selectMarker(selectLastUser);
                                // If this changes the page, the page listener calls selectMarker
                                // again for the same index.
                                usersPager.setCurrentItem(selectLastUser);
                                selectLastUser = 0;
                                UserID = -1;
                            } else {
                                // Without a preselection, the first user is selected.
                                selectMarker(0);
                            }
                        }
                    }
                    @Override
                    public void onLoadFailed(Exception ex, Drawable errorDrawable) {
                        super.onLoadFailed(ex, errorDrawable);
                        // The fallback passes a null animation, which onResourceReady never reads.
                        onResourceReady(Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888), null);
                    }
                });
    }

    /**
     * Converts the marker's point to screen space and moves it up 100 px (screen y grows
     * downward), then converts that back to a LatLng as the start. It then animates the symbol
     * from there to its own position over 1500 ms with a bounce, updating the symbol on each
     * frame.
     */
    private void initAnimation(Symbol symbol, LatLng originLatLng) {
        if (animator != null) {
            animator.cancel();
        }
        Projection projection = map.getProjection();

        // get symbol's current screen location
        PointF symbolScreenPoint = projection.toScreenLocation(originLatLng);

        // convert drop height to latlng
        double dropHeight = 100;
        symbolScreenPoint.y -= dropHeight;
        LatLng startLatLng = projection.fromScreenLocation(symbolScreenPoint);

        animator = ObjectAnimator.ofObject(
                new HBUserMarkerView.LatLngEvaluator(),
                startLatLng,
                originLatLng
        );

        animator.setDuration(DROP_SPEED_MILLISECONDS);
        animator.setInterpolator(currentSelectedTimeInterpolator);
        // The update listener is added right after start and still receives the frames that
        // follow.
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                symbol.setLatLng((LatLng) valueAnimator.getAnimatedValue());
                symbolManager.update(symbol);
            }
        });
    }

    /**
     * Runs on every search response, giving the pager a new adapter over the current usersArray
     * and a page listener that selects the matching marker.
     */
    public void addUserProfilePager() {
        usersPager = findViewById(R.id.pager);
        usersPager.setVisibility(View.VISIBLE);
        // The page margin comes from the directory_pager_padding_right dimension.
        usersPager.setPageMargin((int) getResources().getDimension(R.dimen.directory_pager_padding_right));
        // The pager adapter, which provides the pages to the view pager widget.
        mPagerAdapter = new UserProfilePagerAdapter(getSupportFragmentManager());
        usersPager.setAdapter(mPagerAdapter);

        usersPager.addOnPageChangeListener(new HBUserPageChangeListener());

    }

    /**
     * Records the chosen user and flags MainActivity to open that profile, then leaves.
     */
    @Override
    public void setOnUserProfileClick(int userId) {
        Log.i(TAG, "setOnUserProfileClick : userID = " + userId);
        UserID = userId;
        MainActivity.Go_To_User_profile = true;
        MainActivity.isEventFromDirectory = true;
        finish();

    }

    /**
     * Removes the layout transition so notifyDataSetChanged can rebuild every page at once. The
     * rebuilt pages take their width from isExpand: 1.0 when it is true, 0.75 otherwise. A
     * CHANGING transition is then put back for later size changes.
     */
    @Override
    public void setOnExpandView() {
        Log.i(TAG, "setOnExpandView current = " + mPagerAdapter.getPageWidth(usersPager.getCurrentItem()) + " ; " + usersPager.getCurrentItem());
        usersPager.setLayoutTransition(null);
        mPagerAdapter.notifyDataSetChanged();
        LayoutTransition mLayoutTransition = new LayoutTransition();
        mLayoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        usersPager.setLayoutTransition(mLayoutTransition);
    }

    /**
     * "social_network" and "text" open the in-app browser dialog, "email" starts a mailto SENDTO,
     * and "phone" opens the dialer with the number filled in. Any other type is ignored.
     */
    @Override
    public void setOnFieldClick(String type, String value) {
        switch (type) {
            case "social_network":
                Log.i(TAG, "setOnFieldClick  type = " + type + "  value = " + value);

                openBrowser(value);



                break;
            case "text":
                openBrowser(value);

                break;
            case "email":
                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + value));
                startActivity(i);

                break;
            case "phone":
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value)));
                break;
        }
    }

    /**
     * Keeps the user id and the conversation path built by MainActivity, flags MainActivity to
     * send a message, then leaves.
     */
    @Override
    public void setOnsendMessage(String url, int UserId) {
        UserID = UserId;
        ConversationPATH = MainActivity.getPathWithParameters(url);
        Log.i(TAG, "setOnsendMessage url = " + ConversationPATH + "  url = " + url);
        MainActivity.SendMessage = true;
        MainActivity.isEventFromDirectory = true;
        finish();
    }


    /**
     * Returns without showing anything while the shared flag says a browser dialog is already
     * open, and sets the flag once a dialog is shown.
     */
    private void openBrowser(String url){
        if(MainActivity.isEmbeddedBrowserOpen) return;

        HBBrowserAlertDialog newFragment = new HBBrowserAlertDialog(url);
        newFragment.show(getSupportFragmentManager(), "HBBrowserAlertDialog");
        MainActivity.isEmbeddedBrowserOpen = true;
    }

    //adapter
    private class UserProfilePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Each page is one entry of usersArray at the same index, which is how a page maps to a
         * marker.
         */
        public UserProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Starts from an empty object, so an unreadable entry still gets a page.
            JSONObject user = new JSONObject();
            try {
                user = usersArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return UserProfileDirectoryFragment.create(i, user);
        }

        @Override
        public int getCount() {
            // Read on every adapter refresh, so the page count follows the latest response.
            return usersArray.length();
        }

        @Override
        public float getPageWidth(int position) {
            // 0.75 lets part of the next card show; expanded cards fill the whole width.
            if (isExpand){
                return 1.0f;
            }
            return 0.75f;
        }
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged discard and rebuild every page, which
            // setOnExpandView relies on to apply the new width.
            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
            Fragment fragment = (Fragment) object;
            // Expects the pager in the layout to be an HBDynamicViewPagerHeight; its height is
            // re-measured to fit the page now in front.
            HBDynamicViewPagerHeight pager = (HBDynamicViewPagerHeight) container;
            if (fragment != null && fragment.getView() != null) {
                    pager.measureCurrentView(fragment.getView());
            }
        }

    }


    /**
     * Hides the area-search button, moves the camera to marker index, then drops the marker once
     * the camera move finishes. If the pager is used before the symbols for this search exist,
     * symbols.get throws IndexOutOfBoundsException, which is logged and ignored.
     */
    private void selectMarker(int index) {
        searchInThisArea.setVisibility(View.GONE);
        try {
            Log.i("user_id",String.format("%d", usersArray.getJSONObject(index).getInt("id")));
            Log.i("mapMoved","yo");
            Symbol symbol = symbols.get(index);
            HBUserMarkerView.displayUserMarkerPosition(symbol.getLatLng(), map, userLocation, new MapboxMap.CancelableCallback() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onFinish() {
                    initAnimation(symbol, symbol.getLatLng());
                }
            });
            invalidateOptionsMenu();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch(NullPointerException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps the selected marker in step with the page the user swipes to.
     */
    private class HBUserPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            selectMarker(position);
        }
    }

    /**
     * The callback for changes to the device's location.
     */
    private static class LocationChangeListeningActivityLocationCallback
            implements LocationEngineCallback<LocationEngineResult> {

        /**
         * Checked on every callback; once the activity is gone, results are ignored.
         */
        private final WeakReference<DirectoryActivity> activityWeakReference;

        LocationChangeListeningActivityLocationCallback(DirectoryActivity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }


        @Override
        public void onSuccess(LocationEngineResult result) {
            DirectoryActivity activity = activityWeakReference.get();

            if (activity != null) {
                Location location = result.getLastLocation();

                // A result without a location is ignored, and updates continue until one arrives.
                if (location == null) {
                    return;
                }
                if(activity.map != null){
                    if(result.getLastLocation() != null){
                        // Pass the new location to the Maps SDK's LocationComponent
                        activity.map.getLocationComponent().forceLocationUpdate(result.getLastLocation());
                        Log.i("current_location",location.toString());
                        // Searches around the first usable fix and then stops updates, so the
                        // engine yields one search per start.
                        activity.getUsersFromServer(location);
                        DirectoryActivity.locationEngine.removeLocationUpdates(this);

                    }
                }



            }
        }

        /**
         * The LocationEngineCallback interface's method which fires when the device's location can't be captured
         *
         * @param exception the exception message
         */
        @Override
        public void onFailure(@NonNull Exception exception) {
        }
    }

    /**
     * Splits on "&" and then "=" and puts each pair into the request; for example,
     * "query[address]=Lyon&page=2" gives two params and sets searchByLocation to "Lyon". An item
     * with no "=", including the single empty item from an empty string, throws
     * ArrayIndexOutOfBoundsException, which is logged and skipped. Only the text between the first
     * and second "=" is used as the value.
     */
    private RequestParams stringToRequestParams(String params){
        RequestParams requestParams = new RequestParams();
        requestParams.setElapsedFieldInJsonStreamer(params);
        Log.d(TAG, "stringToRequestParams params : " + params);
        String[] queryArray = params.split("&");
        Log.d(TAG, "stringToRequestParams " + queryArray.length);
        for (String item : queryArray) {
            Log.d(TAG, "stringToRequestParams " + item);
            String[] s = item.split("=");
            try {
                requestParams.put(s[0], s[1]);
                if (s[0].equals("query[address]")){
                    searchByLocation = s[1];
                }
            }catch(ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "stringToRequestParams request : " + requestParams);
        return requestParams;
    }

}
