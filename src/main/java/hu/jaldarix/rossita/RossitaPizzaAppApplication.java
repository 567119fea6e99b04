/*
 * Application subclass adding no members, so Application's default behavior applies unchanged.
 */
package hu.jaldarix.rossita;

import android.app.Application;

public class RossitaPizzaAppApplication extends Application {
    
}
