/*
 * Requests the tasks for the "date" extra with the DbHandler business and user ids under tag
 * "GetGodoLeadListDatewise". It then draws one marker for each returned task whose order_status is
 * in statuses(). That method is the one hook a subclass changes, so the request and drawing code
 * is shared. The map is cleared at the start of every successful reply, and the camera follows the
 * markers as they are added.
 */
package dravanix.godotask.com.driverapp;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dravanix.godotask.com.driverapp.utils.AppConfig;
import dravanix.godotask.com.driverapp.utils.DbHandler;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The day's tasks of the "date" extra as markers on a map. This screen shows the pending list's
 * statuses; CompleteMapActivity and IncompleteMapActivity only choose other statuses.
 */
public class PendingMapActivity extends ActionBarActivity {

    DbHandler db;
    private GoogleMap map;

    /**
     * Matching is exact and case-sensitive through List.contains, so "Assigned" must arrive
     * capitalized; "assigned" would not be drawn.
     */
    protected List<String> statuses() {
        return Arrays.asList("Assigned", "pending", "inprogress", "arrived");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        db = new DbHandler(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar_dashboard);
        setSupportActionBar(toolbar);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21282c")));

        // map must be set before GetTaskInfo, because the reply callback draws on it.
        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        GetTaskInfo(getIntent().getStringExtra("date"));
    }

    private void GetTaskInfo(String date) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "GetGodoLeadListDatewise");
        params.put("companyid", db.getUserBusinessId());
        params.put("userid", db.getUserIdformDB());
        params.put("date", date);
        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                // Cleared before parsing, so a reply of null, a false status or bad JSON leaves an
                // empty map rather than old markers.
                map.clear();
                try {
                    // A body that is exactly the text null is treated as no tasks and not parsed.
                    if (!response.equals("null")) {
                        JSONObject jsonobject = new JSONObject(response);
                        if (jsonobject.getString("status").equals("true")) {
                            JSONArray jsonarray = jsonobject.getJSONArray("info");
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jobj = jsonarray.getJSONObject(i);
                                // Order_status "arrived" is drawn here but skipped by subclasses
                                // whose lists hold only "complete" or "incomplete".
                                if (statuses().contains(jobj.getString("order_status"))) {
                                    // getDouble throws on a missing or non-numeric coordinate; the
                                    // catch below then ends the loop, keeping the markers already
                                    // added and dropping the rest.
                                    LatLng position = new LatLng(jobj.getDouble("latitude"), jobj.getDouble("longitude"));
                                    // The title joins order_no and cust_name with " - "; optString
                                    // yields "" for a missing name, so order "A12" becomes "A12 -
                                    // ".
                                    map.addMarker(new MarkerOptions().position(position)
                                            .title(jobj.getString("order_no") + " - " + jobj.optString("cust_name")));
                                    // The camera moves to each marker in turn at the current zoom,
                                    // so it ends centered on the last matching task.
                                    map.moveCamera(CameraUpdateFactory.newLatLng(position));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failure does nothing: the map keeps whatever it showed before, which is empty on
            // first load.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
