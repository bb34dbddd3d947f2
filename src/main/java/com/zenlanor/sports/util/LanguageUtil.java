package com.zenlanor.sports.util;

/**
 * The language ids a site offers and their display names.
 */
public final class LanguageUtil {

    /**
     * Parallel to NAMES: the name at index i belongs to ALL_IDS[i], e.g. "10" at index 7 is 简体中文.
     * Change both arrays together.
     */
    private static final String[] ALL_IDS = {"1", "2", "3", "5", "7", "8", "9", "10", "19", "20", "21", "22", "23", "24", "25", "26"};
    private static final String[] NAMES = {"English", "繁體中文", "Español", "Italiano", "Dansk", "Svenska", "Norsk", "简体中文",
            "Български", "Ελληνικά", "Polski", "Português", "Română", "Čeština", "Magyar", "Slovenčina"};

    /**
     * "global" offers every language, "zh" the two Chinese ones; any other site offers English.
     */
    public static String[] languageIdsFor(String site) {
        if ("global".equals(site)) {
            // A copy, so callers cannot alter the shared table.
            return ALL_IDS.clone();
        }
        if ("zh".equals(site)) {
            return new String[]{"10", "2"};
        }
        return new String[]{"1"};
    }

    /**
     * Position of id in ids, or -1.
     */
    public static int indexOf(String[] ids, String id) {
        for (int i = 0; i < ids.length; i++) {
            // Every entry of ids must be non-null; a null id just gives -1.
            if (ids[i].equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The language's own name, or "" for an unknown id.
     */
    public static String languageName(String id) {
        int index = indexOf(ALL_IDS, id);
        return index == -1 ? "" : NAMES[index];
    }
}
