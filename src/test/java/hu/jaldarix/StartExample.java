/*
 * A single Robolectric test that runs the app from its launcher intent against a ShopServer on the
 * production domain's port, with Wi-Fi connected. It follows the chain of activities, building the
 * next one from the started intent whenever the current one is finishing. Once the screen's class
 * and visible texts stay the same for ten rounds, it prints them, saves a PNG of the screen under
 * target and stops the server. Native graphics mode makes the drawing produce real pixels.
 */
package hu.jaldarix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.jaldarix.rossita.R;

import java.io.FileOutputStream;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import shopserver.ShopServer;

/**
 * The start (README): runs the app as its host does, on a phone that is online, against the server
 * stand-in, and shows the first screen it settles on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShopServer server = ShopServer.start(URI.create(app.getString(R.string.domain_production)).getPort());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the intent, so the test follows whatever activity the
        // manifest declares.
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Each screen that finishes hands over to the one it started; a screen settles when its
        // background work is done and nothing changes for a second.
        String shown = "";
        // The loop has no upper bound, so a screen whose texts keep changing keeps it running.
        for (int quiet = 0; quiet < 10; ) {
            shadowOf(Looper.getMainLooper()).idle();
            // peek leaves the intent queued, so a screen that has started another but is still
            // open is not left yet.
            Intent next = shadowOf(screen).peekNextStartedActivity();
            if (screen.isFinishing() && next != null) {
                // Consumes the intent just followed so that it is not followed again.
                shadowOf(screen).getNextStartedActivity();
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            // The key is the class name plus every shown text, so a new screen or a changed label
            // counts as a change and resets quiet.
            String now = screen.getClass().getName() + texts(screen.getWindow().getDecorView());
            quiet = now.equals(shown) ? quiet + 1 : 0;
            shown = now;
            Thread.sleep(100);
        }
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Texts:" + texts(screen.getWindow().getDecorView()));

        View root = screen.getWindow().getDecorView();
        // Uses the laid-out size of the decor view; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, where a target folder must
        // already exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
        server.stop();
    }

    private static String texts(View view) {
        // A hidden view and all its children contribute nothing.
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof TextView) {
            // Each text goes on its own line, indented by two spaces, in tree order.
            return "\n  " + ((TextView) view).getText();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

}
