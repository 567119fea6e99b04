/*
 * Displays each City as its zipcode, name and, when non-empty, district name, for a list or the
 * closed view of a spinner. The class is marked @Deprecated. A recycled row is reused when given,
 * and the text view lookup runs on every call.
 */
package hu.jaldarix.pizzaapp.activity.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import hu.jaldarix.pizzaapp.entitiy.City;
import hu.jaldarix.rossita.R;

import java.util.List;

@Deprecated
public class CityAdapter extends ArrayAdapter<City> implements SpinnerAdapter {
	
	/**
	 * Read by position in getView; a position must be below its size.
	 */
	private final List<City> cityList;
	
	public CityAdapter(Context context, int resource, List<City> cityList) {
        super(context, resource, cityList);
        this.cityList = cityList;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Only the main view is bound here; a spinner's dropdown rows come from ArrayAdapter's
            // own getDropDownView.
            view = vi.inflate(R.layout.listview_city_linear, null);
        }
        
        TextView nameTextView = (TextView)view.findViewById(R.id.spinnerCityName);
        if (nameTextView != null) {
        	 // getDestrictName() must not be null; for zipcode 1234, name A and district B the
        	 // text is "1234:A, B", and with an empty district it is "1234:A".
        	 if (cityList.get(position).getDestrictName().length() > 0) {
           	  		nameTextView.setText(cityList.get(position).getZipcode() + ":" + cityList.get(position).getName() + ", " + cityList.get(position).getDestrictName());
             }
             else {
           	  		nameTextView.setText(cityList.get(position).getZipcode() + ":" + cityList.get(position).getName());
             }        	
        }
        
        return view;
	}
}
