/*
 * Edits an existing job passed in the launching intent under the "jobs" extra: the form is
 * prefilled from that job, the user changes fields, and the save button posts the result to
 * AppConfig.URL_REGISTER with the tag "updateGodolead". Purpose and customer are picked from lists
 * fetched from the same URL, and the update sends the chosen ids, not the visible text. Date and
 * time pickers write into mYear to mMinute, which become TaskDate_time. A GoogleApiClient
 * connected in onCreate backs the place autocomplete that fills latitude and longitude. Its
 * connection also starts a location settings check and fused location updates, which onPause
 * removes, onResume requests again and onDestroy ends by disconnecting.
 */
package dravanix.godotask.com.driverapp;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dravanix.godotask.com.driverapp.adapters.PlaceAutocompleteAdapter;
import dravanix.godotask.com.driverapp.gettersetters.Customer;
import dravanix.godotask.com.driverapp.gettersetters.MyPendingJobsGetterSetter;
import dravanix.godotask.com.driverapp.gettersetters.Purpose;
import dravanix.godotask.com.driverapp.utils.AppConfig;
import dravanix.godotask.com.driverapp.utils.DbHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own fused LocationListener, its own GoogleApiClient connection listener and
 * the callback for the location settings check, so all three results arrive in the methods below.
 */
public class EditTask extends Activity implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<LocationSettingsResult>{
    /**
     * Form fields, bound in onCreate. Clicking et_purpose or et_customer_name opens a selection
     * dialog, and clicking et_date or et_time opens a picker.
     */
    EditText et_purpose, et_customer_name, et_mobile_no, et_email, et_order_number, et_date, et_time,
            et_latitude, et_longitude, et_building_name, et_roomno, et_floorno, et_order_amount,
            et_remarks;
    /**
     * Suggestions come from a PlaceAutocompleteAdapter. Picking one looks up the place and writes
     * its coordinates into et_latitude and et_longitude.
     */
    AutoCompleteTextView et_location;
    DbHandler db;
    Customer customer;
    ListView lv_customer;
    Purpose purpose;
    /**
     * ar_customer and ars_customer are filled together in one loop, so index i in the name list
     * shown by the dialog is the Customer at index i. ar_purpose and ars_purpose pair up the same
     * way, and all four are cleared before each fetch.
     */
    ArrayList<Customer> ar_customer = new ArrayList<>();
    ArrayList<Purpose> ar_purpose = new ArrayList<>();
    ArrayList<String> ars_purpose = new ArrayList<>();
    ArrayList<String> ars_customer = new ArrayList<>();
    Button btn_save;
    /**
     * Request codes that onActivityResult uses to tell the location settings dialog apart from the
     * create-customer screen.
     */
    int REQUEST_CHECK_SETTINGS = 100;

    int REQUEST_CREATE_CUSTOMER = 200;
    /**
     * Values of the job being edited, copied from the intent in onCreate. The task, customer and
     * purpose ids go into the update request, and the two ids are replaced when the user picks
     * another customer or purpose.
     */
    String s_purpose, s_choosen_taskid, s_choosen_customerid, s_choosen_purposeid, s_choosen_customername, s_choosen_phonenumber,
            s_choosen_email, s_choosen_orderno, s_choosen_date, s_choosen_location, s_choosen_longitude, s_choosen_latitude,
            s_choosen_building_name, s_choosen_floorno, s_choosen_roomno, s_choosen_payment, s_choosen_order_amt,
            s_choosen_remark;
    /**
     * Snapshot of the form taken when save is pressed; UpdateLead reads these strings, not the
     * views.
     */
    String s_customer_name, s_mobile_no, s_email, s_order_number, s_date, s_time, s_location, s_latitude,
            s_longitude, s_building_name, s_roomno, s_floorno, s_payment, s_order_amount, s_remarks;
    /**
     * s_payment_id is the spinner position plus one, so Cash is "1" and Credit Card is "2"; only
     * the spinner listener writes it.
     */
    String s_payment_id, s_choosen_purposename;
    LocationManager lm;
    /**
     * Latest location from the fused provider, stored by onLocationChanged and read by updateUI;
     * it stays null until the first update arrives.
     */
    Location mCurrentLocation;

    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest locationRequest;
    Spinner et_payment;
    /**
     * Date and time of the task. mMonth is 1-based, one more than Calendar.MONTH, so it must be
     * lowered by one before going back into a DatePickerDialog.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    ArrayList<String> ar_places = new ArrayList<>();
    /**
     * Bounds handed to the autocomplete adapter together with the client.
     */
    private static final LatLngBounds LAT_LNG_BOUNDS = new LatLngBounds(
            new LatLng(-40, -168), new LatLng(71, 136));
    /**
     * Order matters: each entry's spinner position plus one is the payment id sent, and the preset
     * selection relies on Cash being at index 0.
     */
    ArrayList<String> payment_types = new ArrayList<>();

