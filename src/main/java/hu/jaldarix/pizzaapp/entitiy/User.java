/*
 * Holds one customer: the numeric id of its stored row plus email, names and phone as text.
 * Nothing is validated, every field is null or 0 until set, and there is no equals override, so
 * two objects are equal only when they are the same instance.
 */
package hu.jaldarix.pizzaapp.entitiy;

/**
 * A customer as stored in pizza_users and sent to the server.
 */
public class User {

    private int id;
    private String email;
    private String firstName;
    private String lastName;
    private String phone;

    public final int getId() {
        return id;
    }

    public final void setId(int anId) {
        this.id = anId;
    }

    public final String getEmail() {
        return email;
    }

    public final void setEmail(String anEmail) {
        this.email = anEmail;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final void setFirstName(String aFirstName) {
        this.firstName = aFirstName;
    }

    public final String getLastName() {
        return lastName;
    }

    public final void setLastName(String aLastName) {
        this.lastName = aLastName;
    }

    public final String getPhone() {
        return phone;
    }

    public final void setPhone(String aPhone) {
        this.phone = aPhone;
    }

}
