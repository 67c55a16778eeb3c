/*
 * Home screen after sign-in: it sets up the toolbar and gives the three buttons one shared click
 * listener, which opens the pending, complete or incomplete task list by the clicked view's id.
 */
package dravanix.godotask.com.driverapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * The driver's home screen: one button each for the pending, complete and incomplete lists.
 */
public class DashBoardActivity extends ActionBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar_dashboard);
        setSupportActionBar(toolbar);
        // Same toolbar hex color as the status-update and map screens.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21282c")));

        findViewById(R.id.btn_pending).setOnClickListener(this);
        findViewById(R.id.btn_complete).setOnClickListener(this);
        findViewById(R.id.btn_incomplete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dashboard is not finished when a list opens, so Back from any list returns here; ids
        // other than the three buttons do nothing.
        switch (v.getId()) {
            case R.id.btn_pending:
                startActivity(new Intent(this, PendingJobList.class));
                break;
            case R.id.btn_complete:
                startActivity(new Intent(this, CompleteJobList.class));
                break;
            case R.id.btn_incomplete:
                startActivity(new Intent(this, IncompleteJobList.class));
                break;
        }
    }
}
