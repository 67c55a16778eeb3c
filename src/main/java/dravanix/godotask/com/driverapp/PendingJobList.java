/*
 * Shows a driver's open tasks for one day, fetched from a server, and lets the driver long-press
 * one to navigate to it, update its status or chat about it. onCreate sets s_date to today and
 * posts a first load. The swipe gesture, the drawer's Refresh Tasks entry and the date picker all
 * call GetTaskInfo, which posts to AppConfig.URL_REGISTER, refills AllList with rows whose
 * order_status is Assigned, pending, inprogress or arrived, and notifies the adapter. The
 * selection index is shared by the long-press handler, the two buttons and the chat menu item, and
 * each of them checks it against AllList's size before use.
 */
package dravanix.godotask.com.driverapp;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import dravanix.godotask.com.driverapp.adapters.MyPendingJobsAdapter;
import dravanix.godotask.com.driverapp.gettersetters.Group;
import dravanix.godotask.com.driverapp.gettersetters.MyPendingJobsGetterSetter;
import dravanix.godotask.com.driverapp.utils.AppConfig;
import dravanix.godotask.com.driverapp.utils.DbHandler;
import dravanix.godotask.com.driverapp.utils.SessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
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
 * Being its own swipe and date-set listener means onRefresh and onDateSet both end in GetTaskInfo,
 * so every reload path goes through one request method.
 */
public class PendingJobList extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener,  DatePickerDialog.OnDateSetListener {

    private SessionManager session;

    /**
     * Reassigned to a new object for every accepted row while parsing, so the rows added to
     * AllList never share one instance.
     */
    MyPendingJobsGetterSetter PGS;
    private MyPendingJobsAdapter adapterAll;
    /**
     * Both adapters are built on this same list instance, and GetTaskInfo clears and refills it in
     * place before notifying the adapter. Replacing it with a new list would leave the adapter
     * showing the old one.
     */
    private List<MyPendingJobsGetterSetter> AllList = new ArrayList<MyPendingJobsGetterSetter>();
    private GoogleMap map ;
    private SwipeRefreshLayout swipeRefreshLayout;
    ListView lv;
    /**
     * Date sent to the server as year-month-day with no zero padding, so month 3 and day 7 end in
     * -3-7. It is also passed to the map screen.
     */
    String s_date;
    DbHandler db;
    /**
     * Today's date taken in onCreate, with mMonth 1-based. onDateSet does not update these fields,
     * so the picker always opens on the day the screen was created.
     */
    int mYear;
    int mMonth;
    int mDay;
    CircleImageView mapview;

