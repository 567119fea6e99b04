/*
 * Exercises the order overview with its sending and failure paths, the recommend screen and the
 * Facebook example. overviewOfAnnasAddress fills the basket through CustomerJobTest.addToBasket,
 * saves a customer and an address locally, and returns the intent that opens the overview for that
 * address. send confirms the order dialog; the server's answer arrives in the background, so
 * results are awaited. One test takes over the AsyncTask executor to stop the server between the
 * checks and the order call, then restarts it on the same port.
 */
package hu.jaldarix.pizzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import hu.jaldarix.AppTest;
import hu.jaldarix.pizzaapp.activity.OverviewActivity;
import hu.jaldarix.pizzaapp.activity.RecommendActivity;
import hu.jaldarix.pizzaapp.application.BasketManager;
import hu.jaldarix.pizzaapp.database.adaptors.DbAdaptorFactory;
import hu.jaldarix.pizzaapp.database.adaptors.UserDbAdaptor;
import hu.jaldarix.pizzaapp.entitiy.Address;
import hu.jaldarix.pizzaapp.entitiy.User;
import hu.jaldarix.pizzaapp.facebook.FacebookConnector;
import hu.jaldarix.pizzaapp.facebook.FacebookPostExample;
import hu.jaldarix.rossita.R;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

/** The order overview, the recommend screen and the Facebook example. */
public class OrderJobTest extends AppTest {

    /** Menu installed, two Margheritas with ham and a cola in the basket, Anna's address stored with a note. */
    private Intent overviewOfAnnasAddress() {
        installMenu();
        // Two units of the first classic pizza with the first topping and one item of category 2:
        // three units costing 3870 Ft.
        CustomerJobTest.addToBasket(app, 4, 0, 2, 0);
        CustomerJobTest.addToBasket(app, 2, 0, 1);
        UserDbAdaptor users = DbAdaptorFactory.INSTANCE.getUserDbAdaptor();
        User anna = new User();
        anna.setEmail("kovacs.anna@example.hu");
        anna.setFirstName("Anna");
        anna.setLastName("Kovács");
        anna.setPhone("06301234567");
        Address address = new Address();
        // saveUser returns the stored customer with its id, which links the address to it; the
        // city is found by zip code 4025.
        address.setUserId(users.saveUser(anna).getId());
        address.setCity(users.findCityByZipCode(4025));
        address.setAddress("Piac utca 10.");
        address.setNote("2. emelet");
        // The overview is opened by the saved address's id, not by the customer's.
        return new Intent(app, OverviewActivity.class).putExtra("address_id", users.saveAddress(address).getId());
    }

