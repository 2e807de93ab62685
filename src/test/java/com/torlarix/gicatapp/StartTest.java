/*
 * Starts the app from scratch against a local stub backend serving the sample data, and checks the
 * first launch. Every section is requested, saved to a file named after it and stamped with
 * today's date in shared preferences, and only then is the home menu shown.
 */
package com.torlarix.gicatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.view.View;

import com.torlarix.gicatapp.client.CachingXMLConverter;
import com.torlarix.gicatapp.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendStub(0, new File("stubs/data"));
        // Points the app at this backend's address before any launch.
        AppRunner.reset(backend.url());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void firstStartFetchesAndCachesEverySectionThenShowsHome() throws Exception {
        MainActivity activity = AppRunner.launch().get();
        // Polls until home appears, since loading runs while the test waits.
        AppRunner.waitUntil(() -> AppRunner.homeShown(activity));

        assertTrue(backend.requests.containsAll(Arrays.asList("/home", "/news", "/directory", "/offers",
                "/presentation", "/events", "/translations")));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog counted seven steps, one per section fetched.
        assertEquals(7, progress.getProgress());
        // One preferences file, keyed by section name, holds the formatted day each section was
        // cached.
        SharedPreferences days = activity.getSharedPreferences(CachingXMLConverter.PREF_NAME, 0);
        for (String section : new String[] {"Home", "News", "Directory", "Offers", "Presentation", "Events", "Translations"}) {
            assertTrue(section, new File(activity.getFilesDir(), section).isFile());
            assertEquals(section, CachingXMLConverter.getNowFormatted(), days.getString(section, null));
        }
        // Translations are loaded before home shows, so menu keys already resolve.
        assertEquals("Presentation", activity.translate("menu.presentation"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_menu).getVisibility());
    }
}
