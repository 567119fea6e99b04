package hu.jaldarix.pizzaapp.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;

import hu.jaldarix.pizzaapp.application.AppManager;
import hu.jaldarix.pizzaapp.application.IntentParam;
import hu.jaldarix.pizzaapp.connection.PedroConnection;
import hu.jaldarix.pizzaapp.utils.DialogUtils;
import hu.jaldarix.rossita.R;

/**
 * Activity class of Main tab.
 * <p>Tab creates Menu, Action's list and Basket pages.</p>
 * 
 */
public class MainTabActivity extends TabActivity implements View.OnClickListener {
    /**
     * Constants for tab, intent.
     */
    private static final String MENU_TAB_INTENT_NAME = "menu";
    /**
     * Constants for tab, intent.
     */
    private static final String ACTION_TAB_INTENT_NAME = "action";
    /**
     * Constants for tab, intent.
     */
    private static final String BASKET_TAB_INTENT_NAME = "basket";   

    /**
     * Creates and returns the image tab's view.
     * @param context reference for context.
     * @param text tab type is menu, action or basket.
     * @return the tab indicator view.
     */
    private static View createTabImageView(final Context context, final String text) {
        // Inflated without a parent, so the view gets no layout params until the tab host attaches
        // it.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_background, null);
        ImageView tabImageView = (ImageView) view.findViewById(R.id.tabImage);
        
        // Any tag other than menu or action gets the basket image, so a new tab needs its own
        // branch here.
        if (text.equals(MENU_TAB_INTENT_NAME)) {
           tabImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.tab_image_menu_selector));
        } else if (text.equals(ACTION_TAB_INTENT_NAME)) {
            tabImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.tab_image_action_selector));
        } else {
            tabImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.tab_image_basket_selector));
        }    
        return view;
    }
    
    /**
     * Tab management.
     */
    private TabHost mTabHost;
    /**
     * Button for going back to the previous activity.
     */
    private Button backButton;
    /**
     * Progress dialog.
     */
    private ProgressDialog progDailog;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        initUI();
    }

    /**
     * Creates a tab for menu, action, basket.
     */
    private void initUI() {
        backButton = (Button) findViewById(R.id.mainTabBackButton);
        backButton.setOnClickListener(this);
        
        Button winnersButton = (Button) findViewById(R.id.mainTabWinnerButton);
        winnersButton.setOnClickListener(this);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);

        // Tab for Menu
        Intent intent = new Intent().setClass(this, CategoryListActivity.class); 
        // The category list gets no extras, so it starts at categoryId 0 in non-standalone mode:
        // the root categories without their own header.
        setupImageTabIntent(intent, MENU_TAB_INTENT_NAME);
      
        // Tab for Actions
        intent = new Intent().setClass(this, ActionsListActivity.class);     
        intent.putExtra(IntentParam.IS_STANDALONE, false);
        setupImageTabIntent(intent, ACTION_TAB_INTENT_NAME);
      
        // Tab for Basket
        intent = new Intent().setClass(this, BasketActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setupImageTabIntent(intent, BASKET_TAB_INTENT_NAME);

        // Opens the basket tab when requested by the starting intent.
        Bundle bundle = getIntent().getExtras();

        // The indices follow the addTab order above (0 menu, 2 basket), so reordering the tabs
        // changes which one opens.
        if (bundle != null && bundle.getBoolean(IntentParam.BASKET_ON)) {
            mTabHost.setCurrentTab(2);
        } else {
            mTabHost.setCurrentTab(0);
        }
    }  
    
    @Override
    public final void onClick(final View view) {
        if (view.getId() == R.id.mainTabBackButton) {
            finish();
        } else if ( view.getId() == R.id.mainTabWinnerButton) {           
            // A fresh task is created on every click because an AsyncTask instance can be executed
            // only once.
            WinnerAsyncTask asyncTask = new WinnerAsyncTask();
            asyncTask.execute();            
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Sets up the given intent for the specific tab indicated by the tag.
     * @param intent used to launch for any other activity running in the tab.
     * @param tag indicator for specific tab identifier.
     */
    private void setupImageTabIntent(final Intent intent, final String tag) {
        View tabview = createTabImageView(mTabHost.getContext(), tag);
        
        // The tag serves both as the tab identifier and as the key that picks the tab image.
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(intent);
        mTabHost.addTab(tabSpec);
    }
    
    /**
     * Background task of winner of lot.
     */
    private class WinnerAsyncTask extends AsyncTask<Void, Void, Void> {
     
        /**
         * Set on the background thread and read in onPostExecute on the UI thread. A non-null
         * value means the fetch failed.
         */
        private Exception exception;
        
        @Override
        protected Void doInBackground(final Void... params) {
            // Any failure is caught and stored, so it is reported as an error dialog instead of
            // ending the background work with an exception.
            try {
                PedroConnection pedroCon = new PedroConnection();
                AppManager.INSTANCE.setWinners(pedroCon.getWinners());                
            } catch (Exception e) {
               exception = e;                       
            }
            
            return null;
        }
        
        @Override
        protected void onProgressUpdate(final Void... values) {
            super.onProgressUpdate(values);
        }
      
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
          
            // Created and shown on the UI thread before the background work starts; onPostExecute
            // dismisses the same instance.
            progDailog = new ProgressDialog(MainTabActivity.this);                                   
            progDailog.setTitle(getText(R.string.progress_title_winners));
            progDailog.setMessage(getText(R.string.progress_message_winners));
            progDailog.show();
        }
        
        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
          
            // Dismissed first, so the progress dialog never stays under the result or error
            // dialog.
            progDailog.dismiss();        

            if (exception != null) {

                Dialog dialog = DialogUtils.createAlertDialog(MainTabActivity.this, getText(R.string.dialog_title_error).toString(),
                                                              AppManager.INSTANCE.resolvException(MainTabActivity.this, exception));
                 dialog.show();                          
            } else {
            
                // An empty winners list gets a message instead of an empty list dialog.
                if (AppManager.INSTANCE.getWinners().size() == 0) {
            
                    Dialog dialog = DialogUtils.createAlertDialog(MainTabActivity.this, getString(R.string.button_winners),
                                    getString(R.string.dialog_message_no_lot));
                    dialog.show();                 
                } else {                   
                    // The winners are copied into a CharSequence array, so every element must be a
                    // CharSequence or toArray throws ArrayStoreException.
                    DialogUtils.createListDialog(MainTabActivity.this, getText(R.string.button_winners).toString(),
                                                 AppManager.INSTANCE.getWinners().toArray(new CharSequence[0])).show();
                }
            }
        }
    }
}
