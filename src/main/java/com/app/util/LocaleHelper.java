/*
 * Applies the language saved in the default shared preferences to a context and also sets it as
 * the JVM default locale. Depending on the API level, it either returns a new configuration
 * context or updates the given context's resources in place, so callers must use the returned
 * context.
 */
package com.app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.app.model.CoreConst;

import java.util.Locale;

/**
 * 语言设置
 */
public class LocaleHelper {

    /**
     * 按保存的语言 (CoreConst.LOCALE_LANGUAGE, e.g. "zh_CN" or "en") 包装 context; without a saved
     * language the context is returned as it is
     */
    public static Context wrap(Context context) {
        String language = PreferenceManager.getDefaultSharedPreferences(context).getString(CoreConst.LOCALE_LANGUAGE, "");
        if (TextUtils.isEmpty(language)) {
            return context;
        }
        // Splits on an underscore or a hyphen, so "zh_CN" gives language "zh" with country "CN",
        // and "en" gives a locale with only a language.
        String[] parts = language.split("[_-]");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        // From API 17 a new context carries the locale; older versions change the shared Resources
        // and hand back the same context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            return context.createConfigurationContext(config);
        }
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context;
    }
}
