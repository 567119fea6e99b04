/*
 * Holds one city record: numeric id, name, zip code, and an optional district code and district
 * name. The district getters return an empty string instead of null, so toString can test the
 * district name's length without a null check.
 */
package hu.jaldarix.pizzaapp.entitiy;

public class City {

    private int id;
    private String name;
    private int zipcode;
    private String destrict;

    private String destrictName;

    public final int getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final int getZipcode() {
        return zipcode;
    }

    public final String getDestrict() {
        return destrict != null ? destrict : "";
    }

    public final void setId(int anId) {
        this.id = anId;
    }

    public final void setName(String aName) {
		this.name = aName;
	}

    public final void setZipcode(int aZipcode) {
        this.zipcode = aZipcode;
    }

    public final void setDestrict(String aDestrict) {
        this.destrict = aDestrict;
    }

    public String getDestrictName() {
        return destrictName != null ? destrictName : "";
    }

    public void setDestrictName(String anDestrictName) {
        this.destrictName = anDestrictName;
    }

    @Override
    public String toString() {
        // With a non-empty district name the result is zip, colon, name, comma and district name,
        // for example 1011 and "A" with district "B" give "1011:A, B". With an empty district name
        // the comma part is dropped, giving "1011:A".
        return getDestrictName().length() > 0 ? "" + getZipcode() + ":" + getName() + ", " + getDestrictName()
                : "" + getZipcode() + ":" + getName();
    }

}
