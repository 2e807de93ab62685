/*
 * Parses a "news" document whose items sit directly under the root. Each item has an id, a date, a
 * type string, a picture and per-language texts, and items are equal when their ids match, so sets
 * and maps treat two copies of the same item as one.
 */
package com.torlarix.gicatapp.model;

import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="news", strict=false)
public class NewsResult {
    
    @ElementList(inline=true)
    public List<NewsItem> newsItems;
    
    @Root(name="item", strict=false)
    public static class NewsItem {
        
        /**
         * Values that the type element is expected to hold, for comparison with the type field.
         */
        public static final String PRESS_TYPE = "press";
        public static final String ARTICLE_TYPE = "article";
        
        @Element(name="id")
        public int id;
        
        /**
         * Converted to a Date by the XML library itself while parsing, not by a pattern held in
         * this class.
         */
        @Element(name="date")
        public Date date;
        
        @Element(name="type")
        public String type;
        
        @ElementList(name="translations")
        public List<NewsTranslation> translations;
        
        @Element(name="picture")
        public String pictureUrl;
        
        /**
         * Items with the same id are equal whatever their other fields hold, and share a hash code.
         * The classes must match exactly, so an instance of a subclass never equals a plain item.
         */
        @Override
        public boolean equals(Object other) {
            return other != null
                    && this.getClass().equals(other.getClass())
                    && this.id == ((NewsItem)other).id;
        }

        @Override
        public int hashCode() {
            // Returns the id, so items that are equal under equals always share a hash code.
            return id;
        }
        
    }
    
    @Root(name="lang", strict=false)
    public static class NewsTranslation extends Translation {
        
        @Element(name="title", required=false)
        public String title;
        
        @Element(name="short_description", required=false)
        public String shortDescription;
        
        @Element(name="description", required=false)
        public String description;
        
        @Element(name="url", required=false)
        public String url;
        
    }
    
}
