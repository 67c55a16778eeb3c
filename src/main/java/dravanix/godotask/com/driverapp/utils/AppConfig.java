/*
 * Holds service and image base addresses as public static, non-final strings, so any code can read
 * them and any code can reassign them.
 */
package dravanix.godotask.com.driverapp.utils;

public class AppConfig {


    public static String URL_REGISTER = "https://schedule.example/ScheduleServices.aspx";

    public static String img_url = "http://www.portal.example/tasks/admin/";


    public static String orgimage = "http://api.portal.example/tasks/org_profile/";

    public static String driver_image = "http://api.portal.example/images/Driver/";

    public static String order_image = "http://www.portal.example/tasks/order_image/";
}
