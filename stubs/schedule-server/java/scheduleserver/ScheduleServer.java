// Stand-in for the schedule server behind AppConfig.URL_REGISTER, run in-process by the tests and the start runner.
package scheduleserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ScheduleServer {

    // updatetaskstatus codes (DbHandler.ConvertStatus) and the status words they stand for
    private static final List<String> CODES = Arrays.asList("2", "3", "4", "5", "6", "7");
    private static final String[] WORDS = {"pending", "inprogress", "complete", "incomplete", "leftjobsite", "arrived"};

    // updateGodolead request field -> order field
    private static final String[][] EDITS = {
            {"OrderNumber", "order_no"}, {"OrderAmount", "OrderAmount"}, {"PaymentMethod", "PaymentMethod"},
            {"BulidingNo", "bldg_name"}, {"RoomNo", "room_no"}, {"FloorNo", "floor_no"}, {"Mobile", "cust_phone"},
            {"Location_name", "location"}, {"latitude", "latitude"}, {"longitude", "longitude"},
            {"description", "order_desc"}, {"TaskDate_time", "TaskDate_time"}, {"modifiedBy", "modifiedBy"},
            {"modifiedDate", "modifiedDate"}};

    private final HttpServer server;
    private final JSONArray businesses;
    private final JSONArray drivers;
    private final JSONArray orders;

    private ScheduleServer(HttpServer server, JSONObject data) throws JSONException, ParseException {
        this.server = server;
        businesses = data.getJSONArray("businesses");
        drivers = data.getJSONArray("drivers");
        orders = data.getJSONArray("orders");
        // Orders are dated by a day offset from today; "{d}" in remarks and chat stands for that date.
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, o.getInt("day"));
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                    .parse(fmt("yyyy-MM-dd ", c.getTime()) + o.getString("order_time"));
            o.remove("day");
            o.put("order_date", fmt("MM/dd/yyyy", d));
            o.put("lastdeliverydate", fmt("MM/dd/yyyy", d));
            o.put("lastdatetime", fmt("dd-MM-yyyy HH:mm:ss", d));
            o.put("last_updated", fmt("yyyy-MM-dd HH:mm:ss", d));
            o.put("attachment", o.optString("attachment"));
            o.put("remarks", o.optString("remarks").replace("{d}", fmt("dd-MM-yyyy", d)));
            o.put("chat", o.optString("chat").replace("{d}", fmt("dd-MMM-yy", d)));
            o.put("buss_id", find(drivers, "emp_id", o.getString("emp_id")).get("buss_id"));
            JSONObject b = find(businesses, "buss_id", o.getString("buss_id"));
            setCustomer(o, find(b.getJSONArray("customers"), "ID", o.getString("CustomerID")));
            setPurpose(o, find(b.getJSONArray("purposes"), "ID", o.getString("VisitPurposeID")));
        }
    }

    public static ScheduleServer start(int port) throws IOException {
        final ScheduleServer s;
        try {
            JSONObject data = new JSONObject(read(ScheduleServer.class.getResourceAsStream("/schedule-data.json")));
            s = new ScheduleServer(HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0), data);
        } catch (JSONException | ParseException e) {
            throw new IOException(e);
        }
        s.server.createContext("/ScheduleServices.aspx", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                s.serve(exchange);
            }
        });
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ScheduleServices.aspx";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        parse(read(exchange.getRequestBody()), p);
        String reply;
        try {
            synchronized (this) {
                reply = answer(p);
            }
        } catch (JSONException | ParseException e) {
            reply = no("status");
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String answer(Map<String, String> p) throws JSONException, ParseException {
        String tag = String.valueOf(p.get("tag"));
        if (tag.equals("login")) {
            for (int i = 0; i < drivers.length(); i++) {
                JSONObject d = drivers.getJSONObject(i);
                if (d.getString("username").equals(p.get("username")) && d.getString("password").equals(p.get("password"))) {
                    return yes("status", new JSONObject(d, new String[] {"emp_id", "org_id", "buss_id", "name"}));
                }
            }
            return no("status");
        }
        if (tag.equals("GetGodoLeadListDatewise")) {
            JSONObject d = find(drivers, "emp_id", p.get("userid"));
            if (d == null) {
                return no("status");
            }
            String date = fmt("MM/dd/yyyy", new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH).parse(get(p, "date")));
            JSONArray list = new JSONArray();
            for (int i = 0; i < orders.length(); i++) {
                JSONObject o = orders.getJSONObject(i);
                if (o.getString("emp_id").equals(d.getString("emp_id")) && o.getString("buss_id").equals(get(p, "companyid"))
                        && o.getString("order_date").equals(date)) {
                    JSONObject row = new JSONObject(o.toString());
                    row.remove("chat");
                    list.put(row);
                }
            }
            return list.length() == 0 ? "null" : yes("status", list);
        }
        if (tag.equals("taskinfobyid") || tag.equals("getmgrchat") || tag.equals("updatemgrchat")) {
            JSONObject o = find(orders, "order_id", p.get("order_id"));
            if (o == null) {
                return tag.equals("getmgrchat") ? "null" : no("status");
            }
            if (tag.equals("taskinfobyid")) {
                return yes("status", new JSONObject(o, new String[] {"order_no", "cust_name", "location", "order_desc",
                        "order_status", "last_updated"}));
            }
            if (tag.equals("getmgrchat")) {
                return yes("status", new JSONObject().put("chat", o.getString("chat")));
            }
            o.put("chat", o.getString("chat") + get(p, "msg"));
            touch(o);
            return ok("status");
        }
        if (tag.equals("driverinfo") || tag.equals("updatechatstatus")) {
            JSONObject d = find(drivers, "emp_id", p.get("emp_id"));
            if (d == null) {
                return no("status");
            }
            if (tag.equals("driverinfo")) {
                return yes("status", new JSONObject(d, new String[] {"name", "chat_status"}));
            }
            if (!p.containsKey("status")) {
                return no("status");
            }
            d.put("chat_status", p.get("status"));
            return ok("status");
        }
        if (tag.equals("updatetaskstatus")) {
            JSONObject o = find(orders, "order_id", p.get("orderid"));
            int code = CODES.indexOf(get(p, "status"));
            if (o == null || code < 0) {
                return no("status");
            }
            o.put("order_status", WORDS[code]);
            o.put("remarks", o.getString("remarks") + get(p, "remarks"));
            o.put("latitude_history", o.optString("latitude_history") + get(p, "latitude"));
            o.put("longitude_history", o.optString("longitude_history") + get(p, "longitude"));
            if (p.containsKey("lastdatetime")) {
                o.put("lastdatetime", p.get("lastdatetime"));
            }
            if (p.containsKey("update_status")) {
                o.put("update_status", p.get("update_status"));
            }
            touch(o);
            return ok("status");
        }
        if (tag.equals("GetPurposeOfVisit") || tag.equals("GetAllCustomers") || tag.equals("CreateCustomer")) {
            JSONObject b = find(businesses, "buss_id", p.get("CompanyID"));
            if (b == null) {
                return no("Status");
            }
            if (tag.equals("GetPurposeOfVisit")) {
                return yes("Status", b.getJSONArray("purposes"));
            }
            JSONArray customers = b.getJSONArray("customers");
            if (tag.equals("GetAllCustomers")) {
                return yes("Status", customers);
            }
            if (get(p, "CustomerName").trim().isEmpty()) {
                return no("Status");
            }
            int id = 0;
            for (int i = 0; i < customers.length(); i++) {
                id = Math.max(id, customers.getJSONObject(i).optInt("ID"));
            }
            customers.put(new JSONObject().put("ID", String.valueOf(id + 1)).put("CustomerName", p.get("CustomerName"))
                    .put("MobileNo", get(p, "MobileNo")).put("Email", get(p, "Email")).put("Address", get(p, "Address")));
            return ok("Status");
        }
        if (tag.equals("updateGodolead")) {
            JSONObject o = find(orders, "order_id", p.get("taskId"));
            if (o == null) {
                return no("Status");
            }
            JSONObject b = find(businesses, "buss_id", o.getString("buss_id"));
            JSONObject c = find(b.getJSONArray("customers"), "ID", p.get("CustomerID"));
            JSONObject v = find(b.getJSONArray("purposes"), "ID", p.get("VisitPurposeID"));
            // An empty or missing customer or purpose keeps the order's; an unknown one is refused.
            if ((c == null && !get(p, "CustomerID").isEmpty()) || (v == null && !get(p, "VisitPurposeID").isEmpty())) {
                return no("Status");
            }
            if (c != null) {
                setCustomer(o, c);
            }
            if (v != null) {
                setPurpose(o, v);
            }
            for (String[] e : EDITS) {
                if (p.containsKey(e[0])) {
                    o.put(e[1], p.get(e[0]));
                }
            }
            touch(o);
            return ok("Status");
        }
        return no("status");
    }

    private static void setCustomer(JSONObject o, JSONObject c) throws JSONException {
        o.put("CustomerID", c.getString("ID"));
        o.put("cust_name", c.getString("CustomerName"));
        o.put("cust_phone", c.getString("MobileNo"));
        o.put("email", c.getString("Email"));
    }

    private static void setPurpose(JSONObject o, JSONObject v) throws JSONException {
        o.put("VisitPurposeID", v.getString("ID"));
        o.put("PurposeOfVisit", v.getString("PurposeOfVisit"));
    }

    private static void touch(JSONObject o) throws JSONException {
        o.put("last_updated", fmt("yyyy-MM-dd HH:mm:ss", new Date()));
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; value != null && i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    // {"status":"true","info":...} or {"Status":"true","Data":...}
    private static String yes(String key, Object info) throws JSONException {
        return new JSONObject().put(key, "true").put(key.equals("status") ? "info" : "Data", info).toString();
    }

    private static String ok(String key) {
        return "{\"" + key + "\":\"true\"}";
    }

    private static String no(String key) {
        return "{\"" + key + "\":\"false\"}";
    }

    private static String get(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key) : "";
    }

    private static String fmt(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    private static void parse(String form, Map<String, String> p) throws IOException {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (!pair.isEmpty()) {
                p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
