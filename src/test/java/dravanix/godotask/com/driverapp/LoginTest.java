/*
 * Tests sign-in through LoginActivity: the user stored in DbHandler after success, what a wrong or
 * empty field does, and that a stored sign-in skips the form. It also checks DbHandler's mapping
 * of status words to the server's codes. It also checks its org_details table on its own.
 */
package dravanix.godotask.com.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.EditText;

import dravanix.godotask.com.driverapp.utils.DbHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Start and sign in. */
public class LoginTest extends AppTest {

    /**
     * A successful sign-in starts the dashboard and stores employee 101, org 12, business 96 and
     * the password.
     */
    @Test
    public void signInStoresTheUserAndOpensTheDashboard() throws Exception {
        LoginActivity login = signIn("omar", "omar123");

        assertEquals(DashBoardActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        HashMap<String, String> user = new DbHandler(RuntimeEnvironment.getApplication()).getUserDetails();
        assertEquals("101", user.get("empid"));
        assertEquals("12", user.get("orgid"));
        assertEquals("96", user.get("bussid"));
        assertEquals("omar123", user.get("password"));

        // Signed in already: the launcher goes straight to the dashboard.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a sign-in already stored, LoginActivity finishes during setup and goes straight to
        // the dashboard.
        assertTrue(again.isFinishing());
        assertEquals(DashBoardActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("omar");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // The refusal comes from the server, so the test polls until the toast appears.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Username or password is incorrect.", ShadowToast.getTextOfLatestToast());
        assertTrue(!login.isFinishing());
        // A refused sign-in stores no user, so the next launch still shows the form.
        assertEquals(0, new DbHandler(login).getUserDetails().size());
    }

    @Test
    public void emptyFieldIsMarked() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("omar");
        login.findViewById(R.id.btn_login).performClick();
        // With only the username filled, the password field gets the error. No waiting is needed
        // because the check runs before any request.
        assertEquals("Enter password", ((EditText) login.findViewById(R.id.password)).getError().toString());
    }

    @Test
    public void convertStatusGivesTheServersCodes() {
        DbHandler db = new DbHandler(RuntimeEnvironment.getApplication());
        assertEquals(2, db.ConvertStatus("pending"));
        assertEquals(3, db.ConvertStatus("inprogress"));
        assertEquals(4, db.ConvertStatus("complete"));
        assertEquals(5, db.ConvertStatus("incomplete"));
        assertEquals(6, db.ConvertStatus("leftjobsite"));
        assertEquals(7, db.ConvertStatus("arrived"));
        // Each status word maps to a fixed code, 2 to 7. A label outside these, such as "In
        // Progress" with a space and capitals, gives 0.
        assertEquals(0, db.ConvertStatus("In Progress"));
    }

    @Test
    public void orgInfoIsStoredInTheOrgTable() throws Exception {
        DbHandler db = new DbHandler(RuntimeEnvironment.getApplication());
        // Arguments go in as org, business, password, employee, and are read back from the columns
        // in the order emp_id, orgid, bussid, password.
        db.orginfo("12", "96", "omar123", "101");
        Cursor c = db.getReadableDatabase().rawQuery("SELECT emp_id, orgid, bussid, password FROM org_details", null);
        assertTrue(c.moveToFirst());
        assertEquals("101 12 96 omar123", c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
        c.close();
        // Writing org_details alone leaves getUserDetails empty.
        assertEquals(0, db.getUserDetails().size());
    }
}
