package com.soldafen.teleprompter_x17.utils;

import android.content.Context;

/**
 * Language of the app's resources.
 */
public class CharUtils {

    /**
     * True when the current locale of the context is Chinese.
     */
    public static boolean isZh(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage().startsWith("zh");
    }
}
