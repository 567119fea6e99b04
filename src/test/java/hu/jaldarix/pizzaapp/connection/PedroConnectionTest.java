/*
 * Calls each PedroConnection method against the shop server that AppTest runs, with links in
 * production mode. It checks the parsed replies and what the server recorded, such as registered
 * users and orders. server.set changes a reply for the rest of a test. Some calls also store their
 * results in AppManager.INSTANCE, which the tests check alongside the return value.
 */
package hu.jaldarix.pizzaapp.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hu.jaldarix.AppTest;
import hu.jaldarix.pizzaapp.application.AppManager;
import hu.jaldarix.pizzaapp.application.EnvironmentMode;
import hu.jaldarix.pizzaapp.application.LinkFactory;
import hu.jaldarix.pizzaapp.application.MarketStatus;
import hu.jaldarix.pizzaapp.entitiy.Address;
import hu.jaldarix.pizzaapp.entitiy.OrderItem;
import hu.jaldarix.pizzaapp.entitiy.Product;
import hu.jaldarix.pizzaapp.entitiy.User;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The replies of the server stand-in as PedroConnection reads them. */
public class PedroConnectionTest extends AppTest {

    private final PedroConnection connection = new PedroConnection();

    @Before
    public void initLinks() {
        // Production mode is set before every test, so the links point to the server's non-test
        // paths.
        LinkFactory.INSTANCE.init(app, EnvironmentMode.PRODUCTION);
    }

    @Test
    public void checkTimeGivesEachMarketStatus() throws Exception {
        // The default hours give OPEN, the 00:00-00:00 hours give CLOSE, and the suspended flag
        // gives SUSPENDED. checkTime also writes each status into AppManager.
        assertEquals(MarketStatus.OPEN, connection.checkTime());
        server.set("hours", "00:00-00:00");
        assertEquals(MarketStatus.CLOSE, connection.checkTime());
        assertEquals(MarketStatus.CLOSE, AppManager.INSTANCE.getMarketStatus());
        server.set("suspended", "true");
        assertEquals(MarketStatus.SUSPENDED, connection.checkTime());
        assertEquals(MarketStatus.SUSPENDED, AppManager.INSTANCE.getMarketStatus());
    }

    @Test
    public void checkVersionKnowsSupportedAndOldVersions() throws Exception {
        assertTrue(connection.checkVersion(1));
        // With minVersion 2, version 1 is reported as unsupported. Version 0 gets a reply that is
        // neither answer, and that reply is raised as RemoteSiteNotAvailableException.
        server.set("minVersion", "2");
        assertFalse(connection.checkVersion(1));
        try {
            connection.checkVersion(0);
            fail("an unknown reply is no version status");
        } catch (RemoteSiteNotAvailableException expected) {
        }
    }

    @Test
    public void aFailingServerIsNotAvailable() throws Exception {
        // The broken setting makes the named script answer HTTP 500, and the exception message
        // carries that status.
        server.set("broken", "androidGetTime");
        try {
            connection.checkTime();
            fail("HTTP 500 read as a reply");
        } catch (RemoteSiteNotAvailableException expected) {
            assertTrue(expected.getMessage().contains("500"));
        }
    }

    @Test
    public void winnersAndActionsAreParsed() throws Exception {
        List<String> winners = connection.getWinners();
        assertEquals(Arrays.asList("kovacs.anna@example.hu - Családi pizza", "szabo.eva@example.hu - Tiramisu"), winners);
        // getWinners also leaves the same list in AppManager.
        assertEquals(winners, AppManager.INSTANCE.getWinners());

        List<Product> actions = connection.getActionList();
        assertEquals(2, actions.size());
        Product action = actions.get(0);
        assertEquals(101, action.getId());
        assertEquals("Sonkás pizza akció", action.getName());
        assertEquals(4, action.getCategoryId());
        assertEquals(1290, action.getPrice());
        assertEquals("Sonkás pizza kedvező áron.", action.getDescription());
        // The image path ends with the action's image name and still holds IMAGE_SIZE literally.
        assertTrue(action.getImagePath().endsWith("/pizza/image/action/101sIMAGE_SIZEc0.00i.jpg"));
        assertTrue(action.isAction());

        // With the server's lists cleared, both calls return empty lists.
        server.winners().clear();
        server.actions().clear();
        assertTrue(connection.getWinners().isEmpty());
        assertTrue(connection.getActionList().isEmpty());
    }

