/*
 * Renders chat messages as list rows, picking a layout, label, avatar and bubble style from each
 * message's sender code. getViewTypeCount and getItemViewType split rows into three types so that
 * a recycled row already has a layout matching its sender. Each getView call reads the stored user
 * details through DbHandler and starts an asynchronous request for the driver's name. The "D" rows
 * use that name as their label once a response has filled it in. A message containing "^" is split
 * there into text and date, and every row then gets alignment, margins and a bubble background set
 * by sender.
 */
package dravanix.godotask.com.driverapp.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import dravanix.godotask.com.driverapp.R;
import dravanix.godotask.com.driverapp.gettersetters.ChatGetterSetter;
import dravanix.godotask.com.driverapp.utils.AppConfig;
import dravanix.godotask.com.driverapp.utils.DbHandler;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatAdapter extends BaseAdapter {

    Context context;
    DbHandler db;
    /**
     * Reloaded on every getView call; GetDriverInfo reads its "empid" entry to identify the
     * driver.
     */
    HashMap<String, String> users;
    /**
     * Set only by GetDriverInfo's success callback and null until then; rows bound before a
     * response arrives get whatever value it held at that moment.
     */
    private String name;
    private List<ChatGetterSetter> chats;
    public class ViewHolder{
        CircleImageView person;
        TextView desig,msg,date;
    }

    public ChatAdapter(Context context, List<ChatGetterSetter> chats) {
        super();
        this.context = context;
        this.chats = chats;
    }

    @Override
    public int getCount() {
        return chats.size();
    }
    /**
     * Shared by all getView calls and replaced on each one; it only holds the holder of the last
     * row bound.
     */
    ChatAdapter.ViewHolder holder;

    @Override
    public Object getItem(int i) {
        return chats.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /** One view type for each sender's row layout, so a row is only recycled for the same sender. */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int i) {
        // "C" maps to type 0, "M" to 1, and every other code, including "D", to 2; each value
        // stays below the 3 returned by getViewTypeCount.
        switch(chats.get(i).getPerson()){
            case "C": return 0;
            case "M": return 1;
            default: return 2;
        }
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v=view;
        // A new DbHandler and a fresh read of user details happen for each row bound; users must
        // be loaded before GetDriverInfo, which reads it.
        db=new DbHandler(context);
        users=db.getUserDetails();
        // Posts a request on each row bound; the answer arrives later, so this row's "D" label
        // uses the name from an earlier response, if one has come back.
        GetDriverInfo();
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        if(v==null){
            // person codes: C = support, M = manager, D = driver
            switch(chats.get(i).getPerson()){
                case "C":v = inflater.inflate(R.layout.chat_row_supp, null); break;
                case "M":v = inflater.inflate(R.layout.chat_row_others, null); break;
                case "D":v = inflater.inflate(R.layout.chat_row, null); break;
            }

            holder=new ViewHolder();
            holder.desig=(TextView)v.findViewById(R.id.desig);
            holder.msg=(TextView)v.findViewById(R.id.tvchat);
            holder.person=(CircleImageView)v.findViewById(R.id.person);
            holder.date=(TextView)v.findViewById(R.id.datetime);
            // a message may carry its date after a "^" separator
            if(chats.get(i).getMsg().indexOf("^")!=-1) {
                // The first "^" splits the message; e.g. "On my way^10:30" shows text "On my way"
                // and date "10:30", and any later "^" stays in the date part.
                String date=chats.get(i).getMsg().substring(chats.get(i).getMsg().indexOf("^")+1);
                String msg=chats.get(i).getMsg().substring(0,chats.get(i).getMsg().indexOf("^"));
                holder.msg.setText(msg);
                switch(chats.get(i).getPerson()){
                    case "C":holder.desig.setText("Support");
                        holder.person.setImageResource(R.drawable.manager); break;

                    case "M":holder.desig.setText("Manager");
                        holder.person.setImageResource(R.drawable.manager); break;
                    case "D":holder.desig.setText(name);
                        holder.person.setImageResource(R.drawable.driver); break;
                }
                holder.date.setText(date);
            }else {
                // Without a "^" the whole message is the text and the date view keeps the layout's
                // default content on a new row.
                String msg = chats.get(i).getMsg();
                holder.msg.setText(msg);
                switch(chats.get(i).getPerson()){
                    case "C":holder.desig.setText("Support");
                        holder.person.setImageResource(R.drawable.manager); break;

                    case "M":holder.desig.setText("Manager");
                        holder.person.setImageResource(R.drawable.manager); break;
                    case "D":holder.desig.setText(name);
                        holder.person.setImageResource(R.drawable.driver); break;
                }
            }
            // "M" and "C" rows align their top container to the end/right and "D" rows to the
            // start/left; all three get 5-pixel top, bottom and left margins, differing only in
            // gravity and bubble drawable.
            if(chats.get(i).getPerson().equals("M")){
                LinearLayout ll=(LinearLayout) v.findViewById(R.id.lltop);
                ll.setGravity(Gravity.END);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.TOP;
                params.gravity = Gravity.RIGHT;
                params.bottomMargin=5;
                params.topMargin=5;
                params.leftMargin=5;
                ll.setLayoutParams(params);
                holder.msg.setBackgroundResource(R.drawable.tvlayoutother);;
            }
            else if(chats.get(i).getPerson().equals("C")){
                LinearLayout ll=(LinearLayout) v.findViewById(R.id.lltop);
                ll.setGravity(Gravity.END);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.TOP;
                params.gravity = Gravity.RIGHT;
                params.bottomMargin=5;
                params.topMargin=5;
                params.leftMargin=5;
                ll.setLayoutParams(params);
                holder.msg.setBackgroundResource(R.drawable.tvchatlayoutsupp);;
            }
            else{
                LinearLayout ll=(LinearLayout) v.findViewById(R.id.lltop);
                ll.setGravity(Gravity.START);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.TOP;
                params.gravity = Gravity.LEFT;
                params.bottomMargin=5;
                params.topMargin=5;
                params.leftMargin=5;
                ll.setLayoutParams(params);
                holder.msg.setBackgroundResource(R.drawable.tvchatlayout);
            }
            v.setTag(holder);
        }
        else{
            // A recycled view was inflated for the same sender (getItemViewType); only texts,
            // images, alignment and bubble background are bound again here.
            holder=(ViewHolder)v.getTag();
            // Same split as for a new row: text before the first "^", date after it.
            if(chats.get(i).getMsg().indexOf("^")!=-1) {
                String date=chats.get(i).getMsg().substring(chats.get(i).getMsg().indexOf("^")+1);
                String msg=chats.get(i).getMsg().substring(0,chats.get(i).getMsg().indexOf("^"));
                holder.msg.setText(msg);
                switch(chats.get(i).getPerson()){
                    case "C":holder.desig.setText("Support");
                        holder.person.setImageResource(R.drawable.manager); break;

                    case "M":holder.desig.setText("Manager");
                        holder.person.setImageResource(R.drawable.manager); break;
                    case "D":holder.desig.setText(name);
                        holder.person.setImageResource(R.drawable.driver); break;
                }
                holder.date.setText(date);
            }else {
                String msg = chats.get(i).getMsg();
                holder.msg.setText(msg);
                // Clears the date that the recycled row showed for its earlier message.
                holder.date.setText("");
                switch(chats.get(i).getPerson()){
                    case "C":holder.desig.setText("Support");
                        holder.person.setImageResource(R.drawable.manager); break;

                    case "M":holder.desig.setText("Manager");
                        holder.person.setImageResource(R.drawable.manager); break;
                    case "D":holder.desig.setText(name);
                        holder.person.setImageResource(R.drawable.driver); break;
                }
            }
            // Alignment, margins and bubble are set again on each bind in the same way as for a
            // new row, so the reused row matches this message's sender.
            if(chats.get(i).getPerson().equals("M")){
                LinearLayout ll=(LinearLayout) v.findViewById(R.id.lltop);
                ll.setGravity(Gravity.END);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.TOP;
                params.gravity = Gravity.RIGHT;
                params.bottomMargin=5;
                params.topMargin=5;
                params.leftMargin=5;
                ll.setLayoutParams(params);
                holder.msg.setBackgroundResource(R.drawable.tvlayoutother);;
            }
            else if(chats.get(i).getPerson().equals("C")){
                LinearLayout ll=(LinearLayout) v.findViewById(R.id.lltop);
                ll.setGravity(Gravity.END);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.TOP;
                params.gravity = Gravity.RIGHT;
                params.bottomMargin=5;
                params.topMargin=5;
                params.leftMargin=5;
                ll.setLayoutParams(params);
                holder.msg.setBackgroundResource(R.drawable.tvchatlayoutsupp);;
            }
            else{
                LinearLayout ll=(LinearLayout) v.findViewById(R.id.lltop);
                ll.setGravity(Gravity.START);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.TOP;
                params.gravity = Gravity.LEFT;
                params.bottomMargin=5;
                params.topMargin=5;
                params.leftMargin=5;
                ll.setLayoutParams(params);
                holder.msg.setBackgroundResource(R.drawable.tvchatlayout);
            }
        }

        return v;
    }
    /**
     * Posts tag "driverinfo" with the stored empid to AppConfig.URL_REGISTER. Only a response
     * whose status is "true" copies info.name into the name field. JSON errors are printed, and a
     * failed request leaves name unchanged. No rows are redrawn here, so the new name only reaches
     * rows bound afterwards.
     */
    private void GetDriverInfo() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "driverinfo");
        params.put("emp_id", users.get("empid"));
        System.out.println("getting driver info");
        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Bytes are decoded with the platform's default charset.
                String res = new String(bytes);
                System.out.println(res);
                try {
                    // A body that is exactly the text "null" is skipped before parsing, since it
                    // is not a JSON object.
                    if(!res.equals("null")) {
                        JSONObject jObject = new JSONObject(res);
                        String status = jObject.getString("status");

                        // The status is compared as the string "true", so a JSON boolean true also
                        // matches once getString turns it into text.
                        if(status.equals("true")){
                           JSONObject info=jObject.getJSONObject("info");
                            name=info.getString("name");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }
}
