/*
 * Holds one product with its price, category, description, image path and three flags, and builds
 * shortened display text from them. Most string getters replace null with an empty string, and
 * getShortName and getShortDescription work through those getters rather than the raw fields.
 * Equality depends on the id alone, so two instances with the same id count as the same product in
 * sets and maps whatever their other fields hold.
 */
package hu.jaldarix.pizzaapp.entitiy;

import java.io.UnsupportedEncodingException;

public class Product {

    private static final int MAX_PRODUCT_NAME_LENGTH = 40;
    private int id;
    private String name;
    private int price;
    private int categoryId;
    private String categoryName;
    private String description;
    private String imagePath;

    private boolean action;

    private boolean favourite;

    private boolean iWish;

    public final int getId() {
        return id;
    }

    public final void setId(int Id) {
        this.id = Id;
    }

    public final String getName() {
        return name != null ? name : "";
    }

    public final String getShortName() {
        // Names longer than 40 characters are cut to their first 40 and get "..." appended, so a
        // 45-character name comes back as 43 characters. Names of 40 or fewer characters pass
        // through unchanged.
        return getName().length() > MAX_PRODUCT_NAME_LENGTH ? getName().substring(0, MAX_PRODUCT_NAME_LENGTH) + "..."
                : getName();
    }

    public final void setName(String Name) {
        this.name = Name;
    }

    public final int getPrice() {
        return price;
    }

    public final void setPrice(int Price) {
        this.price = Price;
    }

    public final int getCategoryId() {
        return categoryId;
    }

    public final void setCategoryId(int aCategoryId) {
        this.categoryId = aCategoryId;
    }

    public final String getCategoryName() {
        // Unlike the other string getters, a null category name yields a one-character string
        // holding the NUL character, not an empty string.
        return categoryName != null ? categoryName : "\0";
    }

    public final void setCategoryName(String aCategoryName) {
        this.categoryName = aCategoryName;
    }

    public final String getDescription() {
        return description != null ? description : "";
    }

    public final void setDescription(String aDescription) {
        this.description = aDescription;
    }

    public final String getImagePath() {
        return imagePath != null ? imagePath : "";
    }

    public final void setImagePath(String anImagePath) {
        this.imagePath = anImagePath;
    }

    public boolean isAction() {
        return action;
    }

    public void setAction(boolean action) {
        this.action = action;
    }

    public final boolean isFavourite() {
        return favourite;
    }

    public final void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public boolean isiWish() {
        return iWish;
    }

    public void setiWish(boolean iWish) {
        this.iWish = iWish;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Product))
            return false;
        Product other = (Product) obj;
        // Only the id is compared; name, price, category and flags play no part in equality.
        if (id != other.id)
            return false;
        return true;
    }

    @Override
	public final String toString() {
		return "Product(" + hashCode() +") [id=" + id + ", name=" + name + "]";
	}

    public final String getShortDescription() {
        if (getDescription() != null && getDescription().length() > 0) {

            try {
                // Builds the marker phrase that the description is searched for. It is encoded to
                // UTF-8 bytes and decoded again with the platform default charset.
                String hungarianWord = new String("Ebb\u0151l k\u00e9sz\u00fcl".getBytes("UTF-8"));

                if (getDescription().contains(hungarianWord)) {
                    // The result starts at the first occurrence of the phrase and keeps it,
                    // dropping all text before it.
                    return this.getDescription().substring(this.getDescription().indexOf(hungarianWord));
                }

            } catch (UnsupportedEncodingException e1) {
                // Every Java platform must support UTF-8, so this handler is not expected to run;
                // if it did, the full description would still be returned below.
                e1.printStackTrace();
            }

        }
        // Reached when the description is empty or lacks the phrase, returning the whole
        // description, or an empty string if it is null.
        return getDescription();
    }

}
