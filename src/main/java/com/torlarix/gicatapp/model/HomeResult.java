/*
 * Parses the "home" document, which holds only a list of per-language entries, each with a
 * required picture address.
 */
package com.torlarix.gicatapp.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="home", strict=false)
public class HomeResult {
    
    @ElementList(name="translations")
    public List<HomeTranslation> translations;
    
    @Root(name="lang", strict=false)
    public static class HomeTranslation extends Translation {
        
        /**
         * Required, so a language entry without a picture fails the parse.
         */
        @Element(name="picture")
        public String pictureUrl;
        
    }
    
}
