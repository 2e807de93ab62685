/*
 * Tests how MainActivity starts when it has a cache from an earlier launch, has no network, or
 * gets bad or missing data from the backend, and what happens when the activity is recreated.
 * Before each test, the sample files are copied into a temporary folder, and a BackendStub is
 * started that serves that copy and logs every path it is asked for. startOnce and ageCache set up
 * a cache, the stored day of each section and the files' modified times. Each test then launches
 * the activity, presses buttons on the dialogs that appear, and checks the backend's log with
 * picture paths removed.
 */
package com.torlarix.gicatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torlarix.gicatapp.client.CachingXMLConverter;
import com.torlarix.gicatapp.client.TorlarixClient;
import com.torlarix.gicatapp.ui.MainActivity;
import com.torlarix.gicatapp.ui.UpdateDataDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendStub;

/**
 * Jobs 2, 3, 4 and 16: starts with a cache made by an earlier start, offline starts, a failing
 * backend and a recreated activity. The backend serves a copy of the sample data that each test
 * may change.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Each test gets a new root folder that is deleted afterwards, so files a test renames or
     * rewrites never reach the next test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The folder the backend serves, which tests change to shape the server's answers.
     */
    private File data;
    private BackendStub backend;
    /**
     * The network that was active before the first setOnline call, kept so going online again can
     * restore it after it was set to null.
     */
    private NetworkInfo network;

    @Before
    public void startBackend() throws Exception {
        data = folder.newFolder("data");
        // Only top-level files are copied, and the target folder is new, so Files.copy never meets
        // an existing file.
        for (File file : new File("stubs/data").listFiles()) {
            if (file.isFile()) {
                Files.copy(file.toPath(), new File(data, file.getName()).toPath());
            }
        }
        // Port 0 lets the system pick a free port, so the address must come from backend.url()
        // each time rather than a fixed value.
        backend = new BackendStub(0, data);
        AppRunner.reset(backend.url());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** A first start fills the cache; the next start is a new process, whose client is new. */
    private void startOnce() throws Exception {
        // Waiting for the home screen means the first launch has finished loading before the log
        // is cleared and the client reset, so later assertions see only the next launch's
        // requests.
        MainActivity first = AppRunner.launch().get();
        AppRunner.waitUntil(() -> AppRunner.homeShown(first));
        backend.requests.clear();
        AppRunner.reset(backend.url());
    }

    /**
     * Every section was last updated ten days ago; the backend's files changed twenty days ago,
     * except the given sections, changed now.
     */
    private void ageCache(String... changed) {
        // LocalDate.toString gives yyyy-MM-dd, the form the backend parses in /isupdated paths.
        String day = LocalDate.now().minusDays(10).toString();
        for (String section : TorlarixClient.SECTIONS) {
            setDay(section, day);
            // Twenty days back is 20 × 86,400,000 ms = 1,728,000,000 ms, so the file's day is not
            // after the stored day ten days ago, and the backend answers 0 for that section.
            new File(data, section + ".xml").setLastModified(System.currentTimeMillis() - 20 * 86400000L);
        }
        for (String section : changed) {
            // A file modified now is after the stored day, so /isupdated for these sections
            // answers 1.
            new File(data, section + ".xml").setLastModified(System.currentTimeMillis());
        }
    }

    /**
     * commit() writes at once, so the next launch reads the new day.
     */
    private static void setDay(String section, String day) {
        RuntimeEnvironment.getApplication().getSharedPreferences(CachingXMLConverter.PREF_NAME, 0)
                .edit().putString(TorlarixClient.sectionToFilename(section), day).commit();
    }

    private static Dialog updateDialog(MainActivity activity) throws Exception {
        // The test polls until a fragment tagged DIALOGS exists and then requires it to be
        // UpdateDataDialogFragment, so any other dialog fails the assertion.
        AppRunner.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("DIALOGS") != null);
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DIALOGS");
        assertTrue(fragment instanceof UpdateDataDialogFragment);
        return fragment.getDialog();
    }

    /** The newest alert on screen other than the update progress. */
    private static AlertDialog alert() throws Exception {
        // ProgressDialog is an AlertDialog subclass and can be the latest one, so it is skipped;
        // isShowing skips alerts already dismissed.
        AppRunner.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read once only: a later call finds null as the active network and would lose the real
        // one.
        if (network == null) {
            network = manager.getActiveNetworkInfo();
        }
        // No active network is treated as offline.
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    /** The backend requests other than pictures, which Picasso may ask for at any time. */
    private List<String> dataRequests() {
        // A copy is filtered, so the backend's own log keeps every path.
        List<String> requests = new ArrayList<>(backend.requests);
        requests.removeIf(path -> path.startsWith("/pictures/"));
        return requests;
    }

    @Test
    public void yesFetchesTheSectionsWithoutADayOrChangedAndFillsTheRestFromTheCache() throws Exception {
        startOnce();
        // Only events has a new file; the other sections keep a day ten days old.
        ageCache("events");
        RuntimeEnvironment.getApplication().getSharedPreferences(CachingXMLConverter.PREF_NAME, 0)
                .edit().remove("Home").commit();
        // A section updated today is neither checked nor fetched.
        setDay("presentation", CachingXMLConverter.getNowFormatted());

        MainActivity activity = AppRunner.launch().get();
        ((AlertDialog) updateDialog(activity)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitUntil(() -> AppRunner.homeShown(activity));

        String old = LocalDate.now().minusDays(10).toString();
        // The exact list fixes the order: the four checks with the old day first, then fetches of
        // home (no day) and events (changed) only.
        assertEquals(Arrays.asList("/isupdated/events/" + old, "/isupdated/directory/" + old,
                "/isupdated/news/" + old, "/isupdated/offers/" + old, "/home", "/events"), dataRequests());
        // News and presentation were not fetched, so these values can only come from the cache.
        assertNotNull(activity.getData().getNewsResult());
        assertNotNull(activity.getData().getPresentationResult());
    }

    @Test
    public void noOrNothingNewShowsTheCachedDataWithoutFetching() throws Exception {
        startOnce();
        // One changed section is enough to make the update dialog appear, so the negative button
        // can be tested.
        ageCache("news");
        MainActivity declined = AppRunner.launch().get();
        ((AlertDialog) updateDialog(declined)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.waitUntil(() -> AppRunner.homeShown(declined));
        assertNotNull(declined.getData().getNewsResult());

        AppRunner.reset(backend.url());
        // No changed files means every check answers 0, so no update dialog should be added.
        ageCache();
        MainActivity unchanged = AppRunner.launch().get();
        AppRunner.waitUntil(() -> AppRunner.homeShown(unchanged));
        assertNull(unchanged.getSupportFragmentManager().findFragmentByTag("DIALOGS"));

        AppRunner.reset(backend.url());
        // With every day set to today, the expected log is empty, so not even /isupdated is sent.
        for (String section : TorlarixClient.SECTIONS) {
            setDay(section, CachingXMLConverter.getNowFormatted());
        }
        // The unchanged launch above left its checks in the log, and they are cleared here.
        backend.requests.clear();
        MainActivity today = AppRunner.launch().get();
        AppRunner.waitUntil(() -> AppRunner.homeShown(today));
        assertEquals(new ArrayList<String>(), dataRequests());
    }

    @Test
    public void offlineStartShowsTheCacheOrTheNoInternetDialogWhoseRetryChecksAgain() throws Exception {
        // With no cache and no network, the only possible outcome is the no-internet alert.
        setOnline(false);
        MainActivity activity = AppRunner.launch().get();
        AlertDialog dialog = alert();
        assertEquals(activity.getString(R.string.no_internet_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Retrying while still offline must show a new alert without contacting the backend.
        assertTrue(alert() != dialog && dataRequests().isEmpty());

        setOnline(true);
        // Now that the network is back, the same retry button loads the data and reaches home.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitUntil(() -> AppRunner.homeShown(activity));

        backend.requests.clear();
        AppRunner.reset(backend.url());
        // News changed on the server, but an offline start must still use the cache and send
        // nothing.
        ageCache("news");
        setOnline(false);
        MainActivity cached = AppRunner.launch().get();
        AppRunner.waitUntil(() -> AppRunner.homeShown(cached));
        assertEquals(new ArrayList<String>(), dataRequests());
        assertNotNull(cached.getData().getNewsResult());

        // A stopped backend with the network on must still reach home.
        backend.stop();
        AppRunner.reset(backend.url());
        setOnline(true);
        MainActivity unreachable = AppRunner.launch().get();
        AppRunner.waitUntil(() -> AppRunner.homeShown(unreachable));
    }

    @Test
    public void anErrorStatusWithoutCacheOffersOnlyRetry() throws Exception {
        File news = new File(data, "news.xml");
        File away = new File(folder.getRoot(), "news.xml");
        File translations = new File(data, "translations.xml");
        File translationsAway = new File(folder.getRoot(), "translations.xml");
        // Moving the files out of the served folder makes the backend answer 404 for them, and no
        // cache exists yet.
        assertTrue(news.renameTo(away) && translations.renameTo(translationsAway));
        MainActivity activity = AppRunner.launch().get();
        AlertDialog dialog = alert();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("404"));
        // Retry sits on the negative button, and the positive one is hidden, so no choice except
        // retrying is offered.
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

        assertTrue(away.renameTo(news));
        // Only news is back, so the retry still meets a 404, from translations.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        dialog = alert();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("404"));
        assertTrue(translationsAway.renameTo(translations));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // With both files restored, the retry completes and home is shown.
        AppRunner.waitUntil(() -> AppRunner.homeShown(activity));
    }

    @Test
    public void badDataWithCacheOffersContinueAnywayToTheCachedData() throws Exception {
        startOnce();
        // The cut-off XML is served as offers, and ageCache marks offers as changed so the update
        // fetches it.
        Files.write(new File(data, "offers.xml").toPath(), "<offers><offer>".getBytes());
        ageCache("offers");
        MainActivity activity = AppRunner.launch().get();
        ((AlertDialog) updateDialog(activity)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog dialog = alert();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Received data does not look valid."));
        assertEquals("Continue anyway", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Continuing after the parse error must show home with the cached data in place of the
        // broken file.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitUntil(() -> AppRunner.homeShown(activity));
        assertNotNull(activity.getData().getNewsResult());
        ((ListView) activity.findViewById(R.id.home_menu)).performItemClick(null, 3, 3);
        AppRunner.waitUntil(() -> activity.findViewById(R.id.security_list) != null);
        // Two rows are expected here after continuing past the broken offers.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.security_list)).getChildCount());
    }

    @Test
    public void aRecreatedActivityReadsTheCacheWithoutSplashOrUpdateCheck() throws Exception {
        ActivityController<MainActivity> controller = AppRunner.launch();
        AppRunner.waitUntil(() -> AppRunner.homeShown(controller.get()));
        // The cache is aged so that an update check would be possible; an empty log at the end
        // then shows none was made.
        ageCache("news");
        backend.requests.clear();

        Bundle state = new Bundle();
        // The saved bundle is passed to the new controller, as on a real recreation.
        controller.saveInstanceState(state).pause().stop().destroy();
        ActivityController<MainActivity> recreated = Robolectric.buildActivity(MainActivity.class)
                .create(state).start().postCreate(state).resume().pause();
        MainActivity activity = recreated.get();
        assertNotNull(activity.findViewById(R.id.content));
        AppRunner.waitUntil(() -> activity.getData() != null);
        recreated.resume();
        AppRunner.waitUntil(() -> AppRunner.homeShown(activity));
        assertNotNull(((ListView) activity.findViewById(R.id.home_menu)).getAdapter());
        assertNotNull(activity.getData().getNewsResult());
        assertEquals(new ArrayList<String>(), dataRequests());
    }

    @Test
    public void translateGivesTheBuiltInTextsBeforeTheServerOnes() throws Exception {
        File translations = new File(data, "translations.xml");
        String xml = new String(Files.readAllBytes(translations.toPath()), "UTF-8");
        // A server text for the key "retry" is added before the closing tag, so both a built-in
        // text and a server text exist for the same key.
        Files.write(translations.toPath(), xml.replace("</translations>",
                "<key value=\"retry\"><lang code=\"eng-GB\"><value>Try again</value></lang></key></translations>").getBytes("UTF-8"));
        MainActivity activity = AppRunner.launch().get();
        AppRunner.waitUntil(() -> AppRunner.homeShown(activity));

        // The built-in "Retry" wins over the server's "Try again".
        assertEquals("Retry", activity.translate("retry"));
        assertEquals("News", activity.translate("menu.news"));
    }
}
