/*
 * Runs the launch screen: it prepares the database adaptor factory and app state, clears any
 * earlier actions and basket, then decides when and how to leave for MainActivity. With network,
 * UpdaterManager checks the local menu database against the server and reports back through
 * checkCompleted; without network, only a fixed delay runs. An up-to-date result leads to the same
 * delay, while an outdated or missing database shows an update panel whose button starts the
 * download. Download progress arrives in onProgressUpdated, and updateCompleted saves the version,
 * opens the database and moves on. A separate server time check only shows error dialogs and never
 * stops this flow.
 */
package hu.jaldarix.pizzaapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.reindeermobile.pizzaapplib.utils.UpdaterManager;

import hu.jaldarix.pizzaapp.activity.MainActivity;
import hu.jaldarix.pizzaapp.application.ActionManager;
import hu.jaldarix.pizzaapp.application.AppManager;
import hu.jaldarix.pizzaapp.application.BasketManager;
import hu.jaldarix.pizzaapp.application.EnvironmentMode;
import hu.jaldarix.pizzaapp.application.LinkFactory;
import hu.jaldarix.pizzaapp.application.PhpFile;
import hu.jaldarix.pizzaapp.connection.PedroConnection;
import hu.jaldarix.pizzaapp.connection.RemoteSiteNotAvailableException;
import hu.jaldarix.pizzaapp.database.adaptors.DbAdaptorFactory;
import hu.jaldarix.pizzaapp.database.adaptors.ProductsDbAdaptor;
import hu.jaldarix.pizzaapp.utils.DialogUtils;
import hu.jaldarix.rossita.R;

import java.io.IOException;

public class SplashActivity extends Activity implements UpdaterManager.UpdaterManagerCallback {

    /**
     * Application identification tag.
     */
    public static final String TAG = "SplashActivity";

    /**
     * Application's Splash screen time given in milliseconds.
     */
    private static final int SPLASH_TIME = 5000;

    /**
     * Progress bar instance that shows the percentage of the downloaded menu.
     */
    ProgressBar progressBar;

    /**
     * Splash screen's thread instance.
     */
    private Thread splashTread;

