/*
 * Checks the client's cache rules directly, without any screen. The tests cover which files make
 * hasCachedData true, how fillFromCache completes a TorlarixData, how CachingXMLConverter stores a
 * body and the day it was fetched, and how translate picks a value. Files go into the
 * application's files directory, where the client and converter look, and the XML under stubs/data
 * supplies section bodies.
 */
package com.torlarix.gicatapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlarix.gicatapp.client.CachingXMLConverter;
import com.torlarix.gicatapp.client.TorlarixClient;
import com.torlarix.gicatapp.model.HomeResult;
import com.torlarix.gicatapp.model.NewsResult;
import com.torlarix.gicatapp.model.TorlarixData;
import com.torlarix.gicatapp.model.TranslationsResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

import java.io.File;
import java.nio.file.Files;

import retrofit.converter.ConversionException;
import retrofit.mime.TypedByteArray;

/** The cache's rules: what counts as cached, what fills a partial update, what the converter keeps. */
@RunWith(RobolectricTestRunner.class)
public class CacheRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call resets the singletons so a fresh client is built for this test; these tests only
     * read and write local files.
     */
    private TorlarixClient client() throws Exception {
        AppRunner.reset("http://127.0.0.1:9");
        return TorlarixClient.get(context);
    }

    @Test
    public void hasCachedDataNeedsEverySectionAndTheTranslations() throws Exception {
        TorlarixClient client = client();
        // Empty files are enough, which shows that hasCachedData checks presence, not content;
        // createNewFile must return true, so no file was there before.
        for (String section : TorlarixClient.SECTIONS) {
            assertTrue(new File(context.getFilesDir(), TorlarixClient.sectionToFilename(section)).createNewFile());
        }
        // Every section file alone is not enough: the cache counts as complete only once the
        // Translations file exists too.
        assertFalse(client.hasCachedData());
        assertTrue(new File(context.getFilesDir(), "Translations").createNewFile());
        assertTrue(client.hasCachedData());
        // Removing any one section file, here the news one, makes the cache incomplete again.
        assertTrue(new File(context.getFilesDir(), "News").delete());
        assertFalse(client.hasCachedData());
    }

    @Test
    public void fillFromCacheFillsOnlyTheMissingSectionsThatHaveAFile() throws Exception {
        // No events file is written, so that section has nothing to fill from.
        for (String section : new String[] {"home", "presentation", "directory", "news", "offers"}) {
            Files.copy(new File("stubs/data", section + ".xml").toPath(),
                    new File(context.getFilesDir(), TorlarixClient.sectionToFilename(section)).toPath());
        }
        TorlarixData data = new TorlarixData();
        HomeResult fetched = new HomeResult();
        // A section already set counts as fetched: fillFromCache must keep this exact object
        // rather than replace it with the cached copy.
        data.setHomeResult(fetched);

        client().fillFromCache(data);
        assertSame(fetched, data.getHomeResult());
        // Three news items come from parsing the stub file, which shows the cached XML was read
        // rather than an empty result set.
        assertEquals(3, data.getNewsResult().newsItems.size());
        assertNotNull(data.getPresentationResult());
        assertNotNull(data.getDirectoryResult());
        assertNotNull(data.getOffersResult());
        // Without its file the events section stays null.
        assertNull(data.getEventsResult());
    }

    @Test
    public void theConverterStoresFileAndDayAndKeepsTheEarlierOnesWhenParsingFails() throws Exception {
        CachingXMLConverter converter = new CachingXMLConverter(context);
        // The converter keys both the written file and the stored day by the section's name, here
        // Home, in the files directory and in the PREF_NAME preferences.
        SharedPreferences days = context.getSharedPreferences(CachingXMLConverter.PREF_NAME, 0);
        byte[] xml = Files.readAllBytes(new File("stubs/data/home.xml").toPath());

        // A successful parse writes the bytes unchanged to the Home file and stores today's
        // formatted day under Home.
        HomeResult home = (HomeResult) converter.fromBody(new TypedByteArray("application/xml", xml), HomeResult.class);
        assertEquals(2, home.translations.size());
        assertArrayEquals(xml, Files.readAllBytes(new File(context.getFilesDir(), "Home").toPath()));
        assertEquals(CachingXMLConverter.getNowFormatted(), days.getString("Home", null));

        // Replaces the stored day with a known value so the failure case can show it is left
        // alone.
        days.edit().putString("Home", "2026-01-01").commit();
        try {
            // Truncated XML must raise ConversionException, and neither the file nor the day may
            // change, so a broken body never replaces a good cache.
            converter.fromBody(new TypedByteArray("application/xml", "<home><item>".getBytes()), HomeResult.class);
            fail();
        } catch (ConversionException expected) {
            assertArrayEquals(xml, Files.readAllBytes(new File(context.getFilesDir(), "Home").toPath()));
            assertEquals("2026-01-01", days.getString("Home", null));
        }
    }

    @Test
    public void translateTakesTheFirstEntryOfTheKeyInTheLanguage() throws Exception {
        // Three entries share key a: one French, then two English ones.
        TranslationsResult translations = new Persister().read(TranslationsResult.class,
                "<translations><key value='a'><lang code='fre-FR'><value>un</value></lang></key>"
                        + "<key value='a'><lang code='eng-GB'><value>one</value></lang></key>"
                        + "<key value='a'><lang code='eng-GB'><value>again</value></lang></key></translations>");
        assertEquals("un", translations.translate("a", "fre-FR"));
        // With two English entries for the same key, the first one wins.
        assertEquals("one", translations.translate("a", "eng-GB"));
        // A language with no entry and a key with no entry both give null, with no fallback to
        // another language.
        assertNull(translations.translate("a", "ger-DE"));
        assertNull(translations.translate("b", "eng-GB"));
    }
}
