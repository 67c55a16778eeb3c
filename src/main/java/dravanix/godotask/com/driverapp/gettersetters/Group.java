/*
 * Pairs a name and an int image value with a list of Child entries; Items stays null until
 * setItems is called.
 */
package dravanix.godotask.com.driverapp.gettersetters;

import java.util.ArrayList;

public class Group {
	private String Name;
	private int Image;
	private ArrayList<Child> Items;

	public int getImage() {
		return Image;
	}

	public void setImage(int image) {
		Image = image;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	/**
	 * Returns the stored list itself, so callers that change it change this group.
	 */
	public ArrayList<Child> getItems() {
		return Items;
	}

	public void setItems(ArrayList<Child> Items) {
		this.Items = Items;
	}
}
