// Stand-in for Pangle's TTAdConstant (com.bytedance.sdk.openadsdk): constants used with ad slots and shows.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int VERTICAL = 1;

    /** The scene a full-screen or reward video is shown in. */
    enum RitScenes {
        CUSTOMIZE_SCENES, GAME_GIFT_BONUS
    }
}