    /**
     * Reads the job, wires every field to its listeners, and only then writes the job's values
     * into the views. Because of that order, the preset text replaces anything the setup steps
     * wrote earlier, such as the first et_date text.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_task);
        //Get the passed values
        MyPendingJobsGetterSetter pendingJob=   getIntent().getParcelableExtra("jobs");
        // The intent must carry a "jobs" parcelable; without it pendingJob is null and this line
        // throws before the form is filled.
        Log.e("Choosen order",pendingJob.getJob());

        s_choosen_taskid = pendingJob.getId();
        s_choosen_purposeid = pendingJob.getVisitPurposeID();
        s_choosen_purposename=pendingJob.getPurposeOfVisit();
        s_choosen_customerid = pendingJob.getCustomerID();
        s_choosen_customername = pendingJob.getCust_name();
        s_choosen_phonenumber = pendingJob.getPhoneno();
        s_choosen_email = pendingJob.getEmail();
        s_choosen_orderno = pendingJob.getOrder_no();
        s_choosen_date = pendingJob.getLastdelvdate();
        s_choosen_location = pendingJob.getDestination();
        s_choosen_latitude = pendingJob.getLat();
        s_choosen_longitude = pendingJob.getLon();
        s_choosen_building_name = pendingJob.getBuilding();
        s_choosen_floorno = pendingJob.getFloor();
        s_choosen_roomno = pendingJob.getFlatno();
        s_choosen_payment = pendingJob.getPaymentMethod();
        s_choosen_order_amt = pendingJob.getOrderAmount();
        s_choosen_remark = pendingJob.getRemark();

        //Load list of payment types
        payment_types.add("Cash");
        payment_types.add("Credit Card");
        ///Create an instance of google API client//////
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // connect returns at once. onConnected runs later, and only then are the settings check
        // and the location updates started.
        mGoogleApiClient.connect();
        //Place the autocomplete adapter
        PlaceAutocompleteAdapter mPlaceAutocompleteAdapter = new PlaceAutocompleteAdapter(this, mGoogleApiClient,
                LAT_LNG_BOUNDS, null);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // With a 30 000 ms interval and a 5 000 ms fastest interval, updates are wanted every 30
        // seconds but are accepted as often as every 5 seconds when other requests produce them.
        locationRequest.setInterval(30* 1000);
        locationRequest.setFastestInterval(5 * 1000);
        // Runtime location permission exists from API 23 on. The request is made when either
        // permission is missing, and its answer is not awaited here.
        if (Build.VERSION.SDK_INT >= 23) {
            int hasFineLocPermission = checkSelfPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION);
            int hasCoarseLocPermission = checkSelfPermission(
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasFineLocPermission != PackageManager.PERMISSION_GRANTED ||
                    hasCoarseLocPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        123);
            }
        }
        //Create an instance of database handler object
        db = new DbHandler(this);
        //Create an instance of calendar
        final Calendar c = Calendar.getInstance();
        // Today's values are the defaults. The task's own date may replace the day fields next,
        // while mHour and mMinute keep the current clock time.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH)+1;
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        // The task's own date, shown in et_date below, is where the date picker and the sent
        // TaskDate_time start; today stays when the job has none.
        try {
            Calendar task = Calendar.getInstance();
            // Parses "MM/dd/yyyy". A job date in any other form throws ParseException, which is
            // caught and leaves today's date in place. SimpleDateFormat is lenient by default, so
            // a month of 13 rolls into January of the next year instead of failing.
            task.setTime(new SimpleDateFormat("MM/dd/yyyy").parse(s_choosen_date));
            mYear = task.get(Calendar.YEAR);
            mMonth = task.get(Calendar.MONTH) + 1;
            mDay = task.get(Calendar.DAY_OF_MONTH);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //Purpose and customer fields open selection dialogs
        et_purpose = findViewById(R.id.et_purpose);
        et_purpose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetPurposeOfVisit();
            }
        });
        et_customer_name = findViewById(R.id.et_customer_name);
        et_customer_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetCustomerList();
            }
        });
        //Setup the rest of the values
        et_mobile_no = findViewById(R.id.et_mobile_no);
        et_email = findViewById(R.id.et_email);
        et_order_number = findViewById(R.id.et_order_number);
        et_date = findViewById(R.id.et_date);
        // Shows the date as year-month-day without padding. The preset step further down replaces
        // this text with the job's date string as received.
        et_date.setText(mYear + "-" + mMonth + "-" + mDay);
        et_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog= new DatePickerDialog(EditTask.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // The picker's month is 0-based, hence the +1. s_date holds the date part
                        // until a time is chosen.
                        s_date=year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                        // The picked date and time are kept in mYear to mMinute for TaskDate_time.
                        mYear = year;
                        mMonth = monthOfYear + 1;
                        mDay = dayOfMonth;
                        // Picking a date opens a 12-hour time picker right away, and et_date
                        // changes only once a time is set. Cancelling the time picker keeps the
                        // new mYear, mMonth and mDay, so the update sends the new date while
                        // et_date still shows the old text.
                        TimePickerDialog mTimePicker = new TimePickerDialog(EditTask.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                mHour = selectedHour;
                                mMinute = selectedMinute;
                                // Hour and minute are not padded, so hour 9 and minute 5 show as
                                // "9:5".
                                et_date.setText(s_date +" "+ selectedHour + ":" + selectedMinute );
                            }
                        }, mHour, mMinute, false);
                        mTimePicker.show();
                    }
                }, mYear, mMonth - 1, mDay);
                datePickerDialog.show();
            }
        });

        et_time = findViewById(R.id.et_time);
        // Starts from the current clock time; hour 14 and minute 7 give "2:7 PM".
        et_time.setText(setTime(mHour, mMinute));
        et_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A 24-hour picker that writes the same mHour and mMinute as the time step after
                // the date picker, so whichever picker was used last decides the time sent.
                TimePickerDialog mTimePicker = new TimePickerDialog(EditTask.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        mHour = selectedHour;
                        mMinute = selectedMinute;
                        et_time.setText(setTime(selectedHour, selectedMinute));
                    }
                }, mHour, mMinute, true);
                mTimePicker.show();
            }
        });
        et_location= findViewById(R.id.et_location);
        et_location.setAdapter(mPlaceAutocompleteAdapter);
        final ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
                = new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(@NonNull PlaceBuffer places) {
                // On a failed lookup the buffer is released and the coordinate fields keep their
                // previous values.
                if (!places.getStatus().isSuccess()){
                    Log.e("TAG", "onResult: Place query did not complete successfully: "+places.getStatus().toString());
                    places.release();
                    return;
                }
                // Only the first place in the buffer is used, and its viewport centre, not its own
                // LatLng, becomes the coordinates.
                final Place place=places.get(0);

                et_latitude.setText(""+place.getViewport().getCenter().latitude);
                et_longitude.setText(""+place.getViewport().getCenter().longitude);
                // The buffer is released on both paths once the values are read.
                places.release();
            }
        };
        AdapterView.OnItemClickListener mAutocompleteClickListener
                =new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The lookup by place id is asynchronous, and its result reaches
                // mUpdatePlaceDetailsCallback.
                final String placeId=mPlaceAutocompleteAdapter.getItem(position).getPlaceId();
                Places.GeoDataApi.getPlaceById(mGoogleApiClient,placeId)
                        .setResultCallback(mUpdatePlaceDetailsCallback);
            }
        };
         et_location.setOnItemClickListener(mAutocompleteClickListener);

        // The callbacks above read et_latitude and et_longitude only when they run, and a
        // suggestion click cannot come before these assignments finish.
        et_latitude = findViewById(R.id.et_latitude);
        et_longitude = findViewById(R.id.et_longitude);

        et_building_name = findViewById(R.id.et_building_name);
        et_floorno = findViewById(R.id.et_floorno);
        et_roomno = findViewById(R.id.et_roomno);
        et_payment = findViewById(R.id.et_payment);
        //Set up spinner with payment
         ArrayAdapter<String> payment_adapter= new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,payment_types);
        payment_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        et_payment.setAdapter(payment_adapter);
        // "1" selects Cash; any other value, the empty string included, selects Credit Card.
        if(s_choosen_payment.equals("1")) {
            et_payment.setSelection(0);
        }else{
            et_payment.setSelection(1);
        }
        et_payment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 gives "1" and position 1 gives "2", matching the preset selection
                // above.
                s_payment_id=""+(position+1);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        et_order_amount = findViewById(R.id.et_order_amount);
        et_remarks = findViewById(R.id.et_remarks);

       ////Set the preset values
        et_purpose.setText(s_choosen_purposename);
        et_customer_name.setText(s_choosen_customername);
        et_mobile_no.setText(s_choosen_phonenumber);
        et_email.setText(s_choosen_email);
        et_email.setText(s_choosen_email);
        et_order_number.setText(s_choosen_orderno);
        et_date.setText(s_choosen_date);
        et_location.setText(s_choosen_location);
        et_longitude.setText(s_choosen_longitude);
        et_latitude.setText(s_choosen_latitude);
        et_building_name.setText(s_choosen_building_name);
        et_floorno.setText(s_choosen_floorno);
        et_roomno.setText(s_choosen_roomno);
        et_order_amount.setText(s_choosen_order_amt);
        et_remarks.setText(s_choosen_remark);

        //Click listener for save button
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Get EditText Values
                s_purpose = et_purpose.getText().toString();
                s_customer_name = et_customer_name.getText().toString();
                s_mobile_no = et_mobile_no.getText().toString();
                s_email = et_email.getText().toString();
                s_order_number = et_order_number.getText().toString();
                s_date = et_date.getText().toString();
                s_time = et_time.getText().toString();
                s_location = et_location.getText().toString();
                s_latitude = et_latitude.getText().toString();
                s_longitude = et_longitude.getText().toString();
                s_building_name = et_building_name.getText().toString();
                s_roomno = et_roomno.getText().toString();
                s_floorno = et_floorno.getText().toString();
                s_payment = s_payment_id;
                s_order_amount = et_order_amount.getText().toString();
                s_remarks = et_remarks.getText().toString();
                //Check for empty values
                if (s_purpose.isEmpty()) {
                    et_purpose.setError("Enter purpose");
                }else if (s_customer_name.isEmpty()){
                    et_customer_name.setError("Enter customer name");
                }
                else if (s_mobile_no.isEmpty()){
                    et_mobile_no.setError("Enter mobile number");
                }
                else if (s_email.isEmpty()){
                    et_email.setError("Enter email");
                }
                //Else proceed to update the lead
                else {
                    // Reached only when purpose, customer name, mobile number and email are all
                    // non-empty.
                    UpdateLead();
                }
            }
        });
    }


    /**
     * Posts the edited task as form parameters and, when Status is "true", ends the activity with
     * RESULT_OK. The typed purpose text, customer name and email are not part of the request; the
     * server gets the ids in s_choosen_purposeid and s_choosen_customerid and the mobile number as
     * typed.
     */
    private void UpdateLead() {
        //Create an instance of Waiting dialog
        final ProgressDialog progressDialog = new ProgressDialog(this);
        // The progress dialog is dismissed in each callback branch below, including the "null"
        // response and JSON errors.
        progressDialog.setMessage("Saving Lead..");
        progressDialog.show();
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);

        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        //Server connection
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("taskId", s_choosen_taskid);
        // Business and user ids come from the local DbHandler, and the user id is sent both as
        // DriverID and as modifiedBy.
        requestParams.put("companyid", db.getUserBusinessId());
        requestParams.put("CustomerID", s_choosen_customerid);
        requestParams.put("VisitPurposeID", s_choosen_purposeid);
        requestParams.put("OrderNumber", s_order_number);
        requestParams.put("OrderAmount", s_order_amount);
        requestParams.put("PaymentMethod", s_payment);
        requestParams.put("BulidingNo", s_building_name);
        requestParams.put("RoomNo", s_roomno);
        requestParams.put("FloorNo", s_floorno);
        requestParams.put("Mobile", s_mobile_no);
        requestParams.put("DriverID", db.getUserUserId());
        // TaskDate_time is the task's date and time as picked in the form, modifiedDate the device
        // clock at the moment of saving. Hours and minutes are not zero-padded, so 9:07 is sent as
        // "9:7".
        requestParams.put("TaskDate_time", mDay + "-" + mMonth + "-" + mYear + " " + mHour + ":" + mMinute);
        requestParams.put("Location_name", s_location);
        requestParams.put("latitude", s_latitude);
        requestParams.put("longitude", s_longitude);
        requestParams.put("description", s_remarks);
        requestParams.put("modifiedBy", db.getUserUserId());
        requestParams.put("modifiedDate", day + "-" + month + "-" + year + " " + hour + ":" + minute);
        requestParams.put("tag", "updateGodolead");
        // The post is asynchronous, so the handler's callbacks run after UpdateLead has returned.
        asyncHttpClient.post(AppConfig.URL_REGISTER, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s_response = new String(responseBody);
                Log.e("Edit Response", s_response);
                try{
                    // A body that is exactly "null" skips parsing: the dialog closes with no
                    // message and the activity stays open.
                    if(!s_response.equals("null")){
                        JSONObject jsonObject= new JSONObject(s_response);
                        // A response without "Status" throws JSONException and goes to the catch
                        // branch below, which shows the failure message.
                        String s_status= jsonObject.getString("Status");
                        if(s_status.equals("true")){
                            // setResult must come before finish for the starting activity to
                            // receive RESULT_OK.
                            setResult(RESULT_OK);
                            finish();
                            Toast.makeText(EditTask.this, "Task saved successfully", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            Toast.makeText(EditTask.this, "Couldn't save details. Please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                    progressDialog.dismiss();
                }
                catch (JSONException e){
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(EditTask.this, "Couldn't save details. Please try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On an HTTP failure only the dialog closes; no message is shown and the form
                // keeps its values.
                progressDialog.dismiss();
            }
        });
    }
    /**
     * Shows the purpose names in a list. The clicked position indexes ar_purpose, which lines up
     * because both lists were filled in the same order.
     */
    public void showPurposeDialog(ArrayAdapter<String>arrayAdapter){
        final Dialog myDialog= new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setCancelable(true);
        myDialog.setContentView(R.layout.purpose_dialog);
        //Set up listview
        ListView lv_purpose= myDialog.findViewById(R.id.lv_purpose);
        lv_purpose.setAdapter(arrayAdapter);
        lv_purpose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // UpdateLead sends this id as VisitPurposeID; the text is only for display.
                purpose= ar_purpose.get(position);
                s_choosen_purposeid=purpose.getID();
                et_purpose.setText(purpose.getPurposeOfVisit());
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }
    /**
     * Shows the customer names with an add button. The button opens CreateCustomer for a result,
     * and a RESULT_OK from that screen makes onActivityResult fetch the list again and reopen this
     * dialog.
     */
    public void showCustomerDialog(ArrayAdapter<String>arrayAdapter){
        final Dialog myDialog= new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setCancelable(true);
        myDialog.setContentView(R.layout.customer_details);
        ImageButton img_btn_add_customer= myDialog.findViewById(R.id.img_btn_add_customer);
        img_btn_add_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent= new Intent(getApplicationContext(),CreateCustomer.class);
                startActivityForResult(mIntent,REQUEST_CREATE_CUSTOMER);
                myDialog.dismiss();
            }
        });
        //Set up listview
        lv_customer= myDialog.findViewById(R.id.lv_customer);
        lv_customer.setAdapter(arrayAdapter);
        lv_customer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a customer overwrites the mobile number and email fields, discarding any
                // edits made to them.
                customer= ar_customer.get(position);
                s_choosen_customerid=customer.getID();
                et_customer_name.setText(customer.getCustomerName());
                et_mobile_no.setText(customer.getMobileNo());
                et_email.setText(customer.getEmail());
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    //Get Purpose of Visit from server
    private void GetPurposeOfVisit() {
        //Create an instance of Waiting dialog
        final ProgressDialog progressDialog = new ProgressDialog(this);
        // Fetches the purposes for the user's business and opens the selection dialog with them.
        progressDialog.setMessage("Loading Data..");
        progressDialog.show();

        //Server connection
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("CompanyID", db.getUserBusinessId());
        requestParams.put("tag", "GetPurposeOfVisit");
        // Because the lists are cleared before the request, they are empty while it runs, and a
        // failed request leaves them empty.
        ar_purpose.clear();
        ars_purpose.clear();
        asyncHttpClient.post(AppConfig.URL_REGISTER, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s_response = new String(responseBody);
                Log.e("Response", s_response);
                try {
                    // A "null" body closes the progress dialog without opening the selection
                    // dialog.
                    if (!s_response.equals("null")) {
                        JSONObject jsonObject = new JSONObject(s_response);
                        String s_status = jsonObject.getString("Status");
                        //If status is true
                        if (s_status.equals("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("Data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                // A missing key throws JSONException and stops the loop. The items
                                // added so far stay in the lists, but no dialog opens.
                                Purpose purpose= new Purpose(jsonObject1.getString("ID"),
                                        jsonObject1.getString("PurposeOfVisit"));
                                ar_purpose.add(purpose);
                                ars_purpose.add(jsonObject1.getString("PurposeOfVisit"));
                            }
                        } else {
                            // A Status other than "true" shows this message and still opens the
                            // dialog, with an empty list.
                            Toast.makeText(EditTask.this, "No Data Available", Toast.LENGTH_SHORT).show();
                        }
                        // The adapter wraps ars_purpose directly, so its rows are the names
                        // gathered above, in order.
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(EditTask.this,
                                R.layout.list_item, R.id.txt_list_item, ars_purpose);
                        showPurposeDialog(dataAdapter);
                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                progressDialog.dismiss();

            }
        });
    }
    //Get Customer list
    private void GetCustomerList() {
        //Create an instance of Waiting dialog
        final ProgressDialog progressDialog = new ProgressDialog(this);
        // Follows the same flow as the purpose fetch, using the customer tag. It also runs again
        // after a new customer is created.
        progressDialog.setMessage("Loading Customers..");
        progressDialog.show();

        //Server connection
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        requestParams.put("CompanyID", db.getUserBusinessId());
        requestParams.put("tag", "GetAllCustomers");
        ar_customer.clear();
        ars_customer.clear();
        asyncHttpClient.post(AppConfig.URL_REGISTER, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s_response = new String(responseBody);
                Log.e("Response", s_response);
                try {
                    if (!s_response.equals("null")) {
                        JSONObject jsonObject = new JSONObject(s_response);
                        String s_status = jsonObject.getString("Status");
                        //If status is true
                        if (s_status.equals("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("Data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                // Each entry must have ID, CustomerName, MobileNo, Email and
                                // Address. A missing one ends the parse in the catch branch, and
                                // no dialog opens.
                                Customer customer = new Customer(jsonObject1.getString("ID"), jsonObject1.getString("CustomerName"),
                                        jsonObject1.getString("MobileNo"), jsonObject1.getString("Email"), jsonObject1.getString("Address"));
                                ar_customer.add(customer);
                                ars_customer.add(jsonObject1.getString("CustomerName"));
                            }
                        } else {
                            // As with purposes, a Status other than "true" still opens the dialog,
                            // with an empty list.
                            Toast.makeText(EditTask.this, "No Data Available", Toast.LENGTH_SHORT).show();
                        }
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(EditTask.this,
                                R.layout.list_item, R.id.txt_list_item, ars_customer);
                        showCustomerDialog(dataAdapter);
                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Handles the results of the settings resolution dialog and of the create-customer screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings outcome is only reported. Location updates were already requested in
        // onConnected and are not restarted here.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(getApplicationContext(), "GPS enabled", Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(getApplicationContext(), "GPS is not enabled", Toast.LENGTH_LONG).show();
            }
        }
        else if(requestCode==REQUEST_CREATE_CUSTOMER){
            if(resultCode==RESULT_OK){
                // Reloading the customer list ends by opening the customer dialog, where the new
                // customer can be picked.
                GetCustomerList();
            }
        }
    }

    /**
     * Formats a 24-hour clock value as 12-hour text without zero padding. 9 and 5 give "9:5 AM",
     * 12 and 0 give "12:0 PM", 0 and 5 give "12:5 AM", and 13 and 30 give "1:30 PM".
     */
    public String setTime(int hour, int minute) {
        String s_ampm;
        if (hour == 12) {
            s_ampm = "PM";
        }else if(hour==0){
            hour=12;
            s_ampm = "AM";
        }
        else if (hour < 12) {
            s_ampm = "AM";
        } else {
            hour=hour-12;
            s_ampm = "PM";
        }

        String time = hour + ":" + minute + " " + s_ampm;
        return time;
    }
    /**
     * Left empty: when the client cannot connect, onConnected never runs, so neither the settings
     * check nor the location updates start, and nothing is shown.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    ////////gps//////////
    public boolean canGetLocation() {
        // Returns true only when both the GPS and the network providers are enabled; a provider
        // whose check throws counts as disabled. The LocationManager is fetched once and kept in
        // lm.
        if (lm == null) {
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        boolean gps_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        boolean network_enabled = false;
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if (gps_enabled == true && network_enabled == true)
            return true;
        else return false;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The settings check uses the same locationRequest as the updates, so it asks for what
        // high-accuracy updates need.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true); //always show the settings dialog

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(this);
        // Updates are requested without waiting for the settings check. If settings are off,
        // onResult may prompt the user while the request is already in place.
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Receives the outcome of the settings check started in onConnected. Only RESOLUTION_REQUIRED
     * leads to action: a system dialog whose answer comes back to onActivityResult under
     * REQUEST_CHECK_SETTINGS.
     */
    @Override
    public void onResult(@NonNull LocationSettingsResult result) {
        final Status status = result.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                // All location settings are satisfied. The client can initialize location
                // requests here.
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // Location settings are not satisfied. But could be fixed by showing the user
                // a dialog.
                try {
                    // Show the dialog by calling startResolutionForResult(),
                    // and check the result in onActivityResult().
                    status.startResolutionForResult(EditTask.this, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    //failed to show
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                // Location settings are not satisfied. However, we have no way
                // to fix the settings so we won't show the dialog.
                break;
        }
    }

    /**
     * Stores each new location in mCurrentLocation; the form fields change only when updateUI
     * copies it.
     */
    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
    }
    /**
     * Writes the last location into the coordinate fields, replacing any values taken from a
     * place. With no location yet, it logs and leaves the fields as they are.
     */
    private void updateUI() {

        if (mCurrentLocation != null) {
            String lat = String.valueOf(mCurrentLocation.getLatitude());
            String lng = String.valueOf(mCurrentLocation.getLongitude());
            et_latitude.setText(lat);
            et_longitude.setText(lng);
        }
        else {
            Log.e("Else","Else");
        }

    }
    protected void startLocationUpdates() {
        // Without the location permission, whose dialog may still be open, the request throws a
        // SecurityException. onResume requests again once the dialog is answered.
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, locationRequest, this);
        } catch (SecurityException securityException) {
            Log.e("TAG", "Location permission not granted");
        }
    }

