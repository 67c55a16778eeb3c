/*
 * Tests PendingJobList for driver one. The day's rows, selection by long-press, start and cancel,
 * which carry a within-200-m flag, navigation, status updates, attachments and load failures are
 * all checked against the server's copy through order() and request(). Geofence events are handed
 * straight to GeofenceTransitionsIntentService.onHandleIntent, with extras shaped like Play
 * services' own. The device position is set with moveDevice before the list opens wherever the
 * start flag matters. openList always signs in first, because the list reads the stored user.
 */
package dravanix.godotask.com.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;

import dravanix.godotask.com.driverapp.utils.AppConfig;
import dravanix.godotask.com.driverapp.utils.DbHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** Pending list, start/cancel, arrival, navigation, status update, attachments. */
public class PendingJobListTest extends AppTest {

    /**
     * Extra key under which the geofence event's transition type travels.
     */
    private static final String TRANSITION = "com.google.android.gms.location.GEOFENCE_TRANSITION";
    private final Application app = RuntimeEnvironment.getApplication();

    private PendingJobList openList() throws Exception {
        signIn("omar", "omar123");
        // Drops the dashboard intent the sign-in queued on the application, so later
        // started-activity checks only see the list's own.
        shadowOf(app).getNextStartedActivity();
        PendingJobList list = open(PendingJobList.class, new Intent(app, PendingJobList.class));
        shadowOf(Looper.getMainLooper()).idle();
        return loaded(list);
    }

