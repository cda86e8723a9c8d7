package app.soundpool;

/**
 * A sound pool: sounds are loaded under ids and played by them; the listener hears when a load
 * has finished.
 */
public interface SoundPoolApi {

    /**
     * Only a sampleId whose load reported status 0 should be played.
     */
    interface OnLoadCompleteListener {
        /**
         * status 0 is a successful load.
         */
        void onLoadComplete(SoundPoolApi soundPool, int sampleId, int status);
    }
}
