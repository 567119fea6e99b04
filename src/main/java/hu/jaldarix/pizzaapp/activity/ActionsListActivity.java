/*
 * Shows the list of action products and lets the user open one to add it to the basket. Each time
 * the screen resumes it checks the network: the list held by ActionManager is shown if it has
 * already been fetched, otherwise a background task fetches it behind a progress dialog. A tapped
 * row opens SelectedProductActivity for result, and an ITEM_ADDED result closes this list.
 */
package hu.jaldarix.pizzaapp.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import hu.jaldarix.pizzaapp.activity.adaptor.ActionListAdapter;
import hu.jaldarix.pizzaapp.application.ActionManager;
import hu.jaldarix.pizzaapp.application.AppManager;
import hu.jaldarix.pizzaapp.application.IntentParam;
import hu.jaldarix.pizzaapp.entitiy.Product;
import hu.jaldarix.pizzaapp.enums.ActivityIds;
import hu.jaldarix.pizzaapp.utils.DialogUtils;
import hu.jaldarix.rossita.R;

import java.util.List;

public class ActionsListActivity extends ListActivity {

    /**
     * Same list that backs the adapter, so a clicked position maps straight to its product.
     */
    private List<Product> products;

    private ProgressDialog progDailog;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_actions);
    }

    /**
     * Runs on every resume, so the network check and refresh repeat each time the user returns.
     */
    private void init() {

        if (AppManager.INSTANCE.checkNetwork(this)) {

            // Once the actions are fetched they are reused and no new download starts.
            if (ActionManager.INSTANCE.isActionsListed()) {
                updateUI();
            } else {
                final DownloadActionsAsyncTask downloadActionsAsyncTask =
                        new DownloadActionsAsyncTask();
                downloadActionsAsyncTask.execute();
            }

        } else {

            DialogUtils.createAlertDialog(this,
                    getText(R.string.dialog_title_warning).toString(),
                    getText(R.string.dialog_message_no_internet).toString()).show();
        }

    }

    @Override
    protected final void onResume() {
        super.onResume();
        this.init();
    }

    private void updateUI() {
        this.products = ActionManager.INSTANCE.listActions();
        this.setListAdapter(
                new ActionListAdapter(this, R.layout.listview_products, products));

        // An empty result still sets an empty adapter and adds an info dialog on top.
        if (products.isEmpty()) {
            DialogUtils
                    .createAlertDialog(this, getText(R.string.dialog_title_info).toString(),
                            getText(R.string.dialog_message_actions_none).toString())
                    .show();
        }

    }

    @Override
    protected final void onListItemClick(final ListView l, final View v,
            final int position, final long id) {
        super.onListItemClick(l, v, position, id);

        final Product product = this.products.get(position);

        final Intent intent =
                new Intent(ActionsListActivity.this, SelectedProductActivity.class);

        intent.putExtra(IntentParam.PRODUCT_ID, product.getId());
        // -1 stands in place of the basket position that BasketActivity sends when editing an
        // existing item.
        intent.putExtra(IntentParam.BASKET_ITEM_INDEX, -1);

        this.startActivityForResult(intent, ActivityIds.SELECTED_PRODUCT_ACTIVITY.getValue());
    }

    @Override
    protected final void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ITEM_ADDED closes this list too. BasketActivity sets the same code when choose-more
        // is pressed.
        if (resultCode == AppManager.ITEM_ADDED) {
            finish();
        }

    }

    /*
     * download actions from server
     */
    private class DownloadActionsAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Written in doInBackground and read in onPostExecute on the UI thread; null means the
         * refresh succeeded.
         */
        private Exception exception;

        @Override
        protected Void doInBackground(Void... params) {
            try {

                ActionManager.INSTANCE.refreshActions(ActionsListActivity.this);

            } catch (Exception e) {
                // Every exception is kept instead of thrown, so onPostExecute decides between the
                // error dialog and the list.
                exception = e;
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = new ProgressDialog(ActionsListActivity.this);
            progDailog.setTitle(getText(R.string.progress_title_refresh_actions));
            progDailog.setMessage(getText(R.string.progress_message_refresh_actions));
            progDailog.show();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissed before either branch, so the dialog closes on failure as well as on
            // success.
            progDailog.dismiss();
            if (exception != null) {

                DialogUtils.createAlertDialog(ActionsListActivity.this,
                        getText(R.string.dialog_title_error).toString(),
                        AppManager.INSTANCE.resolvException(ActionsListActivity.this,
                                exception)).show();

            } else {
                updateUI();
            }

        }

    }

}
