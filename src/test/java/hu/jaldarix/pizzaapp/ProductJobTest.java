/*
 * Drives the product screen through Robolectric, opening it either from a category's product list
 * or from a row of the basket. The helpers inherited from AppTest start activities, click views,
 * read labels and return the dialog that is showing. Each test then checks the labels, toasts and
 * dialogs that the clicks produce. The installed menu database and the BasketManager.INSTANCE
 * singleton are shared with the screens under test, so basket contents written by one screen are
 * read by the next.
 */
package hu.jaldarix.pizzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import hu.jaldarix.AppTest;
import hu.jaldarix.pizzaapp.activity.BasketActivity;
import hu.jaldarix.pizzaapp.activity.MainTabActivity;
import hu.jaldarix.pizzaapp.activity.ProductListActivity;
import hu.jaldarix.pizzaapp.activity.SelectedProductActivity;
import hu.jaldarix.pizzaapp.application.BasketManager;
import hu.jaldarix.rossita.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The product screen, from the product list and from the basket. */
public class ProductJobTest extends AppTest {

    /** Opens the product of the row as the product list of the category does. */
    private SelectedProductActivity product(int categoryId, int row) {
        // The menu is installed before the list starts, so the row clicked next exists in the
        // local database.
        installMenu();
        // The category_id extra selects which category is listed; -1 opens the favourites list
        // instead, as favouriteIsStoredAndListed shows.
        ProductListActivity list = start(ProductListActivity.class, new Intent(app, ProductListActivity.class).putExtra("category_id", categoryId));
        clickRow(list, row);
        // next returns the SelectedProductActivity that the row click started.
        return next(list, SelectedProductActivity.class);
    }

    /**
     * Clicks each given row of the open dialog's list in turn, with the id equal to the position.
     * Each click sees the ticks left by the earlier ones, so the order of rows decides which tick
     * hits the limit.
     */
    private static void tick(int... rows) {
        ListView list = dialog().getListView();
        for (int row : rows) {
            list.performItemClick(null, row, row);
        }
    }

    @Test
    public void quantityAndPriceFollowPlusAndMinus() {
        // Row 0 of category 4 is the Margherita at 1490 Ft.
        SelectedProductActivity margherita = product(4, 0);
        assertEquals("Margherita pizza", text(margherita, R.id.selectedProductProductNameLabel));
        assertEquals("1490 Ft", text(margherita, R.id.selectedProductProductPriceLabel));
        assertEquals("1 db", text(margherita, R.id.selectedProductQuantityLabel));
        assertEquals("Feltétek: nincs", text(margherita, R.id.selectedProductToppingListTextView));

        click(margherita, R.id.selectedProductPlusButton);
        assertEquals("2 db", text(margherita, R.id.selectedProductQuantityLabel));
        // The final price is the unit price times the quantity: 1490 × 2 = 2980.
        assertEquals("2980 Ft", text(margherita, R.id.selectedProductFinalPriceLabel));
        click(margherita, R.id.selectedProductMinusButton);
        // The first minus returns the quantity to 1. The second would go below one, so the
        // quantity stays at 1, a toast explains why, and minus stays disabled until plus is
        // pressed again.
        click(margherita, R.id.selectedProductMinusButton);
        assertEquals("1 db", text(margherita, R.id.selectedProductQuantityLabel));
        assertEquals(string(R.string.toast_minimum_quantity), ShadowToast.getTextOfLatestToast());
        assertFalse(margherita.findViewById(R.id.selectedProductMinusButton).isEnabled());
        click(margherita, R.id.selectedProductPlusButton);
        assertTrue(margherita.findViewById(R.id.selectedProductMinusButton).isEnabled());

        click(margherita, R.id.selectedProductDescriptionButton);
        assertEquals("Ebből készül: paradicsomszósz, mozzarella, bazsalikom.", dialogMessage());
    }

    @Test
    public void toppingsKeepToTheLimitAndCount() {
        SelectedProductActivity margherita = product(4, 0);
        click(margherita, R.id.selectedProductAddToppingsButton);
        assertEquals("Sonka - 250 Ft", shadowOf(dialog()).getItems()[0]);
        assertEquals(10, shadowOf(dialog()).getItems().length);
        // Nine ticks against a limit of eight: the ninth (row 8) is refused and left unchecked,
        // and the toast names the limit.
        tick(0, 1, 2, 3, 4, 5, 6, 7, 8);
        assertFalse(dialog().getListView().isItemChecked(8));
        assertEquals(string(R.string.toast_maximum_choosable_topping) + " 8 db", ShadowToast.getTextOfLatestToast());

        // The neutral button accepts the choice, and the dialog that follows lists only the eight
        // toppings that were kept.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(8, shadowOf(dialog()).getItems().length);
        // For one piece, the price is the base price plus the price of each ticked topping.
        assertEquals((1490 + 250 + 150 + 200 + 300 + 200 + 200 + 300 + 100) + " Ft", text(margherita, R.id.selectedProductFinalPriceLabel));
        assertTrue(text(margherita, R.id.selectedProductToppingListTextView).startsWith("Feltétek: Sonka, Kukorica, Gomba"));

        click(margherita, R.id.selectedProductAddToppingsButton);
        // The dialog reopens with the earlier eight ticks still set, so ticking the same rows
        // clears them all. Accepting with no topping shows the zero-topping message, and the price
        // falls back to the base 1490.
        tick(0, 1, 2, 3, 4, 5, 6, 7);
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(string(R.string.dialog_message_zero_topping), dialogMessage());
        assertEquals("1490 Ft", text(margherita, R.id.selectedProductFinalPriceLabel));
    }

