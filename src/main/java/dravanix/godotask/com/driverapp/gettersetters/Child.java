/*
 * Plain holder for one mutable Name string, null until set.
 */
package dravanix.godotask.com.driverapp.gettersetters;

public class Child {
	private String Name;

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}
}
