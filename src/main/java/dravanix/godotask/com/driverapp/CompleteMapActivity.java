package dravanix.godotask.com.driverapp;

import java.util.Collections;
import java.util.List;

/**
 * The day's complete tasks on the map.
 */
public class CompleteMapActivity extends PendingMapActivity {

    @Override
    protected List<String> statuses() {
        return Collections.singletonList("complete");
    }
}
