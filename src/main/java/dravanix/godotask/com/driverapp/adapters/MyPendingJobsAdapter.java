/*
 * Shows a driver's jobs as list rows and lets the driver start or cancel the selected job. getView
 * binds each MyPendingJobsGetterSetter item to a cached ViewHolder and wires the row's buttons. A
 * start or cancel click first sets location_job from the job's coordinates, then calls
 * updatestatus, which sends the status to the server with the current fix and a distance check,
 * and then updates the item and refreshes the list. Starting a job also stores its id in s_orderid
 * and builds a geofence around it; the Google API client adds that geofence once it connects. The
 * current location is requested once, in the constructor, and the first fix that arrives replaces
 * it.
 */
package dravanix.godotask.com.driverapp.adapters;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dravanix.godotask.com.driverapp.EditTask;
import dravanix.godotask.com.driverapp.GeofenceTransitionsIntentService;
import dravanix.godotask.com.driverapp.R;
import dravanix.godotask.com.driverapp.gettersetters.MyPendingJobsGetterSetter;
import dravanix.godotask.com.driverapp.utils.AppConfig;
import dravanix.godotask.com.driverapp.utils.DbHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * As a LocationListener it receives the one fix that becomes location_curr. Its own onResult only
 * logs.
 */
public class MyPendingJobsAdapter extends BaseAdapter implements LocationListener, ResultCallback<Status>
{
    /**
     * Used here only by updatestatus, to convert the status string sent to the server.
     */
    DbHandler db;
    Activity context;
    /**
     * Null means no fix is known, either from the last-known location or from a live update.
     */
    Location location_curr = null;
    LocationManager locationManager;
    /**
     * location_last is the last-known fix that getLocation finds. location_job holds the
     * coordinates of the job whose button was last clicked.
     */
    Location location_last, location_job;
    /**
     * getGeofencePendingIntent returns this when it is non-null, and otherwise builds a new
     * PendingIntent.
     */
    PendingIntent mGeofencePendingIntent;
    /**
     * These three flags are written by getLocation. canGetLocation becomes true when either
     * provider is enabled.
     */
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;
    /**
     * Sent to the server as update_status. updatestatus sets it for each update: "false" when the
     * driver is outside GEOFENCE_RADIUS or has no fix yet, else "true".
     */
    String update_status = "true";
    private final int GEOFENCE_REQ_CODE = 0;
    GoogleApiClient mGoogleApiClient;
    private static final String GEOFENCE_REQ_ID = "My Geofence";
    /**
     * In metres, and used twice: as the geofence circle's radius and as the distance limit in
     * updatestatus.
     */
    private static final float GEOFENCE_RADIUS = 200.0f;
    private static final long GEO_DURATION = 60 * 1000;
    /**
     * createGeofences builds this, and getGeofencingRequest reads it when the client connects, so
     * it must be set before onConnected runs.
     */
    Geofence fence;
    private List<MyPendingJobsGetterSetter> jobs;
    /**
     * This one field is overwritten by every getView call, so it points at whichever row was bound
     * last.
     */
    ViewHolder holder;
    /**
     * Id of the last started job. getGeofencePendingIntent reads it for the intent extra and the
     * request code.
     */
    String s_orderid;
    /**
     * Position whose action buttons are shown. List positions start at 0, so -1 shows buttons on
     * no row.
     */
    int selection = -1;
    /**
     * Starts false, and the first updatestatus sets it to true; nothing here sets it back. Once it
     * is true, a selected non-pending row shows only the cancel button.
     */
    boolean notify = false;

    /**
     * The list is kept by reference, so getCount and getView read whatever the list holds at that
     * moment. Clicks also change its items.
     */
    public MyPendingJobsAdapter(Activity context, List<MyPendingJobsGetterSetter> jobs, int selection)
    {
        this.context = context;
        this.jobs = jobs;
        this.selection = selection;
        // This can be null when neither provider is enabled or no last-known fix exists; the
        // first fix that arrives afterwards replaces it. updatestatus measures distance from it.
        location_curr = getLocation();
        db = new DbHandler(context);
    }

