/*
 * Drives the launcher and the splash screen against the shop server that AppTest runs, whose
 * replies the tests change through server.set. launch starts the splash screen, and idleUntil runs
 * the looper until a condition holds. The splash screen checks connectivity, the shop time and the
 * menu version. When a menu is missing or outdated it shows the update panel, downloads and
 * installs on click, records the version, and then opens MainActivity.
 */
package hu.jaldarix.pizzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ProgressBar;

import hu.jaldarix.AppTest;
import hu.jaldarix.pizzaapp.activity.MainActivity;
import hu.jaldarix.pizzaapp.application.AppManager;
import hu.jaldarix.pizzaapp.application.LinkFactory;
import hu.jaldarix.pizzaapp.application.MarketStatus;
import hu.jaldarix.pizzaapp.application.PhpFile;
import hu.jaldarix.pizzaapp.database.adaptors.DbAdaptorFactory;
import hu.jaldarix.rossita.R;
import hu.jaldarix.rossita.RossitaPizzaAppActivity;

import java.io.File;
import java.net.URI;

import org.junit.Test;
import org.robolectric.Robolectric;

import shopserver.ShopServer;

/** The launcher, and installing or updating the menu from the splash screen. */
public class SplashJobTest extends AppTest {

    /**
     * A visible update panel means the splash screen is offering an install or an update.
     */
    private static boolean panelShown(Activity splash) {
        return splash.findViewById(R.id.updateRelativeLayout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void launcherInitsLinksOpensTheSplashAndLeaves() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(RossitaPizzaAppActivity.class, intent).setup().get();

        assertTrue(launcher.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // The launcher also initialises LinkFactory in production mode, so the links have no /test
        // part.
        assertEquals(string(R.string.domain_production) + "/pizza/androidGetTime.php", LinkFactory.INSTANCE.getLink(PhpFile.GET_TIME_PHP));
    }

    @Test
    public void firstRunInstallsTheMenuAndOpensMain() {
        SplashActivity splash = launch();
        idleUntil(() -> panelShown(splash));
        assertEquals(string(R.string.message_first_update), text(splash, R.id.textViewUpdateMessage));
        assertEquals(string(R.string.button_installing), text(splash, R.id.buttonUpdate));
        // The size label may use either decimal separator, because number formatting follows the
        // locale.
        assertTrue(text(splash, R.id.textViewUpdaterDatabaseSize).matches(string(R.string.message_database_size) + "0[.,]0\\d MB"));

        // Clicking swaps the button for the progress bar at once, before the download ends.
        click(splash, R.id.buttonUpdate);
        ProgressBar progress = (ProgressBar) splash.findViewById(R.id.progressBarUpdate);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.buttonUpdate).getVisibility());
        assertEquals(string(R.string.message_installing), text(splash, R.id.textViewUpdateMessage));

        idleUntil(splash::isFinishing);
        assertEquals(100, progress.getProgress());
        // The installed version is kept both in the static field and under the
        // currentDatabaseVersion preference.
        assertEquals(1, AppManager.currentDatabaseVersion);
        assertEquals(1, app.getSharedPreferences(AppManager.SHARED_PREF, Context.MODE_PRIVATE).getInt("currentDatabaseVersion", 0));
        assertTrue(new File(app.getFilesDir(), "image/product/440/7s440c0.00i.jpg").exists());
        assertNotNull(DbAdaptorFactory.INSTANCE.getProductsDbAdaptor().findProductsById(7));
        next(splash, MainActivity.class);
    }

    @Test
    public void upToDateWaitsThenOpensMainWithoutDownloading() {
        installMenu();
        File database = new File(app.getFilesDir(), AppManager.DATABASE_NAME);
        // Setting the modification time to 0 marks the file: if it is still 0 afterwards, the
        // database was not rewritten.
        database.setLastModified(0);

        SplashActivity splash = launch();
        idleUntil(splash::isFinishing);

        assertFalse(panelShown(splash));
        assertEquals(0, database.lastModified());
        next(splash, MainActivity.class);
    }

    @Test
    public void outDatedMenuIsReplacedByTheServersNewOne() {
        installMenu();
        server.addMenuSql("INSERT INTO pizza_products VALUES (8, 2, 'Limonádé', '', 490, 0)");
        // The server's version 2 is above the installed 1, so the panel offers an update rather
        // than a first install.
        server.set("databaseVersion", "2");

        SplashActivity splash = launch();
        idleUntil(() -> panelShown(splash));
        assertEquals(string(R.string.message_update), text(splash, R.id.textViewUpdateMessage));
        assertEquals(string(R.string.button_updateing), text(splash, R.id.buttonUpdate));
        click(splash, R.id.buttonUpdate);
        idleUntil(splash::isFinishing);

        assertEquals(2, AppManager.currentDatabaseVersion);
        assertEquals("Limonádé", DbAdaptorFactory.INSTANCE.getProductsDbAdaptor().findProductsById(8).getName());
    }

    @Test
    public void shopTimeLandsInAppManagerAndItsFailureShows() throws Exception {
        // Opening hours of 00:00-00:00 make the shop closed, and the splash screen's time check
        // stores that in AppManager.
        server.set("hours", "00:00-00:00");
        launch();
        assertEquals(MarketStatus.CLOSE, AppManager.INSTANCE.getMarketStatus());

        server.set("broken", "androidGetTime");
        launch();
        assertEquals(string(R.string.dialog_message_remote_error), dialogMessage());

        // The port is read from the domain string so the server can be restarted on it. The
        // finally block restarts it even if the assertions fail, so later tests still have a
        // server.
        int port = URI.create(string(R.string.domain_production)).getPort();
        server.stop();
        try {
            launch();
            assertTrue(dialogMessage().contains("refused"));
            assertEquals(string(R.string.dialog_title_error), shadowOf(dialog()).getTitle());
        } finally {
            server = ShopServer.start(port);
        }
    }

    @Test
    public void offlineStartGoesOnToTheMainScreensWarningAndMobileAloneIsOnline() {
        // Offline, the splash screen still goes on to MainActivity, which shows the no-internet
        // warning.
        online(false);
        SplashActivity splash = launch();
        idleUntil(splash::isFinishing);
        next(splash, MainActivity.class);
        assertEquals(string(R.string.dialog_message_no_internet), dialogMessage());

        // A device without wifi has no wifi network at all.
        online(true);
        // With no wifi network but a connection otherwise, the device counts as online and the
        // update panel appears.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        SplashActivity phone = launch();
        idleUntil(() -> panelShown(phone));
    }

    @Test
    public void noRoomWarnsAndKeepsThePanelForAnotherTry() {
        SplashActivity splash = launch();
        idleUntil(() -> panelShown(splash));
        // With only 4096 bytes free, the download is refused, and the panel and button stay so the
        // user can try again. After raising the space to 64 << 20 = 67,108,864 bytes, the install
        // completes.
        room(4096);

        click(splash, R.id.buttonUpdate);
        assertEquals("Nincs elegendő hely az étlap letöltésére!", dialogMessage());
        assertTrue(panelShown(splash));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.buttonUpdate).getVisibility());

        room(64 << 20);
        click(splash, R.id.buttonUpdate);
        idleUntil(splash::isFinishing);
        next(splash, MainActivity.class);
    }

}
