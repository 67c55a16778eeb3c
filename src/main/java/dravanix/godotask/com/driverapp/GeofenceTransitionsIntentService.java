/*
 * Handles geofence transition intents on an IntentService worker thread: when the device enters a
 * fence, it posts a high-priority notification and reports the order named by the intent's orderid
 * extra to the server as arrived. onHandleIntent stores the order id and the triggering location
 * in fields, and updatestatus later reads that location field for the coordinates it sends, so the
 * status call must come after the location is read. Exit transitions are only logged, and any
 * other transition code posts an error notification instead.
 */
package dravanix.godotask.com.driverapp;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import dravanix.godotask.com.driverapp.utils.AppConfig;
import dravanix.godotask.com.driverapp.utils.DbHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GeofenceTransitionsIntentService extends IntentService {
    private static final String TAG = "GeofenceTransitions";
    DbHandler db;
    /**
     * Both fields are overwritten by each handled intent; IntentService handles its intents one at
     * a time on one worker thread, so updatestatus sees the values of the intent being processed.
     */
    String s_orderid;
    Location location;
    public GeofenceTransitionsIntentService() {

        // The name given here labels the worker thread that runs onHandleIntent.
        super("GeofenceTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

         s_orderid = intent.getStringExtra("orderid");
        db = new DbHandler(this);
        Log.e(TAG, "onHandleIntent "+s_orderid);
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // On an error event only the error code is logged; nothing is notified or sent to the
        // server.
        if (geofencingEvent.hasError()) {
            String errorMessage = "Goefencing Error " + geofencingEvent.getErrorCode();
            Log.e(TAG, errorMessage);
            return;
        }

        location = geofencingEvent.getTriggeringLocation();
        Double latitude = location.getLatitude();
        Double longitude = location.getLongitude();
        Log.e("Triggerd latitude", latitude + " " + longitude);
        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        Log.e(TAG, "geofenceTransition = " + geofenceTransition + " Enter : 1" + "Exit : 2");

        // Only entry triggers the server update, with the status word arrived, which is passed
        // through db.ConvertStatus before being sent.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            Log.e(TAG, "geofence Entered");
            showNotification("Entered", "Entered the Location");
            updatestatus(s_orderid,"arrived");

        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            Log.e(TAG, "Showing Notification...");
        } else {
            showNotification("Error", "Error");
            Log.e(TAG, "Error ");
        }
    }

    public void showNotification(String message, String message2) {
        Log.e("Showing Notification", "True");
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the notification opens PendingJobList; CLEAR_TOP with SINGLE_TOP reuses an
        // instance already on top of the task instead of stacking a new one.
        Intent notificationIntent = new Intent(this, PendingJobList.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, whose contents are replaced each time.
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this)
                .setSmallIcon(android.R.drawable.ic_notification_overlay)
                .setContentTitle("Title")
                .setContentText(message)
                .setContentIntent(intent)
                .setStyle(
                        new NotificationCompat.BigTextStyle().bigText(message2)).setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);
        Notification note = mBuilder.build();
        // The fixed id 0 means a new notification replaces the one already shown rather than
        // adding another.
        mNotificationManager.notify(0, note);
    }

    private void updatestatus(final String orderid, final String status) {
        // Timestamp sent as both lastdatetime and part of remarks, day first with a 24-hour clock.
        String myFormat = "dd-MM-yyyy HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);

        Calendar now = Calendar.getInstance();
        final String dateTime = sdf.format(now.getTime());

        // Sent on this worker thread and answered before onHandleIntent returns and the service
        // stops.
        AsyncHttpClient client = new SyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "updatetaskstatus");
        params.put("status", db.ConvertStatus(status));
        params.put("orderid", orderid);
        params.put("update_status", "true");
        // Coordinates come from the event's triggering location and, like remarks, are prefixed
        // with "|"; remarks joins the timestamp, the literal ^*blank*^ and the raw status, so time
        // T with status arrived gives "|T^*blank*^arrived".
        params.put("latitude","|"+location.getLatitude());
        params.put("longitude","|"+location.getLongitude());
        params.put("remarks","|"+dateTime+"^*blank*^"+status);
        params.put("lastdatetime", dateTime);
        System.out.println("Date and time :" + dateTime);

        // Neither callback changes any state; the outcome of the update is only printed and
        // logged.
        client.get(AppConfig.URL_REGISTER, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        System.out.println("On success");
                        String response;
                        try {
                            response = new String(responseBody);
                            System.out.println(response);

                            Log.e("GeoFence Task Update", response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {

                        // String.valueOf turns a null error message into the text "null" before it
                        // is printed and logged.
                        String s = String.valueOf(error.getMessage());

                        System.out.println(s);
                        Log.e("Login false", s);
                    }
                });
    }
}
