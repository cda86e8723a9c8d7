package com.valdanor.tormero.easy_router.oldtable;

import androidx.annotation.NonNull;

/**
 * Route names of the app's pages.
 */
public final class RouterConfig {

    private RouterConfig() {
    }

    /**
     * fragment type
     */
    public enum FragmentType {
        /**
         * Request codes are distinct, and requestCodeFromType returns -1 for a miss, so no
         * constant may use -1.
         */
        PDD_NEW_PAGE("mms_pdd_new_page", 1003, ""),
        WEB("web", 1002,""),
        LOGIN("login", 1004,""),
        DEBUG("debug", 1005,""),
        MAIN_FRAME_TAB("main_frame_tab",1006,""),
        /**
         * All constants use the three-argument constructor, so h5Url and h5Title are empty and
         * derecated is false for every one.
         */
        SPLASH("splash",1007,"");

        /**
         * The lookups call equals on it, so it must never be null. A null name being looked up
         * simply matches nothing.
         */
        @NonNull
        public final String tabName;
        public final int requestCode;
        public final String h5Url;
        public final String h5Title;
        public final boolean derecated;

        /**
         * Defaults derecated to false and h5Title to an empty string.
         */
        FragmentType(String tabName, int requestCode, String h5Url) {
            this(tabName, requestCode, h5Url, false);
        }

        /**
         * Leaves h5Title empty; the other four-argument constructor sets h5Title and leaves
         * derecated false.
         */
        FragmentType(String tabName, int requestCode, String h5Url, boolean derecated) {
            this.tabName = tabName;
            this.requestCode = requestCode;
            this.h5Url = h5Url;
            this.h5Title = "";
            this.derecated = derecated;
        }

        FragmentType(String tabName, int requestCode, String h5Url, String h5Title) {
            this.tabName = tabName;
            this.requestCode = requestCode;
            this.h5Url = h5Url;
            this.h5Title = h5Title;
            this.derecated = false;
        }

        /**
         * Matches by tabName like fromName but also rejects constants flagged derecated; every
         * constant here uses the three-argument constructor, so none is flagged.
         */
        private static boolean acceptType(FragmentType ft, String type) {
            if (ft.tabName.equals(type)) {
                if (ft.derecated) {
                    return false;
                }
                else {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the first constant with that tabName; tab names here are distinct, so at most
         * one matches.
         */
        public static FragmentType fromName(String name) {
            for (FragmentType ft: FragmentType.values()) {
                if (ft.tabName.equals(name)) {
                    return ft;
                }
            }
            // Unknown or null names fall back to WEB, never null.
            return WEB;
        }

        public static String pageUrl(String name) {
            for (FragmentType ft: FragmentType.values()) {
                if (ft.tabName.equals(name)) {
                    return ft.h5Url;
                }
            }
            // Unmatched names give an empty string, the same value every constant here holds.
            return "";
        }

        public static int requestCodeFromType(String type) {
            for (FragmentType ft: FragmentType.values()) {
                if (ft.tabName.equals(type)) {
                    return ft.requestCode;
                }
            }
            // -1 marks an unknown or null type; known codes run from 1002 to 1007.
            return -1;
        }

        public String getH5Url() {
            return h5Url;
        }
    }
}
