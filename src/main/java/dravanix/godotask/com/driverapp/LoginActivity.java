/*
 * Launcher screen: if SessionManager already reports a login, it forwards to DashBoardActivity at
 * once. Otherwise it checks that both fields are filled and posts them with tag "login". A "true"
 * status stores the returned org, business and employee ids plus the typed password through
 * DbHandler.insertUser, marks the session logged in and forwards the same way. Every other outcome
 * keeps the form and shows one message.
 */
package dravanix.godotask.com.driverapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import dravanix.godotask.com.driverapp.utils.AppConfig;
import dravanix.godotask.com.driverapp.utils.DbHandler;
import dravanix.godotask.com.driverapp.utils.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen and launcher. A signed-in driver goes straight to the dashboard.
 */
public class LoginActivity extends ActionBarActivity {

    EditText username, password;
    DbHandler db;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        db = new DbHandler(this);
        session = new SessionManager(getApplicationContext());
        // The layout is set before this check, but the fields are wired only when no session
        // exists; the return skips that setup because openDashboard has already finished this
        // activity.
        if (session.isLoggedIn()) {
            openDashboard();
            return;
        }

        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        Button login = (Button) findViewById(R.id.btn_login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s_username = username.getText().toString();
                String s_password = password.getText().toString();
                // The username is checked first, so with both fields empty only the username error
                // shows.
                if (s_username.isEmpty()) {
                    username.setError("Enter username");
                } else if (s_password.isEmpty()) {
                    password.setError("Enter password");
                } else {
                    checkLogin(s_username, s_password);
                }
            }
        });
    }

    /**
     * Posts "login". On "true" the user is stored, the session set and the dashboard opened.
     */
    private void checkLogin(String s_username, final String s_password) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tag", "login");
        params.put("username", s_username);
        params.put("password", s_password);
        client.post(AppConfig.URL_REGISTER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    if (jsonobject.getString("status").equals("true")) {
                        JSONObject info = jsonobject.getJSONObject("info");
                        // Argument order is org_id, buss_id, password, emp_id; the password is the
                        // typed one, held in a final parameter so this callback can read it.
                        db.insertUser(info.getString("org_id"), info.getString("buss_id"), s_password, info.getString("emp_id"));
                        // The session flag is set only after insertUser returns, so a missing info
                        // key, which throws from getString, leaves the user signed out.
                        session.setLogin(true);
                        openDashboard();
                        return;
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing key lands here and then on the same toast as a
                    // wrong password.
                    e.printStackTrace();
                }
                Toast.makeText(LoginActivity.this, "Username or password is incorrect.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport or HTTP error shows the same text as a rejected login.
                Toast.makeText(LoginActivity.this, "Username or password is incorrect.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openDashboard() {
        startActivity(new Intent(LoginActivity.this, DashBoardActivity.class));
        // finish drops the login screen from the back stack, so Back from the dashboard does not
        // return here.
        finish();
    }
}
