/*
 * Renders each Address as a row of the user-item layout, with the city in the main text and the
 * street address in the sub text, and the app font on all three text views. A recycled convertView
 * is reused when given, but the view lookups and the font load run again on every call.
 */
package hu.jaldarix.pizzaapp.activity.adaptor;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.jaldarix.pizzaapp.entitiy.Address;
import hu.jaldarix.rossita.R;

import java.util.List;

public class AddressListAdapter extends ArrayAdapter<Address> {

	/**
	 * Read by position in getView; a position must be below its size.
	 */
	private final List<Address> addressList;
	
	public AddressListAdapter(Context context, int resource, List<Address> addressList) {
		super(context, resource, addressList);
		this.addressList = addressList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout root's own layout params are not applied
            // against a parent.
            v = vi.inflate(R.layout.listview_user_item, null);
        }	
        
        // Set the font
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.font_name));
        
        // Query the main linear layout for text views
        TextView mainTextView = (TextView)v.findViewById(R.id.listItemMainTextView);
        // Each view is null-checked, so a layout lacking any of the three ids still binds the
        // rest.
        if (mainTextView != null) {
      	  // getCity() must not be null; its toString supplies the shown text.
      	  mainTextView.setText(addressList.get(position).getCity().toString());
      	  mainTextView.setTypeface(font);
        }

        TextView subTextView = (TextView)v.findViewById(R.id.listItemSubTextView);
        if (subTextView != null) {
      	  subTextView.setText(addressList.get(position).getAddress());
      	  subTextView.setTypeface(font);
        }
        
        TextView selectTextView = (TextView)v.findViewById(R.id.listItemSelectTextView);
        if (selectTextView != null) {
        	selectTextView.setTypeface(font);
        }    
        return v;
	}

}
