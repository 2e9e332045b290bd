/*
 * Shared constants for the vault: external-storage folders that hold hidden images and videos,
 * fragment tags, preference names and two enums for kinds of media. The absolute paths are built
 * from the external storage root once, when the interface is loaded; the _R_ paths are the same
 * subfolders relative to _I_BASE_PATH.
 */
package com.zennolix.app.lock.bolo.vault.common;

import android.os.Build;
import android.os.Environment;

public interface IConstants {


    public static final String _I_BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.applockbolo/" + ".galleryVault/";
    public static final String _I_VIDEO_PATH = _I_BASE_PATH + ".video/";
    public static final String _I_IMAGES_PATH = _I_BASE_PATH + ".images/";
    public static final String _R_VIDEO_PATH = ".video/";
    public static final String _R_IMAGES_PATH = ".images/";

    /**
     * Platform API level, read once at class load.
     */
    int API = Build.VERSION.SDK_INT;


    static final String _TAG_FRAGMENT_VAULT_MAIN = "vaultMain";
    static final String _TAG_FRAGMENT_VAULT_IMAGE = "vaultImage";
    static final String _TAG_FRAGMENT_GALLERY_IMAGE = "galleryImage";
    static final String _TAG_FRAGMENT_GALLERY_ALBUM = "galleryAlbum";
    static final String _TAG_FRAGMENT_VAULT_HELP = "valutHelp";
    static final String _TAG_FRAGMENT_VAULT_SLIDE = "valutSlide";
    static final String _TAG_FRAGMENT_E_THEMES = "externalThemes";
    static final String _TAG_FRAGMENT_E_THEME_VIEW = "externalThemesView";
    static final String _TAG_FRAGMENT_SETTINGS = "settingApp";
    static final String _TAG_FRAGMENT_HIDE_APP = "hideApp";


    public enum MediaType {
        VAULT_MEDIA, VAULT_ALBUM, GALLERY_MEDIA, GALLERY_ALBUM

    }

    public enum TYPE {
        /**
         * Numeric codes for each kind; toString maps 0 to "Image" and any other code to "VIDEO".
         */
        VIDEO(1), IMAGE(0);
        final int type;

        private TYPE(int t) {
            type = t;
        }

        public int getType() {
            return type;
        }

        @Override
        public String toString() {

            return type == 0 ? "Image" : "VIDEO";
        }
    }

    /**
     * Name of a shared preferences file and of a key within it.
     */
    public final String PREF_DATACHANGE = "DbChange_pref";
    public final String PREF_KEY_DATACHANGE = "isDbChange";
}