    /**
     * Is responsible to update the application's local database.
     * @see UpdaterManager
     */
    private UpdaterManager updaterManager;

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_updater);

        // Must come first: every adaptor handed out later, such as the products adaptor in
        // updateCompleted, relies on this context.
        DbAdaptorFactory.INSTANCE.setContext(getApplicationContext());

        //initiate app
        AppManager.INSTANCE.updateVersionName(this);
        AppManager.INSTANCE.init(this);

        /* reset all current values of the application */
        ActionManager.INSTANCE.resetActions();
        // Actions and basket live in shared singletons, so a new launch empties them here.
        BasketManager.INSTANCE.reset();

        /* check network access */
        if (AppManager.INSTANCE.checkNetwork(this)) {

            Log.i(TAG, "onCreate - Network check: OK.");

            // The activity serves both as context and as the callback that receives
            // checkCompleted, onProgressUpdated and updateCompleted.
            this.updaterManager =
                    new UpdaterManager(SplashActivity.this, SplashActivity.this);
            // Sends the stored database version and the production check link; the outcome comes
            // back in checkCompleted, not as a return value.
            this.updaterManager.checkUpdates(AppManager.currentDatabaseVersion,
                    LinkFactory.INSTANCE.getLink(PhpFile.CHECK_REMOTE_DATABASE_PHP, EnvironmentMode.PRODUCTION));

            // Each failure becomes an error dialog: IOException and other exceptions show their
            // own message, while RemoteSiteNotAvailableException is turned into text by
            // AppManager. The update check started above is not cancelled.
            try {
                /* check remote site time */
                new PedroConnection().checkTime();
            } catch (IOException e) {
                DialogUtils
                        .createAlertDialog(this, getText(R.string.dialog_title_error).toString(),
                                e.getMessage()).show();
            } catch (RemoteSiteNotAvailableException rsnae) {
                DialogUtils.createAlertDialog(
                        this,
                        getText(R.string.dialog_title_error).toString(),
                        AppManager.INSTANCE.resolvException(
                                SplashActivity.this, rsnae)).show();
            } catch (Exception exp) {
                DialogUtils
                        .createAlertDialog(this, getText(R.string.dialog_title_error).toString(),
                                exp.getMessage()).show();
            }

        } else {
            // Without network nothing is checked; the main screen follows after the splash wait
            // and shows its no-network warning.
            this.initThread();
        }
    }

    /*
     * go to MainActivity
     */
    private void goToMain() {
        // The splash finishes before MainActivity starts, so Back from the main screen does not
        // return here.
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /* initiate thread */
    private void initThread() {

        // The thread waits on its own monitor and nothing notifies it, so this is a plain 5000 ms
        // (5 s) delay. An interrupt ends it early. The finally block opens MainActivity either
        // way, unless Back has closed the splash meanwhile, and does so on this background thread.
        splashTread = new Thread() {

            @Override
            public void run() {

                try {
                    synchronized (this) {
                        wait(SPLASH_TIME);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (!isFinishing()) {
                        goToMain();
                    }
                }

            }

        };
        splashTread.start();

    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void updateCompleted(int code) {

        // Stores the code handed over by the updater as the current database version.
        AppManager.INSTANCE.saveCurrentVersion(this, code);

        /*
         * opens/creates the database for the first time
         */
        final ProductsDbAdaptor productsDbAdaptor =
                DbAdaptorFactory.INSTANCE.getProductsDbAdaptor();

        // Opens or creates the database before leaving, so the main screen starts with it
        // available.
        productsDbAdaptor.getDatabase();

        this.goToMain();

    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void checkCompleted(UpdaterManager.DatabaseStatus status, final long size) {

        Log.d(TAG, "checkCompleted - " + status);

        // An up-to-date database ends the same way as the offline path: the 5 s delay, then the
        // main screen.
        if (status == UpdaterManager.DatabaseStatus.UP_TO_DATE) {
            this.initThread();

        } else {
            // The update panel is hidden until now. Only OUT_DATED and NONE set their own texts
            // below; any other status keeps the texts from the layout.
            final RelativeLayout relativeLayout =
                    (RelativeLayout) findViewById(R.id.updateRelativeLayout);
            relativeLayout.setVisibility(View.VISIBLE);

            final TextView updateMessageTextView =
                    (TextView) findViewById(R.id.textViewUpdateMessage);
            final TextView updateDatabaseSizeTextView =
                    (TextView) findViewById(R.id.textViewUpdaterDatabaseSize);

            // Bytes are shown as megabytes with two decimals, e.g. 5,242,880 / 1024 / 1024 = 5.00,
            // giving "5.00 MB". String.format uses the default locale, so the decimal separator
            // may be a comma.
            updateDatabaseSizeTextView.setText(getString(R.string.message_database_size)
                    + String.format("%.2f", size / 1024f / 1024f) + " MB");

            final Button updateButton = (Button) findViewById(R.id.buttonUpdate);

            if (status == UpdaterManager.DatabaseStatus.OUT_DATED) {
                updateButton.setText(R.string.button_updateing);
                updateMessageTextView.setText(R.string.message_update);
            } else if (status == UpdaterManager.DatabaseStatus.NONE) {
                updateButton.setText(R.string.button_installing);
                updateMessageTextView.setText(R.string.message_first_update);
            }

            updateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    startUpdate(updateMessageTextView, updateDatabaseSizeTextView,
                            updateButton);

                }
            });
        }

    }

    /*
     * starts the update of the local database
     */
    private void startUpdate(final TextView updateMessageTextView,
            final TextView updateDatabaseSizeTextView, final Button updateButton) {

        // startUpdate gets the app's private files directory as target. On true, the button and
        // size text are hidden so the download cannot be started twice; on false, a warning dialog
        // appears and the button stays.
        if (updaterManager
                .startUpdate(SplashActivity.this.getFilesDir().getPath())) {
            this.progressBar = (ProgressBar) findViewById(R.id.progressBarUpdate);
            updateMessageTextView.setText(R.string.message_installing);
            this.progressBar.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.GONE);
            updateDatabaseSizeTextView.setVisibility(View.GONE);
        } else {

            final AlertDialog dialog =
                    new AlertDialog.Builder(SplashActivity.this)
                            .setTitle(R.string.dialog_title_warning)
                            .setMessage("Nincs elegendő hely az étlap letöltésére!")
                            .setNeutralButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        // The OK button only closes the dialog; the update button
                                        // is still shown, so the user can try again.
                                        @Override
                                        public void onClick(
                                                final DialogInterface dialog,
                                                final int which) {

                                        }
                                    }).create();

            dialog.show();
        }

    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void onProgressUpdated(final int percentage) {
        // Sets the percentage directly with no scaling.
        this.progressBar.setProgress(percentage);

    }

}
