package com.torlarix.gicatapp.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

// Common base of the per-language entries, identified by their language code.
@Root(name="lang", strict=false)
public abstract class Translation {
    
    /**
     * Required, so a language entry without a code fails to parse.
     */
    @Attribute(name="code")
    public String languageCode;
    
}
