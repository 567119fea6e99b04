/*
 * Home screen: onCreate binds four buttons to one click handler, then checks the network and, when
 * it is reachable, the app's version status, warning or offering a store update. The menu and
 * favourites buttons are gated first by the market status and then by the version status held in
 * AppManager. Their navigation is wrapped in Command objects, so the same action can run at once
 * or be handed to a dialog. The options menu offers an about dialog that shows the app and
 * database versions.
 */
package hu.jaldarix.pizzaapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import hu.jaldarix.pizzaapp.activity.utils.Command;
import hu.jaldarix.pizzaapp.application.AppManager;
import hu.jaldarix.pizzaapp.application.IntentParam;
import hu.jaldarix.pizzaapp.application.MarketStatus;
import hu.jaldarix.pizzaapp.database.adaptors.ProductsDbAdaptor;
import hu.jaldarix.pizzaapp.enums.ActivityIds;
import hu.jaldarix.pizzaapp.utils.DialogUtils;
import hu.jaldarix.rossita.R;

/**
 * Activity class of Main.
 * 
 */
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Log tag for this activity.
     */
    public static final String TAG = "MainActivity";
    /**
     * Term of use button for going to new activity.
     */
    private Button termOfUserButton;
    /**
     * Information button for going to new activity.
     */
    private Button infoButton;
    /**
     * Menu button for going to new activity to chose Menu.
     */
    private ImageView menuButton;
    /**
     * Favourite button for going to new activity to chose Favourite.
     */
    private Button favouriteButton;

    /**
     * Starts the main tab activity.
     */
    private final Command menuCommand = new Command() {
        public void execute() {
            // Started with startActivity, not for a result, so the home screen stays on the back
            // stack under the tab screen.
            Intent intent = new Intent(MainActivity.this, MainTabActivity.class);
            startActivity(intent);
        }    
    };       

    /**
     * Opens the application's store page and closes this activity.
     */
    private final Command marketCommand = new Command() {
        public void execute() {
            // The package name is appended directly to the store URL prefix from resources, so
            // that prefix must end exactly where the app identifier belongs.
            String url = getString(R.string.play_store_url) + getApplicationContext().getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
            // Finishing after launching the store means backing out of the store page does not
            // return to this home screen.
            finish();
        }    
    };
     
    /**
     * Starts the product list activity with the favourites.
     */
    private final Command favouriteCommand = new Command() {
        public void execute() {
            Intent productListIntent = new Intent(MainActivity.this, ProductListActivity.class);
            final int activityId = ActivityIds.PRODUCT_LIST_ACTIVITY.getValue();
            // The favourites pseudo-category id is passed in place of a real category id, so
            // ProductListActivity is reused to list favourites.
            productListIntent.putExtra(IntentParam.CATEGORY_ID, ProductsDbAdaptor.FAVOURITE_CATEGORY_ID);
            startActivityForResult(productListIntent, activityId);
        }    
    };
    
    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        Log.i(TAG, "onCreate - " + getApplicationContext().getPackageName());                
        
        termOfUserButton = (Button) findViewById(R.id.mainActivityTermOfUseButton);   
        termOfUserButton.setOnClickListener(this);
        infoButton = (Button) findViewById(R.id.mainActivityInfoButton);
        infoButton.setOnClickListener(this);
        menuButton = (ImageView) findViewById(R.id.mainActivityMenuButton);
        menuButton.setOnClickListener(this);
        favouriteButton = (Button) findViewById(R.id.mainActivityFavouriteButton);
        favouriteButton.setOnClickListener(this);
        
        // The network check comes first: when offline, only the no-internet alert is shown and the
        // version status is not consulted.
        if (!AppManager.INSTANCE.checkNetwork(this)) {
            Dialog dialog = DialogUtils.createAlertDialog(MainActivity.this, getText(R.string.dialog_title_warning).toString(),
                                                              getText(R.string.dialog_message_no_internet).toString());
            dialog.show();
        } else {
            // A false version status shows a confirm dialog whose action is marketCommand, i.e.
            // opening the store page and closing this screen.
            if (!AppManager.INSTANCE.isVersionStatus()) {
                DialogUtils.createConfirmDialog(this, getText(R.string.dialog_title_warning).toString(),
                                                      getText(R.string.dialog_message_update).toString(), marketCommand).show();
            }
        } 
    }
    
    @Override
    public final void onClick(final View view) {
        if (view.getId() == R.id.mainActivityMenuButton) {
            
            // Only OPEN and UNKNOWN pass straight through; any other status shows the closed
            // notice, which is given menuCommand, and this path does not check the version status.
            if (AppManager.INSTANCE.getMarketStatus() != MarketStatus.OPEN && AppManager.INSTANCE.getMarketStatus() != MarketStatus.UNKNOWN) {
                Dialog dialog = DialogUtils.createInfoDialog(MainActivity.this, 
                                                             getText(R.string.dialog_title_warning).toString(), 
                                                             getText(R.string.dialog_message_closed).toString(), 
                                                             menuCommand);                
                dialog.show();             
            } else {
                if (AppManager.INSTANCE.isVersionStatus()) {
                    // Open (or unknown) market and a current version: the tab screen opens at once
                    // with no dialog.
                    menuCommand.execute();
                } else {
                    // An outdated version gets a custom dialog with an OK label and marketCommand,
                    // so the menu is not opened on this path.
                    DialogUtils.createCustomDialog(this, getText(R.string.dialog_title_warning).toString(),
                            getText(R.string.dialog_message_update).toString(), getText(R.string.dialog_button_ok).toString(), null, null, marketCommand)
                            .show();
                }
            }
        } else if (view.getId() == R.id.mainActivityTermOfUseButton) {
            Intent termOfUseIntent = new Intent(MainActivity.this, TermOfUseActivity.class);
            startActivity(termOfUseIntent);     
        } else if (view.getId() == R.id.mainActivityInfoButton) {
            Intent infoIntent = new Intent(MainActivity.this, InfoActivity.class);
            startActivity(infoIntent);     
        } else if (view.getId() == R.id.mainActivityFavouriteButton) {
                     
            // Same gating as the menu button, but the closed notice is given favouriteCommand
            // instead.
            if (AppManager.INSTANCE.getMarketStatus() != MarketStatus.OPEN && AppManager.INSTANCE.getMarketStatus() != MarketStatus.UNKNOWN) {
                Dialog dialog = DialogUtils.createInfoDialog(MainActivity.this, 
                                  getText(R.string.dialog_title_warning).toString(), 
                                  getText(R.string.dialog_message_closed).toString(), favouriteCommand);
                 dialog.show();            
            } else {
                if (AppManager.INSTANCE.isVersionStatus()) {
                    // Open (or unknown) market and a current version: the favourites list opens at
                    // once.
                    favouriteCommand.execute();
                } else {
                    DialogUtils.createCustomDialog(this, getText(R.string.dialog_title_warning).toString(),
                            getText(R.string.dialog_message_update).toString(), getText(R.string.dialog_button_ok).toString(), null, null, marketCommand)
                            .show();                    
                }
            }
        } else {
            // Only the four views registered in onCreate use this listener, so any other id means
            // an unexpected caller and fails loudly.
            throw new IllegalArgumentException();
        }
    }  
    
    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        // Returning true makes the inflated options menu visible.
        return true;
    }

    @Override
    public final boolean onMenuItemSelected(final int featureId, final MenuItem item) {
        // Items other than the about item are ignored, yet the method returns true for every item,
        // so all selections count as handled.
        if (item!=null && R.id.aboutMenuItem == item.getItemId()) {            
            // For example, with version name 1.2, code 5 and database version 3 the message ends
            // with "App version: 1.2 (v5)" and, on the next line, "Database version: 3".
            StringBuilder builder = new StringBuilder(getText(R.string.dialog_message_about).toString());
            builder.append("\n\n");
            builder.append("App version: ");
            builder.append(AppManager.INSTANCE.getLocalVersionName());
            builder.append(" (v");
            builder.append(AppManager.INSTANCE.getLocalVersionCode());
            builder.append(")");
            builder.append("\n");                   
            builder.append("Database version: ");
            builder.append(AppManager.currentDatabaseVersion);
            
            DialogUtils.createAlertDialog(MainActivity.this, getText(R.string.dialog_title_info).toString(), builder.toString()).show();
        } 
        return true;
    }
}