    /**
     * On the first start the client is usually still connecting here, so the check is false and
     * onConnected makes the request instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
            Log.e("TAG","Location update resumed .....................");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume requests the updates again.
        if (mGoogleApiClient.isConnected()) {
            // Removing the updates with this listener stops the request made by
            // startLocationUpdates.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The autocomplete adapter holds this same client, so its lookups end with the disconnect.
        mGoogleApiClient.disconnect();
    }

    /**
     * Builds a Places autocomplete request URL from the given text and posts it. The size of the
     * parsed result is only logged, and then a new adapter is set on et_location.
     */
    private void LoadPlaces(String place) {
        String parameters = "";
        try {
            // The text is URL-encoded as UTF-8. If encoding fails, parameters stays empty and the
            // request goes out without an input value.
            parameters = "input=" + URLEncoder.encode(place, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        parameters += "&types=geocode&sensor=false&key=YOUR_PLACES_API_KEY";

        String address = "https://maps.googleapis.com/maps/api/place/autocomplete/json?" + parameters;

        //Server connection
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        asyncHttpClient.post(address, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s_response = new String(responseBody);
                Log.e("Google Response", s_response);
                try {
                    PlaceJSONParser jsonparser= new PlaceJSONParser();
                    try{
                        // Parsing errors are logged and do not stop the adapter step that follows.
                        Log.e("Hashmap size",""+jsonparser.parse(new JSONObject(s_response)).size());
                    }
                    catch (Exception e){
                        Log.d("Exception",e.toString());
                    }
                } catch (Exception e) {
                }
                String[] from = { "description"};

                // Setting the ids of the textview for simple list item 1
                int[] to = { android.R.id.text1 };

                // Creating a SimpleAdapter for the AutoCompleteTextView
                SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), null, android.R.layout.simple_list_item_1, from, to);

                // Notifying the adapter for data change
                adapter.notifyDataSetChanged();

                // Setting the adapter
                et_location.setAdapter(adapter);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });

    }


    //Function to locate based on text
    private void geoLocate(String locationName){
        // Looks up at most five addresses for the given text and offers the first address line of
        // the first result as the only suggestion in et_location.
        Log.e("TAG", "geoLocate: geolocating");

        Geocoder geocoder= new Geocoder(EditTask.this);
        List<Address> list=new ArrayList<Address>();
        try{
            list=geocoder.getFromLocationName(locationName,5);
            Log.e("Geocoder size",""+list.size());
        }catch (IOException e){
            // On IOException, list stays the empty list created above, so the adapter set below
            // has no entries.
            Log.e("TAG", "geoLocate: IOException: "+e.getMessage());
        }
        ar_places.clear();
        if(list.size()>0){
            Address address=list.get(0);
            ar_places.add(address.getAddressLine(0));
        }
        ArrayAdapter<String>locationAdapter= new ArrayAdapter<String>(EditTask.this,
                android.R.layout.simple_expandable_list_item_1,ar_places);
        // This adapter replaces the Places autocomplete adapter on et_location.
        et_location.setAdapter(locationAdapter);

    }
}
