/*
 * Runs the app's only screen. It loads the app data through TorlarixClient, from its cache or from
 * the server, and then swaps content fragments in one shared container next to a menu fragment. A
 * fresh start shows a fullscreen splash while checkDataAvalaibility picks one of four paths:
 * cache, update check, full download, or a blocking no-internet dialog. Every successful path ends
 * in dataReady, which inflates the main layout when asked, wires the top bar and, on phones, the
 * sliding pane and language spinner, and then shows home. The chosen language lives in shared
 * preferences, and translate looks in a built-in table before the server translations. Fragments
 * call back here to navigate, translate and handle back presses.
 */
package com.torlarix.gicatapp.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.adapter.FlagAdapter;
import com.torlarix.gicatapp.client.TorlarixClient;
import com.torlarix.gicatapp.model.TorlarixData;
import com.torlarix.gicatapp.model.Translation;
import com.torlarix.gicatapp.model.TranslationsResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends ActionBarActivity {
    private static final String TAG = "TorlarixMainActivity@@@";

    /**
     * Name of the preferences file; the language code is stored there under LANGUAGE_PREF_KEY, but
     * only once setLanguage changes it.
     */
    public static final String PREFS = "TorlarixPrefs";
    private static final String LANGUAGE_PREF_KEY = "language";

    /**
     * These codes are the keys of additionalTranslations and are compared with
     * Translation.languageCode, so they must match the server's codes exactly.
     */
    public static final String FRENCH = "fre-FR";
	public static final String ENGLISH = "eng-GB";
	
	/**
	 * Sent through LocalBroadcastManager: DATA_READY on every dataReady call, LANGUAGE_CHANGED
	 * only when setLanguage actually changes the code.
	 */
	public static final String ACTION_DATA_READY = "DATA_READY";
	public static final String ACTION_LANGUAGE_CHANGED = "LANGUAGE_CHANGED";
	
    /**
     * Positions for switchContent and menuFragment.setSelectedItem. Home is -1 so menu items can
     * use 0 to 4; any other value changes only the menu selection and the pane.
     */
    private static final int HOME_POSITION = -1;
    private static final int PRESENTATION_POSITION = 0;
    private static final int NEWS_POSITION = 1;
    private static final int EVENTS_POSITION = 2;
    private static final int OFFERS_POSITION = 3;
    private static final int DIRECTORY_POSITION = 4;

    /**
     * Tag of the root content fragment only; dataReady checks it so that a content fragment
     * restored after recreation is kept. replaceFragment and addFragment tag theirs with the class
     * name instead.
     */
    private static final String CONTENT_FRAGMENT_TAG = "contentFragment";
    private static final String DIALOGS_TAG = "DIALOGS";
    private String language;
    private TorlarixClient client;
	private TranslationsResult staticTranslations;
    private TorlarixData data;
    private MenuFragment menuFragment;

    /**
     * A one-shot hook: the next back press goes to this fragment instead of the fragment stack.
     * Navigation through switchContent or replaceFragment clears it.
     */
    private TorlarixFragment fragmentWithPopup;
    private ProgressDialog progressDialog;

    /**
     * Strings that translate resolves before staticTranslations, so the error dialog still has
     * text when a first download fails and staticTranslations was never set. A language with no
     * entry gives null.
     */
    private static final Map<String, Map<String, String>> additionalTranslations;

    static {
        Map<String, String> security = new HashMap<>();
        security.put(FRENCH, "SÉCURITÉ");
        security.put(ENGLISH, "SECURITY");
        Map<String, String> defense = new HashMap<>();
        defense.put(FRENCH, "DÉFENSE");
        defense.put(ENGLISH, "DEFENCE");
        Map<String, String> noData = new HashMap<>();
        noData.put(FRENCH, "Aucune données");
        noData.put(ENGLISH, "No data");
        Map<String, String> error = new HashMap<>();
        error.put(FRENCH, "Erreur");
        error.put(ENGLISH, "Error");
        Map<String, String> parsingError = new HashMap<>();
        parsingError.put(FRENCH, "Les données reçues ne paraissent pas valides. Message d'erreur : <");
        parsingError.put(ENGLISH, "Received data does not look valid. Error message: <");
        Map<String, String> retry = new HashMap<>();
        retry.put(FRENCH, "Réessayer");
        retry.put(ENGLISH, "Retry");
        Map<String, String> continueAnyway = new HashMap<>();
        continueAnyway.put(FRENCH, "Continuer quand même");
        continueAnyway.put(ENGLISH, "Continue anyway");
        Map<String, Map<String, String>> tmpMap = new HashMap<>();
        tmpMap.put("offers.security", security);
        tmpMap.put("offers.defence", defense);
        tmpMap.put("no.data", noData);
        tmpMap.put("error", error);
        tmpMap.put("error.parsing.message", parsingError);
        tmpMap.put("retry", retry);
        tmpMap.put("continue.anyway", continueAnyway);
        additionalTranslations = Collections.unmodifiableMap(tmpMap);
    }

    private SlidingPaneLayout slidingPane;
    private View topBar;
    private TextView topBarTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is hidden; the top_bar view from activity_main takes its place.
        getSupportActionBar().hide();

        // Orientation is locked by the R.bool.is_tablet resource: landscape on tablets, portrait
        // otherwise.
        if (isTablet())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Read before any layout so that the spinner selection and every translate call already
        // use it.
        readStoredLanguage();

        // A saved state means recreation. The main layout is set here and dataReady is told not to
        // set it again. Recreation reloads from the cache and never checks for updates.
        if (savedInstanceState != null)
        {
            setContentView(R.layout.activity_main);
            getDataFromCache(false);
        }
        else
        {
            // A fresh start stays fullscreen on the splash until dataReady(true) calls
            // showSystemUI.
            hideSystemUI();
            setContentView(R.layout.activity_main_splash);
            checkDataAvalaibility();
        }
    }

    @SuppressLint("InlinedApi")
    private void hideSystemUI()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // On ICE_CREAM_SANDWICH and later, the decor view's flags hide both the status bar and
            // the navigation bar. Older versions only get the window fullscreen flag.
            int conf = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().getDecorView().setSystemUiVisibility(conf);
        }
        else
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void showSystemUI()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // SYSTEM_UI_FLAG_VISIBLE (0) clears every flag set by hideSystemUI.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        else
        {
            // Only the FLAG_FORCE_NOT_FULLSCREEN bit is changed by this mask; FLAG_FULLSCREEN, set
            // by hideSystemUI, stays set alongside it.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    private void readStoredLanguage() {
        // A stored value wins. Otherwise a device language of "fr" picks FRENCH and anything else,
        // for example "de", picks ENGLISH. The fallback is not written back to the preferences.
        this.language = this.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(LANGUAGE_PREF_KEY, null);
        if(this.language == null) {
            if(Locale.getDefault().getLanguage().equals("fr"))
                this.language = FRENCH;
            else
                this.language = ENGLISH;
        }
    }

    /**
     * Cache and internet: the server is asked whether an update is needed, and true opens
     * UpdateDataDialogFragment while false or an error loads the cache. Cache only: the cache
     * loads. Internet only: a full download starts. Neither: a dialog appears.
     */
    public void checkDataAvalaibility(){
        client = TorlarixClient.get(this);
        boolean hasCachedData = client.hasCachedData();
        if(hasCachedData){
            if(internetConnected()){
                Log.i(TAG, "We have all the data cached, check for updates");

                client.needsUpdating(new MyCallback<Boolean>() {
                    @Override
                    public void success(Boolean needsUpdating, Response response) {
                        if(needsUpdating) {
                            DialogFragment dialog = new UpdateDataDialogFragment();
                            dialog.show(getSupportFragmentManager(), DIALOGS_TAG);
                        }
                        else
                            getDataFromCache(true);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A backend that can't be reached is met like no internet: the cache shows.
                        super.failure(error);
                        getDataFromCache(true);
                    }
                });
            }
            else{
                Log.i(TAG, "We have all the data cached, no internet, initialise");
                getDataFromCache(true);
            }
        }
        else if(!hasCachedData && internetConnected()){
            Log.i(TAG, "No data... fetch it");
            updateData();
        }
        else{
            Log.i(TAG, "We do not have data nor internet... we cannot work");
            // Not cancelable, so Retry is the only way out. It reruns the whole check, which may
            // show this dialog again.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(R.string.no_internet_message)
                    .setTitle(R.string.no_internet)
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkDataAvalaibility();
                        }
                    })
                    .create();
            dialog.show();
        }
    }

    /**
     * Results arrive in the callback, which stores data and staticTranslations and then calls
     * dataReady. An error does nothing, so the current layout stays.
     */
    public void getDataFromCache(final boolean setContentView){
        Log.i(TAG, "Getting data from cache");
        client = TorlarixClient.get(this);
        client.getCachedData(new retrofit.Callback<TorlarixClient.CachedData>() {
            @Override
            public void success(TorlarixClient.CachedData cachedData, Response response) {
                data = cachedData.data;
                staticTranslations = cachedData.staticTranslations;
                dataReady(setContentView);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        // staticTranslations is assigned both here and in success, and whichever runs last leaves
        // its value.
        staticTranslations = client.translations();
    }

    /**
     * Every lookup below needs activity_main in place. Either setContentView is true here, or
     * onCreate's recreation branch has already set it.
     */
    private void dataReady(final boolean setContentView){
        //notify all interested fragments that data is ready
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_DATA_READY));

        if(setContentView) {
            setContentView(R.layout.activity_main);
            showSystemUI();
        }

        topBar = findViewById(R.id.top_bar);
        topBarTitle = (TextView) findViewById(R.id.top_bar_title);

        // Phones only. On tablets slidingPane stays null, which is why switchContent checks it.
        if(!isTablet()) {
            slidingPane = (SlidingPaneLayout) findViewById(R.id.drawer_layout);

            Spinner languageSpinner = (Spinner) findViewById(R.id.language_spinner);
            languageSpinner.setAdapter(new FlagAdapter(this));
            // Index 0 is French and 1 is English, matching onItemSelected. If the listener fires
            // for this initial selection, setLanguage sees the same code and does nothing.
            languageSpinner.setSelection(language.equals(FRENCH) ? 0 : 1);
            languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(position == 0)
                        setLanguage(FRENCH);
                    else
                        setLanguage(ENGLISH);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            findViewById(R.id.top_bar_logo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchContent(HOME_POSITION);
                }
            });
        }

        // The menu is looked up by tag, so recreation or a second dataReady call never adds a
        // second MenuFragment.
        menuFragment = (MenuFragment)getSupportFragmentManager().findFragmentByTag(MenuFragment.TAG);
        if(menuFragment == null) {
            menuFragment = new MenuFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.menu, menuFragment, MenuFragment.TAG).commit();
        }

        // Home is shown only when no root content exists yet, so a restored screen is not reset.
        if(getSupportFragmentManager().findFragmentByTag(CONTENT_FRAGMENT_TAG) == null)
            switchContent(HOME_POSITION);
    }

    public void updateData(){
        Log.i(TAG, "Updating data from server");
        progressDialog = new ProgressDialog(this);
        // setUpdateDataProgress adds one step per call, and a successful translations fetch adds
        // one more just before the dialog is dismissed.
        progressDialog.setMax(7);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.updating_data));
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
        client = TorlarixClient.get(this);
        // The activity is handed to the client, which can then report through
        // setUpdateDataProgress and dataFinishedUpdating.
        client.update(this);
    }

    /**
     * Precondition: updateData has run, because progressDialog is only created there.
     */
    public void setUpdateDataProgress(){
        progressDialog.setProgress(progressDialog.getProgress()+1);
    }

    /**
     * data is stored even when parsingError is set. The error path replaces the progress dialog
     * with Retry, which starts a new download, and with Continue anyway when a cache exists. An
     * exception message "timeout" in English gives "Received data does not look valid. Error
     * message: <timeout>".
     */
    public void dataFinishedUpdating(final TorlarixData data, Exception parsingError){
        this.data = data;
        if(parsingError != null){
            progressDialog.dismiss();

            String message = translate("error.parsing.message")+parsingError.getMessage()+">";
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message)
                    .setTitle(translate("error"));
            builder.setNegativeButton(translate("retry"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    updateData();
                }
            });
            if(client.hasCachedData()) {
                builder.setPositiveButton(translate("continue.anyway"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getDataFromCache(true);
                    }
                });
            }

            builder.create().show();
        }
        else {
            // On success the client fills from the cache with the new data, and then translations
            // are fetched. If that fetch fails, the RetrofitError, which is an Exception, goes
            // back through the error branch as if parsing had failed.
            client.fillFromCache(data);
            client.translations(new MyCallback<TranslationsResult>() {
                @Override
                public void success(TranslationsResult translationsResult, Response response) {
                    staticTranslations = translationsResult;
                    progressDialog.setProgress(progressDialog.getProgress()+1);
                    progressDialog.dismiss();
                    dataReady(true);
                }

                @Override
                public void failure(RetrofitError error) {
                    dataFinishedUpdating(data, error);
                }
            });
        }
    }

    /**
     * A failure is only logged here. success is not called, so a caller waiting on it, for example
     * with an open progress dialog, overrides failure.
     */
    public static abstract class MyCallback<T> implements retrofit.Callback<T> {
        @Override
        public void failure(RetrofitError error) {
            Log.e(TAG, "Retrofit error: ", error);
        }
    }

    /**
     * A network that is still connecting counts as connected, so a later server call can still
     * fail. checkDataAvalaibility then falls back to the cache.
     */
    public boolean internetConnected(){
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public String getLanguage(){
        return language;
    }

    /**
     * Does nothing for the current code. Otherwise the field changes before the broadcast, so
     * receivers calling getLanguage see the new code. switchContent then resets to home with an
     * empty back stack, and apply writes the preference asynchronously.
     */
    public void setLanguage(String language){
        if(!this.language.equals(language)) {
            this.language = language;
            Intent intent = new Intent(ACTION_LANGUAGE_CHANGED);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            switchContent(HOME_POSITION);
            SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putString(LANGUAGE_PREF_KEY, language);
            prefEditor.apply();
        }
    }

    public TorlarixData getData(){
        return data;
    }

    /**
     * slidingPane is only found in dataReady on phones.
     */
    public void toggleDrawer(View view) {
        if(slidingPane.isOpen())
            slidingPane.closePane();
        else
            slidingPane.openPane();
    }

	public boolean isTablet(){
		return getResources().getBoolean(R.bool.is_tablet);
	}
	
	/**
	 * Keys in additionalTranslations never reach staticTranslations. translate("retry") with
	 * "eng-GB" gives "Retry"; a key found there with no entry for the current language gives null.
	 * Any other key needs staticTranslations to be set.
	 */
	public String translate(String key){
		Map<String, String> additionalTranslation = additionalTranslations.get(key) ;
        return additionalTranslation != null ? additionalTranslation.get(language) : staticTranslations.translate(key, language);
    }

    /**
     * Returns the first element whose languageCode equals the current language, or null for an
     * empty list or no match. Every element is cast, so the list must hold only Translation
     * objects.
     */
    public Translation getTranslation(List<?> translations)
    {
        for(Object t : translations)
            if(((Translation) t).languageCode.equals(language))
                return (Translation) t;

        return null;
    }
	
    /**
     * The pane closes and the menu selection changes even for an unknown position. A known
     * position clears the popup hook, empties the back stack and replaces the root content.
     */
    public void switchContent(int position){
        if(slidingPane != null)
            slidingPane.closePane();
		
        menuFragment.setSelectedItem(position);
        Fragment newContent = null;
        switch(position){
        case HOME_POSITION:
            newContent = new HomeFragment();
            break;
        case PRESENTATION_POSITION:
            newContent = new PresentationFragment();
            break;
        case NEWS_POSITION:
            newContent = new NewsFragment();
            break;
        case EVENTS_POSITION:
            newContent = new EventsFragment();
            break;
        case OFFERS_POSITION:
            newContent = new OffersFragment();
            break;
        case DIRECTORY_POSITION:
            newContent = new DirectoryFragment();
            break;
        }
        if (newContent != null) {
            fragmentWithPopup = null;
            // popBackStack only queues a pop, so the count stays fixed during the loop. Three
            // entries queue three pops, and the replace commit comes after them.
            for(int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++){
                getSupportFragmentManager().popBackStack();
            }
            // Not added to the back stack, so back from the root content leaves the activity.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, newContent, CONTENT_FRAGMENT_TAG).commit();
        }
    }

    /**
     * Goes on the back stack so that back returns to the previous content. The popup hook is
     * cleared because its fragment is being replaced.
     */
    public void replaceFragment(Fragment fragment){
        fragmentWithPopup = null;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment, fragment.getClass().getName())
                .addToBackStack(null).commit();
    }

    /**
     * Layers the fragment over the current content without removing it, and leaves any popup hook
     * in place.
     */
    public void addFragment(Fragment fragment){
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content, fragment, fragment.getClass().getName())
                .addToBackStack(null).commit();
    }
    public void popBackFragment(){
        getSupportFragmentManager().popBackStack();
    }

    public void setFragmentHasPopup(TorlarixFragment f){
        this.fragmentWithPopup = f;
    }
    /**
     * The hook handles one back press and is then cleared, so a fragment must register again for
     * each popup.
     */
    @Override
    public void onBackPressed() {
        if(this.fragmentWithPopup != null) {
            fragmentWithPopup.onBackPressed();
            this.fragmentWithPopup = null;
        }
        else
            super.onBackPressed();
    }

    /**
     * topBar is only found in dataReady, so this must not run before data is ready.
     */
    public void showTopBar(boolean showTopBar){
        if(showTopBar)
            topBar.setVisibility(View.VISIBLE);
        else
            topBar.setVisibility(View.GONE);
    }

    public void setTopBarTitle(String titleTranslationKey){
        topBarTitle.setText(translate(titleTranslationKey));
    }
}
