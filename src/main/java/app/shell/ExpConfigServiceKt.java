/*
 * Static helpers that ignore every argument and always return false, whatever the service would
 * answer.
 */
package app.shell;

public final class ExpConfigServiceKt {

    public static boolean getFlag(ExpConfigService expConfigService, String type, boolean collectionProgress, ExpConfigService.ExpOptions expOptions) {
        return false;
    }

    public static boolean hasKey(ExpConfigService expConfigService, String description, ExpConfigService.ExpOptions expOptions) {
        return false;
    }
}
