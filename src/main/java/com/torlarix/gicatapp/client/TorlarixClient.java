/*
 * Singleton entry point for loading the app's content sections from the server and from the
 * on-disk cache that CachingXMLConverter writes. Each section name maps to a result class, and
 * that class also fixes the section's cache file name and the preference key for its last update
 * day. A typical flow checks hasCachedData, then loads cached data in the background with
 * getCachedData. It then calls needsUpdating, which records sectionsNeedingUpdating, and update
 * fetches just those sections in an AsyncTask and reports to MainActivity. Calling update before
 * needsUpdating has run fetches all sections.
 */
package com.torlarix.gicatapp.client;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.torlarix.gicatapp.model.DirectoryResult;
import com.torlarix.gicatapp.model.EventsResult;
import com.torlarix.gicatapp.model.TorlarixData;
import com.torlarix.gicatapp.model.HomeResult;
import com.torlarix.gicatapp.model.NewsResult;
import com.torlarix.gicatapp.model.OffersResult;
import com.torlarix.gicatapp.model.PresentationResult;
import com.torlarix.gicatapp.model.TranslationsResult;
import com.torlarix.gicatapp.ui.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class TorlarixClient {

    public static final String ENDPOINT = "https://app-backend.example/api/ezp/v2";
    public static final String TAG = "TorlarixClient";

    public static final String SECTION_HOME = "home";
    public static final String SECTION_PRESENTATION = "presentation";
    public static final String SECTION_EVENTS = "events";
    public static final String SECTION_DIRECTORY = "directory";
    public static final String SECTION_NEWS = "news";
    public static final String SECTION_OFFERS = "offers";
    /**
     * Sets the order in which needsUpdating checks sections and hasCachedData checks files.
     */
    public static final String[] SECTIONS = new String[] {
            SECTION_HOME,
            SECTION_PRESENTATION,
            SECTION_EVENTS,
            SECTION_DIRECTORY,
            SECTION_NEWS,
            SECTION_OFFERS
    };

    /**
     * Each entry of SECTIONS needs an entry here. A missing one gives a null type, and
     * typeToCacheFilename then fails on it.
     */
    private static final Map<String, Class<?>> SECTION_CLASS_MAPPING = new HashMap<String, Class<?>>() {{
        put(SECTION_HOME, HomeResult.class);
        put(SECTION_PRESENTATION, PresentationResult.class);
        put(SECTION_EVENTS, EventsResult.class);
        put(SECTION_DIRECTORY, DirectoryResult.class);
        put(SECTION_NEWS, NewsResult.class);
        put(SECTION_OFFERS, OffersResult.class);
    }};

    /**
     * Created on the first get call; the context given then is kept for the life of the instance.
     */
    private static TorlarixClient sInstance;

    /**
     * Connection to server
     */
    private TorlarixService mService;
    private Context mContext;

    /**
     * Null until needsUpdating first runs. After that it holds the sections the next update
     * fetches, and each needsUpdating call replaces it.
     */
    private List<String> sectionsNeedingUpdating;

    public static class CachedData {
        public TorlarixData data;
        public TranslationsResult staticTranslations;

        public CachedData(TorlarixData data, TranslationsResult translationsResult) {
            this.data = data;
            this.staticTranslations = translationsResult;
        }
    }

    /**
     * Get current instance of the client.
     */
    public static TorlarixClient get(Context context) {
        // Only the first call's context is used; later calls ignore their argument.
        if (sInstance == null) {
            sInstance = new TorlarixClient(context);
        }
        return sInstance;
    }

    /**
     * True only when all six section files and the translations file exist; the files are not
     * parsed.
     */
    public boolean hasCachedData() {
        File path = mContext.getFilesDir();

        for(String section : SECTIONS) {
            if(!(new File(path, sectionToFilename(section))).exists())
                return false;
        }

        return (new File(path, typeToCacheFilename(TranslationsResult.class))).exists();
    }

    public void translations(Callback<TranslationsResult> callback) {
        // The server is asked only when no cached translations can be read. A cached result
        // reaches the callback synchronously on the caller's thread with a null response. A server
        // result goes through CachingXMLConverter and so is saved for next time.
        TranslationsResult cached = translations();

        if(cached == null)
            mService.translations(callback);
        else
            callback.success(cached, null);
    }

    public TranslationsResult translations() {
        return (TranslationsResult) readFromCache(TranslationsResult.class);
    }


    public void needsUpdating(Callback<Boolean> callback) {
        /*
        Since this task reads the last update of each section and may ask the server,
        run it in a thread to prevent the UI thread from blocking
         */
        final Handler handler = new Handler();
        // The Runnables below need a final reference to the callback.
        final Callback<Boolean> finalCallback = callback;
        // The Handler is bound to the calling thread's Looper, so this must be called from a
        // thread that has one. The callback runs on that thread, and a failed server check reaches
        // its failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean needsUpdating;
                try {
                    needsUpdating = needsUpdating();
                } catch (final RetrofitError error) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            finalCallback.failure(error);
                        }
                    });
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finalCallback.success(needsUpdating, null);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on a worker thread and makes one blocking server call for each cached section whose
     * stored day differs from today.
     */
    private boolean needsUpdating() {
        sectionsNeedingUpdating = new ArrayList<String>();

        // For example, a home section cached today is skipped, a news section never cached is
        // added without asking, and an events section cached on an earlier day is added only if
        // the server says so.
        for(String section : SECTIONS) {
            String lastUpdate = readLastUpdate(section);
            // If this section was not yet cached
            if(lastUpdate == null) {
                sectionsNeedingUpdating.add(section);
            }
            // If the last update was made today, then it can't be outdated yet.
            else if(!lastUpdate.equals(CachingXMLConverter.getNowFormatted())) {
                // Otherwise, ask the server whether it has changed
                boolean needsUpdating = mService.needsUpdating(section, lastUpdate).needsUpdating();
                if(needsUpdating)
                    sectionsNeedingUpdating.add(section);
            }
        }

        // True when at least one section was listed.
        return sectionsNeedingUpdating.size() > 0;
    }

    public void update(MainActivity activity) {
        // AsyncTask requires execute to be called on the UI thread, and its progress and result
        // callbacks reach the activity there.
        new UpdateDataTask(activity).execute();
    }

    /**
     * Only null fields are filled, so sections just fetched by update take precedence over cached
     * copies. A missing or unreadable file leaves its field null.
     */
    public void fillFromCache(TorlarixData data) {
        if(data.getHomeResult() == null)
            data.setHomeResult((HomeResult) readFromCache(SECTION_HOME));
        if(data.getPresentationResult() == null)
            data.setPresentationResult((PresentationResult) readFromCache(SECTION_PRESENTATION));
        if(data.getEventsResult() == null)
            data.setEventsResult((EventsResult) readFromCache(SECTION_EVENTS));
        if(data.getDirectoryResult() == null)
            data.setDirectoryResult((DirectoryResult) readFromCache(SECTION_DIRECTORY));
        if(data.getOffersResult() == null)
            data.setOffersResult((OffersResult) readFromCache(SECTION_OFFERS));
        if(data.getNewsResult() == null)
            data.setNewsResult((NewsResult) readFromCache(SECTION_NEWS));
    }

    /**
     * Get cached data in the background.
     */
    public void getCachedData(Callback<CachedData> callback) {
        /*
        Since this task accesses the filesystem a lot when reading the data, run it in a thread
        to prevent the UI thread from blocking
         */
        final Callback<CachedData> finalCallback = callback;
        // As in needsUpdating, the Handler binds to the calling thread's Looper, and the callback
        // runs on that thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both reads run on the worker thread, and any part of CachedData may be null when
                // its file is missing.
                TorlarixData data = getCachedData();
                TranslationsResult trans = translations();

                final CachedData cachedData = new CachedData(data, trans);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finalCallback.success(cachedData, null);
                    }
                });
            }
        }).start();
    }

    private TorlarixData getCachedData() {
        TorlarixData data = new TorlarixData();
        fillFromCache(data);
        return data;
    }

    private TorlarixClient(Context context) {
        mContext = context;
        createService();
    }

    private void createService() {
        // Adds a fixed User-Agent header to every request made through the service.
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestInterceptor.RequestFacade request) {
                request.addHeader(
                        "User-Agent",
                        "Torlarix-Android-App/v0.18"
                );
            }
        };

        // Create HTTP service
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("torlarix.endpoint", ENDPOINT))
                .setRequestInterceptor(requestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setConverter(new CachingXMLConverter(new Persister(), mContext))
                .build();

        // Each response parsed through this service passes through CachingXMLConverter, so a
        // successful fetch rewrites that section's cache file and date. The torlarix.endpoint
        // system property, when set, replaces ENDPOINT.
        mService = restAdapter.create(TorlarixService.class);
    }

    private Object readFromCache(String section) {
        // An unknown section name gives a null type.
        return readFromCache(SECTION_CLASS_MAPPING.get(section));
    }

    /**
     * Returns null both when the file does not exist and when reading or parsing fails. Only the
     * second case is logged, and callers cannot tell the two apart.
     */
    private Object readFromCache(Type type) {
        Serializer serializer = new Persister();
        try {
            InputStream inputStream = mContext.openFileInput(typeToCacheFilename(type));
            try {
                return serializer.read((Class<?>) type, inputStream);
            } finally {
                inputStream.close();
            }
        } catch (FileNotFoundException e) {
             // Silently return null - caller should know what to do
        } catch (Exception e) {
            Log.e(TAG, "cache error " + type, e);
        }
        return null;
    }

    private String readLastUpdate(String section) {
        // The key is the cache file name, for example "news" gives "News", which matches the key
        // CachingXMLConverter writes.
        String prefKey = sectionToFilename(section);
        return mContext.getSharedPreferences(CachingXMLConverter.PREF_NAME, Context.MODE_PRIVATE)
                .getString(prefKey, null);
    }

    /**
     * Converts a section to the according cache file name, e.g. "home" -> "Home"
     * @return file name without file extension
     */
    public static String sectionToFilename(String section) {
        return typeToCacheFilename(SECTION_CLASS_MAPPING.get(section));
    }

    /**
     * Converts a section java type to the according cache file name, e.g. HomeResult -> Home
     * @return file name without file extension
     */
    public static String typeToCacheFilename(Type type) {
        // Relies on Class.toString. replace removes every occurrence of "Result", so
        // TranslationsResult becomes "Translations".
        String[] parts = type.toString().split("\\.");
        // HomeResult prints as "class com.torlarix.gicatapp.model.HomeResult". The last dot-separated
        // part, "HomeResult", becomes "Home".
        return parts[parts.length - 1].replace("Result", "");
    }

    /**
     * Fetches the listed sections one by one off the UI thread, then passes the outcome to the
     * activity.
     */
    private class UpdateDataTask extends AsyncTask<Void, Void, TorlarixData> {

        private MainActivity activity;
        /**
         * Set when a fetch fails and then passed to the activity together with a null result.
         */
        public Exception parsingError = null;

        /**
         * @param activity the activity from which this method was called in order to be able
         *                 to update the UI from its update...() methods.
         */
        public UpdateDataTask(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        protected TorlarixData doInBackground(Void... args) {

            // Before needsUpdating has run, every section is fetched.
            if(sectionsNeedingUpdating == null)
                sectionsNeedingUpdating = Arrays.asList(SECTIONS);

            TorlarixData data;
            try {
                HomeResult homeResult = null;
                if(sectionsNeedingUpdating.contains(SECTION_HOME))
                    homeResult = mService.home();
                // Progress is published once per section, six times in all, whether the section
                // was fetched or skipped.
                publishProgress();

                NewsResult newsResult = null;
                if(sectionsNeedingUpdating.contains(SECTION_NEWS))
                    newsResult = mService.news();
                publishProgress();

                DirectoryResult directoryResult = null;
                if(sectionsNeedingUpdating.contains(SECTION_DIRECTORY))
                    directoryResult = mService.directory();
                publishProgress();

                OffersResult offersResult = null;
                if(sectionsNeedingUpdating.contains(SECTION_OFFERS))
                    offersResult = mService.offers();
                publishProgress();

                PresentationResult presentationResult = null;
                if(sectionsNeedingUpdating.contains(SECTION_PRESENTATION))
                    presentationResult = mService.presentation();
                publishProgress();

                EventsResult eventsResult = null;
                if(sectionsNeedingUpdating.contains(SECTION_EVENTS))
                    eventsResult = mService.events();
                publishProgress();

                // Arguments follow the constructor's order, which differs from the fetch order.
                // Skipped sections are null here.
                data = new TorlarixData(
                        homeResult,
                        presentationResult,
                        eventsResult,
                        directoryResult,
                        offersResult,
                        newsResult
                );
            } catch (RetrofitError retrofitError) {
                // A failure stops the remaining fetches. Sections fetched earlier in this run have
                // already been written to the cache by the converter.
                parsingError = retrofitError;
                return null;
            }

            return data;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Runs on the UI thread once for each publishProgress call.
            activity.setUpdateDataProgress();
        }

        @Override
        protected void onPostExecute(TorlarixData result) {
            // The result is either data with nulls for skipped sections and a null error, or null
            // with the error.
            activity.dataFinishedUpdating(result, parsingError);
        }
    }

}
