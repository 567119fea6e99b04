/*
 * Shows the shared basket with its total and offers clear, checkout and choose-more actions. The
 * list height, the adapter, the total and the button states are rebuilt in updateUI on every
 * resume and after every child screen returns. Clearing needs a confirmation dialog. Checkout goes
 * straight to SelectUserActivity when there is network and the market is open or of unknown
 * status; otherwise a warning dialog is shown and given the checkout command. An ORDER_COMPLETED
 * result closes the basket, and choose more opens the tab screen with ITEM_ADDED as this screen's
 * result.
 */
package hu.jaldarix.pizzaapp.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import hu.jaldarix.pizzaapp.activity.adaptor.BasketItemAdapter;
import hu.jaldarix.pizzaapp.activity.utils.Command;
import hu.jaldarix.pizzaapp.application.AppManager;
import hu.jaldarix.pizzaapp.application.BasketManager;
import hu.jaldarix.pizzaapp.application.IntentParam;
import hu.jaldarix.pizzaapp.application.MarketStatus;
import hu.jaldarix.pizzaapp.entitiy.Product;
import hu.jaldarix.pizzaapp.enums.ActivityIds;
import hu.jaldarix.pizzaapp.utils.DialogUtils;
import hu.jaldarix.pizzaapp.utils.ViewUtils;
import hu.jaldarix.rossita.R;

public class BasketActivity extends ListActivity implements View.OnClickListener {

    public static final String TAG = "BasketActivity";

    /**
     * Extra height per row in dp; updateUI adds it to a fixed 110 dp.
     */
    private static final int BASKET_ITEM_LAYOUT_HEIGHT = 46;

    /**
     * The same singleton that the splash resets and other screens fill, so the basket state is
     * shared across screens.
     */
    private final BasketManager basketManager = BasketManager.INSTANCE;

    private TextView totalAmmountTextView;

    private Button checkOutButton;

    private Button clearButton;

