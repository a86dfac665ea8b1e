/*
 * Reports the target loader as a fixed string, the same on every call.
 */
package architectury_inject_PerPlayerQuests_common_322248412e6445caaccb9349ccaf9cfb_19f037ad6fd1195724f96d83f1910e5508cedd01b59fc42e2c350fc9dd5cb191perplayerquestscommon103devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
