/*
 * Reads the single number from an "isupdated" reply and turns it into a yes or no answer.
 */
package com.torlarix.gicatapp.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="isupdated", strict=false)
public class IsUpdatedResult {
    
    /**
     * 1 means new data should be downloaded.
     */
    @Element(name="result")
    private int result;
    
    /**
     * Only the exact value 1 gives true; 0, 2 or any other number gives false.
     */
    public boolean needsUpdating() {
        return result == 1;
    }
    
}
