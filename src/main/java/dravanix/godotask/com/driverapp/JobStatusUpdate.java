/*
 * Shows the order number from the "ord_no" extra, lets the driver pick complete or incomplete and
 * type a remark, and sends both with a timestamp to AppConfig.URL_REGISTER as a GET with tag
 * "updatetaskstatus". On any successful reply, whatever its body, it starts PendingJobList and
 * closes itself; on failure it stays open with a retry toast.
 */
package dravanix.godotask.com.driverapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dravanix.godotask.com.driverapp.utils.AppConfig;
import dravanix.godotask.com.driverapp.utils.DbHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Marks the task given by the "id" extra complete or incomplete with a remark, then goes back to
 * the pending list.
 */
public class JobStatusUpdate extends ActionBarActivity {

    DbHandler db;
    RadioGroup rg_status;
    EditText et_remarks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_status_update);
        db = new DbHandler(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar_dashboard);
        setSupportActionBar(toolbar);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21282c")));

        ((TextView) findViewById(R.id.orderno)).setText(getIntent().getStringExtra("ord_no"));
        rg_status = (RadioGroup) findViewById(R.id.rg_status);
        // Complete is preselected, and the click handler treats every checked id except
        // rb_incomplete as complete, so the request always carries one of the two words.
        rg_status.check(R.id.rb_complete);
        et_remarks = (EditText) findViewById(R.id.et_remarks);

        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String status = rg_status.getCheckedRadioButtonId() == R.id.rb_incomplete ? "incomplete" : "complete";
                String remark = et_remarks.getText().toString();
                // An empty remark is sent as "*blank*", so the remark slot in the packed remarks
                // string is never empty.
                updatestatus(getIntent().getStringExtra("id"), status, remark.isEmpty() ? "*blank*" : remark);
            }
        });
    }

    private void updatestatus(String orderid, String status, String remark) {
        // Locale.ENGLISH keeps the digits and format fixed whatever the device locale; the one
        // dateTime value goes into both remarks and lastdatetime, so they match to the second.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        String dateTime = sdf.format(Calendar.getInstance().getTime());

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "updatetaskstatus");
        // The status parameter is the word after DbHandler.ConvertStatus, while the remarks entry
        // keeps the raw "complete" or "incomplete".
        params.put("status", db.ConvertStatus(status));
        params.put("orderid", orderid);
        params.put("update_status", "true");
        // Packed as "|" + time + "^" + remark + "^" + status, so an empty remark on an incomplete
        // task becomes "|<time>^*blank*^incomplete".
        params.put("remarks", "|" + dateTime + "^" + remark + "^" + status);
        params.put("lastdatetime", dateTime);
        client.get(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A new PendingJobList is started rather than returning to an earlier one, and
                // finish removes this screen from the back stack.
                startActivity(new Intent(JobStatusUpdate.this, PendingJobList.class));
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(JobStatusUpdate.this, "Couldn't update the status. Please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
