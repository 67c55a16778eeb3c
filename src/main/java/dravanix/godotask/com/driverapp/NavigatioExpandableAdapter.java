/*
 * Adapter for an ExpandableListView over a list of Group objects: the list gives the group count
 * and rows, and each group's getItems list gives its children. Rows are inflated once and reused
 * through convertView. Group rows use nav_group_row with an image resource and a name; child rows
 * use the platform's single-text layout. The list is held, not copied, so changes to it need
 * notifyDataSetChanged to show.
 */
package dravanix.godotask.com.driverapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dravanix.godotask.com.driverapp.gettersetters.Child;
import dravanix.godotask.com.driverapp.gettersetters.Group;

import java.util.ArrayList;

/**
 * The navigation drawer's entries: each group shows its image and name; its children, if any,
 * their names.
 */
public class NavigatioExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<Group> groups;

    public NavigatioExpandableAdapter(Context context, ArrayList<Group> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<Child> items = groups.get(groupPosition).getItems();
        // A group with a null item list counts as having no children, so the list never asks for
        // its child rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions and hasStableIds returns false, so the list does not rely on ids
        // surviving a change to groups.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.nav_group_row, parent, false);
        }
        // getImage is used as a drawable resource id for setImageResource.
        Group group = groups.get(groupPosition);
        ((ImageView) convertView.findViewById(R.id.group_icon)).setImageResource(group.getImage());
        ((TextView) convertView.findViewById(R.id.group_name)).setText(group.getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // Goes through getChild, so a child position past the group's item count throws from the
        // list's get.
        Child child = (Child) getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(child.getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so child clicks reach the list's child-click listener.
        return true;
    }
}
