/*
 * Data classes for an "offers" document: per-language titles for the page, then offers, each with
 * per-language titles and links and a tree of domains, categories and members. Offers are equal by
 * id and sort by the first part of their first translation's title. Members sort by name, and the
 * directory member type builds on them.
 */
package com.torlarix.gicatapp.model;

import android.support.annotation.NonNull;
import android.text.Html;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="offers", strict=false)
public class OffersResult {
    
    @ElementList(name="translations")
    public List<OffersTranslation> translations;
    
    /**
     * Inline, so the "offer" elements sit directly under the root, next to the "translations"
     * list.
     */
    @ElementList(inline=true)
    public List<Offer> offers;
    
    @Root(name="lang", strict=false)
    public static class OffersTranslation extends Translation {
        
        @Element(name="title", required=false)
        public String title;
        
    }
    
    @Root(name="offer", strict=false)
    public static class Offer implements Comparable<Offer> {
        
        @Element(name="id")
        public int id;
        
        @ElementList(name="translations")
        public List<OfferTranslation> translations;
        
        @ElementList(name="domains")
        public List<Domain> domains;
        
        @Override
        public boolean equals(Object other) {
            // Only the id counts; two offers with the same id but different translations or
            // domains are equal.
            return other != null
                    && this.getClass().equals(other.getClass())
                    && this.id == ((Offer)other).id;
        }
        
        @Override
        public int compareTo(@NonNull Offer another) {
            // Always uses the first translation in each list, whatever its language, and compares
            // title_part1 ignoring case.
            return translations.get(0).titlePart1.compareToIgnoreCase(another.translations.get(0).titlePart1);
        }
        
    }
    
    @Root(name="lang", strict=false)
    public static class OfferTranslation extends Translation {
        
        @Element(name="title_part1", required=false)
        public String titlePart1;
        
        @Element(name="title_part2", required=false)
        public String titlePart2;
        
        @Element(name="picture", required=false)
        public String pictureUrl;
        
        @Element(name="pdf", required=false)
        public String pdfUrl;
        
        /**
         * Joins the two parts with one space, so "Solar" and "panels" give "Solar panels"; with no
         * second part the result is the first part alone.
         */
        public String title() {
            String title = titlePart1;
            if (titlePart2 != null) {
                title += " " + titlePart2;
            }
            return title;
        }
        
        public CharSequence titleSpanned() {
            // Upper-cases both parts and bolds only the first, so "Solar" and "panels" become bold
            // "SOLAR" followed by " PANELS", which Html.fromHtml turns into styled text.
            String title = "<b>" + titlePart1.toUpperCase() + "</b>";
            if (titlePart2 != null) {
                title += " " + titlePart2.toUpperCase();
            }
            return Html.fromHtml(title);
        }
        
    }
    
    @Root(name="domain", strict=false)
    public static class Domain {
        
        @Element(name="id")
        public int id;
        
        @ElementList(name="categories")
        public List<Category> categories;
        
    }
    
    @Root(name="category", strict=false)
    public static class Category {
        
        @Element(name="id")
        public int id;
        
        @Element(name="picto")
        public String picto;
        
        @ElementList(name="translations")
        public List<CategoryTranslation> translations;
        
        /**
         * Each category lists its members as plain id and name pairs.
         */
        @ElementList(name="members")
        public List<Member> members;
        
    }
    
    @Root(name="lang", strict=false)
    public static class CategoryTranslation extends Translation {
        
        @Element(name="title", required=false)
        public String title;
        
    }
    
    @Root(name="member", strict=false)
    public static class Member implements Comparable<Member> {
        
        @Element(name="id")
        public int id;
        
        @Element(name="name")
        public String name;
        
        @Override
        public int compareTo(@NonNull Member another) {
            return name.compareToIgnoreCase(another.name);
        }
        
    }
    
}
