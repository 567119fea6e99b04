/*
 * Plain unit tests of the basket rules on the BasketManager singleton and BasketItem, of the order
 * strings built by getOrderItem, and of EmailValidator. They run under Robolectric without the
 * AppTest setup. The small builders fill in only the fields these rules read.
 */
package hu.jaldarix.pizzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hu.jaldarix.pizzaapp.application.BasketItem;
import hu.jaldarix.pizzaapp.application.BasketManager;
import hu.jaldarix.pizzaapp.entitiy.OrderItem;
import hu.jaldarix.pizzaapp.entitiy.Product;
import hu.jaldarix.pizzaapp.entitiy.Topping;
import hu.jaldarix.pizzaapp.utils.EmailValidator;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The basket's rules, prices and order strings, and the e-mail check of the registration. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final BasketManager basket = BasketManager.INSTANCE;

    @Before
    public void emptyBasket() {
        // BasketManager.INSTANCE outlives each test, so it is reset first to keep items from
        // leaking between tests.
        basket.reset();
    }

    private static Product product(int id, int price, boolean iWish) {
        Product product = new Product();
        product.setId(id);
        product.setPrice(price);
        product.setiWish(iWish);
        return product;
    }

    private static Topping topping(int id, int price) {
        Topping topping = new Topping();
        topping.setId(id);
        topping.setPrice(price);
        return topping;
    }

    private static BasketItem item(Product product, int quantity, Topping... toppings) {
        BasketItem item = new BasketItem(product);
        item.setQuantity(quantity);
        // The toppings are copied into an ArrayList so the item receives a resizable list.
        item.setToppings(new ArrayList<Topping>(Arrays.asList(toppings)));
        return item;
    }

    @Test
    public void anEqualItemReplacesTheEarlierOneAndOthersAreAdded() {
        basket.add(item(product(1, 1490, false), 1, topping(3, 200)));
        // The same product with the same toppings replaces the earlier item, so its quantity
        // becomes 3 rather than 4. Without toppings the same product is a separate item. The
        // totals are 3 + 1 + 2 = 6 pieces and 5070 + 1490 + 780 = 7340 Ft.
        basket.add(item(product(1, 1490, false), 3, topping(3, 200)));
        basket.add(item(product(1, 1490, false), 1));
        basket.add(item(product(5, 390, false), 2));

        assertEquals(3, basket.getBasketItems().size());
        assertEquals(3, basket.get(0).getQuantity());
        assertEquals(6, basket.getTotalQuantity());
        assertEquals((1490 + 200) * 3 + 1490 + 390 * 2, basket.getFinalPrice());
    }

    @Test
    public void orderItemListsEachPieceWithItsToppings() {
        basket.add(item(product(1, 1490, false), 2, topping(3, 200), topping(7, 300)));
        basket.add(item(product(5, 390, false), 1));
        basket.add(item(product(2, 1690, false), 1, topping(4, 300)));

        OrderItem order = basket.getOrderItem();

        // The product id is repeated once per piece, so quantity 2 of product 1 gives "1,1".
        // Toppings are listed per piece, split by ";", with each piece's ids joined by commas and
        // a piece without toppings left empty, giving "3,7;3,7;;4". The price is 1990 × 2 + 390 +
        // 1990 = 6360.
        assertEquals("1,1,5,2", order.getProducts());
        assertEquals("3,7;3,7;;4", order.getToppings());
        assertEquals(String.valueOf(1990 * 2 + 390 + 1990), order.getPrice());
    }

    @Test
    public void finalPriceCountsToppingsExceptForIWishProducts() {
        assertEquals((1490 + 200 + 300) * 2, item(product(1, 1490, false), 2, topping(3, 200), topping(7, 300)).getFinalPrice());
        // An iWish product ignores its toppings' prices: 1590 × 2, not 1790 × 2.
        assertEquals(1590 * 2, item(product(4, 1590, true), 2, topping(3, 200)).getFinalPrice());
    }

    @Test
    public void minusOneStopsAtOne() {
        BasketItem item = item(product(1, 1490, false), 2);
        // minusOne returns true when it lowers the quantity and false at 1, where the quantity is
        // left unchanged.
        assertTrue(item.minusOne());
        assertFalse(item.minusOne());
        assertEquals(1, item.getQuantity());
    }

    @Test
    public void emailValidatorTellsAddressesFromOtherText() {
        EmailValidator validator = new EmailValidator();
        assertTrue(validator.validate("kovacs.anna@example.hu"));
        assertTrue(validator.validate("k-anna+pizza@mail.example.com"));
        for (String bad : new String[] {"", "anna", "anna@", "@example.hu", "anna@example", "anna kovacs@example.hu", "anna@@example.hu"}) {
            // Each rejected string is the message of its assertion, so a failure names the input.
            assertFalse(bad, validator.validate(bad));
        }
    }

}
