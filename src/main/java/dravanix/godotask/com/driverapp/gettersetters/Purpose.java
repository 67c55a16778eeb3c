/*
 * Holds an ID and a purpose-of-visit text, both set in the constructor and changeable later
 * through setters.
 */
package dravanix.godotask.com.driverapp.gettersetters;

public class Purpose {
	String ID, PurposeOfVisit;

	public Purpose(String ID, String purposeOfVisit) {
		this.ID = ID;
		PurposeOfVisit = purposeOfVisit;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getPurposeOfVisit() {
		return PurposeOfVisit;
	}

	public void setPurposeOfVisit(String purposeOfVisit) {
		PurposeOfVisit = purposeOfVisit;
	}
}
