package com.beldaza.h5;

import com.beldaza.MainApplication;

/**
 * The H5 game's Application: the game SDK's start, and the ids {@link AdManager} reads: the MAX
 * app-open ad unit and the GalveDex placements (the floating icon, which is also the one GalveDex
 * preloads at its init, and the activity placement).
 */
public class GameApplication extends MainApplication {
    /**
     * These statics are mutable. Any assignment must come before the ad code reads them, or the
     * old id is used.
     */
    public static String MaxAppOpenAdId = "YOUR_MAX_APP_OPEN_AD_UNIT_ID";
    public static String GALVEDEX_PLACEMENT_ID = "galvedex_wheel";
    public static String ACTIVE_PLACEMENT_ID = "galvedex_box";
}
