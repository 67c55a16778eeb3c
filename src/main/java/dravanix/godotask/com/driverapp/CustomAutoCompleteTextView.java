package dravanix.godotask.com.driverapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.HashMap;

public class CustomAutoCompleteTextView extends AutoCompleteTextView {

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	// this is how to convert the suggestion into string and this will be displayed into text field.
	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {
		/** Each item in the autocompetetextview suggestion list is a hashmap object */
		HashMap<String, String> hm = (HashMap<String, String>) selectedItem;
		// The field shows the selected suggestion's "description" entry. An item without that key
		// puts null into the field.
		return hm.get("description");
	}

}
