/*
 * Keeps one employee's login record in a local SQLite database, alongside a same-shaped org table
 * and a table of order_id/status pairs. Wrappers such as insertUser, orginfo, updateUserLogin and
 * the ...formDB readers open the shared database field, call a helper that uses that field, then
 * close the helper. The helpers insertValueToDB, insertOrgInfoToDB and update assume the field is
 * already open. The readers take only the first row of user_details and turn its text ids into
 * int, giving 0 when no row exists.
 */
package dravanix.godotask.com.driverapp.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

public class DbHandler extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ProaimsUserDB.db";

    /**
     * Shared handle that most methods assign before they or their helper touch the database.
     */
    private SQLiteDatabase database;
    /**
     * Column order matters: getUserDetails reads emp_id, orgid, bussid and password by positions 0
     * to 3.
     */
    private static final String CREATE_TABLE = "create table user_details(emp_id integer primary key , orgid text, bussid text, password text);";
    private static final String CREATE_TABLE_ORG = "create table org_details(emp_id integer primary key , orgid text, bussid text, password text) ;";

    /**
     * The table has no key, so the same order_id can be stored many times.
     */
    private static final String CREATE_TABLE_IMAGE = "create table image(order_id text , status text) ;";

    public DbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_TABLE_ORG);
        db.execSQL(CREATE_TABLE_IMAGE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS user_details");

        // Create tables again
        onCreate(db);
    }

    /**
     * Maps a status word to an int code, e.g. "complete" gives 4 and "arrived" gives 7. Any
     * unlisted word gives 0, and a null argument throws NullPointerException, since a String
     * switch calls hashCode.
     */
    public int ConvertStatus(String data){
        switch (data){
            case "pending":
                return 2;
            case "inprogress":
                return 3;
            case "complete":
                return 4;
            case "incomplete":

                return 5;
            case "leftjobsite":
                return 6;
            case "arrived":
                return 7;
        }
        return  0;
    }

    /**
     * The field must be opened before insertValueToDB runs, and close() shuts it afterwards.
     * Arguments arrive orgid-first but are passed on emp_id-first.
     */
    public void insertUser(String orgid, String bussid, String pwd, String empid) throws IOException, InterruptedException {

        database = this.getWritableDatabase();
        insertValueToDB(empid, orgid, bussid, pwd);
        close();
    }

    /**
     * Same sequence as insertUser, but the row goes to org_details.
     */
    public void orginfo(String orgid, String bussid, String pwd, String empid) throws IOException, InterruptedException {
        database = this.getWritableDatabase();
        insertOrgInfoToDB(empid, orgid, bussid, pwd);
        close();
    }

    /**
     * Getting user data from database
     */
    public HashMap<String, String> getUserDetails() {
        // With no stored rows the map stays empty; otherwise the values come from the first row
        // only.
        HashMap<String, String> user = new HashMap<String, String>();
        database = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM user_details";

        Cursor cursor = database.rawQuery(selectQuery, null);
        // Move to first row
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            user.put("empid", cursor.getString(0));
            user.put("orgid", cursor.getString(1));
            user.put("bussid", cursor.getString(2));
            user.put("password", cursor.getString(3));

        }
        cursor.close();

        close();
        // Keep the password out of the log
        HashMap<String, String> loggedUser = new HashMap<String, String>(user);
        loggedUser.remove("password");
        Log.d("user", "Fetching user from Sqlite: " + loggedUser.toString());

        return user;
    }

    /**
     * Needs the database field already open. Because emp_id is the primary key, insert returns -1
     * instead of throwing when that id already exists, leaving the earlier row unchanged.
     */
    public void insertValueToDB(String empid, String orgid, String bussid, String pwd) {
        ContentValues values = new ContentValues();
        System.out.println("user inserted in database");
        values.put("emp_id", empid);
        values.put("orgid", orgid);
        values.put("bussid", bussid);
        values.put("password", pwd);
//      send the row to the db
        database.insert("user_details", null, values);
    }


    public void insertOrgInfoToDB(String empid, String orgid, String bussid, String pwd) {
        ContentValues values = new ContentValues();
        System.out.println("user inserted in database");
        values.put("emp_id", empid);
        values.put("orgid", orgid);
        values.put("bussid", bussid);
        values.put("password", pwd);
//      send the row to the db
        database.insert("org_details", null, values);
    }

    /**
     * The wrapper opens the field and getUserCompanyId reopens it, then close() shuts it; the
     * result is 0 when no user row exists.
     */
    public int getCompanyIdformDB() {
        database = this.getWritableDatabase();
        int companyid = getUserCompanyId();
        close();
        return companyid;
    }

    public int getUserCompanyId() {
        database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM user_details";
        Cursor c = database.rawQuery(selectQuery, null);
        int companyid = 0;
        if (c.moveToFirst()) {
            // orgid is stored as text, so a non-numeric value makes parseInt throw
            // NumberFormatException.
            companyid = Integer.parseInt(c.getString(c.getColumnIndex("orgid")));
            Log.e("Company Id", companyid + "");
        }
        c.close();

        return companyid;
    }

    /**
     * Same pattern as getUserCompanyId but reads bussid, and the handle stays open when the method
     * returns.
     */
    public int getUserBusinessId() {
        database = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM user_details";
        Cursor c = database.rawQuery(selectQuery, null);
        int userbussId = 0;
        if (c.moveToFirst()) {
            userbussId = Integer.parseInt(c.getString(c.getColumnIndex("bussid")));
            Log.e("Business Id", userbussId + "");
        }
        c.close();

        return userbussId;
    }


    /**
     * Reads bussid from the first row using the field as it stands, so the caller must already
     * have opened it.
     */
    public int getUserCompanyId1() {
        String selectQuery = "SELECT * FROM user_details";
        Cursor c = database.rawQuery(selectQuery, null);
        int companyid = 0;
        if (c.moveToFirst()) {
            companyid = Integer.parseInt(c.getString(c.getColumnIndex("bussid")));
        }
        c.close();
        return companyid;
    }

    /**
     * Opens, reads emp_id through getUserUserId, then closes; the result is 0 when no row exists.
     */
    public int getUserIdformDB() {
        database = this.getWritableDatabase();
        int userid = getUserUserId();
        close();
        return userid;
    }

    public int getUserUserId() {
        database = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM user_details";
        Cursor c = database.rawQuery(selectQuery, null);
        int userid = 0;
        if (c.moveToFirst()) {
            userid = Integer.parseInt(c.getString(c.getColumnIndex("emp_id")));
            Log.e("User id", userid + "");
        }
        c.close();
        return userid;
    }


    /**
     * Only the row whose emp_id equals empid gets the new password; if no row matches, nothing
     * changes.
     */
    public void updatepassword(String pass, String empid) {
        database = this.getWritableDatabase();
        ContentValues data = new ContentValues();
        data.put("password", pass);
        database.update("user_details", data, "emp_id=?", new String[]{empid});
        close();
    }

    /**
     * Clears the stored login by removing every user_details row; update() relies on the field
     * opened here.
     */
    public void updateUserLogin() {
        database = this.getWritableDatabase();
        update();
        close();
    }



    public void update() {
        // A null where clause deletes every row in the table.
        database.delete("user_details", null, null);
    }

    public void deleteUsers() {
        // Uses a local handle instead of the shared field and closes it itself.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("user_details", null, null);
        db.close();
    }


    /**
     * Each call adds a new row, even for an order_id already present.
     */
    public void insertImage(String order_id, String status) {

        database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("order_id", order_id);
        values.put("status", status);
        database.insert("image", null, values);
    }

    /**
     * True when at least one image row has this order_id, which is bound as a query argument
     * rather than pasted into the SQL.
     */
    public boolean getImageOrderId(String orderid) {
        database = this.getWritableDatabase();
        String query = "SELECT * FROM image where order_id = ?";
        Cursor cursor = database.rawQuery(query, new String[]{orderid});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;

    }
}
