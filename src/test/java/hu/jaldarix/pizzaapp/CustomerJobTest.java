/*
 * Drives the basket, customer selection, registration and address screens end to end under
 * Robolectric, using the server and helpers inherited from AppTest. Each test starts a screen,
 * clicks its views and dialogs, then follows the started intent to the next screen, so a step
 * passes only if the previous click launched the expected activity. The static addToBasket fills
 * the basket through the real product screens. OrderJobTest reuses it, so the prices and counts
 * asserted there depend on how it handles quantity and toppings. Server data such as opening
 * hours, users and failing calls is changed through server before the screen that reads it acts.
 */
package hu.jaldarix.pizzaapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import hu.jaldarix.AppTest;
import hu.jaldarix.pizzaapp.activity.AddAddressActivity;
import hu.jaldarix.pizzaapp.activity.BasketActivity;
import hu.jaldarix.pizzaapp.activity.MainTabActivity;
import hu.jaldarix.pizzaapp.activity.OverviewActivity;
import hu.jaldarix.pizzaapp.activity.ProductListActivity;
import hu.jaldarix.pizzaapp.activity.RegisterActivity;
import hu.jaldarix.pizzaapp.activity.SelectAddressActivity;
import hu.jaldarix.pizzaapp.activity.SelectUserActivity;
import hu.jaldarix.pizzaapp.activity.SelectedProductActivity;
import hu.jaldarix.pizzaapp.application.BasketManager;
import hu.jaldarix.pizzaapp.connection.PedroConnection;
import hu.jaldarix.pizzaapp.database.adaptors.DbAdaptorFactory;
import hu.jaldarix.pizzaapp.database.adaptors.UserDbAdaptor;
import hu.jaldarix.pizzaapp.entitiy.Address;
import hu.jaldarix.pizzaapp.entitiy.User;
import hu.jaldarix.rossita.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The basket, the customers, the registration and the addresses. */
public class CustomerJobTest extends AppTest {

