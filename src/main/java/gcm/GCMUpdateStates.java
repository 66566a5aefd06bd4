/*
 * Process-wide flags set by push messages: the read-list categories need reloading.
 * Written on the GCM service thread and read on the UI thread, hence volatile.
 */
package gcm;

public class GCMUpdateStates {
    private static final GCMUpdateStates instance = new GCMUpdateStates();

    private volatile boolean categoriesNeedUpdate;

    private GCMUpdateStates() {
    }

    public static GCMUpdateStates getInstance() {
        return instance;
    }

    public boolean isCategoriesNeedUpdate() {
        return categoriesNeedUpdate;
    }

    public void setCategoriesNeedUpdate(boolean categoriesNeedUpdate) {
        this.categoriesNeedUpdate = categoriesNeedUpdate;
    }
}
