/*
 * Declares user and address lookups that return raw Cursors, so callers parse those rows
 * themselves. Saving a user or address and reading cities instead return entity objects or a list.
 */
package hu.jaldarix.pizzaapp.database.adaptors.iface;

import android.database.Cursor;

import hu.jaldarix.pizzaapp.entitiy.Address;
import hu.jaldarix.pizzaapp.entitiy.City;
import hu.jaldarix.pizzaapp.entitiy.User;

import java.util.List;

public interface IUserDbAdaptor {

    public Cursor findById(int id);

    public Cursor findAddressById(int addressId);

    public Cursor listUsers();

    public Cursor listAddressByUserId(int userId);

    public Cursor findByEmail(String email);

    public User saveUser(User item);

    public City findCityByZipCode(int zipcode);

    public List<City> listCities();

    public Address saveAddress(Address item);


}
