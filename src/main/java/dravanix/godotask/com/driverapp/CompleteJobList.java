/*
 * Lists the completed orders for one date. The user can select a row and open its chat, switch to
 * the map, pick another date, or use the drawer. s_date starts as today and is sent to
 * GetTaskInfo, with the company and user ids from DbHandler. The reply is filtered to orders with
 * status "complete", stored in AllList, and shown by CompleteJobsAdapter. A tapped row is kept as
 * an index in selection; clicking a row rebuilds the adapter with it, and the chat menu item reads
 * it. Swipe-to-refresh, the drawer's "Refresh Tasks" item and the date picker all reload through
 * GetTaskInfo.
 */
package dravanix.godotask.com.driverapp;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import dravanix.godotask.com.driverapp.adapters.CompleteJobsAdapter;
import dravanix.godotask.com.driverapp.gettersetters.CompleteJobsGetterSetter;
import dravanix.godotask.com.driverapp.gettersetters.Group;
import dravanix.godotask.com.driverapp.utils.AppConfig;
import dravanix.godotask.com.driverapp.utils.DbHandler;
import dravanix.godotask.com.driverapp.utils.SessionManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing both listener interfaces lets this activity receive swipe refreshes in onRefresh
 * and picked dates in onDateSet.
 */
public class CompleteJobList extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener, DatePickerDialog.OnDateSetListener {

    DbHandler db;


    ListView lv;
    /**
     * Row index into AllList, with -1 meaning nothing selected. It is kept when the list reloads,
     * so it then points at whatever row sits at that position, and at none when the reloaded list
     * is shorter.
     */
    int selection = -1;
    private CompleteJobsAdapter adapterAll;
    CompleteJobsGetterSetter CGS;
    /**
     * Shared with whichever adapter is current; GetTaskInfo clears and refills it in place.
     */
    private List<CompleteJobsGetterSetter> AllList = new ArrayList<>();
    /**
     * s_date is sent as the "date" parameter in the form year-month-day. The month is 1-based and
     * no part is zero-padded.
     */
    String mActivityTitle, s_date;
    CircleImageView mapview;
    private SwipeRefreshLayout swipeRefreshLayout;

