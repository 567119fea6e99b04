/*
 * Carries one order as plain strings: the customer's email, name, address and phone, the products
 * and their toppings, the price and a note. Nothing is checked or converted here, so formatting
 * the price and joining the id lists falls to whoever fills the object.
 */
package hu.jaldarix.pizzaapp.entitiy;

/**
 * One order as PedroConnection posts it: every value is already text.
 */
public class OrderItem {

    private String email;
    private String name;
    private String address;
    private String phoneNumber;
    private String products;
    /**
     * Kept as text; no number format is enforced.
     */
    private String price;
    private String note;
    private String toppings;

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String anEmail) {
        this.email = anEmail;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String aName) {
        this.name = aName;
    }

    public final String getAddress() {
        return address;
    }

    public final void setAddress(String anAddress) {
        this.address = anAddress;
    }

    public final String getPhoneNumber() {
        return phoneNumber;
    }

    public final void setPhoneNumber(String aPhoneNumber) {
        this.phoneNumber = aPhoneNumber;
    }

    /** @return the product ids, one per piece, separated by ',' */
    public final String getProducts() {
        return products;
    }

    public final void setProducts(String aProducts) {
        // Example: two pieces of product 5 and one of product 7 could read 5,5,7, since each piece
        // is listed on its own.
        this.products = aProducts;
    }

    public final String getPrice() {
        return price;
    }

    public final void setPrice(String aPrice) {
        this.price = aPrice;
    }

    public final String getNote() {
        return note;
    }

    public final void setNote(String aNote) {
        this.note = aNote;
    }

    /** @return the topping ids of each piece, pieces separated by ';' */
    public final String getToppings() {
        return toppings;
    }

    public final void setToppings(String aToppings) {
        this.toppings = aToppings;
    }

}
