/*
 * Parses a table of interface strings, each key holding one value per language, and looks a value
 * up by key and language code.
 */
package com.torlarix.gicatapp.model;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="translations", strict=false)
public class TranslationsResult {
    
    @ElementList(inline=true)
    public List<TranslationKey> translations;
    
    /**
     * Scans the keys in document order and, for each key that matches, its languages in order,
     * returning the first value whose code matches. If a matching key lacks the language, the scan
     * moves on to later keys with the same name. It returns null when nothing matches.
     */
    public String translate(String key, String languageCode) {
        for (TranslationKey k : translations) {
            if (k.translationKey.equals(key)) {
                for (StaticTranslation t : k.translations) {
                    if (t.languageCode.equals(languageCode)) {
                        return t.value;
                    }
                }
            }
        }
        return null;
    }
    
    @Root(name="key", strict=false)
    public static class TranslationKey {
        
        /**
         * The key name is read from the "value" attribute of each "key" element.
         */
        @Attribute(name="value")
        public String translationKey;
        
        @ElementList(inline=true)
        public List<StaticTranslation> translations;
        
    }
    
    @Root(name="lang", strict=false)
    public static class StaticTranslation extends Translation {
        
        @Element(name="value")
        public String value;
        
    }
    
}
