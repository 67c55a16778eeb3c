package dravanix.godotask.com.driverapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import dravanix.godotask.com.driverapp.utils.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import scheduleserver.ScheduleServer;

/**
 * Shared set-up of the tests: a time zone in which it is now 15:xx, so that 12- and 24-hour
 * clocks differ, the schedule server stand-in on 127.0.0.1, the device's location permissions, a
 * bounded wait on the main looper, the sign-in as LoginActivity does it, and a direct request to
 * read the server's state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ScheduleServer server;
    private HttpServer failing;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startServer() throws Exception {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (15 - utcHour + 36) % 24 - 12)));
        server = ScheduleServer.start(0);
        AppConfig.URL_REGISTER = server.url();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopServer() {
        server.stop();
        if (failing != null) failing.stop(0);
        TimeZone.setDefault(zone);
    }

    /** Points the app at a server on 127.0.0.1 that answers every request with HTTP 500. */
    protected void failRequests() throws IOException {
        failing = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        AppConfig.URL_REGISTER = "http://127.0.0.1:" + failing.getAddress().getPort() + "/";
    }

    /** The hour of a "dd-MM-yyyy HH:mm:ss" stamp made now: 15 or later here, on a 24-hour clock. */
    protected static int hour(String stamp) {
        return Integer.parseInt(stamp.substring(11, 13));
    }

    /** Runs the main looper until done holds, for 10 s at most. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!done.call()) {
            if (System.nanoTime() > deadline) fail("not done within 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Signs in through LoginActivity and returns it, finished, with the dashboard started. */
    protected static LoginActivity signIn(String username, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return login;
    }

    /** Starts the activity that intent names, as Android would from the caller's startActivity. */
    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Sets the device's position, as a phone's GPS would report it. */
    protected static void moveDevice(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Today in the lists' unpadded year-month-day form. */
    protected static String today(int daysAhead) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    /** Posts form fields (name, value, ...) to the server and returns the reply's body. */
    protected String request(String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url()).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        in.close();
        return bytes.toString("UTF-8");
    }

    /** The server's copy of one of driver one's orders on that date, as the lists read it. */
    protected JSONObject order(String date, String orderId) throws Exception {
        JSONArray info = new JSONObject(request("tag", "GetGodoLeadListDatewise", "companyid", "96",
                "userid", DRIVER_ONE_ID, "date", date)).getJSONArray("info");
        for (int i = 0; i < info.length(); i++) {
            if (info.getJSONObject(i).getString("order_id").equals(orderId)) return info.getJSONObject(i);
        }
        return null;
    }

    static final String DRIVER_ONE_ID = "101";
}
