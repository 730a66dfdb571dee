/*
 * Reading themes, each holding four color resource ids for the font, the background, a voice color
 * and a line color. The constants store resource ids, not resolved color values, so callers
 * resolve them through resources. The names skip BG_4, so from BG_5 on a constant's suffix is not
 * its ordinal: BG_5 has ordinal 4 and NIGHT has ordinal 6.
 */
package com.cyveto.baonovel.reader;

import com.cyveto.baonovel.R;

public enum  PageStyle {
    BG_0(R.color.nb_read_font_1, R.color.nb_read_bg_1, R.color.nb_read_voice_bg_1, R.color.nb_read_line_bg_1),
    BG_1(R.color.nb_read_font_2, R.color.nb_read_bg_2, R.color.nb_read_voice_bg_2, R.color.nb_read_line_bg_2),
    /**
     * BG_2, BG_5 and BG_6 share the same font color resource and differ only in their other three
     * colors.
     */
    BG_2(R.color.color_black_33, R.color.nb_read_bg_7, R.color.nb_read_voice_bg_7, R.color.nb_read_line_bg_7),
    BG_3(R.color.nb_read_font_4, R.color.nb_read_bg_4, R.color.nb_read_voice_bg_4, R.color.nb_read_line_bg_4),
    BG_5(R.color.color_black_33, R.color.nb_read_bg_8, R.color.nb_read_voice_bg_8, R.color.nb_read_line_bg_8),
    BG_6(R.color.color_black_33, R.color.nb_read_bg_9, R.color.nb_read_voice_bg_9, R.color.nb_read_line_bg_9),
    NIGHT(R.color.nb_read_font_night, R.color.nb_read_bg_night, R.color.nb_read_voice_bg_night, R.color.nb_read_line_bg_night);

    /**
     * Set only by the constructor and never changed afterward.
     */
    private int fontColor;
    private int bgColor;
    private int voiceColor;
    private int lineColor;

    PageStyle(int fontColor, int bgColor, int voiceColor, int lineColor) {
        this.fontColor = fontColor;
        this.bgColor = bgColor;
        this.voiceColor = voiceColor;
        this.lineColor = lineColor;
    }


    public int getFontColor() {
        return fontColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getVoiceColor() {
        return voiceColor;
    }

    public int getLineColor() {
        return lineColor;
    }
}
