/*
 * Checks what the packaged resources feed into the code. LinkFactory builds PHP links from the
 * production domain string and the environment mode. AppManager maps exception types to dialog
 * texts. The committed R class must match the ids aapt wrote to R.txt.
 */
package hu.jaldarix.pizzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import hu.jaldarix.AppTest;
import hu.jaldarix.pizzaapp.application.AppManager;
import hu.jaldarix.pizzaapp.application.EnvironmentMode;
import hu.jaldarix.pizzaapp.application.LinkFactory;
import hu.jaldarix.pizzaapp.application.PhpFile;
import hu.jaldarix.pizzaapp.connection.RemoteSiteNotAvailableException;
import hu.jaldarix.rossita.R;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** What the packaged resources give the code: links, error texts and the ids of R.java. */
public class ResourcesTest extends AppTest {

    @Test
    public void linksFollowTheEnvironmentMode() {
        Application app = RuntimeEnvironment.getApplication();
        // The mode given to init becomes the default for the one-argument getLink, while the
        // two-argument call overrides it for that call only. TEST mode adds a /test directory and
        // a _test suffix to the file name.
        LinkFactory.INSTANCE.init(app, EnvironmentMode.TEST);
        String domain = app.getString(R.string.domain_production);

        assertEquals(domain + "/pizza/androidOrder.php", LinkFactory.INSTANCE.getLink(PhpFile.ORDER_PHP, EnvironmentMode.PRODUCTION));
        assertEquals(domain + "/test/pizza/androidOrder_test.php", LinkFactory.INSTANCE.getLink(PhpFile.ORDER_PHP));
        assertEquals(domain + "/test/pizza/androidCheckDatabase_test.php", LinkFactory.INSTANCE.getLink(PhpFile.CHECK_REMOTE_DATABASE_PHP));
    }

    @Test
    public void exceptionsGetTheirTexts() {
        AppManager manager = AppManager.INSTANCE;
        assertEquals(string(R.string.dialog_message_io_error), manager.resolvException(app, new IOException()));
        assertEquals(string(R.string.dialog_message_remote_error), manager.resolvException(app, new RemoteSiteNotAvailableException()));
        // Any exception type without a text of its own falls through to the unknown-error text.
        assertEquals(string(R.string.dialog_message_unknown_error), manager.resolvException(app, new IllegalStateException()));
    }

    /** Every id aapt gave the packaged resources is the one the committed R.java names. */
    @Test
    public void committedRMatchesThePackagedIds() throws Exception {
        int checked = 0;
        // Only fields 1 to 3 of each line are used: the nested R class, the field name, and the
        // value. Integer.decode reads the value's hex prefix.
        for (String line : Files.readAllLines(Paths.get("target/generated-r/R.txt"))) {
            String[] f = line.split(" ");
            int value = Integer.decode(f[3]);
            Class<?> type = Class.forName("hu.jaldarix.rossita.R$" + f[1]);
            // getInt(null) reads the static field, and the whole line is the failure message so a
            // mismatch names its resource.
            assertEquals(line, value, type.getField(f[2]).getInt(null));
            checked++;
        }
        // The count guards against an almost empty R.txt letting the loop pass while checking
        // nothing.
        assertTrue(checked > 200);
    }

}
