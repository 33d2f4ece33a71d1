package com.zenmevio.app.operations;

import org.json.JSONArray;

/**
 * Implemented by the Activity passed to HBUsersSearch; receives the "users" array of a successful
 * search.
 */
public interface HBUsersSearchDelegate {

    /**
     * Gets the "users" array only, never the whole response.
     */
    void setUsersSearchResponse(JSONArray users);
}
