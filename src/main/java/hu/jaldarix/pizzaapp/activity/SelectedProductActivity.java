/*
 * Shows one product so the user can pick a quantity and toppings, then adds it to the basket or,
 * when opened with a basket index above -1, edits that existing basket item. onCreate reads the
 * intent extras and loads the BasketItem, the topping limit and the topping list. onResume then
 * looks up the views, and updateUI refreshes the labels after each change made in onClick, which
 * handles every button and image click. Tapping the product image or the preview flips the
 * container in two stages: applyRotation turns it to 90 degrees, DisplayNextView posts SwapViews
 * when that ends, and SwapViews swaps the visible views and finishes the turn.
 */
package hu.jaldarix.pizzaapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import hu.jaldarix.pizzaapp.activity.utils.Command;
import hu.jaldarix.pizzaapp.application.ActionManager;
import hu.jaldarix.pizzaapp.application.AppManager;
import hu.jaldarix.pizzaapp.application.BasketItem;
import hu.jaldarix.pizzaapp.application.BasketManager;
import hu.jaldarix.pizzaapp.application.IntentParam;
import hu.jaldarix.pizzaapp.database.adaptors.CategoryDbAdaptor;
import hu.jaldarix.pizzaapp.database.adaptors.DbAdaptorFactory;
import hu.jaldarix.pizzaapp.database.adaptors.ProductsDbAdaptor;
import hu.jaldarix.pizzaapp.database.adaptors.ToppingDbAdaptor;
import hu.jaldarix.pizzaapp.entitiy.Category;
import hu.jaldarix.pizzaapp.entitiy.Product;
import hu.jaldarix.pizzaapp.entitiy.Topping;
import hu.jaldarix.pizzaapp.enums.ActivityIds;
import hu.jaldarix.pizzaapp.utils.DialogUtils;
import hu.jaldarix.pizzaapp.utils.ViewUtils;
import hu.jaldarix.rossita.R;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SelectedProductActivity extends Activity implements View.OnClickListener {
    public static final String TAG = "SelectedProductActivity";
    final private static int ROTATION_90 = 90;
    final private static int ROTATION_0 = 0;
    final private static int ROTATION_180 = 180;
    final private static int ROTATE_DURATION = 500;
    /**
     * Default cap on checked toppings in the topping dialog. For iWish products initBasketState
     * replaces it with the limit stored for the product, unless that limit is -1.
     */
    private int maximumChoosableTopping = 8;

    private TextView productNameTextView;
    private TextView productPriceTextView;
    private TextView toppingListTextView;
    private TextView quantityTextView;
    private TextView finalPriceTextView;
    private ImageView mPreviewImageView;
    private ImageView mPreviewLogoImageView;

    private Button addExtrasButton;
    private Button minusButton;
    private Button descriptButton;
    private Button favouriteButton;
    private Button addBasketButton;


    private ViewGroup mContainer;
    private ImageView backgroundTitleImageView;
    private LinearLayout selectedLayout;

    private ProductsDbAdaptor productsDbAdaptor;
    private ToppingDbAdaptor toppingDbAdaptor;
    private List<Topping> availableToppingList;
    private BasketItem currentBasketItem;
    /**
     * Static, so it is shared by every instance of this activity. It allows one "too many
     * toppings" toast per run of over-limit clicks, and is set again when the dialog opens or a
     * topping is unchecked.
     */
    private static boolean toastFlag;
    /**
     * True when an existing basket item is being edited. It changes the add button label, what the
     * minus button does at the minimum quantity, and whether forwardToBasket opens the basket.
     */
    private boolean modificate = false;
    /**
     * -1 means a new item; any value above -1 is a position in BasketManager. It is set from the
     * intent extras in initBasketState.
     */
    private int basketIndex = -1;
    /**
     * Runs from the delete confirmation when the minus button cannot lower an edited item any
     * further. It removes the item at basketIndex and leaves through forwardToBasket, which in
     * edit mode only returns ITEM_ADDED and finishes.
     */
    private final Command deleteFromBasketCommand = new Command() {

        @Override
        public void execute() {
            BasketManager.INSTANCE.remove(getBasketIndex());
            forwardToBasket();

        }
    };

    /**
     * {@inheritDoc}
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_product);

        // A CloneNotSupportedException from loading the item is only logged, and onCreate goes on
        // without rethrowing.
        try {
            initBasketState();
        } catch (CloneNotSupportedException e) {
            Log.e(TAG, "onCreate - ", e);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    public final void onResume() {
        super.onResume();

        // Views are looked up and listeners attached on every resume, not only once, and updateUI
        // then fills them from currentBasketItem.
        initUI();
        updateUI();
    }

    /**
     * {@inheritDoc}
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.selectedProductBackButton) {
            finish();
        } else if (v.getId() == R.id.selectedProductPlusButton) {
            currentBasketItem.plusOne();
            // Minus is always enabled again here, because an earlier failed minusOne may have
            // disabled it.
            minusButton.setEnabled(true);
            updateUI();
        } else if (v.getId() == R.id.selectedProductMinusButton) {

            // minusOne returns false when the quantity cannot go lower. An edited basket item then
            // gets a delete confirmation; a new item gets a toast, and minus stays disabled until
            // plus is pressed.
            if (!currentBasketItem.minusOne()) {
                if (isModificate()) {
                    DialogUtils.createConfirmDialog(this, getText(R.string.dialog_title_delete).toString(),
                            getText(R.string.dialog_message_delete).toString(), deleteFromBasketCommand).show();
                } else {
                    showToast();
                    minusButton.setEnabled(false);
                }
            }
            updateUI();
        } else if (v.getId() == R.id.selectedProductDescriptionButton) {
            DialogUtils.createAlertDialog(this, getText(R.string.dialog_title_descript).toString(),
                    currentBasketItem.getProduct().getDescription()).show();
        } else if (v.getId() == R.id.selectedProductAddToppingsButton) {
            // Re-arms the over-limit toast each time the topping dialog opens.
            toastFlag = true;
            final CharSequence[] toppings = parseToppingNamesFromList(availableToppingList);
            // selectedArray holds the dialog's live checked state, indexed like
            // availableToppingList. The keys of the item's stored SparseBooleanArray are positions
            // in that list, so they index it directly and the dialog opens with the current
            // toppings ticked.
            final boolean[] selectedArray = new boolean[toppings.length];
            for (int i = 0; i < currentBasketItem.getToppingCheckedStatus().size(); i++) {

                if (currentBasketItem.getToppingCheckedStatus().valueAt(i)) {
                    final int position = currentBasketItem.getToppingCheckedStatus().keyAt(i);
                    selectedArray[position] = true;
                }
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getText(R.string.dialog_title_topping).toString());

            // AlertDialog writes the new state into selectedArray before calling this listener, so
            // count already includes the item just ticked. Example with a limit of 8: eight ticked
            // plus a ninth gives count 9 > 8, so the ninth is unticked in both the ListView and
            // the array.
            builder.setMultiChoiceItems(toppings, selectedArray, new android.content.DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    final AlertDialog alert = (AlertDialog) dialog;

                    final ListView listView = alert.getListView();
                    if (isChecked) {
                        int count = 0;
                        for (int i = 0; i < selectedArray.length; i++) {
                            if (selectedArray[i]) {
                                count++;
                            }
                        }

                        if (count > maximumChoosableTopping) {
                            listView.setItemChecked(which, false);
                            selectedArray[which] = false;
                            // Only the first over-limit click in a row shows the toast; the flag
                            // is re-armed by an uncheck or by reopening the dialog.
                            if (toastFlag) {
                                toastFlag = false;
                                Toast toast = Toast.makeText(SelectedProductActivity.this, getText(R.string.toast_maximum_choosable_topping).toString() + " " +
                                        maximumChoosableTopping + " " + getText(R.string.textview_quantity), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    } else {
                        selectedArray[which] = false;
                        toastFlag = true;
                    }

                }
            });

            // On OK, the item's toppings and their positions are rebuilt from selectedArray in
            // list order. The ListView's checked positions are read only to size the new list.
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final AlertDialog alert = (AlertDialog) dialog;
                    final ListView listView = alert.getListView();

                    final SparseBooleanArray checkedStatus = listView.getCheckedItemPositions();

                    List<Topping> checkedToppings = new ArrayList<Topping>(checkedStatus.size());
                    SparseBooleanArray array = new SparseBooleanArray(selectedArray.length);
                    for (int i = 0; i < selectedArray.length; i++) {
                        if (selectedArray[i]) {
                            array.put(i, true);
                            checkedToppings.add(availableToppingList.get(i));
                        }
                    }
                    currentBasketItem.setToppings(checkedToppings);
                    currentBasketItem.setToppingCheckedStatus(array);
                    // After the toppings are stored, a dialog lists them, or reports that none
                    // were chosen.
                    showSelectedToppingsDialog(checkedToppings);
                    updateUI();
                }
            });

            final AlertDialog alert = builder.create();
            alert.show();
        } else if (v.getId() == R.id.selectedProductAddBasketButton) {
            // The field is cleared after the item is handed to BasketManager, so this screen keeps
            // no reference to it; updateUI skips its work while it is null.
            BasketManager.INSTANCE.add(currentBasketItem);
            currentBasketItem = null;
            forwardToBasket();
        } else if (v.getId() == R.id.selectedProductFavoriteButton) {
            switchFavouriteStatus();
            updateUI();
        } else if (v.getId() == R.id.selectedProductProductImageView) {
            // Front side: turns from 0 to 90 degrees. Position 1 makes SwapViews show the preview
            // and finish the turn at 180.
            applyRotation(1, ROTATION_0, ROTATION_90);
        } else if (v.getId() == R.id.selectedProductPreviewImageView
                || v.getId() == R.id.selectedProductPreviewLogoImageView) {
            // Back side: turns from 180 back to 90. Position -1 makes SwapViews restore the
            // product layout and finish the turn at 0.
            applyRotation(-1, ROTATION_180, ROTATION_90);
        } else {
            // Any other view wired to this listener ends in an IllegalArgumentException.
            throw new IllegalArgumentException();
        }

    }

    /**
     * Builds one dialog label per topping, in list order, as name, " - ", price and the
     * textview_huf text. Label index i therefore matches topping index i, which the dialog's
     * position logic relies on.
     */
    private CharSequence[] parseToppingNamesFromList(List<Topping> toppingList) {
        final List<CharSequence> toppingNameList = new LinkedList<CharSequence>();
        for (final Topping topping : toppingList) {
            toppingNameList.add(topping.getName() + " - " + topping.getPrice() + " " + getText(R.string.textview_huf));
        }

        return toppingNameList.toArray(new CharSequence[0]);
    }

    /**
     * Flips the favourite flag in the database, then reloads the product and sets its category
     * short name again. currentBasketItem thus holds the stored state rather than a locally
     * flipped copy.
     */
    private void switchFavouriteStatus() {
        this.productsDbAdaptor.updateFavouriteStatus(currentBasketItem.getProduct().getId(),
                !currentBasketItem.getProduct().isFavourite());

        final Product product = productsDbAdaptor.findProductsById(currentBasketItem.getProduct().getId());
        final CategoryDbAdaptor categoryDbAdaptor = DbAdaptorFactory.INSTANCE.getCategroyDbAdaptor();
        final Category category = categoryDbAdaptor.find(product.getCategoryId());
        product.setCategoryName(category.getShortName());
        currentBasketItem.setProduct(product);
    }

    /**
     * Forward the user to the basket.
     */
    private void forwardToBasket() {
        // In edit mode this only returns to the caller with ITEM_ADDED. Otherwise the basket is
        // opened in MainTabActivity, and this screen finishes in both cases.
        if (!isModificate()) {
            // Outside edit mode the basket tab of MainTabActivity is opened; BASKET_ON asks it to
            // show the basket.
            final Intent basketIntent = new Intent(this, MainTabActivity.class);
            basketIntent.putExtra(IntentParam.BASKET_ON, true);
            startActivityForResult(basketIntent, ActivityIds.MAIN_TAB_ACTIVITY.getValue());
        }
        setResult(AppManager.ITEM_ADDED);
        finish();
    }

    /**
     * Reads PRODUCT_ID and BASKET_ITEM_INDEX from the extras, and a missing bundle throws
     * InvalidParameterException. Bundle.getInt returns 0 for a missing key, so a caller creating a
     * new item must pass a negative BASKET_ITEM_INDEX; with 0 the first basket item is opened for
     * editing.
     */
    private void initBasketState() throws CloneNotSupportedException {
        final Bundle bundle = getIntent().getExtras();

        if (bundle == null) {
            throw new InvalidParameterException("Don't have product id!");
        }
        final int productId = bundle.getInt(IntentParam.PRODUCT_ID);
        setBasketIndex(bundle.getInt(IntentParam.BASKET_ITEM_INDEX));

        productsDbAdaptor = DbAdaptorFactory.INSTANCE.getProductsDbAdaptor();
        if (getBasketIndex() > -1) {
            currentBasketItem = BasketManager.INSTANCE.get(getBasketIndex());
            setModificate(true);
        } else {
            // Action products come from ActionManager. When none matches the id, the product is
            // loaded from the database and given its category short name, which updateUI shows
            // after the product name.
            Product product = ActionManager.INSTANCE.getActionById(productId);
            if (product == null) {
                product = productsDbAdaptor.findProductsById(productId);

                final CategoryDbAdaptor categoryDbAdaptor = DbAdaptorFactory.INSTANCE.getCategroyDbAdaptor();
                final Category category = categoryDbAdaptor.find(product.getCategoryId());
                product.setCategoryName(category.getShortName());
            }

            currentBasketItem = new BasketItem(product);
        }

        // The limit is read from the database only for iWish products, and a result of -1 keeps
        // the current default.
        if (currentBasketItem.getProduct().isiWish()) {
            final int max = productsDbAdaptor.getMaximumChoosableTopping(currentBasketItem.getProduct().getId());
            if (max > -1) {
                maximumChoosableTopping = max;
            }

        }

        toppingDbAdaptor = DbAdaptorFactory.INSTANCE.getToppingDbAdaptor();
        // The toppings offered are the extras of the product's category. Their order here defines
        // the positions stored in the item's topping checked status, so it must stay the same
        // between visits.
        availableToppingList = toppingDbAdaptor.listExtrasByCategoryId(currentBasketItem.getProduct().getCategoryId());

    }

    private void initUI() {
        final Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.font_name));
        ImageView productView;

        selectedLayout = (LinearLayout) findViewById(R.id.selectedProductSelectLinerlayout);
        mPreviewLogoImageView = (ImageView) findViewById(R.id.selectedProductPreviewLogoImageView);
        this.mPreviewImageView = (ImageView) findViewById(R.id.selectedProductPreviewImageView);
        this.mContainer = (ViewGroup) findViewById(R.id.selectedProductFrameLayout);
        backgroundTitleImageView = (ImageView) findViewById(R.id.backgroundTitleImageView);

        this.mPreviewImageView.setClickable(true);
        this.mPreviewImageView.setFocusable(true);
        this.mPreviewImageView.setOnClickListener(this);

        mPreviewLogoImageView.setClickable(true);
        mPreviewLogoImageView.setFocusable(true);
        mPreviewLogoImageView.setOnClickListener(this);

        // The container that the flip animation rotates keeps its drawing cache for animations.
        mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        productView = (ImageView) findViewById(R.id.selectedProductProductImageView);

        try {

            // The small image is shown on the front and the big one on the preview side. An
            // IOException while loading is logged, the images stay unset, and the rest of initUI
            // still runs.
            final Bitmap smallProductImageBitmap = ViewUtils.getImageByProduct(this, currentBasketItem.getProduct().getId(), AppManager.SMALL_PRODUCT_IMAGE_SIZE);
            final Bitmap bigProductImageBitmap = ViewUtils.getImageByProduct(this, currentBasketItem.getProduct().getId(), AppManager.BIG_PRODUCT_IMAGE_SIZE);
            productView.setImageBitmap(smallProductImageBitmap);
            productView.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.dipToPixel(this, 110), ViewUtils.dipToPixel(this, 110)));
            productView.setOnClickListener(this);

            // Scale (-1, 1) mirrors the big image horizontally; this mirrored copy is what the
            // preview side of the flip shows.
            final Matrix aMatrix = new Matrix();
            aMatrix.setScale(-1, 1);

            final Bitmap flippedPreview = Bitmap.createBitmap(bigProductImageBitmap, 0, 0, bigProductImageBitmap.getWidth(),
                    bigProductImageBitmap.getHeight(), aMatrix, false);

            mPreviewImageView.setImageBitmap(flippedPreview);

        } catch (IOException e) {
            Log.w(TAG, "initUI - ", e);
        }

        productNameTextView = (TextView) findViewById(R.id.selectedProductProductNameLabel);
        productNameTextView.setTypeface(font);
        productPriceTextView = (TextView) findViewById(R.id.selectedProductProductPriceLabel);
        productPriceTextView.setTypeface(font);

        toppingListTextView = (TextView) findViewById(R.id.selectedProductToppingListTextView);
        toppingListTextView.setTypeface(font);
        quantityTextView = (TextView) findViewById(R.id.selectedProductQuantityLabel);
        quantityTextView.setTypeface(font);
        finalPriceTextView = (TextView) findViewById(R.id.selectedProductFinalPriceLabel);
        finalPriceTextView.setTypeface(font);
        final TextView titleTextView = (TextView) findViewById(R.id.selectedProductTitleTextView);
        titleTextView.setTypeface(font);
        final Button plusButton = (Button) findViewById(R.id.selectedProductPlusButton);
        plusButton.setOnClickListener(this);
        minusButton = (Button) findViewById(R.id.selectedProductMinusButton);
        minusButton.setOnClickListener(this);
        final Button backButton = (Button) findViewById(R.id.selectedProductBackButton);
        backButton.setOnClickListener(this);
        descriptButton = (Button) findViewById(R.id.selectedProductDescriptionButton);
        descriptButton.setOnClickListener(this);
        addExtrasButton = (Button) findViewById(R.id.selectedProductAddToppingsButton);
        addExtrasButton.setOnClickListener(this);
        favouriteButton = (Button) findViewById(R.id.selectedProductFavoriteButton);

        // Action products hide the favourite button, and updateUI likewise leaves the star alone
        // for action items.
        if (!currentBasketItem.getProduct().isAction()) {
            favouriteButton.setOnClickListener(this);
        } else {
            favouriteButton.setVisibility(View.GONE);
        }
        addBasketButton = (Button) findViewById(R.id.selectedProductAddBasketButton);
        addBasketButton.setOnClickListener(this);
        if (isModificate()) {
            addBasketButton.setText(getText(R.string.button_modifie));
        }

        // With no extras for the category, or no description, the matching dialog would be empty,
        // so its button is disabled.
        if (availableToppingList.size() == 0) {
            addExtrasButton.setEnabled(false);
        }

        if (currentBasketItem.getProduct().getDescription().length() == 0) {
            descriptButton.setEnabled(false);
        }
    }

    private void updateUI() {
        // Null after the add button handed the item to the basket.
        if (currentBasketItem != null) {
            productNameTextView.setText(currentBasketItem.getProduct().getShortName() + " " + currentBasketItem.getProduct().getCategoryName());
            productPriceTextView.setText(currentBasketItem.getProduct().getPrice() + " " + getText(R.string.textview_huf));
            quantityTextView.setText(currentBasketItem.getQuantity() + " " + getText(R.string.textview_quantity));
            finalPriceTextView.setText(currentBasketItem.getFinalPrice() + " " + getText(R.string.textview_huf));

            // An empty topping string shows the "none" text instead.
            if (currentBasketItem.getToppingString().length() > 0) {
                toppingListTextView.setText(getText(R.string.textview_topping) + ": " + currentBasketItem.getToppingString());
            } else {
                toppingListTextView.setText(getText(R.string.textview_topping) + ": " + getText(R.string.textview_topping_none).toString());
            }

            if (!currentBasketItem.isAction()) {
                if (currentBasketItem.getProduct().isFavourite()) {
                    favouriteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_star_selected));
                } else {
                    favouriteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_star_normal));
                }
            }
        }

    }

    public final boolean isModificate() {
        return modificate;
    }

    public final void setModificate(boolean modificate) {
        this.modificate = modificate;
    }

    private void showToast() {
        Toast toast = Toast.makeText(this, getText(R.string.toast_minimum_quantity), Toast.LENGTH_SHORT);
        toast.show();
    }

    public final int getBasketIndex() {
        return basketIndex;
    }

    public final void setBasketIndex(int basketIndex) {
        this.basketIndex = basketIndex;
    }

    /**
     * position is passed through DisplayNextView to SwapViews, where a value above -1 means "show
     * the preview". The first half turns about the container's centre for 500 ms with
     * acceleration; the second half takes 100 ms with deceleration.
     */
    private void applyRotation(int position, float start, float end) {
        // Find the center of the container
        final float centerX = mContainer.getWidth() / 2.0f;
        final float centerY = mContainer.getHeight() / 2.0f;
        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        rotation.setDuration(ROTATE_DURATION);
        // Fill-after holds the container at 90 degrees until SwapViews starts the second half;
        // without it the view would jump back to its start angle for a moment.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(position));
        mContainer.startAnimation(rotation);
    }

    private void showSelectedToppingsDialog(List<Topping> checkedToppings) {
        if (checkedToppings.size() > 0) {
            // Lists the toppings now stored on the item, which are the ones the OK handler has
            // just set.
            DialogUtils.createListDialog(SelectedProductActivity.this, getText(R.string.dialog_title_topping).toString(),
                    parseToppingNamesFromList(currentBasketItem.getToppings())).show();
        } else {
            DialogUtils.createAlertDialog(this, getText(R.string.dialog_title_choosed_topping).toString(),
                    getText(R.string.dialog_message_zero_topping).toString()).show();
        }
    }

    private final class DisplayNextView implements Animation.AnimationListener {
        private final int mPosition;

        private DisplayNextView(int position) {
            mPosition = position;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Posting defers the swap to the container's message queue, so the views change after
            // this animation callback returns.
            mContainer.post(new SwapViews(mPosition));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Swaps the views when the container is rotated 90 degrees and thus
     * invisible, then runs the second half of the rotation.
     */
    private final class SwapViews implements Runnable {
        private static final int ANIMATION_DURATION = 100;
        private final int mPosition;

        public SwapViews(int position) {
            mPosition = position;
        }

        @Override
        public void run() {
            // The centre is read again at run time, so it uses the container's current size.
            final float centerX = mContainer.getWidth() / 2.0f;
            final float centerY = mContainer.getHeight() / 2.0f;
            Rotate3dAnimation rotation;

            // Going to the preview hides the title background and product layout and shows both
            // preview images. The reverse branch restores them and moves focus back to the layout.
            if (mPosition > -1) {
                backgroundTitleImageView.setVisibility(View.INVISIBLE);
                selectedLayout.setVisibility(View.GONE);
                mPreviewImageView.setVisibility(View.VISIBLE);
                mPreviewImageView.requestFocus();
                mPreviewLogoImageView.setVisibility(View.VISIBLE);

                rotation = new Rotate3dAnimation(ROTATION_90, ROTATION_180, centerX, centerY, 310.0f, false);
            } else {
                mPreviewLogoImageView.setVisibility(View.GONE);
                mPreviewImageView.setVisibility(View.GONE);
                selectedLayout.setVisibility(View.VISIBLE);
                backgroundTitleImageView.setVisibility(View.VISIBLE);
                selectedLayout.requestFocus();

                rotation = new Rotate3dAnimation(ROTATION_90, ROTATION_0, centerX, centerY, 310.0f, false);
            }

            rotation.setDuration(ANIMATION_DURATION);
            rotation.setStartTime(0);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            mContainer.startAnimation(rotation);
        }
    }
}
