package com.ixtanor.pinkfluffyball.free;

import java.util.Locale;

/**
 * Animation tables of the wallpaper. Backgrounds 1 to 4 own the rows 0-9, 10-19, 20-29 and 30-39
 * (idle, reactions 1 to 6, drags 7 and 8, single tap 9); rows 40 to 43 are the idle rows worn with
 * glasses. frames holds the picture numbers ("<n>.jpg"), frameAnimationTimes their milliseconds.
 */
public class Consts {

    public static final int[][] frames = {
            {1, 2, 3}, {11, 12}, {21, 22}, {31, 32}, {41, 42}, {51, 52}, {61, 62}, {71, 72}, {81, 82}, {91, 92},
            {101, 102, 103}, {111, 112}, {121, 122}, {131, 132}, {141, 142}, {151, 152}, {161, 162}, {171, 172}, {181, 182}, {191, 192},
            {201, 202, 203}, {211, 212}, {221, 222}, {231, 232}, {241, 242}, {251, 252}, {261, 262}, {271, 272}, {281, 282}, {291, 292},
            {301, 302, 303}, {311, 312}, {321, 322}, {331, 332}, {341, 342}, {351, 352}, {361, 362}, {371, 372}, {381, 382}, {391, 392},
            {1, 2, 3}, {101, 102, 103}, {201, 202, 203}, {301, 302, 303}
    };

    public static final int[][] frameAnimationTimes = {
            {300, 300, 300}, {150, 150}, {150, 150}, {150, 150}, {150, 150}, {150, 150}, {150, 150}, {200, 200}, {200, 200}, {150, 150},
            {300, 300, 300}, {150, 150}, {150, 150}, {150, 150}, {150, 150}, {150, 150}, {150, 150}, {200, 200}, {200, 200}, {150, 150},
            {300, 300, 300}, {150, 150}, {150, 150}, {150, 150}, {150, 150}, {150, 150}, {150, 150}, {200, 200}, {200, 200}, {150, 150},
            {300, 300, 300}, {150, 150}, {150, 150}, {150, 150}, {150, 150}, {150, 150}, {150, 150}, {200, 200}, {200, 200}, {150, 150},
            {300, 300, 300}, {300, 300, 300}, {300, 300, 300}, {300, 300, 300}
    };

    // Full passes after the first; negative loops for ever.
    public static final int[] repeats = {
            -1, 2, 2, 2, 2, 2, 2, 6, 6, 2,
            -1, 2, 2, 2, 2, 2, 2, 6, 6, 2,
            -1, 2, 2, 2, 2, 2, 2, 6, 6, 2,
            -1, 2, 2, 2, 2, 2, 2, 6, 6, 2,
            -1, -1, -1, -1
    };

    // Rows for glasses1, glasses2 and glasses3 ("<name>.png"), as long as the longest frames row.
    public static final String[][] glassesFrames = {
            {"glasses1_1", "glasses1_2", "glasses1_3"},
            {"glasses2_1", "glasses2_2", "glasses2_3"},
            {"glasses3_1", "glasses3_2", "glasses3_3"}
    };

    /**
     * The suffix that a sound file in the device's language carries, as in dzwiek1_de.mp3.
     */
    public static String getLanguageSuffix() {
        return "_" + Locale.getDefault().getLanguage();
    }
}