    private static PendingJobList loaded(PendingJobList list) throws Exception {
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh_layout);
        // A load ends when the refresh spinner stops. Every test waits for that before reading
        // rows.
        waitFor(() -> !swipe.isRefreshing());
        return list;
    }

    private static PendingJobList pick(PendingJobList list, int daysAhead) throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        // Calendar months are already zero-based, so they pass straight to onDateSet; daysAhead -1
        // gives yesterday.
        list.onDateSet(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return loaded(list);
    }

    private static ListView lv(PendingJobList list) {
        return (ListView) list.findViewById(R.id.list);
    }

    private static View row(PendingJobList list, int pos) {
        return lv(list).getAdapter().getView(pos, null, lv(list));
    }

    private static String orders(PendingJobList list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lv(list).getAdapter().getCount(); i++) {
            // Keeps only the order number, the first line of order_no, so rows read "GT-5001
            // GT-5002 ...".
            s.append(i == 0 ? "" : " ").append(((TextView) row(list, i).findViewById(R.id.order_no)).getText().toString().split("\n")[0]);
        }
        return s.toString();
    }

    private static void longPress(PendingJobList list, int pos) {
        // Calls the long-click listener directly with the position. A second call on the same row
        // unselects it.
        lv(list).getOnItemLongClickListener().onItemLongClick(lv(list), null, pos, pos);
    }

    private void waitForStatus(final String id, final String status) throws Exception {
        // Polls the server's copy, because status updates are sent in the background.
        waitFor(() -> order(today(0), id).getString("order_status").equals(status));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void handle(Intent intent) {
        // Builds and creates the service, then runs onHandleIntent on the test thread, so its
        // effects are done when this returns.
        Robolectric.buildService(GeofenceTransitionsIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    private JobStatusUpdate statusScreen(int pos) throws Exception {
        PendingJobList list = openList();
        longPress(list, pos);
        // Long-press selects the row and the status-update button opens JobStatusUpdate for that
        // task.
        list.findViewById(R.id.statusupdate).performClick();
        return open(JobStatusUpdate.class, shadowOf(list).getNextStartedActivity());
    }

    private JSONObject update(JobStatusUpdate screen) throws Exception {
        screen.findViewById(R.id.btn_update).performClick();
        waitFor(screen::isFinishing);
        // After a successful update the screen finishes and reopens the pending list.
        assertEquals(PendingJobList.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        return order(today(0), screen.getIntent().getStringExtra("id"));
    }

    /**
     * The day's open tasks of driver one; long-press selects/unselects; calendar, after which
     * a selection past the new list's end is none; swipe refresh.
     */
    @Test
    public void pendingListShowsTheDaysOpenTasks() throws Exception {
        PendingJobList list = openList();
        assertEquals("GT-5001 GT-5002 GT-5003 GT-5004", orders(list));
        // Row 2, GT-5003, is already in progress on the server and shows the in-progress label.
        assertEquals(list.getString(R.string.inprogress_str), ((TextView) row(list, 2).findViewById(R.id.status)).getText().toString());
        longPress(list, 1);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.rlstart).getVisibility());
        longPress(list, 1);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.rlstart).getVisibility());

        // Row 3 is selected, but tomorrow's list has one row. Index 3 is past its end, so both the
        // status button and chat find no selection.
        longPress(list, 3);
        assertEquals("GT-5007", orders(pick(list, 1)));
        list.findViewById(R.id.statusupdate).performClick();
        shadowOf(list).clickMenuItem(R.id.chat);
        assertEquals(list.getString(R.string.plsselecttask), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
        // Code 4 completes GT-5007, so the refreshed list is empty.
        request("tag", "updatetaskstatus", "status", "4", "orderid", "5007");
        list.onRefresh();
        assertEquals("", orders(loaded(list)));
    }

    /** Start and cancel the selected task at its place. */
    @Test
    public void startThenCancelReachTheServer() throws Exception {
        // Standing on GT-5002's own coordinates puts the start within range, so update_status is
        // "true".
        moveDevice(25.1372, 55.2285);
        PendingJobList list = openList();
        longPress(list, 1);
        row(list, 1).findViewById(R.id.startbutton).performClick();
        waitForStatus("5002", "inprogress");
        JSONObject o = order(today(0), "5002");
        assertEquals("true", o.getString("update_status"));
        // The remark ends with "*blank*" for no text, then the new status, each after a '^'.
        assertTrue(o.getString("remarks").endsWith("^*blank*^inprogress"));
        // An hour of 15 or later can only come from a 24-hour stamp, since the test time zone
        // makes it 15:xx now.
        assertTrue(hour(o.getString("lastdatetime")) >= 15);
        assertEquals(list.getString(R.string.inprogress_str), ((TextView) row(list, 1).findViewById(R.id.status)).getText().toString());

        row(list, 1).findViewById(R.id.cancelbutton).performClick();
        waitForStatus("5002", "pending");
        assertTrue(order(today(0), "5002").getString("remarks").endsWith("^*blank*^pending"));
    }

    /** Rule: starting more than 200 m from the task sends update_status "false". */
    @Test
    public void startFarAwayIsFlagged() throws Exception {
        // This point is about 0.128° north and 0.089° east of the task, roughly 17 km away, well
        // past 200 m.
        moveDevice(25.2654, 55.3172);
        PendingJobList list = openList();
        longPress(list, 1);
        row(list, 1).findViewById(R.id.startbutton).performClick();
        waitForStatus("5002", "inprogress");
        assertEquals("false", order(today(0), "5002").getString("update_status"));
    }

    /** Rule: an update with no fix yet is flagged, and a later one at the task is in range again. */
    @Test
    public void updateWithoutFixIsFlaggedAndALaterOneAtTheTaskIsNot() throws Exception {
        // No position has been set yet, so the first update has no fix and is flagged "false".
        PendingJobList list = openList();
        longPress(list, 1);
        row(list, 1).findViewById(R.id.startbutton).performClick();
        waitForStatus("5002", "inprogress");
        assertEquals("false", order(today(0), "5002").getString("update_status"));
        // A fix at the task arrives before the cancel, so the cancel is in range again.
        moveDevice(25.1372, 55.2285);
        row(list, 1).findViewById(R.id.cancelbutton).performClick();
        waitForStatus("5002", "pending");
        assertEquals("true", order(today(0), "5002").getString("update_status"));
    }

    /** Entering a started task's geofence notifies and marks that task arrived. */
    @Test
    public void enteringTheFenceMarksArrival() throws Exception {
        moveDevice(25.1372, 55.2285);
        PendingJobList list = openList();
        longPress(list, 1);
        row(list, 1).findViewById(R.id.startbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForStatus("5002", "inprogress");
        longPress(list, 0);
        row(list, 0).findViewById(R.id.startbuttonb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForStatus("5001", "inprogress");
        // Starting tasks alone starts no service. Only a position inside a fence does.
        assertNull(shadowOf(app).getNextStartedService());
        // About 0.0003° off in each direction, some 45 m from GT-5002, inside its fence.
        moveDevice(25.1375, 55.2288);
        Intent sent = shadowOf(app).getNextStartedService();
        assertNotNull(sent);
        handle(sent);
        assertEquals(1, notifications().size());
        // Tapping the notification opens the pending list.
        assertEquals(PendingJobList.class.getName(),
                shadowOf(notifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        waitForStatus("5002", "arrived");
        assertTrue(hour(order(today(0), "5002").getString("lastdatetime")) >= 15);
    }

    /** Rule: an EXIT transition or an event without transition neither notifies nor reports. */
    @Test
    public void exitOrFailedEventChangesNothing() throws Exception {
        Location at = new Location("gps");
        at.setLatitude(25.1372);
        at.setLongitude(55.2285);
        Intent base = new Intent(app, GeofenceTransitionsIntentService.class).putExtra(
                "com.google.android.gms.location.TRIGGERING_LOCATION", at);
        // Each intent carries a triggering location. EXIT, or no transition extra at all, must
        // leave no notification and no server change.
        handle(new Intent(base).putExtra("orderid", "5002").putExtra(TRANSITION, Geofence.GEOFENCE_TRANSITION_EXIT));
        handle(new Intent(base).putExtra("orderid", "5002"));
        assertEquals(0, notifications().size());
        // An ENTER for order 5001 marks 5001 arrived even though its location is 5002's, so the
        // reported task comes from the "orderid" extra.
        handle(new Intent(base).putExtra("orderid", "5001").putExtra(TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER));
        waitForStatus("5001", "arrived");
        assertEquals("pending", order(today(0), "5002").getString("order_status"));
        assertEquals("", order(today(0), "5002").getString("remarks"));
    }

    /** Navigation to the selected task; no selection asks for one. */
    @Test
    public void navigationOpensTheSelectedTask() throws Exception {
        PendingJobList list = openList();
        list.findViewById(R.id.startnavigation).performClick();
        assertEquals(list.getString(R.string.plsselecttask), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
        longPress(list, 1);
        list.findViewById(R.id.startnavigation).performClick();
        Intent nav = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        // The navigation URI carries the selected task's latitude and longitude, here GT-5002's.
        assertEquals("google.navigation:q=25.1372,55.2285", nav.getDataString());
    }

    /** Status update of the selected task with a remark. */
    @Test
    public void statusUpdateMarksIncompleteWithRemark() throws Exception {
        JobStatusUpdate screen = statusScreen(0);
        assertEquals("GT-5001", ((TextView) screen.findViewById(R.id.orderno)).getText().toString());
        screen.findViewById(R.id.rb_incomplete).performClick();
        ((EditText) screen.findViewById(R.id.et_remarks)).setText("Gate locked");
        JSONObject o = update(screen);
        assertEquals("incomplete", o.getString("order_status"));
        // The typed remark replaces "*blank*" in the same "^remark^status" ending.
        assertTrue(o.getString("remarks").endsWith("^Gate locked^incomplete"));
        assertTrue(hour(o.getString("lastdatetime")) >= 15);
    }

    /** Rule: an empty remark is sent as *blank*. */
    @Test
    public void emptyRemarkIsSentAsBlank() throws Exception {
        // Without choosing a radio button the update is sent as complete.
        JSONObject o = update(statusScreen(1));
        assertEquals("complete", o.getString("order_status"));
        assertTrue(o.getString("remarks").endsWith("^*blank*^complete"));
    }

    /** A row's attachments open as image and PDF views. */
    @Test
    public void attachmentsOpenAsImageAndPdf() throws Exception {
        PendingJobList list = openList();
        String[][] expected = {{"Attachment1", "photo.jpg", "image/*"}, {"Attachment2", "invoice.pdf", "application/pdf"}};
        for (int i = 0; i < 2; i++) {
            // Choosing an item closes the dialog, so each pass opens it again from row 1's
            // attachment area.
            row(list, 1).findViewById(R.id.llattachment).performClick();
            ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            assertEquals(2, items.getAdapter().getCount());
            assertEquals(expected[i][0], items.getAdapter().getItem(i));
            items.performItemClick(null, i, i);
            Intent view = shadowOf(list).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(AppConfig.order_image + expected[i][1], view.getDataString());
            assertEquals(expected[i][2], view.getType());
        }
    }

    /**
     * Rule: the selected row's bar follows its status and last remark; other rows, recycled too,
     * show none, and a recycled row shows all of its own texts.
     */
    @Test
    public void selectedRowBarFollowsStatusAndRemark() throws Exception {
        PendingJobList list = openList();
        int[] bars = {R.id.rlstart, R.id.rlcancel, R.id.rlboth};
        // Selecting rows 1, 2 and 3 in turn shows rlstart, rlcancel and rlboth respectively, and
        // the other two bars stay hidden.
        for (int pos = 1; pos <= 3; pos++) {
            longPress(list, pos);
            for (int b = 0; b < 3; b++) {
                assertEquals(b == pos - 1 ? View.VISIBLE : View.GONE, row(list, pos).findViewById(bars[b]).getVisibility());
            }
        }
        // Passing row 3's view as convertView for position 0 must clear its bars and replace all
        // of its texts with GT-5001's.
        View reused = lv(list).getAdapter().getView(0, row(list, 3), lv(list));
        for (int bar : bars) assertEquals(View.GONE, reused.findViewById(bar).getVisibility());
        assertEquals("Al Noor Trading-Al Rigga Road, Deira|SH-7001|GT-5001\nDelivery",
                ((TextView) reused.findViewById(R.id.destination)).getText() + "|" + ((TextView) reused.findViewById(R.id.shipmentid)).getText()
                        + "|" + ((TextView) reused.findViewById(R.id.order_no)).getText());
    }

    /** Rule: a "null" reply empties the list; a refused driver empties it and says so; a failed request says so. */
    @Test
    public void nullOrRefusedReplyLeavesTheListEmpty() throws Exception {
        PendingJobList list = openList();
        // Yesterday's reply empties the list without a toast. Today's date brings the four rows
        // back.
        assertEquals("", orders(pick(list, -1)));
        assertNull(ShadowToast.getLatestToast());
        assertEquals(4, lv(pick(list, 0)).getAdapter().getCount());
        DbHandler db = new DbHandler(app);
        db.deleteUsers();
        // Replacing the stored user with employee 999 makes the server refuse the list. The rows
        // empty and the refusal is toasted.
        db.insertUser("12", "96", "omar123", "999");
        list.onRefresh();
        assertEquals("", orders(loaded(list)));
        assertEquals("Username or password is incorrect.", ShadowToast.getTextOfLatestToast());
        // With every request failing, a refresh ends and the load error is toasted.
        failRequests();
        list.onRefresh();
        loaded(list);
        assertEquals("Couldn't load tasks. Please try again", ShadowToast.getTextOfLatestToast());
    }
}
