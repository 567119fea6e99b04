/*
 * Base for Robolectric tests that drive the app through its screens. Before each test, it starts
 * the ShopServer once on the port of the production domain string, then resets it, sets the hours,
 * fakes the network and free space, and clears the app's singletons. The helpers launch the app,
 * step from activity to activity by taking each started intent, run the main looper until a
 * condition holds, and read or press views, list rows and dialogs. installMenu and tab build on
 * launch and next to reach later screens.
 */
package hu.jaldarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import hu.jaldarix.pizzaapp.SplashActivity;
import hu.jaldarix.pizzaapp.activity.MainActivity;
import hu.jaldarix.pizzaapp.activity.MainTabActivity;
import hu.jaldarix.pizzaapp.application.ActionManager;
import hu.jaldarix.pizzaapp.application.AppManager;
import hu.jaldarix.pizzaapp.application.BasketManager;
import hu.jaldarix.rossita.R;
import hu.jaldarix.rossita.RossitaPizzaAppActivity;

import java.net.URI;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import shopserver.ShopServer;

/**
 * Runs each test against the server stand-in, reset to its data files and open all day, on a
 * device that is online and has room; the app's singletons start empty as after a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so it is started only once and reused by later tests; the reset in setUpDevice keeps
     * their data apart.
     */
    protected static ShopServer server;
    protected Application app;

    @Before
    public final void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (server == null) {
            // The port is taken from the app's own production domain string, so the app's requests
            // reach this server unchanged.
            server = ShopServer.start(URI.create(app.getString(R.string.domain_production)).getPort());
        }
        server.reset();
        // Full-day hours keep tests independent of the time they run.
        server.set("hours", "00:00-24:00");
        online(true);
        // 64 << 20 is 64 MiB, enough to pass the space check before a menu download.
        room(64 << 20);
        // These singletons outlive any one activity, so they are reset to drop state left by an
        // earlier test.
        BasketManager.INSTANCE.reset();
        ActionManager.INSTANCE.resetActions();
        AppManager.INSTANCE.setVersionStatus(true);
    }

    protected void online(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Wi-Fi and mobile get the same state, whichever the app asks about.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, connected, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    /** Free space in the files directory, in bytes. */
    protected void room(long bytes) {
        // Counts are 4096-byte blocks; 64 MiB gives 16384 total, free and available blocks, and
        // the int cast keeps the usable range below 8 TiB.
        ShadowStatFs.registerStats(app.getFilesDir(), (int) (bytes / 4096), (int) (bytes / 4096), (int) (bytes / 4096));
    }

    protected static void idleUntil(BooleanSupplier condition) {
        // At most 500 rounds with 20 ms sleeps, so roughly 10 seconds plus idle time, before the
        // test fails.
        for (int i = 0; i < 500; i++) {
            // Idling runs posted main-thread work such as AsyncTask results, and the sleep gives
            // background threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    /** Starts the launcher as the host does and returns the splash screen it opened. */
    protected SplashActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume; the launcher is expected to start SplashActivity.
        Activity launcher = Robolectric.buildActivity(RossitaPizzaAppActivity.class, intent).setup().get();
        return next(launcher, SplashActivity.class);
    }

    /** Installs the menu from the server through the splash screen's update panel. */
    protected SplashActivity installMenu() {
        SplashActivity splash = launch();
        // The update panel appears only after the update check has reported, so the button is
        // clicked after that.
        idleUntil(() -> splash.findViewById(R.id.updateRelativeLayout).getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.buttonUpdate).performClick();
        // The caller follows the finished splash screen with next.
        idleUntil(splash::isFinishing);
        return splash;
    }

    /** Opens the activity that from started last, with its intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity takes the intent off the queue, so each call moves one step.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // Comparing class names makes a wrong screen fail with a readable message.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Fails unless the view has the height it asks for and lies whole inside the activity's window. */
    protected static void assertOnScreen(Activity activity, int id) {
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int height = view.getHeight();
        // Measuring at its own width with unbounded height gives the height its content wants; a
        // clipped view measures taller than it was laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Example: a view at y 700 with height 200 in a window 880 high fails, since 900 exceeds
        // 880.
        assertTrue(height > 0 && height >= view.getMeasuredHeight()
                && at[1] + height <= activity.getWindow().getDecorView().getHeight());
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling lets the click's posted work run before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent that MainTabActivity, opened from the main screen, gives the tab. */
    protected Intent tab(String tag) {
        // Each call goes through a full install and the main screen, so every tab lookup starts
        // from a fresh launch.
        MainActivity main = next(installMenu(), MainActivity.class);
        click(main, R.id.mainActivityMenuButton);
        MainTabActivity tabs = next(main, MainTabActivity.class);
        // Reads the tab's content intent without opening the tab.
        return shadowOf(shadowOf((TabHost) tabs.findViewById(android.R.id.tabhost)).getSpecByTag(tag)).getContentAsIntent();
    }

    protected static View row(ListActivity list, int position) {
        // Builds a fresh row view from the adapter with no recycled view, so rows that are off
        // screen work too.
        return list.getListAdapter().getView(position, null, list.getListView());
    }

    protected static void clickRow(ListActivity list, int position) {
        shadowOf(list.getListView()).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog dialog() {
        // The most recent dialog of any kind, which may already be dismissed; dialogMessage checks
        // that it is showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** The message of the latest dialog, which must be showing. */
    protected static String dialogMessage() {
        AlertDialog dialog = dialog();
        assertEquals(true, dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    /** Runs the main looper until the latest dialog shows this message. */
    protected static void awaitMessage(String message) {
        // dialog() asserts that some dialog exists, so one must already have been created before
        // waiting starts; String.valueOf avoids an exception while the message is null.
        idleUntil(() -> message.equals(String.valueOf(shadowOf(dialog()).getMessage())) && dialog().isShowing());
    }

    /** Presses a button of the latest dialog. */
    protected static void press(int which) {
        // which is a DialogInterface button constant such as BUTTON_POSITIVE.
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String string(int id) {
        return app.getString(id);
    }

}
