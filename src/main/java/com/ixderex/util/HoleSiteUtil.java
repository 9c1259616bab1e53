/*
 * Holds two fixed command scripts as text for output elsewhere. Each is a run of
 * semicolon-terminated commands, one per line, sharing the same 19-line header, then one PU
 * coordinate pair, a chain of PD coordinate pairs, and a closing SP0.
 */
package com.ixderex.util;

/**
 * Both strings are compile-time constants, so code that uses them gets the text inlined and must
 * be recompiled when it changes.
 */
public class HoleSiteUtil {

    /**
     * Points span x from -7833 to -7381 and y from 2527 to 2648, giving an extent of 452 by 121;
     * the pairs -7381 2588 and -7833 2588 each appear twice in a row.
     */
    public static final String  SMALL="IN;\n" +
            "VS32,1;\n" +
            "VS32,2;\n" +
            "VS32,3;\n" +
            "VS32,4;\n" +
            "VS32,5;\n" +
            "VS32,6;\n" +
            "VS32,7;\n" +
            "VS32,8;\n" +
            "WU0;\n" +
            "PW0.350,1;\n" +
            "PW0.350,2;\n" +
            "PW0.350,3;\n" +
            "PW0.350,4;\n" +
            "PW0.350,5;\n" +
            "PW0.350,6;\n" +
            "PW0.350,7;\n" +
            "PW0.350,8;\n" +
            "LT;\n" +
            "SP1;\n" +
            "PU-7702 2599;\n" +
            "PD-7661 2648;\n" +
            "PD-7585 2648;\n" +
            "PD-7441 2648;\n" +
            "PD-7418 2644;\n" +
            "PD-7398 2631;\n" +
            "PD-7385 2611;\n" +
            "PD-7381 2588;\n" +
            "PD-7381 2588;\n" +
            "PD-7385 2564;\n" +
            "PD-7398 2545;\n" +
            "PD-7418 2532;\n" +
            "PD-7441 2527;\n" +
            "PD-7772 2527;\n" +
            "PD-7795 2532;\n" +
            "PD-7815 2545;\n" +
            "PD-7828 2564;\n" +
            "PD-7833 2588;\n" +
            "PD-7833 2588;\n" +
            "PD-7828 2611;\n" +
            "PD-7815 2631;\n" +
            "PD-7795 2644;\n" +
            "PD-7772 2648;\n" +
            "PD-7633 2648;\n" +
            "PD-7593 2594;\n" +
            "SP0;";
    /**
     * Same header as SMALL; points span x from -7872 to -7260 and y from 2773 to 2894, an extent
     * of 612 by 121, as tall as SMALL but 160 wider.
     */
    public static final String  BIG="IN;\n" +
            "VS32,1;\n" +
            "VS32,2;\n" +
            "VS32,3;\n" +
            "VS32,4;\n" +
            "VS32,5;\n" +
            "VS32,6;\n" +
            "VS32,7;\n" +
            "VS32,8;\n" +
            "WU0;\n" +
            "PW0.350,1;\n" +
            "PW0.350,2;\n" +
            "PW0.350,3;\n" +
            "PW0.350,4;\n" +
            "PW0.350,5;\n" +
            "PW0.350,6;\n" +
            "PW0.350,7;\n" +
            "PW0.350,8;\n" +
            "LT;\n" +
            "SP1;\n" +
            "PU-7586 2841;\n" +
            "PD-7530 2894;\n" +
            "PD-7320 2894;\n" +
            "PD-7297 2889;\n" +
            "PD-7278 2876;\n" +
            "PD-7265 2857;\n" +
            "PD-7260 2834;\n" +
            "PD-7260 2834;\n" +
            "PD-7265 2810;\n" +
            "PD-7278 2791;\n" +
            "PD-7297 2778;\n" +
            "PD-7320 2773;\n" +
            "PD-7811 2773;\n" +
            "PD-7835 2778;\n" +
            "PD-7854 2791;\n" +
            "PD-7867 2810;\n" +
            "PD-7872 2834;\n" +
            "PD-7872 2834;\n" +
            "PD-7867 2857;\n" +
            "PD-7854 2876;\n" +
            "PD-7835 2889;\n" +
            "PD-7811 2894;\n" +
            "PD-7621 2894;\n" +
            "PD-7491 2894;\n" +
            "PD-7464 2844;\n" +
            "SP0;";


}
