/*
 * Holds one stored address of a user, linked to that user by userId and to a City object. The text
 * getters turn null into an empty string, while the other fields are returned exactly as stored.
 */
package hu.jaldarix.pizzaapp.entitiy;

/**
 * A delivery address of a user, as stored in pizza_address.
 */
public class Address {

    /**
     * 0 until set, as for an address not yet written to pizza_address.
     */
    private int id;
    private int userId;
    /**
     * Never null on a new address, because callers write the city fields into it.
     */
    private City city = new City();
    private String address;
    private String note;

    public final int getId() {
        return id;
    }

    public final void setId(int anId) {
        this.id = anId;
    }

    public final int getUserId() {
        return userId;
    }

    public final void setUserId(int aUserId) {
        this.userId = aUserId;
    }

    public final City getCity() {
        return city;
    }

    /**
     * Accepts null, after which getCity returns null in spite of the default.
     */
    public final void setCity(City aCity) {
        this.city = aCity;
    }

    /**
     * Null reads back as an empty string, never null.
     */
    public final String getAddress() {
        return address != null ? address : "";
    }

    public final void setAddress(String anAddress) {
        this.address = anAddress;
    }

    /**
     * Null reads back as an empty string, so callers can test the length without a null check.
     */
    public final String getNote() {
        return note != null ? note : "";
    }

    public final void setNote(String aNote) {
        this.note = aNote;
    }

}
