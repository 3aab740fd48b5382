package com.syvolin.manager;

import java.util.Arrays;

/** Reads the user's rules: the decrypted text is a comma-separated list of the rights granted. */
public class RulesAccessManager {
    public static final String VIP_VIDEO_WATERMARK = "vip_video_watermark";

    /** Whether the rules grant the VIP video watermark; false for null (rules missing or not decrypted). */
    public static boolean hasVipVideoWatermark(String rules) {
        return rules != null && Arrays.asList(rules.split(",")).contains(VIP_VIDEO_WATERMARK);
    }
}
