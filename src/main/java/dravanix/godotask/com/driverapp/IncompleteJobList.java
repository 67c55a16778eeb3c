/*
 * Shows the driver's incomplete tasks for one day in a pull-to-refresh list, and lets the driver
 * pick another day, open a chat for a tapped task or switch to a map of the same day. s_date holds
 * the chosen day, and every load (first show, swipe, drawer refresh, date pick) goes through
 * GetTaskInfo, which refills the shared AllList in place and then notifies the adapter. selection
 * records the tapped row index and is read by the chat menu item. A navigation drawer offers
 * Dashboard, Refresh Tasks and Logout, dispatched by group name.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import dravanix.godotask.com.driverapp.adapters.AllJobsAdapter;
import dravanix.godotask.com.driverapp.gettersetters.Group;
import dravanix.godotask.com.driverapp.gettersetters.AllJobsGetterSetter;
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

public class IncompleteJobList extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener, DatePickerDialog.OnDateSetListener {
    AllJobsGetterSetter ICGS;
    ListView lv;
    CircleImageView mapview;
    private AllJobsAdapter adapterAll;
    private SessionManager session;
    /**
     * Index into AllList of the tapped row, -1 until a row is tapped; it is handed to the adapter
     * and is not reset when the list reloads.
     */
    int selection = -1;
    private SwipeRefreshLayout swipeRefreshLayout;
    String mActivityTitle;
    /**
     * GetTaskInfo clears and refills this list in place and then calls notifyDataSetChanged on the
     * adapter built from it.
     */
    private List<AllJobsGetterSetter> AllList = new ArrayList<AllJobsGetterSetter>();
    DbHandler db;
    /**
     * mMonth is stored 1-based (Calendar.MONTH plus one) so it can go straight into s_date.
     */
    int mYear,mMonth,mDay;
    String s_date;

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_list_layout);
        db = new DbHandler(this);
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH)+1;
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Parts are not zero-padded: a Calendar month index of 2 becomes month 3, and a
        // single-digit day stays one digit.
        s_date=mYear+"-"+mMonth+"-"+mDay;

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar_dashboard);
        setSupportActionBar(toolbar);

        session = new SessionManager(this);
        // Storing the Navigation Up Title ; for changing back on closing navigationView
        mActivityTitle = getTitle().toString();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.appcolor);
        swipeRefreshLayout.setOnRefreshListener(this);

        lv = (ListView) findViewById(R.id.list);

        adapterAll = new AllJobsAdapter(this, AllList, selection);
        lv.setAdapter(adapterAll);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is rebuilt with the new selection so it can draw that row
                // differently, and setSelection then scrolls the list to the tapped row.
                selection = position;
                System.out.println(position);
                lv = (ListView) findViewById(R.id.list);

                adapterAll = new AllJobsAdapter(IncompleteJobList.this, AllList, selection);
                lv.setAdapter(adapterAll);
                lv.setSelection(position);
            }
        });

        // Navigation drawer: Dashboard, Refresh Tasks, Logout
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        final ArrayList<Group> groups = SetStandardGroups();
        ExpandableListView navList = (ExpandableListView) findViewById(R.id.navList);
        navList.setAdapter(new NavigatioExpandableAdapter(this, groups));
        navList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                drawerLayout.closeDrawers();
                // Dispatch is by the group's display name, so these strings must match the names
                // set in SetStandardGroups.
                String name = groups.get(groupPosition).getName();
                if (name.equals("Dashboard")) {
                    startActivity(new Intent(IncompleteJobList.this, DashBoardActivity.class));
                    finish();
                } else if (name.equals("Refresh Tasks")) {
                    GetTaskInfo(s_date);
                } else if (name.equals("Logout")) {
                    logoutUser();
                }
                return true;
            }
        });

        session = new SessionManager(getApplicationContext());
        mapview = (CircleImageView) findViewById(R.id.mapview);

        mapview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen gets the same day through the date extra, and this activity
                // finishes.
                Intent intent = new Intent(IncompleteJobList.this, IncompleteMapActivity.class);
                intent.putExtra("date",s_date);
                startActivity(intent);
                finish();
            }
        });


        session = new SessionManager(getApplicationContext());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21282c")));

        // Posting defers the first load until the view is attached, so the refresh spinner can
        // show while the initial request runs.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                GetTaskInfo(s_date);
            }
        });
    }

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

        // The order of adding fixes the drawer order: Dashboard, Refresh Tasks, Logout.
        ArrayList<Group> list = new ArrayList<Group>();
        list.add(dashboard);
        list.add(refresh);
        list.add(logout);

        return list;
    }

    /**
     * Requests the given date's tasks for the business id and user id stored in DbHandler; the
     * spinner is turned on here and turned off by both callbacks.
     */
    private void GetTaskInfo(String date) {
        swipeRefreshLayout.setRefreshing(true);
        final AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        params.put("tag", "GetGodoLeadListDatewise");
        params.put("companyid", db.getUserBusinessId());
        params.put("userid", db.getUserIdformDB());
        params.put("date", date);
        System.out.println("getting driver info");
        client.post(AppConfig.URL_REGISTER, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {

                        String response = new String(responseBody);
                        // The list is cleared only once a response arrives, so a failed request
                        // keeps the rows already shown, while a literal "null" body or a non-true
                        // status leaves the list empty.
                        AllList.clear();
                        System.out.println(response);

                        try {
                            if (!response.equals("null")) {
                                JSONObject res = new JSONObject(response);
                                // Any status other than the string true shows a toast and adds no
                                // rows.
                                if (res.getString("status").equals("true")) {

                                    JSONArray info = res.getJSONArray("info");
                                    System.out.println();

                                    for (int i = 0; i < info.length(); i++) {
                                        ICGS = new AllJobsGetterSetter();
                                        JSONObject c = info.getJSONObject(i);
                                        /** task status incomplete **/
                                        if (c.getString("order_status").equals("incomplete")) {
                                            SimpleDateFormat formate = new SimpleDateFormat("MM/dd/yyyy");
                                            // order_date must parse as MM/dd/yyyy; a
                                            // ParseException here, like a JSONException from a
                                            // missing order_no or order_id, ends the loop and
                                            // keeps the rows added so far, while optString gives
                                            // an empty string for the other missing keys.
                                            formate.parse(c.optString("order_date"));

                                            ICGS.setOrder_no(c.getString("order_no"));
                                            ICGS.setId(c.getString("order_id"));
                                            // Customer name and location are joined with " - ", so
                                            // name A at location B shows as "A - B".
                                            ICGS.setDestination(c.optString("cust_name") +" - "+ c.optString("location"));
                                            ICGS.setBuilding(c.optString("bldg_name"));
                                            ICGS.setFloor(c.optString("floor_no"));
                                            ICGS.setFlatno(c.optString("room_no"));
                                            ICGS.setJob(c.optString("order_desc"));
                                            ICGS.setStatus(c.optString("order_status"));
                                            ICGS.setPhoneno(c.optString("cust_phone"));
                                            ICGS.setLat(c.optString("latitude"));
                                            ICGS.setLon(c.optString("longitude"));
                                            // Every space becomes a line break, so a date and time
                                            // separated by one space are shown on two lines.
                                            ICGS.setTime(c.optString("lastdatetime").replace(" ", "\n"));
                                            ICGS.setShipmentid(c.optString("shipmentId"));
                                            ICGS.setPurposeOfVisit(c.optString("PurposeOfVisit"));
                                            AllList.add(ICGS);
                                        }
                                    }

                                } else {
                                    Toast.makeText(IncompleteJobList.this,
                                            "Username or password is incorrect.", Toast.LENGTH_SHORT)
                                            .show();

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Runs after success and after caught parse errors alike, so the list and
                        // spinner always reflect the latest response.
                        adapterAll.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // The list is left untouched, so the rows from the previous load stay
                        // visible.
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(IncompleteJobList.this, "Couldn't load tasks. Please try again",
                                Toast.LENGTH_SHORT).show();
                    }
                });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pending_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The home arrow always goes to the dashboard and finishes this screen instead of
                // popping back.
                Intent intent = new Intent(this, DashBoardActivity.class);
                startActivity(intent);
                finish();
                return true;
            case R.id.calender:
                // mMonth is 1-based, the dialog expects a 0-based month
                DatePickerDialog datepickerdia = new DatePickerDialog(this,this,mYear,mMonth - 1,mDay);
                datepickerdia.show();
                return true;
            case R.id.chat:
                // selection indexes AllList; -1 means no row has been tapped yet, and an index
                // past a reloaded list's end means its row is gone.
                if (selection > -1 && selection < AllList.size()) {
                    Intent in = new Intent(IncompleteJobList.this, ChatActivity.class);
                    in.putExtra("id", AllList.get(selection).getId());
                    startActivity(in);
                    return true;
                } else {
                    Toast.makeText(IncompleteJobList.this, R.string.plsselecttask,
                            Toast.LENGTH_SHORT).show();
                    // No chat opens when no valid row is selected; returning false leaves the item
                    // unhandled.
                    return false;
                }

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    private void logoutUser() {
        // The user id is read for the chat status call before deleteUsers removes the stored user,
        // so these two steps must keep this order.
        session.setLogin(false);
        updatechatstatus(db.getUserIdformDB() + "");
        db.deleteUsers();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("logout", "logout");
        startActivity(intent);
        finish();
    }

    /**
     * Reports chat status 0 for the employee without waiting; both callbacks are empty, so logout
     * goes on whatever the outcome.
     */
    private void updatechatstatus(String employee_id) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "updatechatstatus");
        params.put("emp_id", employee_id);
        params.put("status", 0);
        System.out.println("getting driver info");

        client.post(AppConfig.URL_REGISTER,
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRefresh() {
        // A swipe reloads the day currently held in s_date.
        GetTaskInfo(s_date);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is 0-based
        s_date=year+"-"+(monthOfYear + 1)+"-"+dayOfMonth;
        // The picked day also becomes the one used by later refreshes and by the map button.
        GetTaskInfo(s_date);
    }

    /**
     * Reads dateStr with strReadFormat and rewrites it with strWriteFormat in the default locale;
     * when parsing fails the ParseException is swallowed and dateStr is returned unchanged, and
     * text left after a match at the start is ignored by DateFormat.parse.
     */
    public static String getFormatedDateTime(String dateStr, String strReadFormat, String strWriteFormat) {

        String formattedDate = dateStr;

        DateFormat readFormat = new SimpleDateFormat(strReadFormat, Locale.getDefault());
        DateFormat writeFormat = new SimpleDateFormat(strWriteFormat, Locale.getDefault());

        Date date = null;

        try {
            date = readFormat.parse(dateStr);
        } catch (ParseException e) {
        }

        if (date != null) {
            formattedDate = writeFormat.format(date);
        }

        return formattedDate;
    }

}
