/*
 * Shows the chat for one order, named by the launching intent's "id" extra, under a header with
 * the order number, customer, description, status image and last-update time. onCreate binds the
 * views, requests the header once, and starts a Handler loop that reloads the whole chat every 10
 * seconds into AllList, which ChatAdapter renders. Sending posts one formatted message to the
 * server, appends it to AllList at once, and requests the header again. Every request goes to
 * AppConfig.URL_REGISTER, with a "tag" parameter choosing the server action. onDestroy stops the
 * poll.
 */
package dravanix.godotask.com.driverapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dravanix.godotask.com.driverapp.adapters.ChatAdapter;
import dravanix.godotask.com.driverapp.gettersetters.ChatGetterSetter;
import dravanix.godotask.com.driverapp.gettersetters.Group;
import dravanix.godotask.com.driverapp.utils.AppConfig;
import dravanix.godotask.com.driverapp.utils.DbHandler;
import dravanix.godotask.com.driverapp.utils.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends ActionBarActivity {

    DbHandler db;
    TextView send,orderno,taskinfo;
    EditText chat;
    ImageView photo;
    ListView lv;
    /**
     * Wraps AllList itself, so each change to that list must be followed by notifyDataSetChanged
     * before the rows update.
     */
    private ChatAdapter chatAdapter;
    private ArrayList<Group> ExpListItems;
    private NavigatioExpandableAdapter ExpAdapter;
    Button mapview;
    TextView lastupdated;
    ChatGetterSetter CGS;
    /**
     * Rows on screen: every poll reply clears and refills it, and each send appends one entry,
     * which the next successful poll replaces with the server's copy.
     */
    private List<ChatGetterSetter> AllList = new ArrayList<>();

    List<String> vehic = new ArrayList<String>();
    List<String> vehic_lat = new ArrayList<String>();
    List<String> vehic_lng = new ArrayList<String>();
    List<String> dest = new ArrayList<String>();
    List<String> dest_lng = new ArrayList<String>();
    List<String> dest_lat = new ArrayList<String>();
    LatLng veh, destin;
    String distance, time, mActivityTitle;
    private GoogleMap map;
    private SessionManager session;
    /**
     * Carries the self-reposting poll runnable; onDestroy empties its queue.
     */
    private Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);
        db = new DbHandler(this);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar_dashboard);
        setSupportActionBar(toolbar);

        session = new SessionManager(ChatActivity.this);
        mActivityTitle = getTitle().toString();
        lv = (ListView) findViewById(R.id.list);
        chatAdapter = new ChatAdapter(ChatActivity.this, AllList);
        lv.setAdapter(chatAdapter);

        orderno = (TextView) findViewById(R.id.orderno);
        taskinfo = (TextView) findViewById(R.id.taskinfo);
        photo = (ImageView) findViewById(R.id.photo);
        lastupdated = (TextView) findViewById(R.id.lastupdated);

        // Every request in this screen reads the same "id" extra from the launching intent as the
        // order id.
        getOrderInfo(getIntent().getStringExtra("id"));

        // Poll the chat for this order every 10 seconds
        handler = new Handler();
        // post() runs the first poll at once. Each run then re-posts itself, so polls continue at
        // 10-second spacing on the main thread until onDestroy removes it.
        handler.post(new Runnable() {

            @Override
            public void run() {

                GetChat( getIntent().getStringExtra("id"));
                handler.postDelayed(this, 10*1000);
            }
        });

        chat = (EditText) findViewById(R.id.tvchat);
        send = (TextView) findViewById(R.id.send);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a completely empty field is refused, so text made only of spaces is still
                // sent.
                if(!chat.getText().toString().equals("")) {

                    // Both formats use the default locale, so the month abbreviation follows the
                    // device language.
                    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yy");

                    SimpleDateFormat tf = new SimpleDateFormat("HH:mm");

                    String time = tf.format(new Date());
                    String date = df.format(new Date());

                    // Wire format for one message: "|", a one-character sender code "D", ":", the
                    // text, "^", then the stamp. The leading "|" separates it from earlier
                    // messages in the stored chat. So a "|" or "^" typed in the text is sent as a
                    // look-alike, or it would read back as separate entries or as the stamp.
                    String text = chat.getText().toString().replace('|', '\u00a6').replace('^', '\u02c6');
                    // Example: typing "hi" posts "|D:hi^" followed by the date and time. GetChat
                    // splits the stored chat on "|", giving "D:hi^…", and reads back person "D"
                    // and message "hi^…".
                    updatemgrchat(getIntent().getStringExtra("id"), "|D:"+text+"^"+date + " " + time);

                    CGS = new ChatGetterSetter();
                    // Built to match what GetChat makes from the server copy, with the "D:" prefix
                    // dropped, so the row does not change when the next poll replaces it.
                    CGS.setMsg(text+"^"+date + " " + time);
                    CGS.setPerson("D");
                    AllList.add(CGS);
                    chatAdapter.notifyDataSetChanged();

                    chat.setText("");
                    // Issued right after updatemgrchat. The two requests are independent, so
                    // nothing orders their replies.
                    getOrderInfo(getIntent().getStringExtra("id"));
                }
                else
                {
                    Toast.makeText(ChatActivity.this, "Enter text to send..", Toast.LENGTH_SHORT).show();
                }

            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21282c")));

    }

    /**
     * Replaces AllList with the server's chat for the order. It runs on each 10-second tick of the
     * poll.
     */
    private void GetChat(String id) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "getmgrchat");
        params.put("order_id", id);

        System.out.println("getting driver info");
        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String res = new String(response);

                // Cleared before parsing. A literal "null" reply, a non-"true" status or bad JSON
                // therefore leaves the list empty once 202 notifies the adapter.
                AllList.clear();
                System.out.println(res);
                try {
                    if (!res.equals("null")) {
                        JSONObject result = new JSONObject(res);
                        if (result.getString("status").equals("true")) {
                            JSONObject jobj = result.getJSONObject("info");

                            // Messages are "|"-separated, each as "<person>:<text>"
                            String data[]= jobj.getString("chat").split("\\|");

                            // Index 0 is whatever comes before the first "|"; a message starts
                            // with "|", so that part is empty. Example: "|D:hi^t|M:ok^t" splits to
                            // "", "D:hi^t", "M:ok^t", and two rows are added.
                            for(int i =1; i< data.length;i++) {
                                CGS = new ChatGetterSetter();
                                // Skips empty segments produced by "||", and one-character
                                // segments, which hold no "<person>:" and would make the
                                // substring calls throw.
                                if(data[i].length() > 1)
                                {
                                    // Drops the one-character person code and the character after
                                    // it, which the send format makes ":".
                                    CGS.setMsg(data[i].substring(2));
                                    CGS.setPerson(data[i].substring(0,1));
                                    AllList.add(CGS);
                                }
                            }

                        } else {
                            // A status other than "true" shows this toast and leaves the list
                            // empty.
                            Toast.makeText(ChatActivity.this, "Username or password is incorrect.", Toast.LENGTH_SHORT).show();

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs whether parsing succeeded or not, so the adapter always sees the cleared or
                // refilled list.
                chatAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable errorResponse) {

            }
        });

    }

    /**
     * Posts one already formatted message for the order. The reply is ignored, and the local row
     * is added by the caller whether or not this succeeds.
     */
    private void updatemgrchat(String id, String msg) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "updatemgrchat");
        params.put("order_id", id);
        params.put("msg", msg);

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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // The menu adds its items to the action bar; only the home item is handled below.
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {


            case android.R.id.home:
                // Up closes this screen and returns to the screen that opened it.
                finish();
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
        Intent intent = new Intent(ChatActivity.this, LoginActivity.class);

        intent.putExtra("logout", "logout");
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
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the 10-second chat poll, which would otherwise go on after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Fills the header views from the order's "info" object. A status other than "true" leaves
     * them unchanged.
     */
    private void getOrderInfo(String id) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "taskinfobyid");
        params.put("order_id", id);

        System.out.println("getting driver info");
        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                System.out.println("On success");
                try {
                    String res = new String(response);
                    System.out.println(res);
                    JSONObject result = new JSONObject(res);
                    if (result.getString("status").equals("true")) {

                        JSONObject jobj = result.getJSONObject("info");
                        String order_no = jobj.getString("order_no");
                        // optString gives "" for a missing key, so a missing location shows as the
                        // name followed by " - ".
                        String customername = jobj.optString("cust_name") + " - " + jobj.optString("location");

                        // getString throws for a missing key. Because the setText calls come after
                        // this, a missing order_no or order_desc leaves the whole header
                        // unchanged.
                        String task = jobj.getString("order_desc");

                        orderno.setText(order_no);
                        taskinfo.setText(customername+"\r\n"+task);


                        String orderstatus = jobj.optString("order_status");

                        // Any other status, including an empty one, keeps the image already shown.
                        switch (orderstatus) {
                            case "pending":
                                photo.setImageResource(R.drawable.pendingpackage);
                                break;
                            case "complete":
                                photo.setImageResource(R.drawable.completepackage);
                                break;

                            case "incomplete":
                                photo.setImageResource(R.drawable.incompletepackage);
                                break;


                            default:
                                break;
                        }

                        // Show only the HH:mm part of the timestamp
                        lastupdated.setText(jobj.getString("last_updated").substring(11, 16));
                    }
                } catch (JSONException e) {
                    // Covers missing keys and malformed JSON; the screen keeps whatever it showed
                    // before.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });

    }
}
