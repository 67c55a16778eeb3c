/*
 * Robolectric tests that walk the driver app from sign-in to the dashboard, the job lists and an
 * order's chat, checking clicks, started intents, list rows and what the server holds. Each screen
 * is reached through next(), which takes the intent the previous activity started, checks its
 * target class and opens it, so steps must follow the app's own navigation order. Server state is
 * changed and read with request(), and waitFor() polls until lists and chat rows fill in. The chat
 * tests use order 5004, the fourth pending row; its chat is a "|"-separated string of
 * sender-prefixed messages with a "^" before each timestamp.
 */
package dravanix.godotask.com.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import dravanix.godotask.com.driverapp.utils.DbHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The dashboard, the chat and the lists' navigation drawer. */
public class ScreensTest extends AppTest {

    /** The dashboard opens the pending, complete and incomplete lists. */
    @Test
    public void dashboardOpensTheThreeLists() throws Exception {
        DashBoardActivity dash = next(signIn("omar", "omar123"), DashBoardActivity.class);
        // buttons[i] and lists[i] go together, so the loop checks each button against the list
        // screen it should start.
        int[] buttons = {R.id.btn_pending, R.id.btn_complete, R.id.btn_incomplete};
        Class<?>[] lists = {PendingJobList.class, CompleteJobList.class, IncompleteJobList.class};
        for (int i = 0; i < 3; i++) {
            dash.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own click.
            assertEquals(lists[i].getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Header, messages, send, the driver's name, the empty-text toast and the 10 s poll; a
     * typed "|" or "^" stays in its message, and a closed chat screen polls no more.
     */
    @Test
    public void chatShowsSendsAndPolls() throws Exception {
        final ChatActivity chat = openChat();
        // The header text holds several lines joined by "\r\n", and only the first, company and
        // place, is checked.
        assertEquals("Al Noor Trading - Port Saeed", text(chat, R.id.taskinfo).split("\r\n")[0]);
        assertEquals("12:00", text(chat, R.id.lastupdated));
        final ListView lv = (ListView) chat.findViewById(R.id.list);
        // The date comes from the server's first stamp. For "|M:Please call before you go^D
        // 09:10|C:...", split("\\^")[1] gives "D 09:10|C:..." and split(" ")[0] gives D.
        String day = chatOnServer().split("\\^")[1].split(" ")[0];
        assertRow(lv, 0, "Please call before you go", "Manager", day + " 09:10");
        assertRow(lv, 1, "Gate code is 4411", "Support", day + " 09:12");

        // The input is still empty here, so send shows the toast and adds no row.
        chat.findViewById(R.id.send).performClick();
        assertEquals("Enter text to send..", ShadowToast.getTextOfLatestToast());
        ((EditText) ((View) chat.findViewById(R.id.send).getParent()).findViewById(R.id.tvchat)).setText("On my way");
        chat.findViewById(R.id.send).performClick();
        // The expected stamp is read from the app's new row, so the server check matches whatever
        // time the app wrote.
        final String stamp = text(row(lv, 2), R.id.datetime);
        waitFor(() -> chatOnServer().endsWith("|D:On my way^" + stamp));
        // The sender's name can appear after the row does, so the test waits for it before
        // checking the whole row.
        waitFor(() -> "Omar Haddad".equals(text(row(lv, 2), R.id.desig)));
        assertRow(lv, 2, "On my way", "Omar Haddad", stamp);

        // A manager reply is added straight on the server with the same stamp, so only the chat
        // poll can bring it to the screen.
        request("tag", "updatemgrchat", "order_id", "5004", "msg", "|M:Use gate B^" + stamp);
        // Moving the main looper clock on by 10 s fires the chat poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> lv.getAdapter().getCount() == 4);
        assertRow(lv, 3, "Use gate B", "Manager", stamp);
        assertRow(lv, 2, "On my way", "Omar Haddad", stamp);

        // A second chat screen opens from the same intent, loads the same 4 rows and is destroyed.
        // Its count must stay 4 while the first screen grows to 6, which shows a closed screen
        // stops polling.
        ActivityController<ChatActivity> closed = Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup();
        final ListView closedList = (ListView) closed.get().findViewById(R.id.list);
        waitFor(() -> closedList.getAdapter().getCount() == 4);
        closed.pause().stop().destroy();
        ((EditText) ((View) chat.findViewById(R.id.send).getParent()).findViewById(R.id.tvchat)).setText("ETA 5 min | gate B ^ left");
        chat.findViewById(R.id.send).performClick();
        final String sent = text(row(lv, 4), R.id.datetime);
        // "|" and "^" in typed text reach the server as U+00A6 and U+02C6, so the message stays
        // one segment with one stamp.
        waitFor(() -> chatOnServer().endsWith("|D:ETA 5 min \u00a6 gate B \u02c6 left^" + sent));
        request("tag", "updatemgrchat", "order_id", "5004", "msg", "|M:Thanks^" + sent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // 6 rows: the 4 earlier ones, the sent text and the "Thanks" reply.
        waitFor(() -> lv.getAdapter().getCount() == 6);
        assertRow(lv, 4, "ETA 5 min \u00a6 gate B \u02c6 left", "Omar Haddad", sent);
        assertEquals(4, closedList.getAdapter().getCount());
    }

    /**
     * Chat parse: leading and doubled "|" and a one-character segment give no rows; a message
     * without "^" shows whole with no date, also in a row recycled from a dated one; each sender
     * has a row type of its own.
     */
    @Test
    public void chatParseSkipsEmptySegmentsAndKeepsUnstampedText() throws Exception {
        // Added before the chat opens, this string splits on "|" into two empty pieces, "C:no
        // stamp" and "x". Only "C:no stamp" becomes a row, so the 2 stored messages give 3 rows.
        request("tag", "updatemgrchat", "order_id", "5004", "msg", "||C:no stamp|x");
        ListView lv = (ListView) openChat().findViewById(R.id.list);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("Please call before you go", text(row(lv, 0), R.id.tvchat));
        assertRow(lv, 2, "no stamp", "Support", "");
        // Passing row 1, which has a date, as the recycled view checks that an unstamped message
        // clears the old date.
        assertEquals("", text(lv.getAdapter().getView(2, row(lv, 1), lv), R.id.datetime));
        // Rows 1 and 2 both come from Support and share a view type, while the Manager row at 0
        // has another.
        assertEquals(lv.getAdapter().getItemViewType(1), lv.getAdapter().getItemViewType(2));
        assertFalse(lv.getAdapter().getItemViewType(0) == lv.getAdapter().getItemViewType(1));
    }

    /** The drawer's Dashboard, Refresh Tasks and Logout in the pending and incomplete lists. */
    @Test
    public void drawerOpensDashboardRefreshesAndLogsOut() throws Exception {
        DashBoardActivity dash = next(signIn("omar", "omar123"), DashBoardActivity.class);
        dash.findViewById(R.id.btn_pending).performClick();
        final PendingJobList pending = next(dash, PendingJobList.class);
        waitFor(() -> ((ListView) pending.findViewById(R.id.list)).getAdapter().getCount() == 4);
        // Moving order 5001 to status 4 on the server takes it off the pending list once Refresh
        // Tasks reloads it, so the count drops from 4 to 3.
        request("tag", "updatetaskstatus", "orderid", "5001", "status", "4");
        drawer(pending, 1);
        waitFor(() -> ((ListView) pending.findViewById(R.id.list)).getAdapter().getCount() == 3);
        // Dashboard finishes the list and starts a new dashboard, which next() then checks.
        drawer(pending, 0);
        assertTrue(pending.isFinishing());
        dash = next(pending, DashBoardActivity.class);

        dash.findViewById(R.id.btn_incomplete).performClick();
        IncompleteJobList incomplete = next(dash, IncompleteJobList.class);
        drawer(incomplete, 2);
        assertTrue(incomplete.isFinishing());
        Intent login = shadowOf(incomplete).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("logout", login.getStringExtra("logout"));
        // After logout the server's driver record for employee 101 shows chat_status 0.
        waitFor(() -> request("tag", "driverinfo", "emp_id", "101").contains("\"chat_status\":\"0\""));
        assertTrue(new DbHandler(RuntimeEnvironment.getApplication()).getUserDetails().isEmpty());
        // With the stored user cleared, a fresh login screen stays open and forwards nowhere.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    private ChatActivity openChat() throws Exception {
        DashBoardActivity dash = next(signIn("omar", "omar123"), DashBoardActivity.class);
        dash.findViewById(R.id.btn_pending).performClick();
        final PendingJobList pending = next(dash, PendingJobList.class);
        final ListView list = (ListView) pending.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 4);
        // A long press on position 3 (order 5004) sets the row the context menu acts on, and Chat
        // is then picked from that menu.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
        shadowOf(pending).clickMenuItem(R.id.chat);
        final ChatActivity chat = next(pending, ChatActivity.class);
        // Waits for both the order number and the first messages, since they fill in separately.
        waitFor(() -> "GT-5004".equals(text(chat, R.id.orderno))
                && ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount() > 0);
        return chat;
    }

    /**
     * Checks the three drawer labels, then clicks the group at position, passing the position as
     * the item id too.
     */
    private static void drawer(Activity list, int position) {
        ExpandableListView nav = (ExpandableListView) list.findViewById(R.id.navList);
        ExpandableListAdapter adapter = nav.getExpandableListAdapter();
        String[] names = {"Dashboard", "Refresh Tasks", "Logout"};
        for (int i = 0; i < 3; i++) assertEquals(names[i], text(adapter.getGroupView(i, false, null, nav), R.id.group_name));
        nav.performItemClick(adapter.getGroupView(position, false, null, nav), position, position);
    }

    private String chatOnServer() throws Exception {
        return new JSONObject(request("tag", "getmgrchat", "order_id", "5004")).getJSONObject("info").getString("chat");
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    /**
     * A null convertView makes the adapter build a new view, so each call shows the current data
     * rather than a reused row.
     */
    private static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    private static void assertRow(ListView lv, int i, String msg, String desig, String date) {
        View row = row(lv, i);
        assertEquals(msg, text(row, R.id.tvchat));
        assertEquals(desig, text(row, R.id.desig));
        assertEquals(date, text(row, R.id.datetime));
    }

    private static String text(Object in, int id) {
        // Searches inside an activity's window or inside a view, so the same helper serves both
        // screens and list rows.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
