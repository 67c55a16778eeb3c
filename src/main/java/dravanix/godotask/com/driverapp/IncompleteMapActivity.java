package dravanix.godotask.com.driverapp;

import java.util.Collections;
import java.util.List;

/**
 * The day's incomplete tasks on the map.
 */
public class IncompleteMapActivity extends PendingMapActivity {

    @Override
    protected List<String> statuses() {
        return Collections.singletonList("incomplete");
    }
}
