package com.hp.lhn.i18n;

import java.util.Locale;

public class NewUserLocale {

    private static final NewUserLocale instance = new NewUserLocale();

    public static NewUserLocale getInstance() {
        return instance;
    }

    public Locale getCurrentLocale() {
        return Locale.getDefault();
    }

    // The prefix the back end puts on its localized requests: the locale's language code
    public static String getBackEndLocalePrefix(Locale locale) {
        return locale.getLanguage();
    }
}