    private GoogleMap map;
    private SessionManager session;
    /**
     * mMonth is held 1-based. None of the three is changed after onCreate.
     */
    int mYear, mMonth, mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.other_list_layout);

        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        // Calendar months are 0-based, so 0 for January becomes 1 here.
        mMonth = c.get(Calendar.MONTH)+1;
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Example: month 3, day 5 gives "…-3-5", the same shape onDateSet builds.
        s_date = mYear+"-"+mMonth+"-"+mDay;

        db = new DbHandler(this);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar_dashboard);
        setSupportActionBar(toolbar);

        session = new SessionManager(CompleteJobList.this);
        mActivityTitle = getTitle().toString();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.appcolor);
        swipeRefreshLayout.setOnRefreshListener(this);
        lv = (ListView) findViewById(R.id.list);
        // The first adapter gets -1, so no row starts highlighted.
        adapterAll = new CompleteJobsAdapter(CompleteJobList.this, AllList, selection);
        lv.setAdapter(adapterAll);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selection = position;

                System.out.println(position);

                // Rebuild the adapter so the selected row is highlighted
                lv = (ListView) findViewById(R.id.list);
                // The new adapter wraps the same AllList. Because adapterAll is replaced, later
                // reloads notify the adapter that is actually shown.
                adapterAll = new CompleteJobsAdapter(CompleteJobList.this, AllList,selection);
                lv.setAdapter(adapterAll);
                // Scrolls the rebuilt list back to the tapped row, since setting a new adapter
                // resets the scroll position.
                lv.setSelection(position);
            }
        });


        // Navigation drawer: Dashboard, Refresh Tasks, Logout
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The click handler below matches items by name, not position. A renamed item must be
        // renamed in both places.
        final ArrayList<Group> groups = SetStandardGroups();
        ExpandableListView navList = (ExpandableListView) findViewById(R.id.navList);
        navList.setAdapter(new NavigatioExpandableAdapter(this, groups));
        navList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                drawerLayout.closeDrawers();
                String name = groups.get(groupPosition).getName();
                if (name.equals("Dashboard")) {
                    startActivity(new Intent(CompleteJobList.this, DashBoardActivity.class));
                    finish();
                } else if (name.equals("Refresh Tasks")) {
                    GetTaskInfo(s_date);
                } else if (name.equals("Logout")) {
                    logoutUser();
                }
                // Returning true consumes the click, so the groups never expand.
                return true;
            }
        });

        // Replaces the SessionManager built above with one on the application context.
        session = new SessionManager(getApplicationContext());
        mapview = (CircleImageView) findViewById(R.id.mapview);

        mapview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompleteJobList.this, CompleteMapActivity.class);
                // The map screen receives the date currently shown, and this list is closed.
                intent.putExtra("date",s_date);

                startActivity(intent);
                finish();
            }
        });


        // Posted so it runs after the layout is attached; that lets the refresh spinner show
        // during the first load.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

                swipeRefreshLayout.setRefreshing(true);
                GetTaskInfo(s_date);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21282c")));

    }

    /**
     * Builds the drawer entries in the order Dashboard, Refresh Tasks, Logout, each with its icon.
     */
    public ArrayList<Group> SetStandardGroups() {

        Group refresh = new Group();
        refresh.setName("Refresh Tasks");
        refresh.setImage(R.drawable.loop);

        Group dashboard = new Group();
        dashboard.setName("Dashboard");
        dashboard.setImage(R.drawable.dashboard);

        Group logout = new Group();
        logout.setName("Logout");
        logout.setImage(R.drawable.poweroff);

        ArrayList<Group> list = new ArrayList<Group>();

        list.add(dashboard);
        list.add(refresh);
        list.add(logout);

        return list;
    }

    /**
     * Loads the user's orders for the given date and keeps only completed ones. The spinner is
     * switched off when the reply or the failure arrives.
     */
    private void GetTaskInfo(String date) {

        // Also set here, so loads started from the drawer or the date picker show the spinner too.
        swipeRefreshLayout.setRefreshing(true);

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "GetGodoLeadListDatewise");
        // Company and user ids come from the user stored by DbHandler.
        params.put("companyid", db.getUserBusinessId());
        params.put("userid", db.getUserIdformDB());
        params.put("date", date);

        System.out.println("getting driver info");
        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String res = new String(response);

                // Cleared before parsing, so a literal "null" reply or a non-"true" status shows
                // an empty list.
                AllList.clear();
                System.out.println(res);
                try {
                    if (!res.equals("null")) {
                        JSONObject result = new JSONObject(res);
                        if (result.getString("status").equals("true")) {
                            JSONArray ja = result.getJSONArray("info");

                            JSONObject jobj;

                            System.out.println();
                            for (int i = 0; i < ja.length(); i++) {
                                CGS = new CompleteJobsGetterSetter();
                                jobj = ja.getJSONObject(i);

                                // getString throws for a missing status. The catch is outside the
                                // loop, so the loop stops and rows already added stay.
                                String orderstatus = jobj.getString("order_status");

                                // Only completed orders are listed
                                if(orderstatus.equals("complete"))
                                {

                                    SimpleDateFormat timeStampFormat = new SimpleDateFormat("MM/dd/yyyy");
                                    // The parsed value is discarded. The only effect is that an
                                    // order_date not in MM/dd/yyyy form throws ParseException,
                                    // which stops the loop the same way.
                                    timeStampFormat.parse( jobj.optString("order_date"));
                                    CGS.setOrder_no(jobj.getString("order_no"));
                                    CGS.setId(jobj.getString("order_id"));
                                    CGS.setDestination(jobj.optString("cust_name") + " - " + jobj.optString("location"));
                                    CGS.setBuilding(jobj.optString("bldg_name"));
                                    CGS.setFloor(jobj.optString("floor_no"));
                                    CGS.setFlatno(jobj.optString("room_no"));
                                    CGS.setJob(jobj.optString("order_desc"));
                                    CGS.setStatus(jobj.optString("order_status"));
                                    CGS.setPhoneno(jobj.optString("cust_phone"));
                                    CGS.setLat(jobj.optString("latitude"));
                                    CGS.setLon(jobj.optString("longitude"));
                                    // Moves the time onto its own line by turning the space
                                    // between date and time into a newline.
                                    CGS.setTime(jobj.optString("lastdatetime").replace(" ", "\n"));
                                    CGS.setShipmentid(jobj.optString("shipmentId"));
                                    CGS.setPurposeOfVisit(jobj.optString("PurposeOfVisit"));
                                    AllList.add(CGS);
                                }
                            }

                        } else {
                            // A status other than "true" shows this toast over the emptied list.
                            Toast.makeText(CompleteJobList.this, "Username or password is incorrect.", Toast.LENGTH_SHORT).show();

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Runs after success, bad JSON or a parse error, so the spinner always stops here.
                adapterAll.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable errorResponse) {
                // On failure AllList is not cleared, so the rows from the last load stay on
                // screen.
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(CompleteJobList.this, "Couldn't load tasks. Please try again", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // This menu provides the calender and chat items handled below.
        inflater.inflate(R.menu.pending_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case android.R.id.home:

                // Up opens the dashboard and closes this list, rather than returning to whatever
                // came before.
                startActivity(new Intent(CompleteJobList.this, DashBoardActivity.class));
                finish();

                return true;

            case R.id.calender:
                // mMonth is 1-based, the dialog expects a 0-based month
                DatePickerDialog dpd = new DatePickerDialog(this,CompleteJobList.this, mYear, mMonth - 1, mDay);
                dpd.show();
                return true;

            case R.id.chat:

                // selection survives reloads, so it is checked against the current size. Example:
                // row 4 selected, then a reload returning 3 rows leads to the toast.
                if (selection > -1 && selection < AllList.size()) {

                    Intent intent = new Intent(CompleteJobList.this, ChatActivity.class);
                    intent.putExtra("id", AllList.get(selection).getId());
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(CompleteJobList.this, "Please select a task.", Toast.LENGTH_SHORT).show();
                    // Returning false reports the item as not handled.
                    return false;
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Clears the login flag, then reads the user id for the status request before deleteUsers
     * removes the stored user.
     */
    private void logoutUser() {
        session.setLogin(false);

        updatechatstatus((db.getUserIdformDB()) + "");
        db.deleteUsers();

        // Launching the login activity
        Intent intent = new Intent(CompleteJobList.this, LoginActivity.class);

        intent.putExtra("logout","logout");
        startActivity(intent);
        finish();
    }

    /**
     * Posts chat status 0 for the given employee id. The reply is ignored.
     */
    private void updatechatstatus(String empid) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "updatechatstatus");
        params.put("emp_id", empid);
        params.put("status", 0);

        System.out.println("getting driver info");
        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable errorResponse) {

            }
        });

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onRefresh() {
        // Reloads the date already shown; it does not return to today.
        GetTaskInfo(s_date);
    }
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        // The picker reports a 0-based month
        s_date = (year + "-" + (month + 1) + "-" + day);

        // mYear, mMonth and mDay are not updated here, so the picker reopens at today's date.
        GetTaskInfo(s_date);
    }

    /**
     * Parses dateStr with strReadFormat and writes it with strWriteFormat, both in the default
     * locale. Example: read "yyyy-MM-dd HH:mm" and write "HH:mm" keep only the time. If parsing
     * fails, dateStr is returned unchanged.
     */
    public static String getFormatedDateTime(String dateStr, String strReadFormat, String strWriteFormat) {

        String formattedDate = dateStr;

        DateFormat readFormat = new SimpleDateFormat( strReadFormat , Locale.getDefault());
        DateFormat writeFormat = new SimpleDateFormat( strWriteFormat , Locale.getDefault());

        Date date;

        try {
            date = readFormat.parse( dateStr );
        } catch ( ParseException e ) {
            date = null;
        }

        if ( date != null ) {
            formattedDate = writeFormat.format( date );
        }

        return formattedDate;
    }
}
