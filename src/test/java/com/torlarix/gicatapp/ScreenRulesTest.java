/*
 * Checks the rules behind the screens, with Robolectric only supplying Android classes. Adapters
 * are built directly, some with a null context, and model objects are parsed from inline XML with
 * Simple XML's Persister. Each test works on its own objects. The date test changes the default
 * locale and restores it in a finally block, so later tests see the locale they started with.
 */
package com.torlarix.gicatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.torlarix.gicatapp.adapter.CompanyByLetterAdapter;
import com.torlarix.gicatapp.adapter.MenuAdapter;
import com.torlarix.gicatapp.adapter.MonthAdapter;
import com.torlarix.gicatapp.adapter.PersonByLetterAdapter;
import com.torlarix.gicatapp.model.DirectoryResult;
import com.torlarix.gicatapp.model.EventsResult;
import com.torlarix.gicatapp.model.NewsResult;
import com.torlarix.gicatapp.model.OffersResult;
import com.torlarix.gicatapp.ui.EventsFragment.Day;
import com.torlarix.gicatapp.ui.MainActivity;
import com.torlarix.gicatapp.ui.MenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.core.Persister;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The rules under the screens of jobs 5 to 12: menu selection, links, dates, events, the month grid,
 * offer titles, news items and the directory by letter.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {

    @Test
    public void selectItemMovesTheOnlySelectionAndRefreshesOnlyOnAChange() {
        MenuAdapter adapter = new MenuAdapter(null, MenuFragment.getMenuItems());
        // A one-element array lets the anonymous observer increment a count that the test reads
        // afterwards.
        int[] refreshes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        adapter.selectItem(2);
        // Selecting the already selected row again must not notify observers, so the count stays
        // at one.
        adapter.selectItem(2);
        assertEquals(1, refreshes[0]);
        adapter.selectItem(4);
        assertFalse(adapter.getMenuItem(2).selected);
        assertTrue(adapter.getMenuItem(4).selected);
        // A position of -1 clears every selection, which counts as a change.
        adapter.selectItem(-1);
        for (int i = 0; i < adapter.getCount(); i++) {
            assertFalse(adapter.getMenuItem(i).selected);
        }
        // Three changes in all, to 2, to 4 and to -1; the repeated 2 added nothing.
        assertEquals(3, refreshes[0]);
    }

    @Test
    public void hyperlinkifyLinksMailWebAndPhoneNumbersOfTenDigitsOrMore() {
        // Null passes straight through rather than failing.
        assertNull(Utils.hyperlinkify(null));
        assertEquals("Write to <a href=\"mailto:a.b@site.fr\">a.b@site.fr</a>, see "
                        + "<a href=\"http://www.site.com\">www.site.com</a>, call <a href=\"tel:+33 1 40 00 00 00\">+33 1 40 00 00 00</a>",
                Utils.hyperlinkify("Write to a.b@site.fr, see www.site.com, call +33 (0)1 40 00 00 00"));
        // Ten digits make a phone link; "12 34" has only four and stays plain text.
        assertEquals("<a href=\"tel:01 40 00 00 00\">01 40 00 00 00</a>, room 12 34",
                Utils.hyperlinkifyPhoneNumbers("01 40 00 00 00, room 12 34"));
        assertEquals("+33 1 23 45 67 89", Utils.cleanPhoneNumber("+33 (0)1 23 45 67 89"));
        // Without a leading + prefix the "(0)" is kept.
        assertEquals("01 (0)23 45 67 89", Utils.cleanPhoneNumber("01 (0)23 45 67 89"));
    }

    @Test
    public void formatDateFollowsTheLocaleWithACapitalWeekday() {
        // The default locale is saved and put back in finally, so a failing assertion cannot leave
        // French in place for other tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            java.util.Date date = new GregorianCalendar(2026, Calendar.DECEMBER, 1).getTime();
            assertEquals("01 décembre 2026", Utils.formatDate(date));
            // Passing true prefixes the weekday, with its first letter upper-cased although the
            // French name is lower case.
            assertEquals("Mardi 01 décembre 2026", Utils.formatDate(date, true));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void eventsWithoutTimeAreAtNoonBadDatesGiveNullAndEventsSortByDateAndTime() throws Exception {
        EventsResult result = new Persister().read(EventsResult.class, "<events>"
                + "<event><id>1</id><date>2026-12-15</date><translations/></event>"
                + "<event><id>2</id><date>2026-12-15</date><time>09:30:00</time><translations/></event>"
                + "<event><id>3</id><date>15/12/2026</date><translations/></event></events>");
        // An event with no time element falls at 12:00 on its date.
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 15, 12, 0).getTime(), result.events.get(0).getDate());
        // A date not in year-month-day form gives null instead of an exception, and asking again
        // still gives null.
        assertNull(result.events.get(2).getDate());
        assertNull(result.events.get(2).getDate());

        List<EventsResult.Event> day = new ArrayList<>(result.events.subList(0, 2));
        // Events sort by their natural order, date then time, so the 09:30 event (id 2) comes
        // before the noon one (id 1).
        Collections.sort(day);
        assertEquals(2, day.get(0).id);
    }

    @Test
    public void daysAreEqualByCalendarDayOnly() {
        Day day = new Day(2026, Calendar.DECEMBER, 15);
        // A Day built from a Date keeps only the calendar day, so 23:59 on the 15th equals the
        // plain 15th and hashes the same.
        Day late = new Day(new GregorianCalendar(2026, Calendar.DECEMBER, 15, 23, 59).getTime());
        assertEquals(day, late);
        assertEquals(day.hashCode(), late.hashCode());
        assertNotEquals(day, new Day(2026, Calendar.DECEMBER, 16));
        // An anonymous subclass with the same fields is unequal, so equality requires the exact
        // same class.
        assertNotEquals(day, new Day(2026, Calendar.DECEMBER, 15) {});
        assertNotEquals(day, null);
    }

    @Test
    public void newsItemsWithTheSameIdAreOneInASet() throws Exception {
        String xml = "<news><item><id>7</id><date>2026-12-01</date><type>press</type><translations/>"
                + "<picture>p.png</picture></item></news>";
        // Two items parsed separately are distinct objects, yet the set holds one, so equals and
        // hashCode treat them as the same item.
        assertEquals(1, new HashSet<>(Arrays.asList(new Persister().read(NewsResult.class, xml).newsItems.get(0),
                new Persister().read(NewsResult.class, xml).newsItems.get(0))).size());
    }

    @Test
    public void monthCellsHoldTheDaysAroundAndMarkOrSelectOnlyDaysOfTheMonthWithEvents() {
        // get() returns the activity without running its lifecycle; here it only serves as a
        // context.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        // November 30 has an event but lies outside December, so it must show no marker.
        MonthAdapter month = new MonthAdapter(activity, 2026, Calendar.DECEMBER, new HashSet<>(Arrays.asList(
                new Day(2026, Calendar.NOVEMBER, 30), new Day(2026, Calendar.DECEMBER, 15))));
        // Six weeks of seven cells.
        assertEquals(42, month.getCount());
        // December 1, 2026 is a Tuesday and weeks start on Monday, so cell 0 is November 30 and
        // cell n is December n; cell 41 is 41 days after November 30, January 10.
        assertEquals(new Day(2026, Calendar.NOVEMBER, 30), month.getItem(0));
        assertEquals(new Day(2026, Calendar.DECEMBER, 1), month.getItem(1));
        assertEquals(new Day(2027, Calendar.JANUARY, 10), month.getItem(41));
        // Cell 0 is November 30, an event day outside the month, so its marker is GONE.
        assertEquals(View.GONE, month.getView(0, null, null).findViewById(R.id.event_notifier).getVisibility());
        assertEquals(View.VISIBLE, month.getView(15, null, null).findViewById(R.id.event_notifier).getVisibility());

        // December 16 has no events, so selecting it draws no colour background.
        month.setSelected(16);
        assertFalse(month.getView(16, null, null).getBackground() instanceof ColorDrawable);
        month.setSelected(15);
        // December 15 has events, so selecting it gives the 0xff666666 ColorDrawable.
        assertEquals(0xff666666, ((ColorDrawable) month.getView(15, null, null).getBackground()).getColor());
        // January 1, 2027 is a Friday, cell 4, and the selection at cell 15 does not carry into
        // the new month.
        month.nextMonth();
        assertEquals(new Day(2027, Calendar.JANUARY, 1), month.getItem(4));
        assertFalse(month.getView(15, null, null).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void offerTitlesJoinTheirPartsAndTheSpannedOneIsUpperCaseWithABoldFirstPart() {
        OffersResult.OfferTranslation title = new OffersResult.OfferTranslation();
        title.titlePart1 = "Naval";
        // With only the first part the title has no trailing space.
        assertEquals("Naval", title.title());
        title.titlePart2 = "systems";
        assertEquals("Naval systems", title.title());
        // The spanned form upper-cases the whole title and bolds the first part, so the bold span
        // ends at 5, the length of "NAVAL".
        Spanned spanned = (Spanned) title.titleSpanned();
        assertEquals("NAVAL SYSTEMS", spanned.toString());
        StyleSpan[] bold = spanned.getSpans(0, spanned.length(), StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(5, spanned.getSpanEnd(bold[0]));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void byLetterAdaptersGroupWithoutCaseAndPutDigitsUnderAHashFirst() {
        // The comparator puts '#' before letters and ignores letter case.
        Utils.CharComparator letters = new Utils.CharComparator();
        assertTrue(letters.compare('#', 'A') < 0);
        assertTrue(letters.compare('b', '#') > 0);
        assertEquals(0, letters.compare('a', 'A'));
        assertTrue(letters.compare('a', 'B') < 0);

        List<DirectoryResult.MemberComplete> companies = new ArrayList<>();
        List<DirectoryResult.Person> people = new ArrayList<>();
        // Four names give three groups: "3D" under '#', "acme" and "Apple" under A, and "Bravo"
        // under B.
        for (String name : new String[] {"acme", "3D", "Apple", "Bravo"}) {
            DirectoryResult.MemberComplete company = new DirectoryResult.MemberComplete();
            company.name = name;
            companies.add(company);
            DirectoryResult.Person person = new DirectoryResult.Person();
            person.lastName = name;
            people.add(person);
        }
        CompanyByLetterAdapter byCompany = new CompanyByLetterAdapter(null, companies);
        assertEquals(3, byCompany.getCount());
        // The company adapter's items are map entries of a letter and its list, with the '#' group
        // first.
        assertEquals('#', (char) ((Map.Entry<Character, ?>) byCompany.getItem(0)).getKey());
        assertEquals(2, ((Map.Entry<Character, List<?>>) byCompany.getItem(1)).getValue().size());
        PersonByLetterAdapter byPerson = new PersonByLetterAdapter(null, people);
        assertEquals(3, byPerson.getCount());
        // The person adapter's items are the bare lists, with "acme" before "Apple" as in the
        // input.
        assertEquals(Arrays.asList(people.get(0), people.get(2)), byPerson.getItem(1));
    }
}
