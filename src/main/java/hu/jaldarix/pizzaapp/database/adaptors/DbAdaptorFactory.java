/*
 * Keeps one shared, lazily built adaptor for each of products, toppings, users and categories.
 * Callers store a Context with setContext. Each getter then builds its adaptor on first use from
 * that context and from the database name and version held by AppManager, and returns the same
 * instance after that. Replacing the context drops every cached adaptor so that they are rebuilt
 * against the new one.
 */
package hu.jaldarix.pizzaapp.database.adaptors;

import android.content.Context;

import hu.jaldarix.pizzaapp.application.AppManager;

/**
 * Here is the instance of the Db adaptor
 * 
 */
public enum DbAdaptorFactory {
    /**
     * The single enum constant gives one process-wide holder without an explicit constructor.
     */
    INSTANCE;

    private Context context;
    private ProductsDbAdaptor productsDbAdaptor;
    private ToppingDbAdaptor toppingDbAdaptor;
    private UserDbAdaptor userDbAdaptor;
    private CategoryDbAdaptor categroyDbAdaptor;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
        // The cached adaptors were built with the old context, so they are cleared and the getters
        // rebuild them on next use.
        productsDbAdaptor = null;
        toppingDbAdaptor = null;
        userDbAdaptor = null;
        categroyDbAdaptor = null;
    }

    public ProductsDbAdaptor getProductsDbAdaptor() {
        if (productsDbAdaptor == null) {
            // The version is read when the adaptor is built. A later change of
            // AppManager.currentDatabaseVersion only takes effect after setContext or a setter
            // clears the cached instance.
            productsDbAdaptor =
                    new ProductsDbAdaptor(getContext(), AppManager.DATABASE_NAME,
                            AppManager.currentDatabaseVersion);
        }
        return productsDbAdaptor;
    }

    /**
     * Replaces the cached adaptor; passing null makes the next getter build a fresh one.
     */
    public void setProductsDbAdaptor(ProductsDbAdaptor productsDbAdaptor) {
        this.productsDbAdaptor = productsDbAdaptor;
    }

    public ToppingDbAdaptor getToppingDbAdaptor() {
        if (toppingDbAdaptor == null) {
            toppingDbAdaptor =
                    new ToppingDbAdaptor(getContext(), AppManager.DATABASE_NAME,
                            AppManager.currentDatabaseVersion);
        }
        return toppingDbAdaptor;
    }

    public void setToppingDbAdaptor(ToppingDbAdaptor toppingDbAdaptor) {
        this.toppingDbAdaptor = toppingDbAdaptor;
    }

    public UserDbAdaptor getUserDbAdaptor() {
        if (userDbAdaptor == null) {
            userDbAdaptor =
                    new UserDbAdaptor(getContext(), AppManager.DATABASE_NAME,
                            AppManager.currentDatabaseVersion);
        }
        return userDbAdaptor;
    }

    public void setUserDbAdaptor(UserDbAdaptor userDbAdaptor) {
        this.userDbAdaptor = userDbAdaptor;
    }

    public CategoryDbAdaptor getCategroyDbAdaptor() {
        if (categroyDbAdaptor == null) {
            categroyDbAdaptor =
                    new CategoryDbAdaptor(getContext(), AppManager.DATABASE_NAME,
                            AppManager.currentDatabaseVersion);
        }
        return categroyDbAdaptor;
    }

    public void setCategroyDbAdaptor(CategoryDbAdaptor categroyDbAdaptor) {
        this.categroyDbAdaptor = categroyDbAdaptor;
    }

}
