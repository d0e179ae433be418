/*
 * Holds integer identifiers as compile-time constants, named after resources such as font
 * certificate lists, language choices, photo and video picker choices and transmission interval
 * values.
 */
package com.renrirel.knownuggetssdk;

/**
 * Final with only static constants, so code reads these values directly and never subclasses it.
 */
public final class ConfigIds {
    public static final int com_google_android_gms_fonts_certs = 2130903042;
    public static final int com_google_android_gms_fonts_certs_dev = 2130903043;
    public static final int com_google_android_gms_fonts_certs_prod = 2130903044;
    public static final int language = 2130903045;
    public static final int language_code = 2130903046;
    public static final int photo_picker = 2130903047;
    public static final int photo_picker_choices = 2130903048;
    public static final int preloaded_fonts = 2130903049;
    public static final int transmission_interval_values = 2130903050;
    public static final int video_picker_choices = 2130903051;
}
