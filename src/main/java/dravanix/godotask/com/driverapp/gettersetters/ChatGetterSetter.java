/*
 * Mutable holder for two strings, msg and person, both null until their setters run.
 */
package dravanix.godotask.com.driverapp.gettersetters;

public class ChatGetterSetter {
	private String msg, person;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}
}
