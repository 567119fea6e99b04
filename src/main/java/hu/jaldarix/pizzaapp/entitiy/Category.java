/*
 * Holds one menu category row: its id, long and short names, image name and whether it is a
 * parent. Every field is null, 0 or false until set.
 */
package hu.jaldarix.pizzaapp.entitiy;

/**
 * A menu category of pizza_category. A parent category holds further categories instead of
 * products.
 */
public class Category {

    private int id;
    private String name;
    private String shortName;
    private String categoryImageName;
    /**
     * false by default, so a category counts as holding products until it is marked otherwise.
     */
    private boolean parentCategory;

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

    public final String getShortName() {
        return shortName;
    }

    public final void setShortName(String aShortName) {
        this.shortName = aShortName;
    }

    public final String getCategoryImageName() {
        return categoryImageName;
    }

    public final void setCategoryImageName(String aCategoryImageName) {
        this.categoryImageName = aCategoryImageName;
    }

    public final boolean isParentCategory() {
        return parentCategory;
    }

    public final void setParentCategory(boolean aParentCategory) {
        this.parentCategory = aParentCategory;
    }

}
