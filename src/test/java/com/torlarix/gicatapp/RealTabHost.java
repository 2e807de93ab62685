/*
 * Swaps Robolectric's TabHost and TabSpec shadows for empty ones, so tab indicators and tab
 * content come from the framework's own TabHost code.
 */
package com.torlarix.gicatapp;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs to itself (no indicators in the TabWidget, no tab
 * content). These empty shadows take its place, so the real TabHost runs as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