    @Override
    public int getCount()
    {
        return jobs.size();
    }

    @Override
    public Object getItem(int position)
    {
        return jobs.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // A row's id is its position, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        final View view;
        // A null convertView means a new row: it is inflated and its views are looked up once.
        // Otherwise the holder stored in the reused row's tag is taken back.
        if (convertView == null)
        {
            // Passing a null parent means the row's layout params are not resolved against the
            // ListView.
            view = mInflater.inflate(R.layout.myjob_row_pending, null);
            holder = new ViewHolder();
            holder.llinfo = (LinearLayout) view.findViewById(R.id.llinfo);
            holder.llmain = (RelativeLayout) view.findViewById(R.id.llmain);
            holder.rlstart = (RelativeLayout) view.findViewById(R.id.rlstart);
            holder.rlcancel = (RelativeLayout) view.findViewById(R.id.rlcancel);
            holder.rlboth = (RelativeLayout) view.findViewById(R.id.rlboth);
            holder.llmoredetails = (LinearLayout) view.findViewById(R.id.llmoredetails);
            holder.llmore = (LinearLayout) view.findViewById(R.id.llmore);
            holder.llattachment = (LinearLayout) view.findViewById(R.id.llattachment);
            holder.call = (LinearLayout) view.findViewById(R.id.call);
            holder.img = (ImageView) view.findViewById(R.id.photo);
            holder.destination = (TextView) view.findViewById(R.id.destination);
            holder.floor = (TextView) view.findViewById(R.id.floor);
            holder.flatno = (TextView) view.findViewById(R.id.flatno);
            holder.building = (TextView) view.findViewById(R.id.building);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.status = (TextView) view.findViewById(R.id.status);
            holder.order_no = (TextView) view.findViewById(R.id.order_no);
            holder.start = (Button) view.findViewById(R.id.startbutton);
            holder.cancel = (Button) view.findViewById(R.id.cancelbutton);
            holder.startb = (Button) view.findViewById(R.id.startbuttonb);
            holder.cancelb = (Button) view.findViewById(R.id.cancelbuttonb);
            holder.job = (TextView) view.findViewById(R.id.job);
            holder.shipment = (TextView) view.findViewById(R.id.shipmentid);

            // The remark is split on '|', escaped because split takes a regex, and only the last
            // segment is tested. Trailing empty segments are dropped, so "a|b|" gives "b".
            String[] words = jobs.get(position).getRemark().split("\\|");
            String remrk = words[words.length - 1];

            // On the selected row, a pending job shows the start button. Any other status shows
            // cancel, or start-and-cancel together when the last remark lacks "*blank*" and notify
            // is still false.
            if (selection == position) {
                if (jobs.get(position).getStatus().equals("pending")) {
                    holder.rlstart.setVisibility(View.VISIBLE);
                    holder.rlcancel.setVisibility(View.GONE);
                    holder.rlboth.setVisibility(View.GONE);
                } else {
                    holder.rlstart.setVisibility(View.GONE);
                    holder.rlcancel.setVisibility(View.VISIBLE);
                    holder.rlboth.setVisibility(View.GONE);

                    // The empty branch leaves the cancel-only layout set just above.
                    if (remrk.contains("*blank*") || notify) {
                    } else {
                        holder.rlstart.setVisibility(View.GONE);
                        holder.rlcancel.setVisibility(View.GONE);
                        holder.rlboth.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.rlstart.setVisibility(View.GONE);
                holder.rlcancel.setVisibility(View.GONE);
            }

            Log.e("Cust name & dest", jobs.get(position).getCust_name() + "-" + jobs.get(position).getDestination());

            // The row text shows customer name and destination joined by a hyphen.
            holder.destination.setText(jobs.get(position).getCust_name() + "-" + jobs.get(position).getDestination());
            holder.floor.setText(jobs.get(position).getFloor());
            holder.flatno.setText(jobs.get(position).getFlatno());
            holder.building.setText(jobs.get(position).getBuilding());
            holder.time.setText(jobs.get(position).getTime());
            holder.job.setText(jobs.get(position).getJob());
            holder.shipment.setText(jobs.get(position).getShipmentid());
            // The order number and purpose of visit go on two lines of the same view.
            holder.order_no.setText(jobs.get(position).getOrder_no() + "\n" + jobs.get(position).getPurposeOfVisit());
            String status = jobs.get(position).getStatus();
            // A status other than these three leaves the image and status text as they were in the
            // row's views.
            switch (status)
            {
                case "pending":
                    holder.img.setImageResource(R.drawable.pendingpackage);
                    holder.status.setText(R.string.peding_jobs_str);
                    break;

                case "arrived":
                    holder.img.setImageResource(R.drawable.pendingpackage);
                    holder.status.setText(R.string.arrived_jobs_str);
                    break;

                case "In Progress":
                    holder.img.setImageResource(R.drawable.pendingpackage);
                    holder.status.setText(R.string.inprogress_str);
                    break;
            }
            // Storing the holder in the tag is what lets the reuse branch and the more-details
            // listener find it again.
            view.setTag(holder);
        } else {
            // A reused row gets the same fields and the same visibility decision rebuilt, because
            // it may still show another job's data.
            view = convertView;
            holder = (ViewHolder) view.getTag();

            holder.destination.setText(jobs.get(position).getCust_name() + "-" + jobs.get(position).getDestination());
            holder.floor.setText(jobs.get(position).getFloor());
            holder.flatno.setText(jobs.get(position).getFlatno());
            holder.building.setText(jobs.get(position).getBuilding());
            holder.time.setText(jobs.get(position).getTime());
            holder.job.setText(jobs.get(position).getJob());
            holder.shipment.setText(jobs.get(position).getShipmentid());
            holder.order_no.setText(jobs.get(position).getOrder_no() + "\n" + jobs.get(position).getPurposeOfVisit());

            // This is the same last-remark extraction as for a new row, for example
            // "x|y^*blank*^pending" gives "y^*blank*^pending".
            String[] words = jobs.get(position).getRemark().split("\\|");
            String remrk = words[words.length - 1];
            Log.e("Last Remark", "\n" + remrk);

            if (selection == position) {
                if (jobs.get(position).getStatus().equals("pending")) {
                    holder.rlstart.setVisibility(View.VISIBLE);
                    holder.rlcancel.setVisibility(View.GONE);
                    holder.rlboth.setVisibility(View.GONE);
                } else {
                    holder.rlstart.setVisibility(View.GONE);
                    holder.rlcancel.setVisibility(View.VISIBLE);
                    holder.rlboth.setVisibility(View.GONE);

                    if (remrk.contains("*blank*") || notify) {
                    } else {
                        holder.rlstart.setVisibility(View.GONE);
                        holder.rlcancel.setVisibility(View.GONE);
                        holder.rlboth.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.rlstart.setVisibility(View.GONE);
                holder.rlcancel.setVisibility(View.GONE);
                holder.rlboth.setVisibility(View.GONE);
            }
            String status = jobs.get(position).getStatus();
            switch (status)
            {
                case "pending":
                    holder.img.setImageResource(R.drawable.pendingpackage);
                    holder.status.setText(R.string.peding_jobs_str);
                    break;
                case "arrived":
                    holder.img.setImageResource(R.drawable.pendingpackage);
                    holder.status.setText(R.string.arrived_jobs_str);
                    break;
                case "In Progress":
                    holder.img.setImageResource(R.drawable.pendingpackage);
                    holder.status.setText(R.string.inprogress_str);
                    break;
            }
        }

        // Listeners are set on every getView call, so each one uses the position of the job the
        // row now shows.
        holder.call.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MyPendingJobsGetterSetter Task = jobs.get(position);

                Intent intent = new Intent(context, EditTask.class);
                intent.putExtra("jobs", Task);
                // Request code 121 sends EditTask's result back to the hosting Activity's
                // onActivityResult.
                context.startActivityForResult(intent, 121);
            }
        });

        holder.llmoredetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder is read from this row's tag and not from the field, since the field
                // may belong to another row by the time of the click.
                ViewHolder holder = (ViewHolder) view.getTag();
                if (holder.llmore.getVisibility() == View.GONE) {
                    holder.llmore.setVisibility(View.VISIBLE);
                } else {

                    holder.llmore.setVisibility(View.GONE);
                }
            }
        });

        // Start button, shown for a selected pending job. It reports "inprogress", marks the item,
        // refreshes the list and then sets up the geofence.
        holder.start.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // location_job must be set before updatestatus, which measures from location_curr
                // to location_job. A lat or lon that is null or not numeric makes parseDouble throw.
                location_job = new Location("");
                location_job.setLatitude(Double.parseDouble(jobs.get(position).getLat()));
                location_job.setLongitude(Double.parseDouble(jobs.get(position).getLon()));

                updatestatus(jobs.get(position).getId(), "inprogress");

                // The server receives "inprogress", but the local item is set to "In Progress",
                // the spelling PendingJobList gives it and the status switches match.
                jobs.get(position).setStatus("In Progress");
                notifyDataSetChanged();

                // This must be set before the client connects, because getGeofencePendingIntent
                // reads it in onConnected.
                s_orderid = jobs.get(position).getId();

                // The geofence is only set up when Play services report SUCCESS. The status update
                // above has already been sent either way.
                int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                if (resp == ConnectionResult.SUCCESS) {
                    initGoogleAPIClient();
                    // connect() returns before the connection is made, and onConnected comes later
                    // as a callback. This call sets fence in the meantime, ready for that callback
                    // to read.
                    createGeofences(Double.parseDouble(jobs.get(position).getLat()), Double.parseDouble(jobs.get(position).getLon()));
                } else {
                    Log.e("Google play service", "Your Device doesn't support Google Play Services.");
                }
            }
        });

        // This is the start button in the start-and-cancel layout, and it does the same work as
        // the start button above.
        holder.startb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                location_job = new Location("");
                location_job.setLatitude(Double.parseDouble(jobs.get(position).getLat()));
                location_job.setLongitude(Double.parseDouble(jobs.get(position).getLon()));

                updatestatus(jobs.get(position).getId(), "inprogress");

                jobs.get(position).setStatus("In Progress");
                notifyDataSetChanged();

                s_orderid = jobs.get(position).getId();

                int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                if (resp == ConnectionResult.SUCCESS) {
                    initGoogleAPIClient();
                    createGeofences(Double.parseDouble(jobs.get(position).getLat()), Double.parseDouble(jobs.get(position).getLon()));
                } else {
                    Log.e("Google play service", "Your Device doesn't support Google Play Services.");
                }
            }
        });

        // Cancelling returns the job to pending. location_job is still set because updatestatus
        // needs it for the distance check.
        holder.cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                location_job = new Location("");
                location_job.setLatitude(Double.parseDouble(jobs.get(position).getLat()));
                location_job.setLongitude(Double.parseDouble(jobs.get(position).getLon()));

                updatestatus(jobs.get(position).getId(), "pending");

                jobs.get(position).setStatus("pending");
                notifyDataSetChanged();
            }
        });

        // This is the cancel button in the start-and-cancel layout, and it does the same work as
        // the cancel button above.
        holder.cancelb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                location_job = new Location("");
                location_job.setLatitude(Double.parseDouble(jobs.get(position).getLat()));
                location_job.setLongitude(Double.parseDouble(jobs.get(position).getLon()));

                updatestatus(jobs.get(position).getId(), "pending");

                jobs.get(position).setStatus("pending");
                notifyDataSetChanged();
            }
        });

        // Attachments come from the job's file string split on '|'. Segment 0 is skipped, so
        // "x|a.jpg|b.pdf" lists Attachment1 for a.jpg and Attachment2 for b.pdf.
        holder.llattachment.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
                builderSingle.setTitle("Attachment List : ");
                final String[] words = jobs.get(position).getFile().split("\\|");
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item);
                for (int i = 1; i < words.length; i++)
                {
                    arrayAdapter.add("Attachment" + i);
                }
                builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builderSingle.setAdapter(arrayAdapter,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The dialog index starts at 0 and the list starts at segment 1,
                                // hence the +1.
                                String image = words[which + 1];

                                // This prints the text after the first '.', which for "x.y.jpg" is
                                // "y.jpg".
                                System.out.println(image.substring(image.indexOf(".") + 1));
                                // The extension is taken after the last '.', in lower case, so
                                // "x.y.jpg" and "A.JPG" both open as images.
                                String val = image.substring(image.lastIndexOf(".") + 1).toLowerCase(Locale.ENGLISH);

                                // Only jpg, jpeg and png open as images. Any other extension, or a
                                // name without a dot, is handed to a PDF viewer.
                                if (val.equals("jpg") || val.equals("jpeg") || val.equals("png"))
                                {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // The file name is appended to AppConfig.order_image to form
                                    // the URL the viewer opens.
                                    intent.setDataAndType(Uri.parse(AppConfig.order_image + image), "image/*");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(intent);
                                } else
                                {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(AppConfig.order_image + image), "application/pdf");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(intent);
                                }
                            }
                        });
                builderSingle.show();
            }
        });

        return view;
    }

    /**
     * Holds the views found once when a row is inflated, so rebinding a reused row needs no
     * further lookups.
     */
    public class ViewHolder
    {
        RelativeLayout llmain, rlstart, rlcancel, rlboth;
        LinearLayout llinfo, llmoredetails, llmore, llattachment, call;
        TextView destination, floor, flatno, building, time, status, order_no, job, shipment;
        ImageView img;
        Button start, cancel, startb, cancelb;
    }

    /**
     * Each call builds and connects a new client. Its callbacks are the two listener fields below.
     */
    public void initGoogleAPIClient()
    {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(connectionAddListener)
                .addOnConnectionFailedListener(connectionFailedListener)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Each call gets a random UUID as its request id, so fences for the same job are distinct. The
     * fence reports entering and leaving a 200 m circle and never expires.
     */
    public void createGeofences(double lat, double lon)
    {
        String id = UUID.randomUUID().toString();
        fence = new Geofence.Builder()
                .setRequestId(id)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setCircularRegion(lat, lon, GEOFENCE_RADIUS)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();
    }

    /**
     * On connection this adds the current fence with getGeofencePendingIntent and only logs the
     * outcome.
     */
    private GoogleApiClient.ConnectionCallbacks connectionAddListener =
            new GoogleApiClient.ConnectionCallbacks()
            {
                @Override
                public void onConnected(Bundle bundle)
                {
                    Log.e("Geofence", "onConnected");
                    try
                    {
                        PendingResult<Status> pendingResult = LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, getGeofencingRequest(), getGeofencePendingIntent());
                        pendingResult.setResultCallback(new ResultCallback<Status>()
                        {
                            @Override
                            public void onResult(Status status)
                            {
                                if (status.isSuccess())
                                {
                                    Log.e("Geofence", "Saving Geofence");
                                } else {
                                    Log.e("Geofence", "Registering geofence failed: " + status.getStatusMessage() + " : " + status.getStatusCode());
                                }
                            }
                        });
                    } catch (SecurityException securityException)
                    {
                        Log.e("Geofence", "Error");
                    }
                }

                @Override
                public void onConnectionSuspended(int cause)
                {
                    Log.e("Geofence", "onConnectionSuspended");
                }
            };

    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener()
    {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult)
        {
            Log.e("Geofence", "onConnectionFailed");
        }
    };

    /**
     * The request holds one fence, the last one createGeofences built.
     */
    private GeofencingRequest getGeofencingRequest()
    {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.addGeofence(fence);
        return builder.build();
    }

    /**
     * The request code comes from s_orderid, so each started order's geofence has a PendingIntent
     * of its own that carries its orderid.
     */
    private PendingIntent getGeofencePendingIntent()
    {
        if (mGeofencePendingIntent != null)
            return mGeofencePendingIntent;

        Intent intent = new Intent(context, GeofenceTransitionsIntentService.class);
        intent.putExtra("orderid", s_orderid);
        // The order id's hash is the request code. FLAG_UPDATE_CURRENT replaces the extras of a
        // matching PendingIntent that already exists instead of keeping the old ones.
        return PendingIntent.getService(context, s_orderid.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * This only logs the status it is given.
     */
    @Override
    public void onResult(@NonNull Status status) {
        Log.e("Result", "onResult: " + status);
    }

    /**
     * This asks the network provider first and falls back to GPS only when the network gave no
     * last-known fix. Minimum time 0 and distance 0 ask for every update, but onLocationChanged
     * takes only the first one as location_curr and then removes the updates. Any exception,
     * including a missing permission, is swallowed, and location_last is returned, possibly null.
     */
    public Location getLocation()
    {
        try
        {
            locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // getting network status
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // With both providers off, nothing is requested, canGetLocation stays false and null
            // is returned.
            if (!isGPSEnabled && !isNetworkEnabled)
            {
                // no network provider is enabled
            } else
            {
                this.canGetLocation = true;
                // The network provider is tried first. Its last-known fix, if there is one,
                // becomes the result.
                if (isNetworkEnabled)
                {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            0,
                            0f, this);
                    Log.d("Network", "Network");
                    if (locationManager != null)
                    {
                        location_last = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }

                }
                if (isGPSEnabled)
                {
                    // GPS is requested only when the network gave no last-known fix, so with
                    // network on and a fix cached GPS is never used.
                    if (location_last == null)
                    {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                0,
                                0f, this);
                        Log.d("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            location_last = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            // Exceptions are only printed, and whatever location_last holds is returned.
            e.printStackTrace();
        }
        return location_last;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first update wins. removeUpdates on this listener stops both providers, so later
        // fixes are ignored.
        location_curr = location;
        locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    /**
     * This reports a status change to the server. The distance from location_curr to location_job
     * is in metres, and anything above GEOFENCE_RADIUS marks the update "false".
     */
    private void updatestatus(final String orderid, final String status)
    {
        // Setting this changes the selected row's layout on the next refresh.
        notify = true;
        // With no fix yet the distance can't be measured, so the update counts as out of range
        // and goes without coordinates.
        float dist = location_curr == null ? Float.MAX_VALUE : location_curr.distanceTo(location_job);
        // The field keeps its value between calls, so it is reset to "true" before each check.
        update_status = "true";
        if (dist > GEOFENCE_RADIUS)
        {
            update_status = "false";
        }
        // HH is the 24-hour clock, so 13:05:00 and 01:05:00 stay apart.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        Date date = Calendar.getInstance().getTime();
        final String formattedDate = dateFormat.format(date);
        // Each call makes a new client and sends a GET to AppConfig.URL_REGISTER with these
        // params.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "updatetaskstatus");
        // The status field carries db.ConvertStatus of the status, while the remark below keeps
        // the status as given.
        params.put("status", db.ConvertStatus(status));
        params.put("orderid", orderid);
        params.put("update_status", update_status);
        // Coordinates are sent with a leading '|'. With no fix, only the bare '|' is sent.
        params.put("latitude", "|" + (location_curr == null ? "" : location_curr.getLatitude()));
        params.put("longitude", "|" + (location_curr == null ? "" : location_curr.getLongitude()));
        // The remark has the form "|" + date + "^*blank*^" + status, and "*blank*" is the marker
        // getView looks for in the last remark segment.
        params.put("remarks", "|" + formattedDate + "^*blank*^" + status);
        // lastdatetime is the same timestamp as the one in the remark.
        params.put("lastdatetime", formattedDate);
        System.out.println("Date and time :"+formattedDate);

        // The request runs asynchronously. The caller has already changed the local status and
        // does not wait, and both handlers only print.
        client.get(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                System.out.println("On success");
                try {
                    // The bytes are decoded with the platform's default charset.
                    String response = new String(responseBody);
                    System.out.println(response);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                // String.valueOf turns a null error message into "null" rather than failing.
                String response = String.valueOf(error.getMessage());
                System.out.println(response);
                Log.e("Login false", response);
            }
        });
    }
}
