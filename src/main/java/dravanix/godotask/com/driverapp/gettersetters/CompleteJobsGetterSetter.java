package dravanix.godotask.com.driverapp.gettersetters;

/**
 * A completed job: the same fields as any job row.
 */
public class CompleteJobsGetterSetter extends AllJobsGetterSetter {
}
