/*
 * Reads and writes the reader's settings through SharedPreferencesTool under one fixed key each,
 * caching nothing in the object. Every getter reads preferences again and every setter writes at
 * once. Enums are stored as their ordinal and mapped back with a range check, and each getter
 * supplies a default for a missing key.
 */
package com.cyveto.baonovel.reader;

import com.cyveto.baonovel.reader.util.ScreenUtils;
import com.cyveto.baonovel.utils.SharedPreferencesTool;

/**
 * The reader's settings, kept in the app's preferences.
 */
public class ReadSettingManager {
    /**
     * Saved values are stored under these names; changing one makes earlier saved values
     * unreadable, so the default applies.
     */
    private static final String NIGHT_MODE = "READ_NIGHT_MODE";
    private static final String FULL_SCREEN = "READ_FULL_SCREEN";
    private static final String BRIGHTNESS_AUTO = "READ_BRIGHTNESS_AUTO";
    private static final String BRIGHTNESS = "READ_BRIGHTNESS";
    private static final String PAGE_MODE = "READ_PAGE_MODE";
    private static final String PAGE_STYLE = "READ_PAGE_STYLE";
    private static final String TEXT_SIZE = "READ_TEXT_SIZE";
    private static final String VOLUME_TURN_PAGE = "READ_VOLUME_TURN_PAGE";

    private static ReadSettingManager sInstance;

    /**
     * Lazily creates the one shared instance; synchronized so two threads cannot both create it.
     */
    public static synchronized ReadSettingManager getInstance() {
        if (sInstance == null) sInstance = new ReadSettingManager();
        return sInstance;
    }

    private static void put(String key, Object value) {
        SharedPreferencesTool.Companion.putSharedPreferences(key, value);
    }

    private static boolean getBoolean(String key, boolean def) {
        return SharedPreferencesTool.Companion.getSharedPreferencesBoolean(key, def);
    }

    private static int getInt(String key, int def) {
        return SharedPreferencesTool.Companion.getSharedPreferencesInt(key, def);
    }

    public boolean isNightMode() {
        return getBoolean(NIGHT_MODE, false);
    }

    public void setNightMode(boolean isNight) {
        put(NIGHT_MODE, isNight);
    }

    public boolean isFullScreen() {
        return getBoolean(FULL_SCREEN, false);
    }

    public boolean isBrightnessAuto() {
        return getBoolean(BRIGHTNESS_AUTO, true);
    }

    public void setAutoBrightness(boolean isAuto) {
        put(BRIGHTNESS_AUTO, isAuto);
    }

    /** 0..255 */
    public int getBrightness() {
        return getInt(BRIGHTNESS, 100);
    }

    public void setBrightness(int brightness) {
        put(BRIGHTNESS, brightness);
    }

    public PageMode getPageMode() {
        int mode = getInt(PAGE_MODE, PageMode.COVER.ordinal());
        // An ordinal outside the enum falls back to COVER, e.g. a stored 9 when fewer modes exist;
        // reordering PageMode changes what stored numbers mean.
        return mode >= 0 && mode < PageMode.values().length ? PageMode.values()[mode] : PageMode.COVER;
    }

    public void setPageMode(PageMode mode) {
        put(PAGE_MODE, mode.ordinal());
    }

    public PageStyle getPageStyle() {
        int style = getInt(PAGE_STYLE, PageStyle.BG_0.ordinal());
        // Same range check as page mode, falling back to BG_0.
        return style >= 0 && style < PageStyle.values().length ? PageStyle.values()[style] : PageStyle.BG_0;
    }

    public void setPageStyle(PageStyle style) {
        put(PAGE_STYLE, style.ordinal());
    }

    /** In px. */
    public int getTextSize() {
        // The default of 18sp is converted to px at each read, so it follows the current screen
        // density until a size is saved.
        return getInt(TEXT_SIZE, ScreenUtils.spToPx(18));
    }

    public void setTextSize(int textSize) {
        put(TEXT_SIZE, textSize);
    }

    /** On unless switched off: the volume keys turn pages. */
    public boolean isVolumeTurnPage() {
        return getBoolean(VOLUME_TURN_PAGE, true);
    }
}
