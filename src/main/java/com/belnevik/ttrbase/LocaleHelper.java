/*
 * Reports the default locale in Locale.toString form, which gives just the language, such as en,
 * when no country is set.
 */
package com.belnevik.ttrbase;

import java.util.Locale;

public class LocaleHelper {
    /**
     * The device locale, such as "en_US".
     */
    public String getLocale() {
        return Locale.getDefault().toString();
    }
}
