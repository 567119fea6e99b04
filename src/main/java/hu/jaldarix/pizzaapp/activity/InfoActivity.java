/*
 * Shows a static information screen: onCreate inflates activity_info, wires the back button to
 * this activity's click handler and applies one font, loaded from the app's assets, to a fixed set
 * of labels. The only interaction is the back button, which closes the screen.
 */
package hu.jaldarix.pizzaapp.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import hu.jaldarix.rossita.R;

/**
 * Activity class of Information.
 * 
 */
public class InfoActivity extends Activity implements View.OnClickListener {
    /**
     * Button for going back to the previous activity.
     */
    private Button backButton;
    
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.activity_info);

        backButton = (Button) findViewById(R.id.infoActivityBackButton);
        backButton.setOnClickListener(this);

        // The font is built once from the asset path named in the string resource and shared by
        // all nine labels, so it is not reloaded for each view.
        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.font_name));        

        // Only infoTextView2 through infoTextView10 get the custom font; any other text in the
        // layout keeps the typeface the layout gives it.
        TextView infoLabel1TextView = (TextView) findViewById(R.id.infoTextView2);
        infoLabel1TextView.setTypeface(font);        
        
        TextView infoLabel2TextView = (TextView) findViewById(R.id.infoTextView3);
        infoLabel2TextView.setTypeface(font);      
        
        TextView infoLabel3TextView = (TextView) findViewById(R.id.infoTextView4);
        infoLabel3TextView.setTypeface(font);      
        
        TextView infoLabel4TextView = (TextView) findViewById(R.id.infoTextView5);
        infoLabel4TextView.setTypeface(font);      
        
        TextView infoLabel5TextView = (TextView) findViewById(R.id.infoTextView6);
        infoLabel5TextView.setTypeface(font);      
        
        TextView infoLabel6TextView = (TextView) findViewById(R.id.infoTextView7);
        infoLabel6TextView.setTypeface(font);
        
        TextView infoLabel7TextView = (TextView) findViewById(R.id.infoTextView8);
        infoLabel7TextView.setTypeface(font);      
        
        TextView infoLabel8TextView = (TextView) findViewById(R.id.infoTextView9);
        infoLabel8TextView.setTypeface(font);      
        
        TextView infoLabel9TextView = (TextView) findViewById(R.id.infoTextView10);
        infoLabel9TextView.setTypeface(font);      
        
    }
    
    @Override
    public final void onClick(final View view) {
        // Only the back button registers this listener in onCreate, and any other view id is
        // silently ignored.
        if (view.getId() == R.id.infoActivityBackButton) {
            finish();
        }
    }
}
