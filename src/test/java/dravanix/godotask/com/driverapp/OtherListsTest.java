/*
 * Tests the complete and incomplete lists of driver one. It covers the rows a date shows, the chat
 * menu, which needs a selected row, refresh, and how a failed load is reported. It also opens each
 * list's map screen and reads the marker text its map fragment's view shows. Every list is reached
 * from a freshly signed-in dashboard, and every server change goes through request().
 */
package dravanix.godotask.com.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The complete and incomplete lists and the day maps of all three lists. */
public class OtherListsTest extends AppTest {

    /**
     * Today's complete list holds only GT-5005. Chat asks for a selection until a row is clicked.
     */
    @Test
    public void completeListShowsTodaysCompleteTaskAndChatsAboutIt() throws Exception {
        CompleteJobList a = list(dashboard(), R.id.btn_complete);
        final ListView lv = (ListView) a.findViewById(R.id.list);
        waitFor(() -> lv.getCount() > 0);
        assertEquals("[GT-5005\nDelivery|Complete]", rows(lv));
        shadowOf(a).clickMenuItem(R.id.chat);
        assertEquals("Please select a task.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertChatFor(a, lv, "5005");

        shadowOf(a).clickMenuItem(R.id.calender);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The calendar opens on the current month. Choosing tomorrow reloads the list, and that
        // list is empty.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), d.getDatePicker().getMonth());
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> lv.getCount() == 0);
        assertGoneSelectionAndFailedLoadAreSaid(a, "Please select a task.");
    }

    @Test
    public void incompleteListShowsTodaysIncompleteTaskAndRefreshes() throws Exception {
        final IncompleteJobList a = list(dashboard(), R.id.btn_incomplete);
        final ListView lv = (ListView) a.findViewById(R.id.list);
        waitFor(() -> lv.getCount() > 0);
        assertEquals("[GT-5006\nPickup|Incomplete]", rows(lv));
        assertChatFor(a, lv, "5006");

        // Status code 5 is "incomplete" in DbHandler's mapping, so after refresh GT-5001 joins the
        // list ahead of GT-5006.
        request("tag", "updatetaskstatus", "status", "5", "orderid", "5001");
        a.onRefresh();
        waitFor(() -> lv.getCount() == 2);
        assertEquals("[GT-5001\nDelivery|Incomplete, GT-5006\nPickup|Incomplete]", rows(lv));

        // Row 1 is selected and the date then moves to tomorrow. That row no longer exists, so
        // chat has to ask again.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        a.onDateSet(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        waitFor(() -> lv.getCount() == 0);
        assertGoneSelectionAndFailedLoadAreSaid(a, a.getString(R.string.plsselecttask));
    }

    @Test
    public void mapIconShowsTheListsTasksAsMarkers() throws Exception {
        DashBoardActivity dash = dashboard();
        int[] buttons = {R.id.btn_pending, R.id.btn_complete, R.id.btn_incomplete};
        Class<?>[] maps = {PendingMapActivity.class, CompleteMapActivity.class, IncompleteMapActivity.class};
        // Each map lists its tasks as "order - customer", one per line. The pending map has four
        // tasks and the other two have one each.
        String[] markers = {"GT-5001 - Al Noor Trading\nGT-5002 - Palm Interiors\nGT-5003 - Marina Clinic\nGT-5004 - Al Noor Trading",
                "GT-5005 - Palm Interiors", "GT-5006 - Marina Clinic"};
        for (int i = 0; i < 3; i++) {
            Activity l = list(dash, buttons[i]);
            l.findViewById(R.id.mapview).performClick();
            Intent map = shadowOf(l).getNextStartedActivity();
            assertEquals(maps[i].getName(), map.getComponent().getClassName());
            // Each list hands its map the date it shows, in today()'s unpadded form.
            assertEquals(today(0), map.getStringExtra("date"));
            // asSubclass only succeeds if each map activity extends PendingMapActivity.
            final TextView view = (TextView) open(maps[i].asSubclass(PendingMapActivity.class), map)
                    .getFragmentManager().findFragmentById(R.id.map).getView();
            waitFor(() -> view.getText().length() > 0);
            assertEquals(markers[i], view.getText().toString());
        }
    }

    private static DashBoardActivity dashboard() throws Exception {
        return open(DashBoardActivity.class, shadowOf(signIn("omar", "omar123")).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T list(DashBoardActivity dash, int button) throws Exception {
        dash.findViewById(button).performClick();
        Intent intent = shadowOf(dash).getNextStartedActivity();
        // The list class comes from the component the dashboard button started, so one helper
        // serves all three buttons.
        return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** The selected row is gone from the reloaded list, so chat asks for one; a failed load stops and says so. */
    private <T extends Activity & SwipeRefreshLayout.OnRefreshListener> void assertGoneSelectionAndFailedLoadAreSaid(
            T a, String selectTask) throws Exception {
        shadowOf(a).clickMenuItem(R.id.chat);
        assertEquals(selectTask, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // From here on, every request gets HTTP 500. The refresh must still end its spinner and
        // show the load error.
        failRequests();
        a.onRefresh();
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipe_refresh_layout);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("Couldn't load tasks. Please try again", ShadowToast.getTextOfLatestToast());
    }

    private static void assertChatFor(Activity a, ListView lv, String id) {
        // Clicking row 0 selects it. Chat then opens ChatActivity with that task's order id as
        // extra "id".
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        shadowOf(a).clickMenuItem(R.id.chat);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(id, chat.getStringExtra("id"));
    }

    /**
     * Each row is read as order_no|status. order_no holds the order number, a newline, then the
     * purpose.
     */
    private static String rows(ListView lv) {
        StringBuilder s = new StringBuilder("[");
        for (int i = 0; i < lv.getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            s.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.order_no)).getText())
                    .append('|').append(((TextView) row.findViewById(R.id.status)).getText());
        }
        return s.append(']').toString();
    }
}
