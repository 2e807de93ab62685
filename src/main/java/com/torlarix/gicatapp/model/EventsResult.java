/*
 * Parses an "events" document into events, each with a date, an optional time and per-language
 * texts. An event turns its date and time strings into a Date on first request and keeps it, and
 * events order themselves by that Date.
 */
package com.torlarix.gicatapp.model;

import android.support.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="events", strict=false)
public class EventsResult {
    
    @ElementList(inline=true)
    public List<Event> events;
    
    @Root(name="event", strict=false)
    public static class Event implements Comparable<Event> {
        
        /**
         * Time used when an event has no "time" element.
         */
        private static final String DEFAULT_TIME = "12:00:00";
        
        /**
         * Expects the date in yyyy-MM-dd form and the time in HH:mm:ss form, joined by one space,
         * read in the device's default time zone.
         */
        private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        @Element
        public int id;
        
        @Element
        public String date;
        
        @Element(required=false)
        public String time;
        
        @ElementList(name="translations")
        public List<EventTranslation> translations;
        
        // Parsed date, kept once parsed so it is not parsed again
        private Date cachedDate = null;
        
        /**
         * Parses date plus time, or plus 12:00:00 when time is null, so a date with no time
         * becomes the same date at noon. Only a successful parse is stored, so after a failure
         * each call tries again and returns null.
         */
        public Date getDate() {
            if (cachedDate != null) {
                return cachedDate;
            } else {
                String dateString = date + " ";
                dateString += (time != null) ? time : DEFAULT_TIME;
                try {
                    cachedDate = DATE_FORMAT.parse(dateString);
                    return cachedDate;
                } catch (ParseException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        
        @Override
        public int compareTo(@NonNull Event another) {
            // Orders events chronologically by the parsed Date of each side.
            return getDate().compareTo(another.getDate());
        }
        
    }
    
    @Root(name="lang", strict=false)
    public static class EventTranslation extends Translation {
        
        @Element(name="title", required=false)
        public String title;
        
        @Element(name="description", required=false)
        public String description;
        
        @Element(name="url", required=false)
        public String url;
        
    }
    
}
