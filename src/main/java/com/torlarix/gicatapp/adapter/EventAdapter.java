/*
 * Lists events one row per event. Each row shows the title and HTML description from the
 * translation the activity picks, the time as hours and minutes when the event has a date, and an
 * underlined translated label for adding the event to a calendar. Rows are recycled through a
 * ViewHolder kept in the view tag.
 */
package com.torlarix.gicatapp.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlarix.gicatapp.R;
import com.torlarix.gicatapp.model.EventsResult;
import com.torlarix.gicatapp.ui.MainActivity;

import java.text.SimpleDateFormat;
import java.util.List;

public class EventAdapter extends BaseAdapter {

    private static class ViewHolder {
        TextView title;
        TextView time;
        TextView description;
        TextView addToCalendarLabel;
    }

    /**
     * 'HH'h'mm' prints 24-hour time with a literal h, e.g. 14:05 gives '14h05'. The formatter is
     * static and shared by all instances.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("HH'h'mm");

    private MainActivity activity;

    private List<EventsResult.Event> events;

    public EventAdapter(MainActivity activity, List<EventsResult.Event> events) {
        this.activity = activity;
        this.events = events;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int i) {
        return events.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.event_item, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.description = (TextView) convertView.findViewById(R.id.description);
            viewHolder.addToCalendarLabel = (TextView) convertView.findViewById(R.id.add_to_agenda_label);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        EventsResult.Event event = (EventsResult.Event) getItem(i);
        EventsResult.EventTranslation eventTrans = (EventsResult.EventTranslation) activity.getTranslation(event.translations);

        viewHolder.title.setText(eventTrans.title);
        // Visibility is set in both branches because a recycled row may have been hidden for an
        // earlier event without a date.
        if(event.getDate() == null) {
            viewHolder.time.setVisibility(View.GONE);
        } else {
            viewHolder.time.setVisibility(View.VISIBLE);
            viewHolder.time.setText(DATE_FORMAT.format(event.getDate()));
        }

        // A null description becomes an empty string so a recycled row does not keep older text.
        CharSequence desc = eventTrans.description != null ? Html.fromHtml(eventTrans.description) : "";
        viewHolder.description.setText(desc);

        // Built on the first getView and reused for every later row of this adapter.
        if(null == addToCalTrans) {
            addToCalTrans = Html.fromHtml("<u>" + activity.translate("events.add.event") + "</u>");
        }
        viewHolder.addToCalendarLabel.setText(addToCalTrans);

        return convertView;
    }

    /**
     * Underlined label text, null until the first getView.
     */
    private Spanned addToCalTrans;
}
