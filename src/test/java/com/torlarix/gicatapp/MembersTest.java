/*
 * Drives the running app through the offers, directory and member screens. It checks what those
 * screens show and which intents, downloads and backend requests they cause. The started activity,
 * the backend with its request log, and helpers such as view, text, row, click, content and idle
 * are inherited from StartedApp. Each test starts its navigation from the home screen, and
 * expected texts and counts follow the backend's stub data.
 */
package com.torlarix.gicatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.support.v4.content.LocalBroadcastManager;

import com.daimajia.slider.library.SliderLayout;
import com.torlarix.gicatapp.model.OffersResult;
import com.torlarix.gicatapp.ui.DirectoryFragment;
import com.torlarix.gicatapp.ui.MainActivity;
import com.torlarix.gicatapp.ui.OffersFragment;
import com.torlarix.gicatapp.widget.RowLayout;

import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import it.sephiroth.android.library.widget.HListView;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torlarix.gicatapp.ui.MemberFragment;
import com.torlarix.gicatapp.ui.OfferCategoriesFragment;
import com.torlarix.gicatapp.ui.OfferMembersFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Jobs 10 to 15: offers and their PDF, offer members, directory, member pages, links and pictures. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest extends StartedApp {

    /**
     * Reads each child's offer_title in order, so an assertion checks both which offers are listed
     * and how they are sorted.
     */
    private static List<String> titles(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.offer_title));
        }
        return titles;
    }

    @Test
    public void offersPutTheFixedOnesFirstBrowseCategoriesAndOpenThePdfOnceDownloaded() throws Exception {
        click(this.<ListView>view(R.id.home_menu), 3);
        // Each list shows its offers already sorted, two in security and two in defence.
        assertEquals(Arrays.asList("Crowd management", "Emergency situations"), titles(this.<LinearLayout>view(R.id.security_list)));
        assertEquals(Arrays.asList("Aeronautics", "Naval systems"), titles(this.<LinearLayout>view(R.id.defence_list)));

        // Opening the last defence offer shows its categories; as the last offer of the sequence
        // its next button is INVISIBLE, keeping its place, and it has no PDF button.
        this.<LinearLayout>view(R.id.defence_list).getChildAt(1).performClick();
        assertTrue(content() instanceof OfferCategoriesFragment);
        assertEquals("NAVAL SYSTEMS", text(R.id.header_title));
        assertEquals(7, this.<ListView>view(R.id.category_list).getAdapter().getCount());
        assertEquals(View.INVISIBLE, view(R.id.next_button).getVisibility());
        assertEquals(View.GONE, view(R.id.view_pdf).getVisibility());
        // Two steps back from Naval systems pass Aeronautics and land on Emergency situations, so
        // previous and next run through the security offers and then the defence offers as one
        // sequence.
        view(R.id.previous_button).performClick();
        view(R.id.previous_button).performClick();
        assertEquals("EMERGENCY SITUATIONS", text(R.id.header_title));
        assertEquals(5, this.<ListView>view(R.id.category_list).getAdapter().getCount());

        // Without mounted external storage a click only shows a toast; once the state is set to
        // mounted, the next click enqueues a download and shows the progress.
        view(R.id.view_pdf).performClick();
        assertEquals(activity.getString(R.string.ext_storage_not_available), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        view(R.id.view_pdf).performClick();
        assertEquals(View.VISIBLE, view(R.id.pdf_progress).getVisibility());
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first request is marked failed after the screen is left; returning to the same offer
        // and clicking again enqueues a second request, read back as request 1.
        activity.onBackPressed();
        shadowOf(shadowOf(downloads).getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
        this.<LinearLayout>view(R.id.security_list).getChildAt(1).performClick();
        idle();
        view(R.id.view_pdf).performClick();
        DownloadManager.Request request = shadowOf(downloads).getRequest(1);
        String url = shadowOf(request).getUri().toString();
        // The PDF address is the backend's files path for this offer in English.
        assertEquals(backend.url() + "/files/offer_1187_en.pdf", url);
        // The test does the download manager's part: it fetches the file itself into the public
        // Downloads directory under the name the app is expected to open.
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "torlarix_offres_situation_durgence_eng-GB.pdf");
        try (InputStream in = new URL(url).openStream()) {
            pdf.getParentFile().mkdirs();
            Files.copy(in, pdf.toPath());
        }
        // After the completion broadcast the app starts a chooser around a VIEW intent of type
        // application/pdf on that file's path, and the PDF button stays visible.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent viewPdf = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, viewPdf.getAction());
        assertEquals("application/pdf", viewPdf.getType());
        assertEquals(pdf.getAbsolutePath(), viewPdf.getData().getPath());
        assertEquals(View.VISIBLE, view(R.id.view_pdf).getVisibility());

        // With the file already on disk a further click opens the chooser at once, and the request
        // count stays at two, so no new download is enqueued.
        view(R.id.view_pdf).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(2, shadowOf(downloads).getRequestCount());
    }

    /**
     * Every slot of the tablet category layout: the left column from top to bottom, then the right
     * column, which is also the order filledSlots reports.
     */
    private static final int[] SLOTS = {R.id.cat_top_left, R.id.cat_top_left_1, R.id.cat_top_left_2, R.id.cat_middle_left,
            R.id.cat_bottom_left_2, R.id.cat_bottom_left_1, R.id.cat_bottom_left, R.id.cat_top_right, R.id.cat_top_right_1,
            R.id.cat_middle_right, R.id.cat_bottom_right_1, R.id.cat_bottom_right};

    /**
     * A slot counts as filled when a category view has been added to it.
     */
    private List<Integer> filledSlots() {
        List<Integer> filled = new ArrayList<>();
        for (int slot : SLOTS) {
            if (this.<ViewGroup>view(slot).getChildCount() > 0) {
                filled.add(slot);
            }
        }
        return filled;
    }

    /**
     * sw600dp selects the tablet resources, where the home menu is a horizontal HListView and
     * categories go into the fixed slots rather than a list.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletOffersPlaceCategoriesInTheSlotsForTheirCountAndOpenMembersOnTop() {
        this.<HListView>view(R.id.list).getChildAt(3).performClick();
        idle();
        this.<LinearLayout>view(R.id.security_list).getChildAt(0).performClick();
        idle();
        // The slots used depend on the category count, not on filling in order. Four use the four
        // corners, five add the left middle, two use the top left pair, and seven spread over both
        // columns.
        assertEquals(Arrays.asList(R.id.cat_top_left, R.id.cat_bottom_left, R.id.cat_top_right, R.id.cat_bottom_right), filledSlots());
        view(R.id.next_button).performClick();
        assertEquals(Arrays.asList(R.id.cat_top_left, R.id.cat_middle_left, R.id.cat_bottom_left, R.id.cat_top_right,
                R.id.cat_bottom_right), filledSlots());
        // The label is gone with five categories and visible with two.
        assertEquals(View.GONE, view(R.id.select_label_1).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.view_pdf).getVisibility());
        view(R.id.next_button).performClick();
        assertEquals(Arrays.asList(R.id.cat_top_left, R.id.cat_top_left_1), filledSlots());
        assertEquals(View.VISIBLE, view(R.id.select_label_1).getVisibility());
        view(R.id.next_button).performClick();
        assertEquals(Arrays.asList(R.id.cat_top_left, R.id.cat_top_left_2, R.id.cat_bottom_left_2, R.id.cat_bottom_left,
                R.id.cat_top_right, R.id.cat_middle_right, R.id.cat_bottom_right), filledSlots());

        // On a tablet a category's members open while all seven slots stay filled, with
        // OfferMembersFragment as the content.
        this.<ViewGroup>view(R.id.cat_middle_right).getChildAt(0).performClick();
        assertTrue(content() instanceof OfferMembersFragment);
        assertEquals("Rescue", text(R.id.members_popup_category_title));
        assertEquals(7, filledSlots().size());

        // The offer's category list is padded in place to ten by repeating its first entry; going
        // back to that offer rebuilds the slots from the changed list and fills ten.
        List<OffersResult.Category> categories = activity.getData().getOffersResult().offers.get(2).domains.get(0).categories;
        while (categories.size() < 10) {
            categories.add(categories.get(0));
        }
        view(R.id.previous_button).performClick();
        assertEquals(10, filledSlots().size());
    }

    @Test
    public void aCategoryShowsPictoTitleAndMembersAndAMemberOpensItsPage() throws Exception {
        click(this.<ListView>view(R.id.home_menu), 3);
        this.<LinearLayout>view(R.id.security_list).getChildAt(0).performClick();
        idle();
        ListView categories = view(R.id.category_list);
        // Row 1 shows the second category's title; its members screen repeats the title and shows
        // the picto once the backend has served it.
        assertEquals("Cyber defence", text(row(categories, 1), R.id.title));
        click(categories, 1);
        assertTrue(content() instanceof OfferMembersFragment);
        assertEquals("Cyber defence", text(R.id.members_popup_category_title));
        AppRunner.waitUntil(() -> backend.requests.contains("/pictures/picto.png")
                && this.<ImageView>view(R.id.members_popup_category_icon).getDrawable() != null);
        ListView members = view(R.id.members_list);
        // Member rows show each company's name through MemberAdapter.
        assertEquals("Boréal Sécurité", text(row(members, 1), R.id.company_name));

        // A member opens its page, and back returns to the categories rather than to the members.
        click(members, 1);
        assertTrue(content() instanceof MemberFragment);
        assertEquals("Émile Zola", text(R.id.member_contact_name));
        activity.onBackPressed();
        assertTrue(content() instanceof OfferCategoriesFragment);

        // Closing a category's members also returns to the categories, and the header shows the
        // offer reached with next is kept.
        view(R.id.next_button).performClick();
        click(this.<ListView>view(R.id.category_list), 0);
        view(R.id.members_popup_close).performClick();
        assertTrue(content() instanceof OfferCategoriesFragment);
        assertEquals("EMERGENCY SITUATIONS", text(R.id.header_title));
    }

    @Test
    public void sortOffersPutsTheFixedOffersFirstWhenPresentAndCollatesTheRest() throws Exception {
        click(this.<ListView>view(R.id.home_menu), 3);
        OffersFragment fragment = (OffersFragment) content();
        // Ids 9, 1187, 5, 77, 4 come out as 77 and 1187 first, then the rest by title: alpha,
        // Énergie, Zeta. Énergie sorts with E, which plain string order would not do, since É
        // comes after every ASCII letter.
        List<OffersResult.Offer> offers = offers("9:Zeta", "1187:Urgence", "5:Énergie", "77:Foules", "4:alpha");
        fragment.sortOffers(offers);
        assertEquals("[77, 1187, 4, 5, 9]", ids(offers));
        // Without 77, 1187 is not moved to the front: it sorts by its title, Urgence, between
        // alpha and Zeta.
        offers = offers("9:Zeta", "1187:Urgence", "4:alpha");
        fragment.sortOffers(offers);
        assertEquals("[4, 1187, 9]", ids(offers));
        offers = offers("9:Zeta", "4:alpha");
        fragment.sortOffers(offers);
        assertEquals("[4, 9]", ids(offers));
    }

    /**
     * Builds offers through the same XML model the app reads, each with only an id and an eng-GB
     * title_part1, from arguments written as id:title.
     */
    private static List<OffersResult.Offer> offers(String... idsAndTitles) throws Exception {
        StringBuilder xml = new StringBuilder("<offers><translations/>");
        for (String offer : idsAndTitles) {
            String[] parts = offer.split(":");
            xml.append("<offer><id>").append(parts[0]).append("</id><translations><lang code='eng-GB'><title_part1>")
                    .append(parts[1]).append("</title_part1></lang></translations><domains/></offer>");
        }
        return new Persister().read(OffersResult.class, xml.append("</offers>").toString()).offers;
    }

    private static String ids(List<OffersResult.Offer> offers) {
        List<Integer> ids = new ArrayList<>();
        for (OffersResult.Offer offer : offers) {
            ids.add(offer.id);
        }
        return ids.toString();
    }

    /**
     * Collects the letter heading of every row, giving the letter groups in their order.
     */
    private static List<String> letters(ListView list) {
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            letters.add(text(row(list, i), R.id.letter));
        }
        return letters;
    }

    @Test
    public void directoryGroupsByLetterAndAPersonShowsContactsAndTheCompanyLogo() throws Exception {
        click(this.<ListView>view(R.id.home_menu), 4);
        ListView companies = view(R.id.company_list);
        // Names that do not start with a letter are grouped under #, which comes before the
        // letters.
        assertEquals(Arrays.asList("#", "A", "B", "C"), letters(companies));
        // Row 1, the A group, holds one company in its grid.
        assertEquals(1, ((RowLayout) row(companies, 1).findViewById(R.id.company_grid)).getChildCount());

        // Tab 2 holds the people list, grouped by letter like the companies.
        this.<TabHost>view(R.id.tab_host).setCurrentTab(2);
        ListView people = view(R.id.person_list);
        assertEquals(Arrays.asList("#", "B", "C", "D", "M", "Z"), letters(people));
        ((ViewGroup) row(people, 4).findViewById(R.id.people_by_letter_list)).getChildAt(0).performClick();
        // Tapping the first person of row 4, the M group, shows the detail panel with last name
        // first.
        assertEquals(View.VISIBLE, view(R.id.person_detail).getVisibility());
        assertEquals("Martin Claire", text(R.id.person_name));
        // Email, phone and mobile each start an intent whose data carries the value shown; the
        // mobile number is checked to use ACTION_DIAL.
        view(R.id.person_email).performClick();
        assertEquals("claire.martin@acme.test", shadowOf(activity).getNextStartedActivity().getData().getSchemeSpecificPart());
        view(R.id.person_phone).performClick();
        assertEquals("+33 1 23 45 67 89", shadowOf(activity).getNextStartedActivity().getData().getSchemeSpecificPart());
        view(R.id.person_mobile).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("06 12 34 56 78", dial.getData().getSchemeSpecificPart());

        // Back first closes the detail panel and stays in the directory rather than leaving it.
        activity.onBackPressed();
        assertEquals(View.GONE, view(R.id.person_detail).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.person_list).getVisibility());
        assertTrue(content() instanceof DirectoryFragment);

        ((ViewGroup) row(people, 4).findViewById(R.id.people_by_letter_list)).getChildAt(0).performClick();
        // The member link shows the company logo, so the test waits for Picasso to set it before
        // tapping.
        AppRunner.waitUntil(() -> this.<ImageButton>view(R.id.member_link).getDrawable() != null);
        view(R.id.member_link).performClick();
        assertTrue(content() instanceof MemberFragment);
        assertEquals("Claire Martin", text(R.id.member_contact_name));

        // Back from the member page leaves exactly two language receivers, one per fragment on
        // screen, so visiting the page adds none that outlive it.
        activity.onBackPressed();
        assertTrue(content() instanceof DirectoryFragment);
        assertEquals(2, languageReceivers());
    }

    /** The receivers of language changes: one for each fragment on screen. */
    @SuppressWarnings("unchecked")
    private int languageReceivers() throws Exception {
        // Reads LocalBroadcastManager's private map from action to its registered receivers.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        return ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(activity)))
                .get(MainActivity.ACTION_LANGUAGE_CHANGED).size();
    }

    private void search(String query) {
        // Submits the query as a pressed search would; idle lets the results update.
        this.<SearchView>view(R.id.directory_search).setQuery(query, true);
        idle();
    }

    @Test
    public void directorySearchMatchesCompanyNamesAndFirstOrLastNames() {
        click(this.<ListView>view(R.id.home_menu), 4);
        // No match shows no_results, a match on people only hides the company results, and a match
        // on companies only hides the people results.
        search("zzz");
        assertEquals(View.VISIBLE, view(R.id.no_results).getVisibility());
        search("claire");
        assertEquals(View.GONE, view(R.id.companies_results).getVisibility());
        assertEquals("Martin Claire", text(this.<ViewGroup>view(R.id.people_results_list).getChildAt(0), R.id.name));
        // bit finds a name that starts with a digit and has the B in capitals, so matching ignores
        // case and is not tied to the start of the name.
        search("bit");
        this.<ViewGroup>view(R.id.people_results_list).getChildAt(0).performClick();
        assertEquals("8Bit Léa", text(R.id.person_name));
        search("acme");
        assertEquals(View.GONE, view(R.id.people_results).getVisibility());
        ViewGroup found = view(R.id.companies_results_list);
        assertEquals("Acme Défense", text(found.getChildAt(0), R.id.company_name));
        // A company hit opens its member page.
        found.getChildAt(0).performClick();
        assertTrue(content() instanceof MemberFragment);
    }

    @Test
    public void memberPageShowsPicturesLogoWebSiteContactAndItsFourTabs() throws Exception {
        click(this.<ListView>view(R.id.home_menu), 4);
        ((RowLayout) row(this.<ListView>view(R.id.company_list), 1).findViewById(R.id.company_grid)).getChildAt(0).performClick();
        // The first company of the A group opens its page: the slider starts on the first media
        // picture, and the logo is fetched from the backend.
        assertTrue(content() instanceof MemberFragment);
        assertEquals(backend.url() + "/pictures/media_1.png", this.<SliderLayout>view(R.id.slider).getCurrentSlider().getUrl());
        AppRunner.waitUntil(() -> this.<ImageView>view(R.id.member_logo).getDrawable() != null);
        assertTrue(backend.requests.contains("/pictures/logo_501.png"));

        // The link shows the site without a scheme; tapping it opens the address with http added.
        assertEquals("www.acme.test", text(R.id.member_link));
        view(R.id.member_link).performClick();
        assertEquals("http://www.acme.test", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("Claire Martin", text(R.id.member_contact_name));
        view(R.id.member_contact_email).performClick();
        assertEquals("claire.martin@acme.test", shadowOf(activity).getNextStartedActivity().getData().getSchemeSpecificPart());
        view(R.id.member_contact_phone).performClick();
        assertEquals("+33 1 23 45 67 89", shadowOf(activity).getNextStartedActivity().getData().getSchemeSpecificPart());

        // Each tab label is a translation key run through activity.translate, and each tab loads
        // its own HTML into its own web view; the member name shows only on the first tab.
        TabHost tabs = view(R.id.member_tab_host);
        String[] labels = {"directory.profile.info", "directory.profile.general_activities",
                "directory.profile.main_products", "directory.profile.key_figures"};
        // Fragments each tab's HTML must contain, in tab order; the first shows a phone number
        // turned into a tel link.
        String[] html = {"a member since 2001. Tel. <a href=\"tel:+33 1 40 00 00 01", "System design", "Sensors", "120 employees"};
        for (int i = 0; i < 4; i++) {
            assertEquals(activity.translate(labels[i]), text(tabs.getTabWidget().getChildTabViewAt(i), R.id.tab_label));
            tabs.setCurrentTab(i);
            View page = tabs.getCurrentView();
            String data = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
            assertTrue(data, data.contains(html[i]));
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, page.findViewById(R.id.member_name).getVisibility());
        }
    }

    @Test
    public void linksInPagesOpenTheMailAppTheBrowserOrTheDialerWithToastsWhenMissing() {
        click(this.<ListView>view(R.id.home_menu), 0);
        // Menu entry 0 opens a page whose tabs hold web views; the test calls its WebViewClient
        // directly instead of loading links.
        WebView page = (WebView) this.<TabHost>view(R.id.tab_host).getCurrentView();
        WebViewClient client = shadowOf(page).getWebViewClient();

        // true means the app handles the link itself: mailto becomes SENDTO, http and https become
        // VIEW, and tel becomes DIAL.
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto:contact@torlarix.test"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("contact@torlarix.test", mail.getData().getSchemeSpecificPart());
        client.shouldOverrideUrlLoading(page, "https://www.torlarix.test/agenda");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.torlarix.test/agenda", web.getDataString());
        client.shouldOverrideUrlLoading(page, "tel:+33140000000");
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());

        // From here startActivity fails when no activity can handle the intent, and the app
        // answers with the no-email and no-tel toasts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(page, "mailto:contact@torlarix.test");
        assertEquals(activity.getString(R.string.no_email_application), ShadowToast.getTextOfLatestToast());
        client.shouldOverrideUrlLoading(page, "tel:+33140000000");
        assertEquals(activity.getString(R.string.no_tel), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Loads through the app's Picasso on a worker thread, since Picasso's get blocks and refuses
     * the main thread, while waitUntil keeps the main looper running; skipMemoryCache forces the
     * disk cache or network path.
     */
    private Bitmap picture(String path) throws Exception {
        Future<Bitmap> load = Executors.newSingleThreadExecutor().submit(
                () -> Utils.picasso(activity).load(backend.url() + path).skipMemoryCache().get());
        AppRunner.waitUntil(load::isDone);
        return load.get();
    }

    /**
     * How many times the backend was asked for the path.
     */
    private int asked(String path) {
        return Collections.frequency(backend.requests, path);
    }

    @Test
    public void picturesAreKeptInTheDiskCacheAndServedFromItNextTime() throws Exception {
        // Two loads ask the backend once, the second coming from the disk cache; after reset drops
        // the Picasso singleton, the new instance still finds the picture on disk.
        assertTrue(picture("/pictures/news_11.png").getWidth() > 0);
        assertTrue(picture("/pictures/news_11.png").getWidth() > 0);
        assertEquals(1, asked("/pictures/news_11.png"));
        AppRunner.reset(backend.url());
        picture("/pictures/news_11.png");
        assertEquals(1, asked("/pictures/news_11.png"));

        // A missing picture fails with an IOException each time and is requested twice, so
        // failures are not cached.
        for (int i = 0; i < 2; i++) {
            try {
                picture("/pictures/missing.png");
                fail();
            } catch (ExecutionException expected) {
                assertTrue(expected.getCause() instanceof IOException);
            }
        }
        assertEquals(2, asked("/pictures/missing.png"));
    }
}
