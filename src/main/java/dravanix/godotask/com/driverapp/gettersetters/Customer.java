/*
 * Holds one customer's ID, name, mobile number, email and address as plain strings. Every field is
 * assigned in the constructor and can be replaced through its setter. No field is checked, so null
 * or empty values are stored as given.
 */
package dravanix.godotask.com.driverapp.gettersetters;

public class Customer {
	String  ID,CustomerName,MobileNo,Email,Address;

	/**
	 * Arguments are taken in the same order as the field declaration.
	 */
	public Customer(String ID, String customerName, String mobileNo, String email, String address) {
		this.ID = ID;
		CustomerName = customerName;
		MobileNo = mobileNo;
		Email = email;
		Address = address;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}

	public String getMobileNo() {
		return MobileNo;
	}

	public void setMobileNo(String mobileNo) {
		MobileNo = mobileNo;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}
}
