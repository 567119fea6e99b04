/*
 * Sets the main layout, initializes the shared LinkFactory with the application context in
 * production mode, then hands control to SplashActivity.
 */
package hu.jaldarix.rossita;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import hu.jaldarix.pizzaapp.SplashActivity;
import hu.jaldarix.pizzaapp.application.EnvironmentMode;
import hu.jaldarix.pizzaapp.application.LinkFactory;

public class RossitaPizzaAppActivity extends Activity {
	
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        LinkFactory.INSTANCE.init(getApplicationContext(), EnvironmentMode.PRODUCTION);
        
        final Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        
        // Finishing removes this activity from the back stack, so Back from the splash screen does
        // not return here.
        finish();
    }
    
}
