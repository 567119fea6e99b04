package hu.jaldarix.pizzaapp.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hu.jaldarix.pizzaapp.activity.adaptor.CategoryListAdapter;
import hu.jaldarix.pizzaapp.application.AppManager;
import hu.jaldarix.pizzaapp.application.IntentParam;
import hu.jaldarix.pizzaapp.database.adaptors.CategoryDbAdaptor;
import hu.jaldarix.pizzaapp.database.adaptors.DbAdaptorFactory;
import hu.jaldarix.pizzaapp.entitiy.Category;
import hu.jaldarix.pizzaapp.enums.ActivityIds;
import hu.jaldarix.rossita.R;

import java.util.List;

/**
 * Activity class for lists categories.
 * 
 */
public final class CategoryListActivity extends ListActivity implements View.OnClickListener {
    /**
     * Constants for activity.
     */
    public static final String TAG = "CategoryListActivity";

    /**
     * Parent category identifier. (If value = 0 then load root categories)
     */
    private int categoryId;
    /**
     * Is this Activity is Standalone.
     */
    private boolean standaloneMode = false;    
    /**
     * Handled category.
     */
    private Category category;
    /**
     * Handled category list.
     */
    private List<Category> categoryList;
    
    /**
     * Gets the standalone mode of activity.
     * @return boolean type, true if activity is standalone, otherwise false.
     */
    public boolean isStandaloneMode() {
        return standaloneMode;
    }
    
    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.listCategoryBackButton) {
            finish();
        } else {
            Log.w(TAG, "onClick - unknown view");
        }
    }
    
    /**
     * Sets the standalone mode of activity.
     * @param mode boolean type, if activity is standalone = true, othewise false.
     */
    public void setStandaloneMode(final boolean mode) {
        standaloneMode = mode;
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // A child that finishes with ITEM_ADDED makes this activity pass the same code to its
        // own caller and finish too, so one such result closes every nested category list that was
        // started for a result.
        if (resultCode == AppManager.ITEM_ADDED) {           
            setResult(AppManager.ITEM_ADDED);
            finish();
        }
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        setContentView(R.layout.activity_list_category);
        // Must run before the database calls, because it sets categoryId and standaloneMode, which
        // decide what is loaded below.
        processBundle();      
        
        CategoryDbAdaptor categoryDbAdaptor = DbAdaptorFactory.INSTANCE.getCategroyDbAdaptor();
        
        // The category itself is loaded only in standalone mode, and initLayout reads its name
        // only in that mode, so this lookup has to stay before initLayout.
        if (isStandaloneMode()) {
            category = categoryDbAdaptor.find(categoryId);
        }

        // With no "category_id" extra, categoryId stays 0 and the root categories are listed.
        categoryList = categoryDbAdaptor.listSubcategories(categoryId);
               
        setListAdapter(new CategoryListAdapter(this,
                                               R.layout.listview_category,
                                               categoryList));
                                               
        initLayout();
    }
    
    @Override
    protected void onListItemClick(final ListView l, final View v, 
                                   final int position, final long id) {
        super.onListItemClick(l, v, position, id);

        // Positions index categoryList, the same list handed to the adapter, so the clicked row
        // and the entry always match.
        int selectedCategoryId =  categoryList.get(position).getId();
        
        // A parent category opens another list of this class in standalone mode, which shows its
        // own header. A leaf category opens the product list for that category instead.
        if (categoryList.get(position).isParentCategory()) {
            Intent categoryListIntent = new Intent(this, CategoryListActivity.class);
            categoryListIntent.putExtra(IntentParam.CATEGORY_ID, selectedCategoryId);
            categoryListIntent.putExtra(IntentParam.IS_STANDALONE, true);
            
            startActivityForResult(categoryListIntent, ActivityIds.CATEGORY_LIST_ACTIVITY.getValue());
        } else {
            Intent productListIntent = new Intent(this, ProductListActivity.class);
            productListIntent.putExtra(IntentParam.CATEGORY_ID, selectedCategoryId);
            
            startActivityForResult(productListIntent, ActivityIds.PRODUCT_LIST_ACTIVITY.getValue());
        }
    }
    
    /**
     * Initialization of components of graphical interface.
     */
    private void initLayout() {
        Button backButton = (Button) findViewById(R.id.listCategoryBackButton);
        backButton.setOnClickListener(this);
        
        // Without standalone mode the title image and header are hidden. This is how the list
        // appears inside the tab host, which starts it with no extras.
        if (!isStandaloneMode()) {
            ImageView titleImage = (ImageView) findViewById(R.id.backgroundTitleImageView);  
            titleImage.setVisibility(View.GONE);
            View view = findViewById(R.id.headerRelativeLayout);
            view.setVisibility(View.GONE);
        } else {         
            TextView categroyTitleTextView = (TextView) findViewById(R.id.listCategroyTitleTextView);  
            Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.font_name));
            categroyTitleTextView.setTypeface(font);
            categroyTitleTextView.setText(category.getName());
        }
    }

    /**
     * Processes source intent (Reads intent extras of source activity).
     */
    private void processBundle() {
        // Reset on every call so a missing extra always means the root level.
        categoryId = 0;
              
        Bundle bundle = getIntent().getExtras();
        
        if (bundle != null && bundle.containsKey(IntentParam.CATEGORY_ID)) {
            categoryId = bundle.getInt(IntentParam.CATEGORY_ID);
            // Read only when "category_id" is present; otherwise standaloneMode keeps its current
            // value. A missing "standalone" key reads as false.
            standaloneMode = bundle.getBoolean(IntentParam.IS_STANDALONE);
        }
    }
}
