/*
 * Tests EditTask by reaching it the way a driver does: sign in, open the dashboard, open the
 * pending list, pick a date, then click a row's call area, which starts the screen for result with
 * code 121. The tests fill the form's fields, pickers and dialogs, press save, and then read the
 * server's stored order through order() or request() to check what was sent. Dialogs are fetched
 * with ShadowDialog.getLatestDialog, so each lookup has to come after the click that opens that
 * dialog. The main looper is idled after that click so the dialog is showing first.
 */
package dravanix.godotask.com.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import dravanix.godotask.com.driverapp.adapters.PlaceAutocompleteAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Edit a task, from the pending row's call area to EditTask and "updateGodolead". */
public class EditTaskTest extends AppTest {

    /**
     * Row 1 is driver one's GT-5002 for today. Each edit is checked twice: in the form, and in the
     * server's copy after save.
     */
    @Test
    public void formIsPrefilledAndSaveSendsTheEdits() throws Exception {
        EditTask t = editTask(1);
        // The twelve fields are joined by List.toString in the order given. Floor "0" and room
        // "G1" come from the task as they are.
        assertEquals("[Palm Interiors, 0527654321, info@palminteriors.example, GT-5002, Al Quoz 3, 25.1372, 55.2285, Warehouse 17, 0, G1, 1450.00, Installation]",
                texts(t, R.id.et_customer_name, R.id.et_mobile_no, R.id.et_email, R.id.et_order_number, R.id.et_location, R.id.et_latitude,
                        R.id.et_longitude, R.id.et_building_name, R.id.et_floorno, R.id.et_roomno, R.id.et_order_amount, R.id.et_purpose));
        Spinner payment = t.findViewById(R.id.et_payment);
        // The task's payment method preselects position 1. After position 0 is chosen, the server
        // stores PaymentMethod "1".
        assertEquals(1, payment.getSelectedItemPosition());

        ListView purposes = pick(t, R.id.et_purpose, R.id.lv_purpose);
        assertEquals("[Delivery, Pickup, Installation]", items(purposes.getAdapter()));
        // Index 1 of the three purposes is "Pickup". The chosen purpose is written into the
        // purpose field.
        purposes.performItemClick(null, 1, 1);
        assertEquals("Pickup", text(t, R.id.et_purpose));
        // Picking customer index 2 fills name, mobile and email together from that customer.
        pick(t, R.id.et_customer_name, R.id.lv_customer).performItemClick(null, 2, 2);
        assertEquals("[Marina Clinic, 0559988776, desk@marinaclinic.example]", texts(t, R.id.et_customer_name, R.id.et_mobile_no, R.id.et_email));
        set(t, R.id.et_building_name, "Warehouse 18");
        set(t, R.id.et_order_amount, "1500.00");
        payment.setSelection(0);
        t.findViewById(R.id.et_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 means March and this picks 5 March 2030.
        date.updateDate(2030, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date opens a time picker. Idling lets that dialog show before it is
        // fetched as the latest dialog.
        idle();
        setTime((TimePickerDialog) ShadowDialog.getLatestDialog(), 14, 30);
        t.findViewById(R.id.btn_save).performClick();
        // Saving is a network round trip, so the test polls until the screen finishes.
        waitFor(t::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        // The edited task is still looked up in today's list, even though its task date is now in
        // 2030.
        JSONObject o = order(today(0), "5002");
        assertEquals("[Warehouse 18, 1500.00, 1, Pickup, Marina Clinic, 0559988776]", fields(o, "bldg_name", "OrderAmount", "PaymentMethod", "PurposeOfVisit", "cust_name", "cust_phone"));
        String month = String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
        // modifiedDate is split on '-' and its middle part must equal the current month, unpadded;
        // for March that is "3".
        assertEquals(month, o.getString("modifiedDate").split("-")[1]);
        // The date goes out as day-month-year with a 24-hour time, "5-3-2030 14:30". The form
        // itself shows it as "2030-3-5 14:30".
        assertEquals("5-3-2030 14:30", o.getString("TaskDate_time"));
    }

    /** The purposes are those of the driver's own business, and a date not picked is the task's own. */
    @Test
    public void purposesAndUnpickedDateAreTheTasksOwn() throws Exception {
        // Driver ravi, tomorrow, first row. That driver belongs to business 97 and has user id
        // 102, as the direct request below uses.
        EditTask t = editTask("ravi", "ravi123", 1, 0);
        assertEquals("[Survey, Repair]", items(pick(t, R.id.et_purpose, R.id.lv_purpose).getAdapter()));
        // Closing the purpose list without a pick leaves the task's own purpose and date
        // unchanged.
        ShadowDialog.getLatestDialog().dismiss();
        t.findViewById(R.id.btn_save).performClick();
        waitFor(t::isFinishing);
        // order() only queries company 96 and driver one, so this driver's list is requested
        // directly.
        JSONObject o = new JSONObject(request("tag", "GetGodoLeadListDatewise", "companyid", "97", "userid", "102",
                "date", today(1))).getJSONArray("info").getJSONObject(0);
        String[] ymd = today(1).split("-");
        // today(1) is year-month-day. For "2030-3-6" the expected date part is reversed to
        // "6-3-2030".
        assertEquals(ymd[2] + "-" + ymd[1] + "-" + ymd[0], o.getString("TaskDate_time").split(" ")[0]);
    }

    @Test
    public void addedCustomerShowsInThePicker() throws Exception {
        EditTask t = editTask(0);
        // The picker lists the three customers of driver one's business in the server's order.
        assertEquals("[Al Noor Trading, Palm Interiors, Marina Clinic]", items(pick(t, R.id.et_customer_name, R.id.lv_customer).getAdapter()));
        ShadowDialog.getLatestDialog().findViewById(R.id.img_btn_add_customer).performClick();
        IntentForResult started = shadowOf(t).getNextStartedActivityForResult();
        // Request code 200 is how EditTask recognises the returning customer screen.
        assertEquals(200, started.requestCode);
        assertEquals(CreateCustomer.class.getName(), started.intent.getComponent().getClassName());

        final CreateCustomer c = open(CreateCustomer.class, started.intent);
        c.findViewById(R.id.btn_save).performClick();
        // Saving with an empty name puts an error on the name field and does not finish the
        // screen.
        assertEquals("Enter customer name", ((EditText) c.findViewById(R.id.et_customer_name)).getError().toString());
        assertFalse(c.isFinishing());
        set(c, R.id.et_customer_name, "Frame Studio");
        set(c, R.id.et_mobile_no, "0541112233");
        c.findViewById(R.id.btn_save).performClick();
        waitFor(c::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());

        // Delivering RESULT_OK for code 200 makes EditTask show the customer list again. The new
        // customer is appended last.
        shadowOf(t).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("[Al Noor Trading, Palm Interiors, Marina Clinic, Frame Studio]", items(shown(R.id.lv_customer).getAdapter()));
    }

    @Test
    public void placeSuggestionFillsCoordinates() throws Exception {
        EditTask t = editTask(0);
        AutoCompleteTextView location = t.findViewById(R.id.et_location);
        final PlaceAutocompleteAdapter places = (PlaceAutocompleteAdapter) location.getAdapter();
        // Filtering runs off the main thread, so the test polls until suggestions arrive.
        places.getFilter().filter("frame");
        waitFor(() -> places.getCount() > 0);
        assertEquals("Dubai Frame", places.getItem(0).getFullText(null).toString());
        // Choosing suggestion 0 fills the coordinates. Idling lets that posted work reach the
        // latitude and longitude fields.
        location.getOnItemClickListener().onItemClick(null, null, 0, 0);
        idle();
        // The 1e-9 tolerance compares the parsed field text with the place's coordinates.
        assertEquals(25.2356, Double.parseDouble(text(t, R.id.et_latitude)), 1e-9);
        assertEquals(55.3004, Double.parseDouble(text(t, R.id.et_longitude)), 1e-9);
    }

    @Test
    public void dateAndTimePickersFillTheirFields() throws Exception {
        EditTask t = editTask(0);
        t.findViewById(R.id.et_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date dialog opens on the current month. Both sides of this check are zero-based.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), date.getDatePicker().getMonth());
        date.updateDate(2030, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        setTime((TimePickerDialog) ShadowDialog.getLatestDialog(), 14, 30);
        // After the date and time pickers, the date field holds unpadded year-month-day plus a
        // 24-hour time.
        assertEquals("2030-3-5 14:30", text(t, R.id.et_date));

        t.findViewById(R.id.et_time).performClick();
        setTime((TimePickerDialog) ShadowDialog.getLatestDialog(), 13, 30);
        // The separate time field uses 12-hour text: 13:30 becomes "1:30 PM".
        assertEquals("1:30 PM", text(t, R.id.et_time));
    }

    @Test
    public void setTimeGivesTwelveHourText() {
        // setTime is called on an instance with no lifecycle, so it is checked as a pure
        // formatter.
        EditTask t = new EditTask();
        // Minutes are not padded, so 9:05 gives "9:5 AM". Hour 12 maps to PM and hour 0 maps to 12
        // AM.
        assertEquals("9:5 AM", t.setTime(9, 5));
        assertEquals("12:0 PM", t.setTime(12, 0));
        assertEquals("12:5 AM", t.setTime(0, 5));
        assertEquals("1:30 PM", t.setTime(13, 30));
    }

    @Test
    public void emptyMobileIsMarkedAndNothingSent() throws Exception {
        EditTask t = editTask(0);
        set(t, R.id.et_building_name, "Noor Annex");
        set(t, R.id.et_mobile_no, "");
        t.findViewById(R.id.btn_save).performClick();
        // The mobile check runs before any request, so its error is set at once, with no waiting.
        assertEquals("Enter mobile number", ((EditText) t.findViewById(R.id.et_mobile_no)).getError().toString());
        // No progress dialog appears, which shows that nothing was sent.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(t.isFinishing());
        // The server still holds the old building name for GT-5001.
        assertEquals("Noor Tower", order(today(0), "5001").getString("bldg_name"));
    }

    @Test
    public void gpsOffAsksForLocationSettings() throws Exception {
        EditTask on = editTask(0);
        // With GPS on, opening the screen starts nothing for a result.
        assertNull(shadowOf(on).getNextStartedActivityForResult());
        shadowOf((LocationManager) on.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // A second screen opened on the same intent, after GPS is turned off, runs the provider
        // check in its own start-up.
        EditTask off = open(EditTask.class, on.getIntent());
        idle();
        IntentForResult settings = shadowOf(off).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // Request code 100 marks the return from location settings.
        assertEquals(100, settings.requestCode);
    }

    /** Location updates wait for the permission, without a crash, and stop while the screen is paused. */
    @Test
    public void locationUpdatesFollowPermissionAndPause() throws Exception {
        // The intent of a screen opened normally is reused. The screen below is then built with
        // permissions denied.
        Intent edit = editTask(0).getIntent();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // setup must get through its whole lifecycle without location permission.
        ActivityController<EditTask> screen = Robolectric.buildActivity(EditTask.class, edit).setup();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Granting alone starts nothing. A pause and resume makes the screen ask for updates
        // again.
        screen.pause().resume();
        moveDevice(25.1, 55.1);
        assertEquals(25.1, screen.get().mCurrentLocation.getLatitude(), 1e-9);
        screen.pause();
        moveDevice(25.2, 55.2);
        // While the screen is paused, the fix at 25.2 is not taken, so mCurrentLocation stays at
        // 25.1.
        assertEquals(25.1, screen.get().mCurrentLocation.getLatitude(), 1e-9);
        screen.resume();
        moveDevice(25.3, 55.3);
        assertEquals(25.3, screen.get().mCurrentLocation.getLatitude(), 1e-9);
    }

    /**
     * Driver omar, today's list, the given row.
     */
    private EditTask editTask(int row) throws Exception {
        return editTask("omar", "omar123", 0, row);
    }

    /** Opens EditTask from the call area of a row of that driver's pending list, daysAhead from today. */
    private EditTask editTask(String user, String password, int daysAhead, int row) throws Exception {
        LoginActivity login = signIn(user, password);
        // signIn leaves the dashboard intent as the login's next started activity.
        DashBoardActivity dash = open(DashBoardActivity.class, shadowOf(login).getNextStartedActivity());
        dash.findViewById(R.id.btn_pending).performClick();
        PendingJobList list = open(PendingJobList.class, shadowOf(dash).getNextStartedActivity());
        final ListView lv = (ListView) list.findViewById(R.id.list);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh_layout);
        idle();
        // The list loads on open. The date is set only after that first load ends, so the two
        // loads don't overlap.
        waitFor(() -> !swipe.isRefreshing());
        String[] ymd = today(daysAhead).split("-");
        // onDateSet takes a zero-based month, so 1 is taken from today()'s one-based month.
        list.onDateSet(null, Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        waitFor(() -> !swipe.isRefreshing());
        // getView builds a fresh row whose call area is wired to that position.
        lv.getAdapter().getView(row, null, lv).findViewById(R.id.call).performClick();
        IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(121, edit.requestCode);
        // Clearing the list's started activities stops leftovers from reaching later
        // getNextStartedActivity checks.
        shadowOf(list).clearNextStartedActivities();
        EditTask t = open(EditTask.class, edit.intent);
        // Idling runs the work the new screen posts while it opens, such as prefilling.
        idle();
        return t;
    }

    private static ListView pick(Activity a, int field, final int list) throws Exception {
        a.findViewById(field).performClick();
        return shown(list);
    }

    /**
     * Polls until the latest dialog is showing and holds the wanted list. The list may only be
     * attached once its data has loaded.
     */
    private static ListView shown(final int list) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(list) != null);
        return (ListView) ShadowDialog.getLatestDialog().findViewById(list);
    }

    /**
     * Sets the time on an open picker and confirms it. Idling delivers the callback that writes
     * the field.
     */
    private static void setTime(TimePickerDialog d, int hour, int minute) {
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /**
     * Joins the fields' texts as List.toString, for example "[a, b]", so a single assertion checks
     * them all in order.
     */
    private static String texts(Activity a, int... ids) {
        List<String> l = new ArrayList<>();
        for (int id : ids) l.add(text(a, id));
        return l.toString();
    }

    /**
     * Same bracketed form for JSON values; getString throws if a key is missing.
     */
    private static String fields(JSONObject o, String... keys) throws Exception {
        List<String> l = new ArrayList<>();
        for (String k : keys) l.add(o.getString(k));
        return l.toString();
    }

    /**
     * Uses each adapter item's toString, so the result shows the text the picker lists.
     */
    private static String items(ListAdapter adapter) {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) l.add(adapter.getItem(i));
        return l.toString();
    }
}
