/*
 * Feeds a list widget with one row per job from a caller-supplied list, drawing each row from the
 * job_row layout. getView either inflates a new row and stores its looked-up child views in a
 * ViewHolder kept as the row's tag, or takes that holder back from a recycled row. It then fills
 * destination, floor, flat, building, time, order number with purpose of visit, and job text. The
 * status string picks the package icon and a localized status label. The row whose position equals
 * the selection given at construction gets the highlighted background, and each row's details area
 * toggles its extra section.
 */
package dravanix.godotask.com.driverapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dravanix.godotask.com.driverapp.R;
import dravanix.godotask.com.driverapp.gettersetters.AllJobsGetterSetter;

import java.util.List;

public class AllJobsAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference, so getCount and getView see the list's size and contents at the moment
     * they run.
     */
    private List<AllJobsGetterSetter> jobs;
    public class ViewHolder{
        RelativeLayout llmain;
        TextView time,building,flatno,destination,floor,status,order_no,job;
        ImageView img;
        LinearLayout llmoredetails,llmore,llinfo;
    }
     /**
      * Position of the highlighted row; the default -1 matches no row because positions start at
      * 0. No method here changes it after construction.
      */
     int selection=-1;
    public AllJobsAdapter(Context context, List<AllJobsGetterSetter> jobs, int selection) {
        super();
        this.context = context;
        this.jobs = jobs;
        this.selection=selection;
    }

    @Override
    public int getCount() {
        return jobs.size();
    }
    /**
     * Shared by all getView calls and overwritten on each one, so it only ever holds the last
     * bound row's holder; the click listener therefore reads its own row's holder from the view
     * tag.
     */
    ViewHolder holder;

    @Override
    public Object getItem(int i) {
        return jobs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it follows the slot in the list rather than the job in
        // it.
        return i;
    }
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View v=view;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        if(v==null){
            v = inflater.inflate(R.layout.job_row, null);
            holder=new ViewHolder();
            holder.llinfo=(LinearLayout)v.findViewById(R.id.llinfo);
            holder.llmain=(RelativeLayout) v.findViewById(R.id.llmain);
            holder.llmoredetails =(LinearLayout)v.findViewById(R.id.llmoredetails);
            holder.llmore=(LinearLayout)v.findViewById(R.id.llmore);
            holder.img=(ImageView)v.findViewById(R.id.photo);
            holder.destination=(TextView)v.findViewById(R.id.destination);
            holder.floor=(TextView)v.findViewById(R.id.floor);
            holder.flatno=(TextView)v.findViewById(R.id.flatno);
            holder.building=(TextView)v.findViewById(R.id.building);
            holder.time=(TextView)v.findViewById(R.id.time);
            holder.status=(TextView)v.findViewById(R.id.status);
            holder.order_no=(TextView)v.findViewById(R.id.order_no);
            holder.job=(TextView)v.findViewById(R.id.job);
            // A new row is only given a background when it is the selected one; other new rows
            // keep the layout's own background.
            if(selection==i){
                holder.llmain.setBackgroundResource(R.drawable.rowbackground);
            }
            holder.destination.setText(jobs.get(i).getDestination());
            holder.floor.setText(jobs.get(i).getFloor());
            holder.flatno.setText(jobs.get(i).getFlatno());
            holder.building.setText(jobs.get(i).getBuilding());
            holder.time.setText(jobs.get(i).getTime());
            holder.status.setText(jobs.get(i).getStatus());
           // Order number and purpose of visit share one text view, one per line; e.g. order "A12"
           // with purpose "Repair" shows "A12" above "Repair".
           holder.order_no.setText(jobs.get(i).getOrder_no()+"\n"+jobs.get(i).getPurposeOfVisit());
            holder.job.setText(jobs.get(i).getJob());
            // A status outside these four cases keeps the raw status text set above and the
            // layout's default image.
            switch(jobs.get(i).getStatus()){
                case "pending": holder.img.setImageResource(R.drawable.pendingpackage);
                    holder.status.setText(R.string.peding_jobs_str); break;
                case "inprogress": holder.img.setImageResource(R.drawable.pendingpackage);
                    holder.status.setText(R.string.inprogress_str); break;
                case "complete": holder.img.setImageResource(R.drawable.completepackage);
                    holder.status.setText(R.string.complete_update_str); break;
                case "incomplete": holder.img.setImageResource(R.drawable.incompletepackage);
                    holder.status.setText(R.string.incomplete_jobs_str); break;
            }
            v.setTag(holder);
        }
        else{
            holder=(ViewHolder)v.getTag();
            holder.destination.setText(jobs.get(i).getDestination());
            holder.floor.setText(jobs.get(i).getFloor());
            holder.flatno.setText(jobs.get(i).getFlatno());
            holder.building.setText(jobs.get(i).getBuilding());
            holder.time.setText(jobs.get(i).getTime());
            holder.order_no.setText(jobs.get(i).getOrder_no()+"\n"+jobs.get(i).getPurposeOfVisit());
            holder.job.setText(jobs.get(i).getJob());
            // Raw status text and no image, as a new row shows them, until the switch below.
            holder.status.setText(jobs.get(i).getStatus());
            holder.img.setImageDrawable(null);
            if(selection==i){
                holder.llmain.setBackgroundResource(R.drawable.rowbackground);
            }
            else {
                // A recycled row may still carry the highlight from an earlier position, so the
                // unselected background is set explicitly here.
                holder.llmain.setBackgroundResource(R.drawable.rowbackgroundunselected);
            }
            switch(jobs.get(i).getStatus()){
                case "pending": holder.img.setImageResource(R.drawable.pendingpackage);
                    holder.status.setText(R.string.peding_jobs_str); break;
                case "inprogress": holder.img.setImageResource(R.drawable.pendingpackage);
                    holder.status.setText(R.string.inprogress_str); break;
                case "complete": holder.img.setImageResource(R.drawable.completepackage);
                    holder.status.setText(R.string.complete_update_str); break;
                case "incomplete": holder.img.setImageResource(R.drawable.incompletepackage);
                    holder.status.setText(R.string.incomplete_jobs_str); break;
            }
        }

        // A final copy lets the anonymous listener reach this row; its tag holds this row's own
        // holder, unlike the shared holder field.
        final View finalView=v;
        // toggles the extra details section of the row
        holder.llmoredetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder holder=(ViewHolder)finalView.getTag();
                // Any state other than GONE, including INVISIBLE, turns into GONE on a tap, so the
                // section alternates between hidden and shown.
                if(holder.llmore.getVisibility()==View.GONE){
                    holder.llmore.setVisibility(View.VISIBLE);}
                else{
                    holder.llmore.setVisibility(View.GONE);
                }
            }
        });
        return v;
    }
}
