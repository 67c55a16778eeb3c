/*
 * Collects a new customer's name, mobile number, email and address and posts them with the tag
 * "CreateCustomer" to AppConfig.URL_REGISTER, together with the business id read from DbHandler.
 * The save button sends only once the name field is non-empty; the other fields go out as typed,
 * empty or not. A reply whose "Status" reads "true" sets RESULT_OK and closes the screen. Any
 * other reply, unparsable JSON or a transport failure leaves the form open with a retry toast.
 */
package dravanix.godotask.com.driverapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dravanix.godotask.com.driverapp.utils.AppConfig;
import dravanix.godotask.com.driverapp.utils.DbHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a customer of the driver's business. RESULT_OK tells EditTask to reload its customer list.
 */
public class CreateCustomer extends Activity {

    /**
     * Form fields bound in onCreate; SaveCustomer reads their text while building the request, so
     * edits made after sending are not part of it.
     */
    EditText et_customer_name, et_mobile_no, et_email, et_address;
    DbHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_customer);
        db = new DbHandler(this);

        et_customer_name = findViewById(R.id.et_customer_name);
        et_mobile_no = findViewById(R.id.et_mobile_no);
        et_email = findViewById(R.id.et_email);
        et_address = findViewById(R.id.et_address);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is required: a blank name with a filled mobile number shows the
                // field error and sends nothing.
                if (et_customer_name.getText().toString().isEmpty()) {
                    et_customer_name.setError("Enter customer name");
                } else {
                    SaveCustomer();
                }
            }
        });
    }

    private void SaveCustomer() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("tag", "CreateCustomer");
        requestParams.put("CompanyID", db.getUserBusinessId());
        requestParams.put("CustomerName", et_customer_name.getText().toString());
        requestParams.put("MobileNo", et_mobile_no.getText().toString());
        requestParams.put("Email", et_email.getText().toString());
        requestParams.put("Address", et_address.getText().toString());
        asyncHttpClient.post(AppConfig.URL_REGISTER, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The key is "Status" with a capital S and the value is compared as text; any
                    // other value falls through to the toast below, and a missing key throws and
                    // is caught.
                    if (new JSONObject(new String(responseBody)).getString("Status").equals("true")) {
                        setResult(RESULT_OK);
                        finish();
                        // Returning here keeps the failure toast below from showing after a
                        // successful save.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(CreateCustomer.this, "Couldn't save details. Please try again", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(CreateCustomer.this, "Couldn't save details. Please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