    /** Puts a product of the category's list into the basket through its product screen. */
    static void addToBasket(android.content.Context app, int categoryId, int row, int quantity, int... toppings) {
        // Opens the category's product list directly through its category_id extra, so no category
        // screens are passed on the way.
        ProductListActivity list = start(ProductListActivity.class,
                new Intent(app, ProductListActivity.class).putExtra("category_id", categoryId));
        clickRow(list, row);
        // The row click must have started the product screen; next moves on to that screen so its
        // buttons can be pressed.
        SelectedProductActivity product = next(list, SelectedProductActivity.class);
        // The loop starts at 1 because the product screen already holds one unit: with quantity 2
        // the plus button is clicked once, and with quantity 0 or 1 it is never clicked.
        for (int i = 1; i < quantity; i++) {
            click(product, R.id.selectedProductPlusButton);
        }
        // The toppings dialog is opened only when toppings are given; each value is a list
        // position, passed as both the position and the id of the click.
        if (toppings.length > 0) {
            click(product, R.id.selectedProductAddToppingsButton);
            for (int topping : toppings) {
                dialog().getListView().performItemClick(null, topping, topping);
            }
            // The neutral button closes the toppings dialog before the product is added, and the
            // prices below show that the topping counts for every unit.
            press(AlertDialog.BUTTON_NEUTRAL);
        }
        click(product, R.id.selectedProductAddBasketButton);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the error set on the field, or null when none was set; callers expecting an error
     * turn it into a string to compare.
     */
    private static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    /** Adds a customer by e-mail in the customer list, as its add button does. */
    private static void addCustomer(SelectUserActivity users, String email) {
        // The add button opens a dialog with an e-mail field, and the positive button starts the
        // import of the typed address.
        click(users, R.id.userSelectAddUserButton);
        ((EditText) dialog().findViewById(R.id.userSelectDialogEditText)).setText(email);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void basketShowsItsRowsAndTotalAndClears() {
        Intent intent = tab("basket");
        // Two units of the first classic pizza with the first topping, one item of category 2 and
        // one of the second classic pizza: three basket rows.
        addToBasket(app, 4, 0, 2, 0);
        addToBasket(app, 2, 0, 1);
        addToBasket(app, 4, 1, 1);
        BasketActivity basket = start(BasketActivity.class, intent);
        assertOnScreen(basket, R.id.basketClearButton);

        assertEquals("Margherita pizza", text(row(basket, 0), R.id.basketItemProductNameTextView));
        // A row's price is unit price plus toppings, times quantity: (1490 + 250) * 2 = 3480 Ft.
        assertEquals((1490 + 250) * 2 + " Ft", text(row(basket, 0), R.id.basketItemPriceTextView));
        assertEquals("2 db", text(row(basket, 0), R.id.basketItemQuantityTextView));
        assertEquals("Feltétek: Sonka", text(row(basket, 0), R.id.basketItemToppingTextView));
        assertTrue(((ImageView) row(basket, 0).findViewById(R.id.basketItemImageView)).getDrawable() instanceof BitmapDrawable);
        // The total adds all rows: 3480 + 390 + 1690 = 5560 Ft.
        assertEquals((1490 + 250) * 2 + 390 + 1690 + " Ft", text(basket, R.id.basketTotalAmmountTextView));

        // Clearing asks first, and only the positive answer empties the shared BasketManager
        // singleton.
        click(basket, R.id.basketClearButton);
        assertEquals(string(R.string.dialog_message_clear), dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(BasketManager.INSTANCE.getBasketItems().isEmpty());
        assertEquals("0 Ft", text(basket, R.id.basketTotalAmmountTextView));
        // With an empty basket, both checking out and clearing again are disabled.
        assertFalse(basket.findViewById(R.id.basketCheckOutButton).isEnabled());
        assertFalse(basket.findViewById(R.id.basketClearButton).isEnabled());

        click(basket, R.id.basketChooseMoreButton);
        // Choosing more finishes the basket with result code 10 and opens the main tabs.
        assertEquals(10, shadowOf(basket).getResultCode());
        assertTrue(basket.isFinishing());
        next(basket, MainTabActivity.class);
    }

    @Test
    public void checkOutGoesOnAfterTheClosedOrOfflineNotice() throws Exception {
        Intent intent = tab("basket");
        addToBasket(app, 2, 0, 1);
        BasketActivity basket = start(BasketActivity.class, intent);
        // Opening and closing at 00:00 leaves the shop closed; checkTime must run again so the app
        // reads the new hours before the click.
        server.set("hours", "00:00-00:00");
        new PedroConnection().checkTime();
        click(basket, R.id.basketCheckOutButton);
        assertEquals(string(R.string.dialog_message_closed), dialogMessage());
        // The closed notice only warns, and dismissing it still opens the customer selection.
        press(AlertDialog.BUTTON_NEUTRAL);
        next(basket, SelectUserActivity.class);

        server.set("hours", "00:00-24:00");
        new PedroConnection().checkTime();
        // The offline notice likewise lets checkout go on to the customer selection.
        online(false);
        click(basket, R.id.basketCheckOutButton);
        assertEquals(string(R.string.dialog_message_no_internet), dialogMessage());
        press(AlertDialog.BUTTON_NEUTRAL);
        next(basket, SelectUserActivity.class);

        online(true);
        // When the shop is open and the device is online, checkout goes straight to the customer
        // selection with no dialog.
        click(basket, R.id.basketCheckOutButton);
        next(basket, SelectUserActivity.class);
    }

    @Test
    public void customerIsImportedOnceAndOpensItsAddresses() {
        installMenu();
        SelectUserActivity users = start(SelectUserActivity.class, null);
        // The local customer list starts empty, so row 0 below is the imported customer.
        assertEquals(0, users.getListAdapter().getCount());
        click(users, R.id.userSelectHelpButton);
        assertEquals(string(R.string.raw_email_help), dialogMessage());

        // The spaces around the typed address are trimmed, as the stored row shows.
        addCustomer(users, " kovacs.anna@example.hu ");
        // The import waits on the server in the background, so the test awaits its result dialog
        // instead of reading it at once.
        awaitMessage(string(R.string.dialog_message_import_user_ok));
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(1, users.getListAdapter().getCount());
        assertEquals("kovacs.anna@example.hu", text(row(users, 0), R.id.listItemMainTextView));
        assertEquals("06301234567", text(row(users, 0), R.id.listItemSubTextView));

        // Importing the same address a second time is refused at once with the already-imported
        // message, which is read without waiting.
        addCustomer(users, "kovacs.anna@example.hu");
        assertEquals(string(R.string.dialog_message_already_imported_user), dialogMessage());

        clickRow(users, 0);
        // Tapping a customer opens its addresses, filled from the imported data; the main line
        // joins zip code and city with a colon.
        SelectAddressActivity addresses = next(users, SelectAddressActivity.class);
        assertEquals("4025:Debrecen", text(row(addresses, 0), R.id.listItemMainTextView));
        assertEquals("Piac utca 10.", text(row(addresses, 0), R.id.listItemSubTextView));
    }

    @Test
    public void unknownOrWrongCustomerGoesToTheRegistration() {
        installMenu();
        SelectUserActivity users = start(SelectUserActivity.class, null);
        addCustomer(users, "senki@example.hu");
        awaitMessage(string(R.string.dialog_message_import_user_not_found));
        // For an address the server doesn't know, the positive answer opens registration with the
        // address as user_id, and the e-mail field shows it.
        press(AlertDialog.BUTTON_POSITIVE);
        // peek leaves the intent queued, so next can still consume it on the following line.
        Intent register = shadowOf(users).peekNextStartedActivity();
        assertEquals("senki@example.hu", register.getStringExtra("user_id"));
        assertEquals("senki@example.hu", text(next(users, RegisterActivity.class), R.id.email));

        addCustomer(users, "nagy.peter@example.hu");
        // A customer whose server data the app rejects is not imported; registration opens
        // prefilled and marks the wrong field.
        awaitMessage(string(R.string.dialog_message_import_user_wrong));
        press(AlertDialog.BUTTON_POSITIVE);
        RegisterActivity update = next(users, RegisterActivity.class);
        assertEquals("Péter", text(update, R.id.first_name));
        assertEquals("Kossuth utca 3.", text(update, R.id.address));
        // The stored phone is too short, so the form shows the phone error as soon as it opens.
        assertEquals(string(R.string.error_wrong_phone_number), error(update, R.id.phonenumber).toString());
        // The rejected customer is not added to the local list.
        assertEquals(0, users.getListAdapter().getCount());

        // A city the local list lacks empties the address, which must then be typed again.
        server.users().put("kiss.bela@example.hu", new String[] {"Béla", "Kiss", "0630", "1011", "Budapest", "Fő utca 1."});
        addCustomer(users, "kiss.bela@example.hu");
        awaitMessage(string(R.string.dialog_message_import_user_wrong));
        press(AlertDialog.BUTTON_POSITIVE);
        RegisterActivity unknownCity = next(users, RegisterActivity.class);
        assertEquals("", text(unknownCity, R.id.address));
        // String.valueOf guards against a null error; the emptied address also carries the
        // requirement error.
        assertEquals(string(R.string.error_requirement), String.valueOf(error(unknownCity, R.id.address)));
    }

    @Test
    public void registrationMarksEachWrongField() {
        installMenu();
        // The e-mail passed in has no top-level domain, and the repeated e-mail, names and address
        // are never typed.
        RegisterActivity form = start(RegisterActivity.class, new Intent().putExtra("user_id", "uj.vevo@example"));
        // The city spinner holds the four cities of the local data.
        assertEquals(4, ((Spinner) form.findViewById(R.id.addAddressCitySpinner)).getCount());
        type(form, R.id.phonenumber, "06301234");
        // One click checks every field, so each wrong field gets its own error instead of the
        // check stopping at the first.
        click(form, R.id.registerButton);

        assertEquals(string(R.string.error_wrong_email), error(form, R.id.email).toString());
        assertEquals(string(R.string.error_emails_not_match), error(form, R.id.remail).toString());
        assertEquals(string(R.string.error_requirement), error(form, R.id.first_name).toString());
        assertEquals(string(R.string.error_requirement), error(form, R.id.last_name).toString());
        assertEquals(string(R.string.error_wrong_phone_number), error(form, R.id.phonenumber).toString());
        assertEquals(string(R.string.error_requirement), error(form, R.id.address).toString());
        // No dialog appears and nothing reaches the server while any field is wrong.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(server.users().keySet().stream().noneMatch(email -> email.startsWith("uj.vevo")));
    }

    /**
     * Fills every field validly except the phone, which the caller supplies, then submits; the
     * e-mail serves as both the user_id extra and the typed repeat, so the two always match.
     */
    private RegisterActivity filledForm(String email, String phone) {
        RegisterActivity form = start(RegisterActivity.class, new Intent().putExtra("user_id", email));
        type(form, R.id.remail, email);
        type(form, R.id.last_name, "Szabó");
        type(form, R.id.first_name, "Éva");
        type(form, R.id.phonenumber, phone);
        ((Spinner) form.findViewById(R.id.addAddressCitySpinner)).setSelection(3);
        type(form, R.id.address, "Fő utca 1.");
        click(form, R.id.registerButton);
        return form;
    }

    @Test
    public void registrationStoresTheCustomerOrTellsWhyNot() {
        installMenu();
        RegisterActivity form = filledForm("szabo.eva@example.hu", "06209876543");
        awaitMessage(string(R.string.dialog_message_registration_ok));
        // The server stores first name, last name, phone, zip code, city and address, with the
        // city and zip code taken from the spinner choice.
        assertArrayEquals(new String[] {"Éva", "Szabó", "06209876543", "4200", "Hajdúszoboszló", "Fő utca 1."},
                server.users().get("szabo.eva@example.hu"));
        // The same customer and its address are also saved in the local database.
        UserDbAdaptor local = DbAdaptorFactory.INSTANCE.getUserDbAdaptor();
        User user = local.findByEmail("szabo.eva@example.hu");
        List<Address> addresses = local.listAddressByUserId(user.getId());
        assertEquals("Hajdúszoboszló", addresses.get(0).getCity().getName());
        assertEquals("Fő utca 1.", addresses.get(0).getAddress());
        // Dismissing the success dialog closes the form.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(form.isFinishing());

        // Registering the same e-mail again is refused as already existing, and a phone with
        // letters gives the failed message.
        filledForm("szabo.eva@example.hu", "06209876543");
        awaitMessage(string(R.string.dialog_message_registration_already_exists));
        filledForm("toth.ida@example.hu", "06-20-ABC-DEFG");
        awaitMessage(string(R.string.dialog_message_registration_failed));
        // Setting broken to a call's name makes that server call fail; the error dialog then has
        // the error title and the 500 status in its message.
        server.set("broken", "androidRegister");
        filledForm("toth.ida@example.hu", "06209876543");
        idleUntil(() -> String.valueOf(shadowOf(dialog()).getMessage()).contains("500"));
        assertEquals(string(R.string.dialog_title_error), shadowOf(dialog()).getTitle());
    }

    @Test
    public void updateModeSendsTheCorrectedData() {
        installMenu();
        // In update mode the extras prefill the form, and the city extra selects position 1 of the
        // spinner.
        RegisterActivity form = start(RegisterActivity.class, new Intent().putExtra("user_id", "nagy.peter@example.hu")
                .putExtra("user_refresh", true).putExtra("first_name", "Péter").putExtra("last_name", "Nagy")
                .putExtra("phone", "0630").putExtra("city", "Debrecen").putExtra("address", "Kossuth utca 3.").putExtra("zipcode", 4025));
        assertEquals(1, ((Spinner) form.findViewById(R.id.addAddressCitySpinner)).getSelectedItemPosition());
        type(form, R.id.remail, "nagy.peter@example.hu");
        type(form, R.id.phonenumber, "06305556666");
        click(form, R.id.registerButton);

        awaitMessage(string(R.string.dialog_message_registration_ok));
        // The corrected phone replaces the third field of the server record, and the customer is
        // also stored locally.
        assertEquals("06305556666", server.users().get("nagy.peter@example.hu")[2]);
        assertNotNull(DbAdaptorFactory.INSTANCE.getUserDbAdaptor().findByEmail("nagy.peter@example.hu"));
    }

    @Test
    public void addressesAreAddedAndOpenTheOverview() {
        installMenu();
        SelectUserActivity users = start(SelectUserActivity.class, null);
        addCustomer(users, "kovacs.anna@example.hu");
        awaitMessage(string(R.string.dialog_message_import_user_ok));
        press(AlertDialog.BUTTON_NEUTRAL);
        clickRow(users, 0);
        // The screen is built through a controller instead of start, so it can be paused and
        // resumed below to read the list again after the new address is saved.
        ActivityController<SelectAddressActivity> list = Robolectric.buildActivity(SelectAddressActivity.class,
                shadowOf(users).getNextStartedActivity()).setup();
        SelectAddressActivity addresses = list.get();
        click(addresses, R.id.addressSelectHelpButton);
        assertEquals(string(R.string.raw_address_help), dialogMessage());

        click(addresses, R.id.addressSelectAddAddressButton);
        AddAddressActivity add = next(addresses, AddAddressActivity.class);
        // Submitting with an empty address shows the requirement error and keeps the screen open.
        click(add, R.id.addAddressButton);
        assertEquals(string(R.string.error_requirement), error(add, R.id.addAddressAddressEditText).toString());
        assertFalse(add.isFinishing());
        ((Spinner) add.findViewById(R.id.addAddressCitySpinner)).setSelection(2);
        type(add, R.id.addAddressAddressEditText, " Hal köz 2. ");
        type(add, R.id.addAddressNoteEditText, "kapucsengő 12");
        click(add, R.id.addAddressButton);
        assertTrue(add.isFinishing());

        // The list is read again on resume, so the new address shows as a second row.
        list.pause().resume();
        assertEquals(2, addresses.getListAdapter().getCount());
        assertEquals("4031:Debrecen, Józsa", text(row(addresses, 1), R.id.listItemMainTextView));
        assertEquals("Hal köz 2.", text(row(addresses, 1), R.id.listItemSubTextView));

        clickRow(addresses, 1);
        // Tapping an address opens the overview with that address's id, which must be positive.
        Intent overview = shadowOf(addresses).peekNextStartedActivity();
        assertEquals(OverviewActivity.class.getName(), overview.getComponent().getClassName());
        assertTrue(overview.getIntExtra("address_id", 0) > 0);
    }

}
