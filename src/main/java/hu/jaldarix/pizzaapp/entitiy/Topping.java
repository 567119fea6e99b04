/*
 * Value holder for one extra, with an id, a name and a whole-number price. Identity rests on the
 * id alone, so a Topping works in sets and as a map key.
 */
package hu.jaldarix.pizzaapp.entitiy;

/**
 * An extra of pizza_extras. Like Product, two toppings are equal when their ids are.
 */
public class Topping {

    private int id;
    private String name;
    private int price;

    public final int getId() {
        return id;
    }

    public final void setId(int anId) {
        this.id = anId;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String aName) {
        this.name = aName;
    }

    public final int getPrice() {
        return price;
    }

    public final void setPrice(int aPrice) {
        this.price = aPrice;
    }

    @Override
    public int hashCode() {
        // Uses only id, matching equals; for example, id 4 gives 35 whatever the name or price.
        return 31 + id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // instanceof also rejects null and accepts subclasses.
        if (!(obj instanceof Topping))
            return false;
        return id == ((Topping) obj).id;
    }

}
