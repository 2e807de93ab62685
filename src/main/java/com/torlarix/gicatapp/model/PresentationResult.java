/*
 * Parses a "presentation" document with per-language page titles and a list of tabs, each tab
 * holding its own per-language texts. getTabTranslations turns the tabs into one text entry each,
 * with the choice of entry left to the activity.
 */
package com.torlarix.gicatapp.model;

import com.torlarix.gicatapp.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="presentation", strict=false)
public class PresentationResult {
    
    @ElementList(name="translations")
    public List<PresentationTranslation> translations;
    
    @ElementList(name="tabs")
    public List<Tab> tabs;
    
    @Root(name="lang", strict=false)
    public static class PresentationTranslation extends Translation {
        
        /**
         * Required here, unlike most titles in these classes, so a language entry without one
         * fails the parse.
         */
        @Element(name="title")
        public String title;
        
    }
    
    /**
     * Returns one entry per tab, in tab order, choosing each from that tab's translations through
     * the activity's getTranslation and casting the result to TabTranslation. The tabs element is
     * required, so the loop runs over a parsed, non-null list.
     */
    public List<TabTranslation> getTabTranslations(MainActivity activity) {
        List<TabTranslation> text = new ArrayList<TabTranslation>();
        for (Tab tab : tabs) {
            TabTranslation translation = (TabTranslation)activity.getTranslation(tab.translations);
            text.add(translation);
        }
        return text;
    }
    
    @Root(name="tab", strict=false)
    public static class Tab {
        
        @ElementList(name="translations")
        public List<TabTranslation> translations;
        
    }
    
    @Root(name="lang", strict=false)
    public static class TabTranslation extends Translation {
        
        @Element(name="title", required=false)
        public String title;
        
        @Element(name="description", required=false)
        public String description;
        
    }
    
}
