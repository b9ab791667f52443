/*
 * Returns localized messages by key from the "xmapsRB" bundle, loading it once on the first lookup
 * into shared static fields and falling back to the caller's default whenever the bundle or key is
 * missing.
 */
package com.hp.ov.activator.xmapsNLS;

import java.util.Locale;
import java.util.ResourceBundle;

public class MsgHandler {

    private static boolean initialized = false;
    private static ResourceBundle rb = null;

    public static String getString(String key, String defaultValue) {
        if (!initialized) {
            rb = null;

            Locale locale = Locale.getDefault();
            // An English default locale never loads the bundle, so every lookup returns the
            // default value.
            if (!locale.getLanguage().equals("en")) {
                try {
                    rb = ResourceBundle.getBundle("xmapsRB", locale);
                } catch (Exception e) {
                    // default value will be used
                    rb = null;
                }
            }
            initialized = true;
        }

        if (rb == null) {
            return defaultValue;
        }
        try {
            // A missing key throws here and falls back to the default.
            return rb.getString(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

}
