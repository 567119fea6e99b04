/*
 * Renders each User as a row of the user-item layout, with the email in the main text and the
 * phone number in the sub text, and the app font on all three text views. A recycled convertView
 * is reused when given, but the lookups and the font load run again on every call.
 */
package hu.jaldarix.pizzaapp.activity.adaptor;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.jaldarix.pizzaapp.entitiy.User;
import hu.jaldarix.rossita.R;

import java.util.List;

public class UserListAdapter extends ArrayAdapter<User> {
	
	/**
	 * Read by position in getView; a position must be below its size.
	 */
	private final List<User> userList;
	
	public UserListAdapter(Context context, int resource, List<User> userList) {
        super(context, resource, userList);
        this.userList = userList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout root's params are not applied against a
            // parent.
            v = vi.inflate(R.layout.listview_user_item, null);
        }	
        
        // Set the font
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_name));
        
        // Query the main linear layout for text views
        TextView mainTextView = (TextView)v.findViewById(R.id.listItemMainTextView);
        // Each view is null-checked, so a layout lacking any of these ids still binds the others.
        if (mainTextView != null) {
      	  mainTextView.setText(userList.get(position).getEmail());
      	  mainTextView.setTypeface(font);
        }

        TextView subTextView = (TextView)v.findViewById(R.id.listItemSubTextView);
        if (subTextView != null) {
      	  subTextView.setText(userList.get(position).getPhone());
      	  subTextView.setTypeface(font);
        }
        
        // The select view only gets the font; its text comes from the layout.
        TextView selectTextView = (TextView)v.findViewById(R.id.listItemSelectTextView);
        if (selectTextView != null) {
        	selectTextView.setTypeface(font);
        }
        
        return v;
	}
}
