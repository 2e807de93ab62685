/*
 * Backs a month calendar grid of 6 rows by 7 columns with weeks starting on Monday.
 * MonthDisplayHelper maps each cell to a day number. Cells of the shown month whose Day is in the
 * events set are drawn bold with a marker icon. The selected position, if it has events, gets a
 * white number on a filled background. nextMonth and prevMonth move the helper and clear the
 * selection.
 */
package com.torlarix.gicatapp.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.MonthDisplayHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.ui.EventsFragment.Day;
import com.torlarix.gicatapp.ui.MainActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Set;

public class MonthAdapter extends BaseAdapter {

    private static class ViewHolder {
        ImageView eventNotifier;
        TextView day;
    }

    private static final int COLUMN_COUNT = 7;

    private static final int ROW_COUNT = 6;

    private final MonthDisplayHelper monthDH;

    private MainActivity activity;

    private Calendar cal = Calendar.getInstance();

    private Set<Day> events;

    public MonthAdapter(MainActivity activity, int year, int month, Set<Day> events) {
        this.activity = activity;
        this.events = events;
        // MONDAY
        monthDH = new MonthDisplayHelper(year, month, Calendar.MONDAY);
    }

    @Override
    public int getCount() {
        // Always 42 cells, enough for any month: a 31-day month starting on a Sunday spans 6
        // Monday-first weeks (1 + 28 + 2 days).
        return COLUMN_COUNT * ROW_COUNT;
    }

    @Override
    public Object getItem(int i) {
        // A cell that shows a day of the month before (first row) or after belongs to that month.
        int day = monthDH.getDayAt(getRow(i), getColumn(i));
        // Month -1 in the first month or 12 in the last rolls into the neighboring year, because
        // GregorianCalendar is lenient by default.
        int month = monthDH.getMonth() + (monthDH.isWithinCurrentMonth(getRow(i), getColumn(i)) ? 0 : getRow(i) == 0 ? -1 : 1);
        return new Day(new GregorianCalendar(monthDH.getYear(), month, day).getTime());
    }

    @Override
    public long getItemId(int i) {
        // Ids do not tell cells apart; every cell returns 0.
        return 0;
    }

    private int getRow(int i) {
        // Row and column from the grid position, e.g. position 10 is row 1, column 3, the Thursday
        // of the second week.
        return i / COLUMN_COUNT;
    }

    private int getColumn(int i) {
        return i % COLUMN_COUNT;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.day_item, null);
            viewHolder = new ViewHolder();
            viewHolder.day = (TextView) convertView.findViewById(R.id.day);
            viewHolder.eventNotifier = (ImageView) convertView.findViewById(R.id.event_notifier);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int row = getRow(i);
        int column = getColumn(i);
        int day = monthDH.getDayAt(row, column);

        // A Day is built for the cell's full date, so a cell matches an event only on the same
        // date, not just the same day number.
        boolean hasEvents = events.contains(getItem(i));
        boolean selectedItem = false;
        // Default color for cells outside the shown month; cells inside it switch to main_color.
        int textColor = 0x7f778088;

        int textStyle = Typeface.NORMAL;
        int visibility = View.GONE;
        int imageRes = R.drawable.ic_has_events;

        viewHolder.day.setText(String.valueOf(day));

        // Only days of the shown month can be bold, marked or selected. A selected position
        // without events is drawn as unselected.
        if(monthDH.isWithinCurrentMonth(row, column)) {
            textColor = activity.getResources().getColor(R.color.main_color);
            if(hasEvents) {
                if(i==this.selectedItem) {
                    selectedItem = true;
                    textColor = Color.WHITE;
                    imageRes = R.drawable.ic_has_events_selected;
                }
                textStyle = Typeface.BOLD;
                visibility = View.VISIBLE;
            }
        }

        // The background is set for every cell because views are recycled.
        if(selectedItem) {
            convertView.setBackgroundColor(0xff666666);
        } else {
            convertView.setBackgroundResource(R.drawable.grey_border);
        }

        viewHolder.day.setTextColor(textColor);
        viewHolder.day.setTypeface(null, textStyle);
        viewHolder.eventNotifier.setImageResource(imageRes);
        viewHolder.eventNotifier.setVisibility(visibility);

        return convertView;

    }

    /**
     * Grid position of the selected cell, -1 for none.
     */
    private int selectedItem = -1;

    /**
     * Takes a grid position (0 to 41), not a day of the month, and redraws the grid.
     */
    public void setSelected(int i) {
        this.selectedItem = i;
        notifyDataSetChanged();
    }

    public void nextMonth() {
        // The selection is a grid position, so it is cleared because it would point at a different
        // day in the new month.
        selectedItem = -1;
        monthDH.nextMonth();
        notifyDataSetChanged();
    }

    public void prevMonth() {
        selectedItem = -1;
        monthDH.previousMonth();
        notifyDataSetChanged();
    }

}
