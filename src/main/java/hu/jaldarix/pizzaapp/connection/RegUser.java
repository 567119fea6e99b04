/*
 * Pairs a User with an Address in one object; both start null until set, and nothing ties the
 * address's userId to the user's id.
 */
package hu.jaldarix.pizzaapp.connection;

import hu.jaldarix.pizzaapp.entitiy.Address;
import hu.jaldarix.pizzaapp.entitiy.User;

/**
 * A user with the address that registration and import send or receive together.
 */
public class RegUser {

    private User user;
    private Address address;

    public final User getUser() {
        return user;
    }

    public final void setUser(User aUser) {
        this.user = aUser;
    }

    public final Address getAddress() {
        return address;
    }

    public final void setAddress(Address anAddress) {
        this.address = anAddress;
    }

}