    /**
     * -1 means no task is selected. Any other value is an index into AllList and is read by the
     * navigation, status and chat actions. It is kept when the list reloads, and counts as no
     * selection when the reloaded list has no row at that index.
     */
    int selection=-1;
    String mActivityTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_list_activity);

        // Supplies the user id and business id for the task request, and the user id sent on
        // logout.
        db = new DbHandler(PendingJobList.this);


        Calendar mydate = Calendar.getInstance();
        mYear = mydate.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so adding 1 gives the 1-based month used in s_date.
        mMonth = mydate.get(Calendar.MONTH) + 1;
        mDay = mydate.get(Calendar.DAY_OF_MONTH);

        s_date = mYear+"-"+mMonth+"-"+mDay;

        Toolbar toolbar = (Toolbar)findViewById(R.id.my_awesome_toolbar_dashboard);
        setSupportActionBar(toolbar);

        session = new SessionManager(PendingJobList.this);

        // session manager
        session = new SessionManager(getApplicationContext());

        mActivityTitle = getTitle().toString();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.appcolor);
        // Registering this activity makes a swipe call onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);

        lv=(ListView)findViewById(R.id.list);
        // The adapter receives selection when it is built, so a changed selection only shows once
        // a new adapter is created. This is why the long-click handler rebuilds the adapter.
        adapterAll = new MyPendingJobsAdapter(PendingJobList.this, AllList, selection);
        lv.setAdapter(adapterAll);
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           final int pos, long id) {

                // A long press on the row that is already selected clears the selection, and a
                // long press on any other row selects it. Returning true consumes the gesture.
                if(selection ==pos)
                {
                    selection=-1;
                    Parcelable index;
                    // The list's state is saved before the adapter is swapped and restored
                    // afterwards. Because the restore runs last, the saved scroll position wins
                    // over setSelection and the list does not jump.
                    index = lv.onSaveInstanceState();

                    lv = (ListView)findViewById(R.id.list);
                    adapterAll = new MyPendingJobsAdapter(PendingJobList.this, AllList,selection);
                    lv.setAdapter(adapterAll);
                    lv.setSelection(pos);
                    lv.onRestoreInstanceState(index);

                }
                else
                {

                    selection= pos;
                    System.out.println(pos);

                    Parcelable index;
                    index = lv.onSaveInstanceState();

                    lv = (ListView)findViewById(R.id.list);
                    adapterAll = new MyPendingJobsAdapter(PendingJobList.this, AllList,selection);
                    lv.setAdapter(adapterAll);
                    lv.setSelection(pos);
                    lv.onRestoreInstanceState(index);
                }

                return  true;
            }
        });

        // Navigation drawer: Dashboard, Refresh Tasks, Logout
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Clicks are dispatched by comparing group names, so the strings set in SetStandardGroups
        // must match these checks exactly.
        final ArrayList<Group> groups = SetStandardGroups();
        ExpandableListView navList = (ExpandableListView) findViewById(R.id.navList);
        navList.setAdapter(new NavigatioExpandableAdapter(this, groups));
        navList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                drawerLayout.closeDrawers();
                String name = groups.get(groupPosition).getName();
                if (name.equals("Dashboard")) {
                    startActivity(new Intent(PendingJobList.this, DashBoardActivity.class));
                    finish();
                } else if (name.equals("Refresh Tasks")) {
                    GetTaskInfo(s_date);
                } else if (name.equals("Logout")) {
                    logoutUser();
                }
                // Returning true stops the group from expanding; the entries act as plain buttons.
                return true;
            }
        });

        mapview=(CircleImageView)findViewById(R.id.mapview);
        mapview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PendingJobList.this,PendingMapActivity.class);
                // The map screen gets the current s_date, so it shows the same day as this list.
                i.putExtra("date",s_date);
                startActivity(i);
                finish();
            }
        });

        // Posting defers the first load until after onCreate returns and the layout is attached,
        // so the refresh spinner can appear.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);


                GetTaskInfo(s_date);
            }
        });
        Button navigation = (Button) findViewById(R.id.startnavigation);
        navigation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The upper bound also catches an index left over from a previous load that
                // returned fewer rows.
                if(selection>-1 && selection<AllList.size())
                {

                    try {

                        // The navigation URI takes the row's latitude and longitude strings
                        // exactly as stored, so lat 1.5 and lon 2.5 give q=1.5,2.5. Any exception
                        // from starting the activity lands in the catch and shows the toast.
                        Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + AllList.get(selection).getLat() + "," + AllList.get(selection).getLon()));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Google Map Not Installed",
                                Toast.LENGTH_SHORT).show();
                    }
                }

                else
                {
                    Toast.makeText(PendingJobList.this, R.string.plsselecttask, Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button status = (Button) findViewById(R.id.statusupdate);
        status.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if(selection>-1 && selection<AllList.size()) {
                    // JobStatusUpdate receives the selected row's order number and order id. This
                    // screen then finishes.
                    Intent in = new Intent(PendingJobList.this, JobStatusUpdate.class);
                    in.putExtra("ord_no", AllList.get(selection).getOrder_no());
                    in.putExtra("id", AllList.get(selection).getId());
                    startActivity(in);
                    finish();
                }
                else {
                    Toast.makeText(PendingJobList.this, R.string.plsselecttask, Toast.LENGTH_SHORT).show();
                }
            }
        });


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new
                ColorDrawable(Color.parseColor("#21282c")));
    }


    /**
     * Builds three drawer entries. The list order, Dashboard, Refresh Tasks, Logout, is the
     * display order, not the order the objects are created in.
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

        ArrayList<Group> list = new ArrayList<>();
        list.add(dashboard);
        list.add(refresh);
        list.add(logout);

        return list;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pending_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button explicitly opens the dashboard and finishes this screen.
        if(id==android.R.id.home) {
            Intent i = new Intent(PendingJobList.this,DashBoardActivity.class);
            startActivity(i);
            finish();
            return true;
        }
        // The chosen date comes back through onDateSet.
        if (id == R.id.calender) {
            // mMonth is 1-based, the picker expects a 0-based month
            DatePickerDialog dialog = new DatePickerDialog(this, this, mYear, mMonth - 1, mDay);
            dialog.show();
            return true;
        }
        if(id == R.id.chat) {
            // Without a valid selection the item shows a toast and returns false instead of
            // opening chat.
            if(selection>-1 && selection<AllList.size()) {
                Intent i = new Intent(PendingJobList.this, ChatActivity.class);
                i.putExtra("id",AllList.get(selection).getId());
                startActivity(i);
                return  true;
            }
            else
            {
                Toast.makeText(PendingJobList.this, R.string.plsselecttask, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The user id is read from the database before deleteUsers runs, because the status request
     * needs it. The request is asynchronous and its handlers do nothing, so logout continues
     * whatever the server replies.
     */
    private void logoutUser() {
        session.setLogin(false);
        updatechatstatus(db.getUserIdformDB()+"");

        db.deleteUsers();

        // Launching the login activity
        Intent intent = new Intent(PendingJobList.this, LoginActivity.class);
        intent.putExtra("logout","logout");
        startActivity(intent);
        finish();
    }

    private void updatechatstatus(String id) {

        // Sends a GET with status 0 for the given employee id.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag","updatechatstatus");
        params.put("emp_id",id);
        params.put("status",0);
        System.out.println("getting driver info");
        client.get(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {



            }
        });

    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void drawmap(LatLng point1,LatLng point2) {

        // Dereferences map, so initilizeMap must already have set it. Clearing first removes the
        // markers from any earlier call before the two new ones are placed.
        map.clear();
        // Creating MarkerOptions
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.icon));
        // The first point uses the app's icon drawable, and the second is a default marker titled
        // Destination.
        options.position(point1);
        map.addMarker(options);
        map.addMarker(new MarkerOptions()
                .position(point2)
                .title("Destination"));

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // init map.
    @SuppressLint("NewApi")
    private void initilizeMap() {
        // Only the first call fetches and configures the map; later calls leave it unchanged.
        if (map == null) {

            map= ((MapFragment)getFragmentManager().findFragmentById(R.id.map)).getMap();
            map.setTrafficEnabled(true);
            map.getUiSettings().setAllGesturesEnabled(true);

            LatLng dubai = new LatLng(25.2048, 55.2708);
            // The camera moves to a fixed coordinate and then animates to zoom level 10.
            map.moveCamera(CameraUpdateFactory.newLatLng(dubai));
            map.animateCamera(CameraUpdateFactory.zoomTo(10));

            // check if map is created successfully or not
            if (map == null) {
                Toast.makeText(getApplicationContext(),"Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
            }

        }


    }

    private void GetTaskInfo(String c_date)
    {
        // Turns the spinner on here so every caller shows it, including the drawer's refresh. Both
        // response handlers turn it off.
        swipeRefreshLayout.setRefreshing(true);

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The request carries the tag, the user's company id, the user id and the requested date.
        params.put("tag","GetGodoLeadListDatewise");
        params.put("companyid", db.getUserBusinessId());
        params.put("userid",db.getUserIdformDB());
        params.put("date", c_date);

        System.out.println("getting driver info");
        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset.
                String response = new String(responseBody);
                // The list is cleared before parsing. A literal null body, or a status other than
                // true, therefore leaves it empty, and a parse error leaves only the rows added
                // before it.
                AllList.clear();
                System.out.println(response);
                Log.e("Task Info",response);

                try {
                    if(!response.equals("null")) {
                        JSONObject jsonobject = new JSONObject(response);
                        if (jsonobject.getString( "status").equals("true")) {
                            JSONArray jsonarray = jsonobject.getJSONArray("info");
                            System.out.println();

                            for (int i = 0; i < jsonarray.length(); i++) {
                                PGS = new MyPendingJobsGetterSetter();
                                JSONObject jobj = jsonarray.getJSONObject(i);

                                // Only these four statuses are kept and any other row is skipped.
                                // The comparisons are case-sensitive, so Assigned must be
                                // capitalised and the other three lowercase.
                                if(jobj.getString("order_status").equals("Assigned") ||jobj.getString("order_status").equals("pending") || jobj.getString("order_status").equals("inprogress") || jobj.getString("order_status").equals("arrived") )
                                {
                                    // order_date is read as MM/dd/yyyy and rewritten as
                                    // dd-MM-yyyy, so 03/07 becomes 07-03 with the year kept. A
                                    // ParseException here ends the whole loop through the outer
                                    // catch.
                                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                                    Date date = sdf.parse(jobj.optString("order_date"));

                                    DateFormat dt = new SimpleDateFormat( "dd-MM-yyyy" );
                                    String formatDate = dt.format(date );

                                    PGS.setOrder_no(jobj.getString("order_no"));
                                    PGS.setId(jobj.getString("order_id"));
                                    PGS.setCust_name(jobj.optString("cust_name"));
                                    PGS.setDestination(jobj.optString("location"));
                                    PGS.setEmail(jobj.optString("email"));
                                    PGS.setCustomerID(jobj.optString("CustomerID"));
                                    PGS.setVisitPurposeID(jobj.optString("VisitPurposeID"));
                                    PGS.setPaymentMethod(jobj.optString("PaymentMethod"));
                                    PGS.setOrderAmount(jobj.optString("OrderAmount"));
                                    PGS.setBuilding(jobj.optString("bldg_name"));
                                    PGS.setFloor(jobj.optString("floor_no"));
                                    PGS.setFlatno(jobj.optString("room_no"));
                                    PGS.setFile(jobj.optString("attachment"));
                                    PGS.setJob(jobj.optString("order_desc"));
                                    // inprogress is shown as In Progress, and every other kept
                                    // status is shown as received.
                                    if(jobj.optString("order_status").equals("inprogress")) {
                                        PGS.setStatus("In Progress");
                                    }
                                    else {
                                        PGS.setStatus(jobj.optString("order_status"));
                                    }
                                    PGS.setPhoneno(jobj.optString("cust_phone"));
                                    PGS.setLat(jobj.optString("latitude"));
                                    PGS.setLon(jobj.optString("longitude"));
                                    // The time cell is the formatted date, a line break, then the
                                    // order time turned from 24-hour to 12-hour form. With an
                                    // English locale, 14:05:00 becomes 02:05 PM. An unparsable
                                    // time is shown unchanged.
                                    PGS.setTime(formatDate+"\n"+getFormatedDateTime(jobj.optString("order_time"), "HH:mm:ss", "hh:mm a"));
                                    PGS.setShipmentid(jobj.optString("shipmentId"));
                                    PGS.setLastdelvdate(jobj.optString("lastdeliverydate"));
                                    PGS.setRemark(jobj.optString("remarks"));
                                    PGS.setPurposeOfVisit(jobj.optString("PurposeOfVisit"));
                                    AllList.add(PGS);
                                }

                            }

                        }
                        else {
                            // Reached when the JSON status is not true. The list stays empty and
                            // the toast text is fixed.
                            Toast.makeText(PendingJobList.this, "Username or password is incorrect.", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException pe) {
                    pe.printStackTrace();
                }

                // Runs after a normal parse and after either caught exception, so the adapter is
                // always refreshed and the spinner always stops.
                adapterAll.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request leaves AllList and the selection as they were.
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(PendingJobList.this, "Couldn't load tasks. Please try again", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /** A method to download json data from url */
    private String downloadUrl(String strUrl) throws IOException {
        // Stays empty if any step inside the try throws, since the catch only logs.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communcate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(
                    iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            // readLine strips line breaks, so the lines are joined with no separator.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        } catch (Exception e) {
            Log.d(" downloading url", e.toString());
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    @Override
    public void onRefresh() {
        // A swipe reloads whichever date s_date currently holds, not necessarily today.
        GetTaskInfo(s_date);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is 0-based
        s_date = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
        // The picked date replaces s_date, so later refreshes and the map screen use it too.
        GetTaskInfo(s_date);
    }

    /**
     * Parses dateStr with the read pattern and formats it with the write pattern, both in the
     * default locale. If parsing fails, the input is returned unchanged, so abc comes back as abc.
     */
    public static String getFormatedDateTime(String dateStr, String strReadFormat, String strWriteFormat) {

        DateFormat readFormat = new SimpleDateFormat(strReadFormat, Locale.getDefault());
        DateFormat writeFormat= new SimpleDateFormat(strWriteFormat, Locale.getDefault());


        Date date = null;

        try {
            date = readFormat.parse(dateStr);
        } catch ( ParseException e ) {
        }



        // A null date means the parse failed, and that case falls through to return the original
        // string.
        if( date != null ) {
            dateStr = writeFormat.format( date );
        }

        return dateStr;
    }

}
