/*
 * Shows a month calendar of events. When data is ready, the events are grouped by calendar day
 * into dateToEventsMap, and the set of days with events goes to a MonthAdapter for the grid. The
 * field cal stays on the first day of the shown month, so the header and the previous and next
 * buttons name the right months. Tapping a day with events opens a pane listing them, and tapping
 * an event hands it to a calendar app as a new entry.
 */
package com.torlarix.gicatapp.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.Utils;
import com.torlarix.gicatapp.adapter.EventAdapter;
import com.torlarix.gicatapp.adapter.MonthAdapter;
import com.torlarix.gicatapp.model.EventsResult.Event;
import com.torlarix.gicatapp.model.EventsResult.EventTranslation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventsFragment extends ContentFragment {

	/**
	 * Keyed by local calendar day: Day compares year, month and day only, so events at different
	 * times of one day share a list.
	 */
	private Map<Day, List<Event>> dateToEventsMap = new HashMap<Day, List<Event>>();
	/**
	 * Starts at the current instant and is pinned to day 1 in onDataReady; after that only its
	 * year and month are read.
	 */
	private Calendar cal = Calendar.getInstance();
	private TextView currentMonthText;
	private Button prevMonthBtn, nextMonthBtn;
	private MonthAdapter adapter;
	private List<Event> events;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.events, null);
	}

	@Override
	protected void onDataReady() {
		super.onDataReady();

		events = getMainActivity().getData().getEventsResult().events;

		// group events by date
		int ignoredEventsCount = 0;
		for (Event event : events) {
			// An event without a date has no grid cell; it is counted for the toast below and left
			// out of the map.
			if (event.getDate() == null) {
				ignoredEventsCount++;
			} else {
				Day day = new Day(event.getDate());

				if (dateToEventsMap.containsKey(day)) {
					Log.d("@@multi events", day.toString());
					dateToEventsMap.get(day).add(event);
				} else {
					List<Event> newEvents = new ArrayList<Event>();
					newEvents.add(event);
					dateToEventsMap.put(day, newEvents);
				}
			}
		}

		// sort the events of each day
		for (List<Event> eventList : dateToEventsMap.values()) {
			// Uses Event's own natural ordering, which is the order the events pane lists them in.
			Collections.sort(eventList);
		}

		if (ignoredEventsCount > 0) {
			Toast.makeText(
				getActivity(),
				String.valueOf(ignoredEventsCount) + " événements au format invalide on été ignorés.",
				Toast.LENGTH_SHORT
			).show();
		}

		List<TextView> days = new ArrayList<TextView>();
		days.add(findTxt(R.id.day_sunday));
		days.add(findTxt(R.id.day_monday));
		days.add(findTxt(R.id.day_tuesday));
		days.add(findTxt(R.id.day_wednesday));
		days.add(findTxt(R.id.day_thursday));
		days.add(findTxt(R.id.day_friday));
		days.add(findTxt(R.id.day_saturday));
		SimpleDateFormat f = new SimpleDateFormat("EEE");
		Calendar dayCal = Calendar.getInstance();
		// Calendar.SUNDAY is 1 and SATURDAY is 7, so i + 1 labels the list Sunday to Saturday with
		// short weekday names in the default locale.
		for (int i = 0; i < days.size(); i++) {
			dayCal.set(Calendar.DAY_OF_WEEK, i + 1);
			TextView day = days.get(i);
			day.setText(f.format(dayCal.getTime()));
		}

		// Day 1 keeps the month steps exact: from January 31, adding a month clamps to the end of
		// February, while from January 1 it lands on February 1.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		currentMonthText = findTxt(R.id.current_month);
		prevMonthBtn = find(R.id.previous_button);
		nextMonthBtn = find(R.id.next_button);
		prevMonthBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				prevMonth();
			}
		});
		nextMonthBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				nextMonth();
			}
		});
		updateMonthUI();

		GridView calendarGrid = find(R.id.calendar_grid);
		// The adapter starts from cal's year and month and then keeps its own month, so prevMonth
		// and nextMonth move cal and the adapter together.
		adapter = new MonthAdapter(
			getMainActivity(),
			cal.get(Calendar.YEAR),
			cal.get(Calendar.MONTH),
			dateToEventsMap.keySet()
		);
		calendarGrid.setAdapter(adapter);
		calendarGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// For a day with no events showEvents does nothing, so the selection moves but the
				// pane stays as it was.
				adapter.setSelected(position);
				showEvents((Day) adapter.getItem(position));
			}
		});

		View close = find(R.id.close);
		// The close view may be absent from the layout in use, hence the null check.
		if (close != null)
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					hideEvents();
				}
			});
	}

	private void prevMonth() {
		cal.add(Calendar.MONTH, -1);
		updateMonthUI();
		adapter.prevMonth();
	}

	private void nextMonth() {
		cal.add(Calendar.MONTH, 1);
		updateMonthUI();
		adapter.nextMonth();
	}

	/**
	 * Steps cal back one month and forward two to label the buttons, then back one to end where it
	 * started; on March, in an English locale, the buttons read FEBRUARY and APRIL.
	 */
	private void updateMonthUI() {
		SimpleDateFormat f = new SimpleDateFormat("MMMM");
		currentMonthText.setText(Html.fromHtml("<b>" + f.format(cal.getTime()).toUpperCase() + "</b> " + cal.get(Calendar.YEAR)));

		cal.add(Calendar.MONTH, -1);
		prevMonthBtn.setText(f.format(cal.getTime()).toUpperCase());
		cal.add(Calendar.MONTH, 2);
		nextMonthBtn.setText(f.format(cal.getTime()).toUpperCase());
		cal.add(Calendar.MONTH, -1);
	}

	@Override
	protected void onLanguageChanged() {
		// nothing to do
	}

	@Override
	protected boolean hasTopBar() {
		return true;
	}

	@Override
	protected String topBarTitleTranslationKey() {
		return "menu.events";
	}

	/**
	 * Undoes showEvents: the calendar comes back only on phones, where it was hidden, and the
	 * popup registration is cleared.
	 */
	private void hideEvents() {
		hide(R.id.events_pane);
		if (!isTablet()) show(R.id.calendar_holder);
		getMainActivity().setFragmentHasPopup(null);
	}

	private void showEvents(Day day) {
		if (dateToEventsMap.containsKey(day)) {
			// On tablets the pane sits beside the calendar; on phones it replaces it, and the
			// fragment is registered as having a popup, which onBackPressed closes.
			if (!isTablet()) {
				getMainActivity().setFragmentHasPopup(this);
				hide(R.id.calendar_holder);
			}

			show(R.id.events_pane);
			findTxt(R.id.date).setText(Utils.formatDate(day.getDate(), true));
			final BaseAdapter adapter = new EventAdapter(getMainActivity(), dateToEventsMap.get(day));
			ListView eventsList = find(R.id.events_list);
			eventsList.setAdapter(adapter);
			eventsList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					Event event = (Event) adapter.getItem(position);
					EventTranslation t = getTranslation(event.translations);

					// A local Calendar, so converting the event's date leaves the field cal and
					// the shown month untouched.
					Calendar cal = Calendar.getInstance();
					cal.setTime(event.getDate());

					// An edit intent with the calendar event item type asks a calendar app to
					// prefill a new event; beginTime is in epoch milliseconds.
					Intent intent = new Intent(Intent.ACTION_EDIT);
					intent.setType("vnd.android.cursor.item/event");
					intent.putExtra("title", t.title);
					intent.putExtra("description", t.description);
					intent.putExtra("beginTime", cal.getTimeInMillis());
					// With no app to handle the intent, startActivity throws, and a toast is shown
					// instead.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getActivity(), "No Calendar application found", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		hideEvents();
	}

	public static class Day {

		/**
		 * Zero-based as in Calendar; toString adds one.
		 */
		private final int year;
		private final int month;
		private final int dayOfMonth;

		/**
		 * Uses the default time zone, so the day is the device's local date of the instant.
		 */
		public Day(Date date) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);

			this.year = calendar.get(Calendar.YEAR);
			this.month = calendar.get(Calendar.MONTH);
			this.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		}

		public Day(int year, int month, int dayOfMonth) {
			this.year = year;
			this.month = month;
			this.dayOfMonth = dayOfMonth;
		}

		@Override
		public boolean equals(Object other) {
			boolean result = false;
			if (other != null && getClass().equals(other.getClass())) {
				Day otherDay = (Day) other;
				if (this.year == otherDay.year && this.month == otherDay.month && this.dayOfMonth == otherDay.dayOfMonth)
					result = true;
			}
			return result;
		}

		@Override
		public String toString() {
			return "Day: " + String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(dayOfMonth);
		}

		@Override
		public int hashCode() {
			// Packs the date as digits: year 2015, month 2, day 7 gives 20150207. Month and day
			// stay below 100, so distinct Days never share a hash code.
			return this.year * 10000 + this.month * 100 + this.dayOfMonth;
		}

		public Date getDate() {
			Calendar calendar = Calendar.getInstance();
			// Only year, month and day are set, so the time of day stays as it is now; the result
			// is only formatted as a date here.
			calendar.set(year, month, dayOfMonth);
			return calendar.getTime();
		}

	}

}
