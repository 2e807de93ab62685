/*
 * Data classes that Simple XML fills from a "directory" document, whose root holds member entries
 * directly with no wrapping element. Each member adds people, per-language texts, address,
 * contact, logo, media and optional phone, fax and url to the id and name it gets from the offers
 * member type. Because the roots are not strict, elements or attributes the classes do not declare
 * are skipped rather than failing the parse.
 */
package com.torlarix.gicatapp.model;

import android.support.annotation.NonNull;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="directory", strict=false)
public class DirectoryResult {
    
    /**
     * Inline, so each "member" element sits directly under "directory".
     */
    @ElementList(inline=true)
    public List<MemberComplete> members;
    
    @Root(name="member", strict=false)
    public static class MemberComplete extends OffersResult.Member {
        
        /**
         * Unlike the optional fields below, this and the next five elements are required, so a
         * member missing any of them fails the parse.
         */
        @ElementList(name="people")
        public List<Person> people;
        
        @ElementList(name="translations")
        public List<MemberTranslation> translations;
        
        @Element(name="address")
        public Address address;
        
        @Element(name="contact")
        public Contact contact;
        
        /**
         * Holds the logo as text taken from the "logo" element, not as a nested object.
         */
        @Element(name="logo")
        public String logoUrl;
        
        @Element(name="media")
        public Media media;
        
        /**
         * Optional, so it stays null when absent; the same holds for fax and url.
         */
        @Element(name="phone", required=false)
        public String phone;
        
        @Element(name="fax", required=false)
        public String fax;
        
        @Element(name="url", required=false)
        public String url;
        
    }
    
    @Root(name="media", strict=false)
    public static class Media {
        
        @ElementList(name="pictures")
        public List<Picture> pictures;
        
    }
    
    @Root(name="picture", strict=false)
    public static class Picture {
        
        @Element(name="url", required=false)
        public String url;
        
    }
    
    @Root(name="contact", strict=false)
    public static class Contact {
        
        @Element(name="name", required=false)
        public String name;
        
        @Element(name="phone", required=false)
        public String phone;
        
        @Element(name="email", required=false)
        public String email;
        
    }
    
    @Root(name="address", strict=false)
    public static class Address {
        
        @Element(name="street", required=false)
        public String street;
        
        @Element(name="zipcode", required=false)
        public String zipcode;
        
        @Element(name="city", required=false)
        public String city;
        
    }
    
    @Root(name="person", strict=false)
    public static class Person implements Comparable<Person> {
        
        /**
         * Required attribute, so every parsed person has a non-null last name, which compareTo
         * relies on.
         */
        @Attribute(name="last_name")
        public String lastName;
        
        @Element(name="first_name", required=false)
        public String firstName;
        
        @Element(name="position", required=false)
        public String position;
        
        @Element(name="email", required=false)
        public String email;
        
        @Element(name="phone", required=false)
        public String phone;
        
        @Element(name="mobile", required=false)
        public String mobile;
        
        @Override
        public int compareTo(@NonNull Person another) {
            // Case-insensitive, so "dupont" sorts before "Martin" even though lowercase letters
            // come after uppercase ones in plain string order.
            return lastName.compareToIgnoreCase(another.lastName);
        }
        
    }
    
    @Root(name="lang", strict=false)
    public static class MemberTranslation extends Translation {
        
        @Element(name="info", required=false)
        public String info;
        
        @Element(name="key_figures", required=false)
        public String keyFigures;
        
        @Element(name="activities", required=false)
        public String activities;
        
        @Element(name="products", required=false)
        public String products;
        
    }
    
}