    private static void send(OverviewActivity overview) {
        click(overview, R.id.sendOrderButton);
        // Sending asks for confirmation first, and only the positive answer goes on to the server.
        assertEquals(overview.getString(R.string.dialog_message_order_confirm), dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void orderIsSentThenTheBasketEmptiedAndThanksShown() {
        OverviewActivity overview = start(OverviewActivity.class, overviewOfAnnasAddress());
        // Units are counted, not rows: 2 + 1 = 3.
        assertEquals("3 db", text(overview, R.id.overviewNumberOfItemTextView));
        // (1490 + 250) * 2 + 390 = 3870 Ft, the same price the server receives.
        assertEquals((1490 + 250) * 2 + 390 + " Ft", text(overview, R.id.overviewTotalAmmountTextView));
        assertEquals("Anna Kovács", text(overview, R.id.overviewCustomerNameTextView));
        assertEquals("Debrecen, Piac utca 10.", text(overview, R.id.overviewAddressTextView));
        assertEquals("06301234567", text(overview, R.id.overviewPhoneTextView));
        assertEquals("2. emelet", text(overview, R.id.overviewNoteTextView));

        ((EditText) overview.findViewById(R.id.activityOverviewNoteEditText)).setText(" csengessen ");
        send(overview);
        awaitMessage(string(R.string.dialog_message_order_ok));
        Map<String, String> order = server.orders().get(0);
        // Products list one id per unit, so the two-unit pizza appears twice; extras hold one
        // ";"-ended entry per unit, left empty for the item without toppings.
        assertEquals("1,1,5", order.get("products"));
        assertEquals("1;1;", order.get("extras"));
        assertEquals("3870", order.get("price"));
        assertEquals("2. emelet, csengessen", order.get("note"));
        // The address is sent as zip code and city joined by ":", then the street.
        assertEquals("4025:Debrecen Piac utca 10.", order.get("address"));
        assertEquals("Anna Kovács", order.get("name"));

        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(BasketManager.INSTANCE.getBasketItems().isEmpty());
        // After the thanks, the basket is empty, the overview finishes with result 11 and the
        // recommend screen opens.
        assertEquals(11, shadowOf(overview).getResultCode());
        assertTrue(overview.isFinishing());
        next(overview, RecommendActivity.class);
    }

    @Test
    public void refusedClosedOutdatedAndOfflineOrdersAreTold() throws Exception {
        OverviewActivity overview = start(OverviewActivity.class, overviewOfAnnasAddress());
        // Removing an ordered product on the server gets the order refused.
        server.addMenuSql("DELETE FROM pizza_products WHERE _id = 5");
        send(overview);
        awaitMessage(string(R.string.dialog_message_order_failed));

        // The checks pass, then the server goes away before the order itself is sent.
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTasks are queued in tasks instead of being run, so each background step can be run
        // by hand.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        send(overview);
        // The first task does the checks; idling the main looper delivers its result, which queues
        // the order task.
        tasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The port is read from the app's production domain, so the server can be restarted where
        // the app expects it.
        int port = URI.create(string(R.string.domain_production)).getPort();
        server.stop();
        try {
            tasks.remove(0).run();
            awaitMessage(string(R.string.dialog_message_io_error));
        } finally {
            // The restart sits in finally, so later steps have a server and the normal executor
            // even if the assertion fails.
            server = ShopServer.start(port);
            ShadowPausedAsyncTask.overrideExecutor(null);
        }

        // Closed hours and a too-high minimum version are caught by the checks before any order is
        // sent.
        server.set("hours", "00:00-00:00");
        send(overview);
        awaitMessage(string(R.string.dialog_message_closed));

        server.set("minVersion", "2");
        send(overview);
        awaitMessage(string(R.string.dialog_message_update));
        press(AlertDialog.BUTTON_POSITIVE);
        // Accepting the update opens the store page and finishes the overview.
        assertEquals(string(R.string.play_store_url) + app.getPackageName(), shadowOf(overview).getNextStartedActivity().getDataString());
        assertTrue(overview.isFinishing());

        online(false);
        // The finished overview is started again from its own intent; offline, sending warns at
        // once.
        overview = start(OverviewActivity.class, overview.getIntent());
        click(overview, R.id.sendOrderButton);
        assertEquals(string(R.string.dialog_message_no_internet), dialogMessage());
        // None of the attempts stored an order, and the basket kept its items.
        assertTrue(server.orders().isEmpty());
        assertFalse(BasketManager.INSTANCE.getBasketItems().isEmpty());
    }

    @Test
    public void recommendPostsTheStoreLinkThroughFacebookAndCloses() {
        RecommendActivity recommend = start(RecommendActivity.class, null);
        TextView thanks = (TextView) recommend.findViewById(R.id.recommentThankYouLabelTextView);
        assertEquals(string(R.string.textview_thanks), thanks.getText().toString());
        assertEquals(string(R.string.font_name),
                ((ShadowLegacyTypeface) shadowOf(thanks.getTypeface())).getFontDescription().getFamilyName());

        click(recommend, R.id.facebookImageView);
        // Posting runs in the background, and the screen finishes once it is done.
        idleUntil(recommend::isFinishing);
        String posted = "request - POST me/feed";
        // The post is checked through the Facebook request log, which must hold the message and
        // the store link for this package.
        assertTrue(ShadowLog.getLogsForTag("Facebook").stream().anyMatch(log -> log.msg.startsWith(posted)
                && log.msg.contains("message=" + string(R.string.facebook_message))
                && log.msg.contains("link=" + string(R.string.play_store_url) + app.getPackageName())));

        RecommendActivity again = start(RecommendActivity.class, null);
        // The back button closes the screen without posting.
        click(again, R.id.recommendBackButton);
        assertTrue(again.isFinishing());
    }

    @Test
    public void facebookExampleBuildsItsConnectorAndLogsOut() {
        FacebookPostExample example = start(FacebookPostExample.class, null);
        // The connector is read from a private field; without a login its session is not valid and
        // the screen stays open.
        FacebookConnector connector = ReflectionHelpers.getField(example, "facebookConnector");
        assertFalse(connector.getFacebook().isSessionValid());
        assertFalse(example.isFinishing());
    }

}