    @Test
    public void iWishProductTakesItsLimitFromTheDatabaseAndToppingsForFree() {
        // Row 1 of category 5 is an iWish product, whose topping limit is 4 instead of 8.
        SelectedProductActivity dream = product(5, 1);
        assertEquals("Álompizza pizza", text(dream, R.id.selectedProductProductNameLabel));
        click(dream, R.id.selectedProductAddToppingsButton);
        tick(0, 1, 2, 3, 4);
        assertFalse(dialog().getListView().isItemChecked(4));
        assertEquals(string(R.string.toast_maximum_choosable_topping) + " 4 db", ShadowToast.getTextOfLatestToast());
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(4, shadowOf(dialog()).getItems().length);
        // Toppings add nothing to an iWish product, so 1590 is the product price alone, the same
        // rule RulesTest checks on BasketItem.
        assertEquals("1590 Ft", text(dream, R.id.selectedProductFinalPriceLabel));
    }

    @Test
    public void favouriteIsStoredAndListed() {
        SelectedProductActivity margherita = product(4, 0);
        Button star = (Button) margherita.findViewById(R.id.selectedProductFavoriteButton);
        // Each click toggles the favourite flag, and the star's background resource switches with
        // it.
        click(margherita, R.id.selectedProductFavoriteButton);
        assertEquals(R.drawable.button_star_selected, shadowOf(star.getBackground()).getCreatedFromResId());

        // The favourites list reads the stored flags when it starts, so it shows exactly the one
        // marked product.
        ProductListActivity favourites = start(ProductListActivity.class, new Intent(app, ProductListActivity.class).putExtra("category_id", -1));
        assertEquals("Kedvencek", text(favourites, R.id.listProductTitleTextView));
        assertEquals(1, favourites.getListAdapter().getCount());
        assertEquals("Margherita", text(row(favourites, 0), R.id.productListViewProductNameTextView));

        click(margherita, R.id.selectedProductFavoriteButton);
        assertEquals(R.drawable.button_star_normal, shadowOf(star.getBackground()).getCreatedFromResId());
        // A fresh start is needed to see the unmarking, because the earlier list read the flags
        // only when it started.
        favourites = start(ProductListActivity.class, new Intent(app, ProductListActivity.class).putExtra("category_id", -1));
        assertEquals(0, favourites.getListAdapter().getCount());
    }

    @Test
    public void pictureFlipsToThePreviewAndBack() {
        SelectedProductActivity margherita = product(4, 0);
        click(margherita, R.id.selectedProductProductImageView);
        // The flip is animated, so the main looper is advanced a second to let the animation end
        // before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, margherita.findViewById(R.id.selectedProductPreviewImageView).getVisibility());
        assertEquals(View.GONE, margherita.findViewById(R.id.selectedProductSelectLinerlayout).getVisibility());

        click(margherita, R.id.selectedProductPreviewLogoImageView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, margherita.findViewById(R.id.selectedProductPreviewImageView).getVisibility());
        assertEquals(View.VISIBLE, margherita.findViewById(R.id.selectedProductSelectLinerlayout).getVisibility());
    }

    @Test
    public void addToBasketThenEditOrDeleteFromTheBasket() {
        SelectedProductActivity margherita = product(4, 0);
        click(margherita, R.id.selectedProductPlusButton);
        // Adding finishes the screen with result code 10 and starts MainTabActivity with basken_on
        // set, and the basket now holds quantity 2.
        click(margherita, R.id.selectedProductAddBasketButton);
        assertEquals(2, BasketManager.INSTANCE.get(0).getQuantity());
        assertTrue(margherita.isFinishing());
        assertEquals(10, shadowOf(margherita).getResultCode());
        Intent tabs = shadowOf(margherita).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), tabs.getComponent().getClassName());
        assertTrue(tabs.getBooleanExtra("basken_on", false));

        BasketActivity basket = start(BasketActivity.class, new Intent(app, BasketActivity.class));
        clickRow(basket, 0);
        SelectedProductActivity edit = next(basket, SelectedProductActivity.class);
        // Opened from the basket, the add button carries the modify label.
        assertEquals(string(R.string.button_modifie), text(edit, R.id.selectedProductAddBasketButton));
        click(edit, R.id.selectedProductMinusButton);
        // The first minus takes the quantity from 2 to 1. At 1 the second minus asks whether to
        // delete the item, instead of showing the minimum toast that appears on the list route.
        click(edit, R.id.selectedProductMinusButton);
        assertEquals(string(R.string.dialog_message_delete), dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);

        assertTrue(BasketManager.INSTANCE.getBasketItems().isEmpty());
        assertTrue(edit.isFinishing());
        assertEquals(10, shadowOf(edit).getResultCode());
        // Confirming the deletion empties the basket and finishes with code 10. The activity it
        // starts last is not MainTabActivity, unlike when adding from the list.
        assertFalse(MainTabActivity.class.getName().equals(shadowOf(edit).peekNextStartedActivity().getComponent().getClassName()));
    }

}
