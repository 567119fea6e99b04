/*
 * Walks the category tree, a product list and the downloaded actions, checking what each row shows
 * and which intent a tap starts. Categories come from the local menu data, which a test may extend
 * with SQL on the server before the screen opens. Actions come from the server in the background
 * and leave picture files in the app's files directory. rowText and hasPicture read views from one
 * list row, and hasPicture accepts only a decoded bitmap.
 */
package hu.jaldarix.pizzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hu.jaldarix.AppTest;
import hu.jaldarix.pizzaapp.activity.ActionsListActivity;
import hu.jaldarix.pizzaapp.activity.CategoryListActivity;
import hu.jaldarix.pizzaapp.activity.ProductListActivity;
import hu.jaldarix.pizzaapp.activity.SelectedProductActivity;
import hu.jaldarix.rossita.R;

import java.io.File;

import org.junit.Test;

/** Browsing the menu, the product lists and the actions. */
public class MenuJobTest extends AppTest {

    private static String rowText(android.app.ListActivity list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static boolean hasPicture(android.app.ListActivity list, int position, int id) {
        return ((ImageView) row(list, position).findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void browsingGoesFromRootsThroughParentsToProducts() {
        // Adds a category that the second root then lists as its only child.
        server.addMenuSql("INSERT INTO pizza_category VALUES (6, 'Üdítők', 'udito', 'udito.jpg', 1, 2)");
        CategoryListActivity roots = start(CategoryListActivity.class, tab("menu"));
        // The root level hides the header; deeper levels show it with the parent's name.
        assertEquals(View.GONE, roots.findViewById(R.id.headerRelativeLayout).getVisibility());
        // Only root categories are listed, three here.
        assertEquals(3, roots.getListAdapter().getCount());
        assertEquals("Pizzák", rowText(roots, 0, R.id.categoryListviewTextView));
        assertEquals("Desszertek", rowText(roots, 2, R.id.categoryListviewTextView));
        assertTrue(hasPicture(roots, 0, R.id.categoryListviewMiniatureImageView));

        clickRow(roots, 0);
        CategoryListActivity pizzas = next(roots, CategoryListActivity.class);
        assertEquals("Pizzák", text(pizzas, R.id.listCategroyTitleTextView));
        assertEquals(View.VISIBLE, pizzas.findViewById(R.id.headerRelativeLayout).getVisibility());
        assertEquals("Klasszikus pizzák", rowText(pizzas, 0, R.id.categoryListviewTextView));
        assertEquals(2, pizzas.getListAdapter().getCount());

        clickRow(pizzas, 0);
        Intent products = shadowOf(pizzas).peekNextStartedActivity();
        // A category without sub-categories opens the product list with its own id, here 4.
        assertEquals(4, products.getIntExtra("category_id", 0));
        ProductListActivity classics = next(pizzas, ProductListActivity.class);
        assertEquals("Klasszikus pizzák", text(classics, R.id.listProductTitleTextView));

        // A result of 10 from the product list finishes the category screen and passes 10 on, so
        // choosing more unwinds the whole chain.
        shadowOf(pizzas).receiveResult(products, 10, null);
        assertTrue(pizzas.isFinishing());
        assertEquals(10, shadowOf(pizzas).getResultCode());

        // A category with a single child is a parent too.
        clickRow(roots, 1);
        CategoryListActivity drinks = next(roots, CategoryListActivity.class);
        assertEquals("Italok", text(drinks, R.id.listCategroyTitleTextView));
        assertEquals("Üdítők", rowText(drinks, 0, R.id.categoryListviewTextView));
    }

    @Test
    public void productListShowsProductsAndOpensOne() {
        installMenu();
        ProductListActivity list = start(ProductListActivity.class, new Intent(app, ProductListActivity.class).putExtra("category_id", 4));
        assertEquals(2, list.getListAdapter().getCount());
        assertEquals("Margherita", rowText(list, 0, R.id.productListViewProductNameTextView));
        assertEquals("1490 Ft", rowText(list, 0, R.id.productListViewProductPriceTextView));
        assertEquals("Ebből készül: paradicsomszósz, mozzarella, bazsalikom.", rowText(list, 0, R.id.productListViewProductDescriptionTextView));
        assertTrue(hasPicture(list, 0, R.id.productListViewProductImageView));

        clickRow(list, 1);
        Intent selected = shadowOf(list).peekNextStartedActivity();
        assertEquals(2, selected.getIntExtra("product_id", 0));
        // Along with its product id, a product opened from a list carries basket_item_pref -1.
        assertEquals(-1, selected.getIntExtra("basket_item_pref", 0));
        next(list, SelectedProductActivity.class);
    }

    @Test
    public void actionsAreDownloadedWithBothPicturesAndListed() {
        server.actions().get(0)[4] = "\0";
        ActionsListActivity actions = start(ActionsListActivity.class, tab("action"));
        // Actions load in the background, and the adapter is set only once they arrive.
        idleUntil(() -> actions.getListAdapter() != null);

        assertEquals(2, actions.getListAdapter().getCount());
        String name = rowText(actions, 0, R.id.productListViewProductNameTextView);
        // The row's name is kept so the action screen's title can be checked against it below.
        assertTrue(name, name.endsWith("akció"));
        assertTrue(hasPicture(actions, 0, R.id.productListViewProductImageView));
        // A row recycled for the product without description shows none.
        View recycled = row(actions, 1);
        actions.getListAdapter().getView(0, recycled, actions.getListView());
        assertEquals("", text(recycled, R.id.productListViewProductDescriptionTextView));
        // Each of the two actions must have left two picture files in the app's action_images
        // folder.
        for (String picture : new String[] {"101s110c0.00i.jpg", "101s440c0.00i.jpg", "102s110c0.00i.jpg", "102s440c0.00i.jpg"}) {
            assertTrue(picture, new File(app.getFilesDir(), "action_images/" + picture).exists());
        }

        clickRow(actions, 0);
        SelectedProductActivity action = next(actions, SelectedProductActivity.class);
        assertTrue(text(action, R.id.selectedProductProductNameLabel).startsWith(name));
        // Actions open the product screen without the favourite button.
        assertEquals(View.GONE, action.findViewById(R.id.selectedProductFavoriteButton).getVisibility());
        assertTrue(((ImageView) action.findViewById(R.id.selectedProductProductImageView)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void noActionsFailureAndOfflineAreTold() {
        Intent intent = tab("action");
        server.set("broken", "androidAction");
        start(ActionsListActivity.class, intent);
        // A broken action call shows the remote error, an empty action list shows its own message,
        // and offline the warning shows at once.
        awaitMessage(string(R.string.dialog_message_remote_error));

        server.set("broken", "");
        server.actions().clear();
        start(ActionsListActivity.class, intent);
        awaitMessage(string(R.string.dialog_message_actions_none));

        online(false);
        start(ActionsListActivity.class, intent);
        assertEquals(string(R.string.dialog_message_no_internet), dialogMessage());
    }

}
