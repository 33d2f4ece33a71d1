/*
 * Holds per-marker user data (index, id, avatar Uri, selected flag) behind plain accessors, plus
 * static helpers for a Mapbox map: jittering a user's JSON location, moving the camera to show a
 * user, fitting a bounding box, and interpolating LatLng values for marker animation. The JSON
 * helpers expect a "last_location" object with numeric "lat" and "lng" keys and throw
 * JSONException otherwise.
 */
package com.zenmevio.app.views;

import android.animation.TypeEvaluator;
import android.location.Location;
import android.net.Uri;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HBUserMarkerView {

    int userIndex;
    int userId;
    Uri avatarUri;
    boolean selected;

    public HBUserMarkerView(){}

    public void setUserId(int userId) {
        this.userId = userId;
    }
    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }
    public void setAvatarUri(Uri avatarUri) {
        this.avatarUri = avatarUri;
    }
    public void setUserSelected(Boolean flag) {

        this.selected = flag;
    }

    public int getUserIndex() {
        return userIndex;
    }
    public boolean getUserSelected() {
        return  selected;
    }

    public int getUserId() { return userId; }
    public Uri getAvatarUri() { return avatarUri; }



    /**
     * Mutates the given JSON in place and returns the same object. Latitude and longitude each get
     * an independent offset in [-1/3000, 1/3000) degrees, about 0.00033 at most; for example, a
     * random value of 0.75 gives (1.5-1)/3000, about 0.000167.
     */
    public static JSONObject addUserLocationRandomMargin(JSONObject user) throws JSONException
    {
        JSONObject last_location = user.getJSONObject("last_location");
        // Margin randomly the user positon
        Double latMargin = (Math.random() * 2 - 1) / 3000;
        last_location.put("lat", last_location.getDouble("lat") + latMargin);
        last_location.put("lng", last_location.getDouble("lng") + (Math.random() * 2 - 1) / 3000);
        return user;
    }


    // Animate camera to new location
    public static void displayUserMarkerPosition(LatLng userPosition, MapboxMap mMapbox, Location myPosition, MapboxMap.CancelableCallback cb)
    {
        // The bounds include both points, with padding of 200 pixels left, top and right and 500
        // at the bottom, animated over 1000 ms; myPosition must be non-null here.
        mMapbox.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(new LatLng(myPosition)).include(userPosition).build(), 200, 200, 200, 500 ), 1000, cb);
    }

    public static void displayUserMarkerPosition(JSONObject user, MapboxMap mMapbox, Location myPosition, MapboxMap.CancelableCallback cb) throws JSONException
    {
        JSONObject last_location = user.getJSONObject("last_location");
        LatLng userPosition = new LatLng(last_location.getDouble("lat"), last_location.getDouble("lng"));
        // Without the viewer's own position, the camera just centres on the user at zoom 12.
        if (myPosition != null)
            mMapbox.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(new LatLng(myPosition)).include(userPosition).build(), 200, 200, 200, 500 ), 1000, cb);
        else
            mMapbox.animateCamera(CameraUpdateFactory.newLatLngZoom(userPosition, 12), 1000, cb);
    }

    public static void displayBoundingBox(Double minLat, Double maxLat, Double minLong, Double maxLong, MapboxMap mMapbox )
    {

        LatLng minLatLng = new LatLng(minLat, minLong);
        LatLng maxLatLng = new LatLng(maxLat, maxLong );

        LatLngBounds boundingBox = new LatLngBounds.Builder().include(minLatLng).include(maxLatLng).build();
        // The span is in degrees of longitude; for example, minLong 2 and maxLong 8 give 6, so the
        // camera centres on the box at zoom 12, while spans of 10 or more fit the whole box with
        // 50 pixels of padding.
        Double distance = boundingBox.getLongitudeSpan();

        if (distance < 10)
            mMapbox.moveCamera(CameraUpdateFactory.newLatLngZoom(boundingBox.getCenter(), 12));
        else
            mMapbox.moveCamera(CameraUpdateFactory.newLatLngBounds(boundingBox, 50));

    }


    /**
     * Interpolates linearly, so fraction 0.5 between latitudes 10 and 20 gives 15. One LatLng
     * instance is reused and overwritten on every call, so callers must copy a result they want to
     * keep.
     */
    public static class LatLngEvaluator implements TypeEvaluator<LatLng> {
        // Method is used to interpolate the marker animation.

        private LatLng latLng = new LatLng();

        @Override
        public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
            latLng.setLatitude(startValue.getLatitude()
                    + ((endValue.getLatitude() - startValue.getLatitude()) * fraction));
            latLng.setLongitude(startValue.getLongitude()
                    + ((endValue.getLongitude() - startValue.getLongitude()) * fraction));
            return latLng;
        }
    }
}