    @Override
    public final void onClick(final View v) {

        if (v.getId() == R.id.basketClearButton) {

            // Handed to the confirm dialog; it empties the basket and redraws the list, total and
            // buttons.
            final Command command = new Command() {

                @Override
                public void execute() {

                    basketManager.reset();
                    updateUI();
                }
            };

            DialogUtils.createConfirmDialog(this,
                    getText(R.string.dialog_title_warning).toString(),
                    getText(R.string.dialog_message_clear).toString(), command).show();

        } else if (v.getId() == R.id.basketCheckOutButton) {

            final Command checkOutCommand = new Command() {

                @Override
                public void execute() {
                    checkOut();
                }
            };

            if (AppManager.INSTANCE.checkNetwork(this)) {

                // UNKNOWN counts as open, so a market status that could not be determined does not
                // stop checkout.
                if (AppManager.INSTANCE.getMarketStatus() == MarketStatus.OPEN || AppManager.INSTANCE.getMarketStatus() == MarketStatus.UNKNOWN) {
                    checkOut();
                } else {

                    DialogUtils.createInfoDialog(this,
                            getText(R.string.dialog_title_warning).toString(),
                            getText(R.string.dialog_message_closed).toString(),
                            checkOutCommand).show();

                }
            } else {
                DialogUtils.createInfoDialog(this,
                        getText(R.string.dialog_title_warning).toString(),
                        getText(R.string.dialog_message_no_internet).toString(),
                        checkOutCommand).show();
            }

        } else if (v.getId() == R.id.basketChooseMoreButton) {
            final Intent intent = new Intent(this, MainTabActivity.class);
            // The result is set before finish. ActionsListActivity closes itself on ITEM_ADDED.
            setResult(AppManager.ITEM_ADDED);
            startActivity(intent);
            this.finish();

        } else {
            // Any other view id using this listener throws.
            throw new IllegalArgumentException();
        }

    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_basket);
        // initUI must run before any updateUI, because updateUI enables and disables the buttons
        // it looks up.
        this.initUI();
    }

    private void checkOut() {

        final Intent intent = new Intent(this, SelectUserActivity.class);

        // The result comes back in onActivityResult, where ORDER_COMPLETED closes the basket.
        this.startActivityForResult(intent, ActivityIds.SELECT_USER_ACTIVITY.getValue());
    }

    private void initUI() {

        final Typeface font =
                Typeface.createFromAsset(this.getAssets(), getString(R.string.font_name));
        this.totalAmmountTextView =
                (TextView) findViewById(R.id.basketTotalAmmountTextView);
        this.totalAmmountTextView.setTypeface(font);

        final TextView totalAmmountLabelTextView =
                (TextView) findViewById(R.id.basketTotalAmmountLabelTextView);
        totalAmmountLabelTextView.setTypeface(font);

        this.clearButton =
                (Button) findViewById(R.id.basketClearButton);
        this.clearButton.setOnClickListener(this);

        this.checkOutButton =
                (Button) findViewById(R.id.basketCheckOutButton);
        this.checkOutButton.setOnClickListener(this);

        final Button chooseMoreButton =
                (Button) findViewById(R.id.basketChooseMoreButton);

        chooseMoreButton.setOnClickListener(this);

    }

    private void updateUI() {

        final ListView listView = (ListView) findViewById(android.R.id.list);

        final int numberOfBasketItem = basketManager.getBasketItems().size();

        // Sets the list height to (110 dp + 46 dp) per item times the item count. If dipToPixel
        // gives 165 and 69 px, three items give (165 + 69) × 3 = 702 px; an empty basket gives
        // height 0.
        listView
                .setLayoutParams(
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                (ViewUtils.dipToPixel(
                                        BasketActivity.this,
                                        110.0f) + ViewUtils
                                        .dipToPixel(BasketActivity.this,
                                                BASKET_ITEM_LAYOUT_HEIGHT))
                                        * numberOfBasketItem,
                                1.0f));

        final ListAdapter ordersListAdaptor =
                new BasketItemAdapter(this, R.layout.listview_basket_item, basketManager.getBasketItems());

        if (this.totalAmmountTextView != null) {
            // The total is the final price followed by a space and the currency text.
            this.totalAmmountTextView.setText(basketManager.getFinalPrice() + " " + this
                    .getText(R.string.textview_huf));
        } else {
            Log.w(TAG, "updateUI - Null warning : Total ammound TextView!");
        }

        this.setListAdapter(ordersListAdaptor);

        // An empty basket disables checkout and clear; choose more stays enabled.
        if (numberOfBasketItem == 0) {
            this.checkOutButton.setEnabled(false);
            this.clearButton.setEnabled(false);
        } else {
            this.checkOutButton.setEnabled(true);
            this.clearButton.setEnabled(true);
        }

    }

    @Override
    protected final void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // finish only schedules closing, so updateUI below still runs.
        if (resultCode == AppManager.ORDER_COMPLETED) {
            Log.i(TAG, "onActivityResult - basket closed");
            this.finish();
        }

        // Refreshes after any child result, whatever the code.
        this.updateUI();
    }

    @Override
    protected final void onListItemClick(final ListView l, final View v,
            final int position, final long id) {
        super.onListItemClick(l, v, position, id);

        final Product product = basketManager.get(position).getProduct();

        final Intent intent =
                new Intent(BasketActivity.this, SelectedProductActivity.class);

        intent.putExtra(IntentParam.PRODUCT_ID, product.getId());
        // The list position is used as the basket index; the adapter and basketManager.get both
        // read the same getBasketItems list.
        intent.putExtra(IntentParam.BASKET_ITEM_INDEX, position);

        this.startActivityForResult(intent, ActivityIds.SELECTED_PRODUCT_ACTIVITY.getValue());
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so after a child screen returns the UI is rebuilt
        // twice.
        this.updateUI();
    }

}
