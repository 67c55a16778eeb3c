/*
 * Process-wide static strings, each starting empty, read and reassigned by any code.
 */
package dravanix.godotask.com.driverapp.utils;

public class ValsinMemory {

    public static String isloggedin = "";
    public static String empid = "";
    public static String org_id = "";
    public static String buss_id = "";

}
