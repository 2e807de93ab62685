/*
 * Drives the whole app as a user would, on the sample backend that StartedApp starts. Each test
 * taps menus, flags, tabs, grid cells and buttons, then reads texts, pictures and loaded pages
 * from the views. Every test begins at home, and the Config qualifiers switch to the tablet
 * layouts, where the menu is a horizontal list and flags replace the spinner. Most taps go through
 * click, which idles the main looper. The waitUntil calls cover changes that land later, such as
 * news filtering.
 */
package com.torlarix.gicatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.torlarix.gicatapp.adapter.MenuAdapter;
import com.torlarix.gicatapp.ui.DirectoryFragment;
import com.torlarix.gicatapp.ui.EventsFragment;
import com.torlarix.gicatapp.ui.MainActivity;
import com.torlarix.gicatapp.ui.MemberFragment;
import com.torlarix.gicatapp.ui.NewsFragment;
import com.torlarix.gicatapp.ui.NewsItemFragment;
import com.torlarix.gicatapp.ui.OffersFragment;
import com.torlarix.gicatapp.ui.PresentationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import backend.BackendStub;
import it.sephiroth.android.library.widget.HListView;

/** Jobs 5 to 9: home and menus, language, presentation, news and events, used as a person would. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends StartedApp {

    /**
     * In menu order, so index i of this array is the fragment that menu row i opens.
     */
    private static final Class<?>[] SECTIONS = {PresentationFragment.class, NewsFragment.class,
            EventsFragment.class, OffersFragment.class, DirectoryFragment.class};

    /**
     * Reads back the resource id the image's drawable was created from, through Robolectric's
     * drawable shadow.
     */
    private static int picture(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void phoneHomeAndSlidingMenusOpenEachSectionAndHighlightIt() {
        // The phone layout in the starting language shows the English mobile picture.
        assertEquals(R.drawable.bg_mobile_en, picture(this.<ImageView>view(R.id.background_picture)));
        ListView home = view(R.id.home_menu);
        assertEquals("Offers", text(row(home, 3), R.id.title));
        click(home, 3);
        assertTrue(content() instanceof OffersFragment);
        // The sliding menu is a separate list, yet it already marks Offers as selected after the
        // home menu opened it.
        ListView menu = view(R.id.list);
        assertTrue(((MenuAdapter) menu.getAdapter()).getMenuItem(3).selected);

        for (int i = 0; i < SECTIONS.length; i++) {
            // The top bar's first child opens the sliding menu; performClick returns true only
            // when a click listener is set.
            assertTrue(((ViewGroup) view(R.id.top_bar)).getChildAt(0).performClick());
            click(menu, i);
            assertEquals(SECTIONS[i], content().getClass());
            // A selected row's title is drawn in opaque white.
            assertEquals(0xffffffff, ((TextView) row(menu, i).findViewById(R.id.title)).getCurrentTextColor());
        }
        view(R.id.top_bar_logo).performClick();
        // Idling lets the posted return to home run before the check.
        idle();
        assertTrue(AppRunner.homeShown(activity));
        // Going home clears the selection left on the last section.
        assertFalse(((MenuAdapter) menu.getAdapter()).getMenuItem(4).selected);
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void tabletMenuOpensEachSectionHighlightsItAndItsLogoGoesHome() {
        assertEquals(R.drawable.bg_tablet_en, picture(this.<ImageView>view(R.id.background_picture)));
        HListView menu = view(R.id.list);
        for (int i = 0; i < SECTIONS.length; i++) {
            // Each menu item must have been laid out with a real width.
            assertTrue(menu.getChildAt(i).getWidth() > 0);
            menu.getChildAt(i).performClick();
            assertEquals(SECTIONS[i], content().getClass());
            // The content pane must be measured too, not just filled with the fragment.
            assertTrue(view(R.id.content).getHeight() > 0);
            // The selected item shows its overflowing background.
            assertEquals(View.VISIBLE, menu.getChildAt(i).findViewById(R.id.overflowing_background).getVisibility());
        }
        view(R.id.logo).performClick();
        idle();
        assertTrue(AppRunner.homeShown(activity));
        // After going home, the last selected item hides its marker as INVISIBLE, keeping its
        // space, rather than GONE.
        assertEquals(View.INVISIBLE, menu.getChildAt(4).findViewById(R.id.overflowing_background).getVisibility());
    }

    @Test
    public void phoneFlagSpinnerChangesTheTextsShowsHomeAndIsKeptForTheNextStart() throws Exception {
        // News is opened first, so being at home afterwards shows that a language change returns
        // there.
        click(this.<ListView>view(R.id.home_menu), 1);
        // Spinner position 0 is French.
        this.<Spinner>view(R.id.language_spinner).setSelection(0);
        idle();

        assertEquals(MainActivity.FRENCH, activity.getLanguage());
        assertTrue(AppRunner.homeShown(activity));
        assertEquals(R.drawable.bg_mobile_fr, picture(this.<ImageView>view(R.id.background_picture)));
        assertEquals("Actualités", text(row(this.<ListView>view(R.id.list), 1), R.id.title));
        // Translations switch too, not only layouts and pictures.
        assertEquals("Réessayer", activity.translate("retry"));

        // Resetting the app on the same backend and launching again checks that French survives a
        // fresh start.
        AppRunner.reset(backend.url());
        MainActivity next = AppRunner.launch().get();
        AppRunner.waitUntil(() -> AppRunner.homeShown(next));
        assertEquals(MainActivity.FRENCH, next.getLanguage());
        assertEquals("Présentation", text(row((ListView) next.findViewById(R.id.home_menu), 0), R.id.title));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletFrenchFlagChangesTheTextsAndPresentationUsesTheTabletStyle() {
        view(R.id.flag_fr).performClick();
        idle();
        assertEquals(MainActivity.FRENCH, activity.getLanguage());
        // The chosen flag's background takes the flag_selected colour.
        assertEquals(activity.getResources().getColor(R.color.flag_selected),
                ((ColorDrawable) view(R.id.flag_fr).getBackground()).getColor());
        HListView menu = view(R.id.list);
        assertEquals("Présentation", text(menu.getChildAt(0), R.id.title));

        menu.getChildAt(0).performClick();
        // The tab host is looked up inside the fragment's own view.
        TabHost tabs = (TabHost) content().getView().findViewById(R.id.tab_host);
        assertEquals("Qui sommes-nous", text(tabs.getTabWidget().getChildTabViewAt(0), R.id.tab_label));
        // The tablet page links the tablet stylesheet, while the phone page links style_phone.css.
        assertTrue(shadowOf((WebView) tabs.getCurrentView()).getLastLoadDataWithBaseURL().data
                .startsWith("<link rel=\"stylesheet\" type=\"text/css\" href=\"style_tablet.css\" />"));
    }

    @Test
    public void presentationShowsOneWebPageTabPerTitleWithClickableLinks() {
        click(this.<ListView>view(R.id.home_menu), 0);
        TabHost tabs = view(R.id.tab_host);
        // Three titles in the sample presentation give three tabs.
        assertEquals(3, tabs.getTabWidget().getTabCount());
        assertEquals("Our missions", text(tabs.getTabWidget().getChildTabViewAt(1), R.id.tab_label));

        // One expected link per tab, in tab order, showing that each page went through the mail,
        // web and phone linking.
        String[] links = {"<a href=\"mailto:contact@torlarix.test\">", "<a href=\"http://www.torlarix.test\">",
                "<a href=\"tel:+33 1 40 00 00 00\">"};
        for (int i = 0; i < links.length; i++) {
            tabs.setCurrentTab(i);
            String html = shadowOf((WebView) tabs.getCurrentView()).getLastLoadDataWithBaseURL().data;
            // The page is the failure message, so a broken assertion shows what was loaded.
            assertTrue(html, html.startsWith("<link rel=\"stylesheet\" type=\"text/css\" href=\"style_phone.css\" />"));
            assertTrue(html, html.contains(links[i]));
        }
    }

    @Test
    public void newsListsTheItemsInTheLanguageFiltersThemAndBrowsesTheirDetails() throws Exception {
        click(this.<ListView>view(R.id.home_menu), 1);
        ListView list = view(R.id.news_list);
        TabHost tabs = view(R.id.tab_host);
        // The first tab lists every item in the language, two in the sample.
        assertEquals(2, list.getAdapter().getCount());
        tabs.setCurrentTab(2);
        // Filtering may finish after the tab change, so the test polls until the count drops to
        // one.
        AppRunner.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Press review: the security industry", text(row(list, 0), R.id.title));
        tabs.setCurrentTab(1);
        AppRunner.waitUntil(() -> list.getAdapter().getCount() == 1 && text(row(list, 0), R.id.title).startsWith("General"));
        tabs.setCurrentTab(0);
        // Back on the first tab the full list of two returns.
        AppRunner.waitUntil(() -> list.getAdapter().getCount() == 2);

        click(list, 0);
        assertTrue(content() instanceof NewsItemFragment);
        // The detail date uses the long form with the weekday.
        assertEquals("Tuesday 01 December 2026", text(R.id.date));
        assertEquals("General meeting 2026", text(R.id.news_title));
        assertTrue(shadowOf(this.<WebView>view(R.id.description)).getLastLoadDataWithBaseURL().data
                .contains("<a href=\"mailto:info@torlarix.test\">"));
        // The first item has no previous button, and the last has none for next.
        assertEquals(View.GONE, view(R.id.previous_button).getVisibility());
        view(R.id.next_button).performClick();
        assertEquals("Press review: the security industry", text(R.id.news_title));
        assertEquals(View.GONE, view(R.id.next_button).getVisibility());
        view(R.id.previous_button).performClick();
        // The header title follows the item shown after moving back.
        assertEquals("General meeting 2026", text(R.id.header_title));

        // Closing the detail returns to the news list.
        view(R.id.close).performClick();
        assertTrue(content() instanceof NewsFragment);
    }

    /** Opens the events at December 2026, the month of the sample events. */
    private GridView eventsOfDecember2026() {
        // Events is row 2 of the sliding menu.
        click(this.<ListView>view(R.id.list), 2);
        Calendar now = Calendar.getInstance();
        // Signed month count from December 2026 to today; for March 2027 it is 12 + 2 - 11 = 3, so
        // previous is pressed three times, and a negative count presses next instead.
        int months = (now.get(Calendar.YEAR) - 2026) * 12 + now.get(Calendar.MONTH) - Calendar.DECEMBER;
        for (int i = 0; i < Math.abs(months); i++) {
            view(months > 0 ? R.id.previous_button : R.id.next_button).performClick();
        }
        return view(R.id.calendar_grid);
    }

    @Test
    public void eventsMonthGridOpensADaysEventsByTimeAndAnEventInTheCalendar() {
        GridView grid = eventsOfDecember2026();
        // The header is upper case, and the arrows show the names of the neighbouring months.
        assertEquals("DECEMBER 2026", text(R.id.current_month));
        assertEquals("NOVEMBER", text(R.id.previous_button));
        assertEquals("JANUARY", text(R.id.next_button));
        // Weekday headers start with Monday.
        assertEquals("Mon", text(R.id.day_monday));

        // Cell 0 is November 30, from the week before December 1.
        assertEquals("30", text(row(grid, 0), R.id.day));
        assertEquals(View.VISIBLE, row(grid, 15).findViewById(R.id.event_notifier).getVisibility());
        assertEquals(View.GONE, row(grid, 16).findViewById(R.id.event_notifier).getVisibility());
        // Opening December 15 hides the month and lists its events.
        click(grid, 15);
        assertEquals(View.GONE, view(R.id.calendar_holder).getVisibility());
        ListView events = view(R.id.events_list);
        // The day's events are ordered by time.
        assertEquals("09h30", text(row(events, 0), R.id.time));
        assertEquals("14h00", text(row(events, 1), R.id.time));

        click(events, 0);
        // Robolectric records started intents, so the calendar insert can be checked without a
        // calendar app.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        assertEquals("vnd.android.cursor.item/event", intent.getType());
        assertEquals("Members' breakfast", intent.getStringExtra("title"));
        assertEquals("<p>Welcome at 9:30.</p>", intent.getStringExtra("description"));
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 15, 9, 30).getTimeInMillis(),
                intent.getLongExtra("beginTime", 0));
        // From here Robolectric only starts intents that some activity can handle; none does, so
        // the second event falls back to a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(events, 1);
        assertEquals("No Calendar application found", ShadowToast.getTextOfLatestToast());

        // Back first closes the day's events and shows the month again, staying in the events
        // screen.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, view(R.id.calendar_holder).getVisibility());
        assertEquals(View.GONE, view(R.id.events_pane).getVisibility());
        assertTrue(content() instanceof EventsFragment);
    }

    @Test
    public void backAfterLeavingAnOpenPopupGoesBackWithoutIt() {
        // Directory is row 4 of the home menu, and tab 2 lists people by letter.
        click(this.<ListView>view(R.id.home_menu), 4);
        this.<TabHost>view(R.id.tab_host).setCurrentTab(2);
        ((ViewGroup) row(this.<ListView>view(R.id.person_list), 4).findViewById(R.id.people_by_letter_list)).getChildAt(0).performClick();
        // The first person of the fifth letter group opened a popup, and its member link replaces
        // the content.
        view(R.id.member_link).performClick();
        assertTrue(content() instanceof MemberFragment);
        // Back leaves the member page for the directory, without the popup.
        activity.onBackPressed();
        assertTrue(content() instanceof DirectoryFragment);

        // A day is left open in events, then the menu switches to news.
        click(eventsOfDecember2026(), 15);
        ((ViewGroup) view(R.id.top_bar)).getChildAt(0).performClick();
        click(this.<ListView>view(R.id.list), 1);
        assertTrue(content() instanceof NewsFragment);
        // Back from news finishes the activity instead of returning to the events or their day
        // list.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
