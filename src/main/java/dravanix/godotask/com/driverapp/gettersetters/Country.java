/*
 * Holds a country's ID and name as strings, both set in the constructor and changeable later
 * through setters.
 */
package dravanix.godotask.com.driverapp.gettersetters;

public class Country {
	String ID,CountryName;

	public Country(String ID, String countryName) {
		this.ID = ID;
		CountryName = countryName;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getCountryName() {
		return CountryName;
	}

	public void setCountryName(String countryName) {
		CountryName = countryName;
	}
}
