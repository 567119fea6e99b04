/*
 * Lists the app's screens with integer codes 10 through 21, one per constant in declaration order.
 * The code is kept in a non-final field, so setValue changes it for every user of that constant.
 */
package hu.jaldarix.pizzaapp.enums;

public enum ActivityIds {

    MAIN_ACTIVITY(10),
    INFO_ACTIVITY(11),
    MAIN_TAB_ACTIVITY(12),
    PRODUCT_LIST_ACTIVITY(13),
    TERM_OF_USE_ACTIVITY(14),
    CATEGORY_LIST_ACTIVITY(15),
    SELECTED_PRODUCT_ACTIVITY(16),
    SELECT_USER_ACTIVITY(17),
    SELECT_ADDRESS_ACTIVITY(18),
    REGISTER_ACTIVITY(19),
    OVERVIEW_ACTIVITY(20),
    ADD_ADDRESS_ACTIVITY(21);

    private int value;
    private ActivityIds(int aValue) {
        this.value = aValue;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int aValue) {
        this.value = aValue;
    }
}