    @Test
    public void importUserReadsEveryFieldOrNotFound() throws Exception {
        ImportUserStatus found = connection.importUser("kovacs.anna@example.hu");
        assertEquals(HttpResponseType.OK, found.getHttpResponseType());
        User user = found.getRegUser().getUser();
        Address address = found.getRegUser().getAddress();
        assertEquals("kovacs.anna@example.hu", user.getEmail());
        assertEquals("Anna", user.getFirstName());
        assertEquals("Kovács", user.getLastName());
        assertEquals("06301234567", user.getPhone());
        assertEquals(4025, address.getCity().getZipcode());
        assertEquals("Debrecen", address.getCity().getName());
        assertEquals("Piac utca 10.", address.getAddress());

        // An unknown e-mail gives USER_NOT_FOUND and no RegUser.
        ImportUserStatus missing = connection.importUser("senki@example.hu");
        assertEquals(HttpResponseType.USER_NOT_FOUND, missing.getHttpResponseType());
        assertNull(missing.getRegUser());
    }

    private static RegUser regUser(String email, String phone) {
        User user = new User();
        user.setEmail(email);
        user.setFirstName("Éva");
        user.setLastName("Szabó");
        user.setPhone(phone);
        Address address = new Address();
        // A new Address already holds a City object, since its setters are called on it directly.
        address.getCity().setName("Debrecen");
        address.getCity().setZipcode(4024);
        address.setAddress("Hal köz 2.");
        RegUser regUser = new RegUser();
        regUser.setUser(user);
        regUser.setAddress(address);
        return regUser;
    }

    @Test
    public void registerOnceThenUpdate() throws Exception {
        assertEquals(HttpResponseType.OK, connection.register(regUser("szabo.eva@example.hu", "06209876543")));
        // The server keeps the fields in this order, so index 2 is the phone number.
        assertArrayEquals(new String[] {"Éva", "Szabó", "06209876543", "4024", "Debrecen", "Hal köz 2."},
                server.users().get("szabo.eva@example.hu"));
        // Registering the same e-mail a second time is answered with ALREADY_REGISTERED.
        assertEquals(HttpResponseType.ALREADY_REGISTERED, connection.register(regUser("szabo.eva@example.hu", "06209876543")));

        assertEquals(HttpResponseType.OK, connection.updateRegUser(regUser("szabo.eva@example.hu", "06701112222")));
        assertEquals("06701112222", server.users().get("szabo.eva@example.hu")[2]);
        // Updating an e-mail that was never registered is answered with SQL_ERROR.
        assertEquals(HttpResponseType.SQL_ERROR, connection.updateRegUser(regUser("senki@example.hu", "06701112222")));
    }

    private static OrderItem order(String products) {
        OrderItem order = new OrderItem();
        order.setEmail("kovacs.anna@example.hu");
        order.setName("Anna Kovács");
        // The address is sent as the zip code, a colon, then the city and street.
        order.setAddress("4025:Debrecen Piac utca 10.");
        order.setPhoneNumber("06301234567");
        order.setProducts(products);
        order.setPrice("2270");
        order.setNote("");
        order.setToppings("3;");
        return order;
    }

    @Test
    public void ordersOfMenuProductsAreTaken() throws Exception {
        // Ids 1 and 101 are known to the server (101 is the first action listed above), so the
        // order is recorded, with the toppings string stored under "extras".
        assertEquals(HttpResponseType.OK, connection.order(order("1,101")));
        assertEquals(1, server.orders().size());
        assertEquals("1,101", server.orders().get(0).get("products"));
        assertEquals("3;", server.orders().get(0).get("extras"));

        // An order with the unknown id 999 gives FAILED and is not recorded.
        assertEquals(HttpResponseType.FAILED, connection.order(order("1,999")));
        assertEquals(1, server.orders().size());
    }

}
