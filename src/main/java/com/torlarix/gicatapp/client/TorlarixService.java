/*
 * Retrofit interface for the backend's XML endpoints: one per content section, plus translations
 * and an update check. All of them except translations return their result directly and block the
 * calling thread, so TorlarixClient calls them off the UI thread. translations delivers its result
 * through a Callback instead. Each method requests a vendor-specific XML media type in its Accept
 * header.
 */
package com.torlarix.gicatapp.client;

import com.torlarix.gicatapp.model.DirectoryResult;
import com.torlarix.gicatapp.model.EventsResult;
import com.torlarix.gicatapp.model.HomeResult;
import com.torlarix.gicatapp.model.IsUpdatedResult;
import com.torlarix.gicatapp.model.NewsResult;
import com.torlarix.gicatapp.model.OffersResult;
import com.torlarix.gicatapp.model.PresentationResult;
import com.torlarix.gicatapp.model.TranslationsResult;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

/**
 * Define the different API endpoints.
 */
public interface TorlarixService {

    /**
     * Each method appends the resource name and "+xml" to this prefix, for example "Home+xml".
     */
    String ACCEPT_HEADER_PREFIX = "Accept: application/vnd.ez.api.";

    @GET("/translations")
    @Headers(ACCEPT_HEADER_PREFIX + "Translations+xml")
    public void translations(Callback<TranslationsResult> callback);

    @GET("/home")
    @Headers(ACCEPT_HEADER_PREFIX + "Home+xml")
    public HomeResult home();

    @GET("/news")
    @Headers(ACCEPT_HEADER_PREFIX + "News+xml")
    public NewsResult news();

    @GET("/directory")
    @Headers(ACCEPT_HEADER_PREFIX + "Directory+xml")
    public DirectoryResult directory();

    @GET("/offers")
    @Headers(ACCEPT_HEADER_PREFIX + "Offers+xml")
    public OffersResult offers();

    @GET("/presentation")
    @Headers(ACCEPT_HEADER_PREFIX + "Presentation+xml")
    public PresentationResult presentation();

    @GET("/events")
    @Headers(ACCEPT_HEADER_PREFIX + "Events+xml")
    public EventsResult events();

    /**
     * lastupdate is the year-month-day string stored by CachingXMLConverter, placed directly into
     * the path. TorlarixClient reads needsUpdating() from the result.
     */
    @GET("/isupdated/{section}/{lastupdate}")
    @Headers(ACCEPT_HEADER_PREFIX + "IsUpdated+xml")
    public IsUpdatedResult needsUpdating(
            @Path("section") String section,
            @Path("lastupdate") String lastupdate);
}
