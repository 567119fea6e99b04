/*
 * Lists the addresses stored for one user, given by the USER_ID extra. Picking one opens
 * OverviewActivity with that address id, and the add button opens AddAddressActivity for the user.
 * The list is reloaded from the database on every onResume and whenever the overview returns. When
 * the overview reports ORDER_COMPLETED, the activity passes that result on to its caller and
 * finishes.
 */
package hu.jaldarix.pizzaapp.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import hu.jaldarix.pizzaapp.activity.adaptor.AddressListAdapter;
import hu.jaldarix.pizzaapp.application.AppManager;
import hu.jaldarix.pizzaapp.application.IntentParam;
import hu.jaldarix.pizzaapp.database.adaptors.DbAdaptorFactory;
import hu.jaldarix.pizzaapp.database.adaptors.UserDbAdaptor;
import hu.jaldarix.pizzaapp.entitiy.Address;
import hu.jaldarix.pizzaapp.entitiy.User;
import hu.jaldarix.pizzaapp.enums.ActivityIds;
import hu.jaldarix.pizzaapp.utils.DialogUtils;
import hu.jaldarix.rossita.R;

import java.util.List;

public class SelectAddressActivity extends ListActivity implements View.OnClickListener {

    public static final String TAG = "SelectAddressActivity";

    private UserDbAdaptor userDbAdaptor;
    private List<Address> addressList;
    /**
     * Loaded once in onCreate; updateUI and the add-address click read its id.
     */
    private User user;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);

        userDbAdaptor = DbAdaptorFactory.INSTANCE.getUserDbAdaptor();

        Bundle params = getIntent().getExtras();
        if (params != null) {
            // getInt yields 0 if the key is missing from the extras.
            int userId = params.getInt(IntentParam.USER_ID);

            user = userDbAdaptor.findById(userId);
        } else {
            Log.e(TAG, "onCreate - no user_id param");
        }

        Button backButton = (Button) findViewById(R.id.addressSelectBackButton);
        backButton.setOnClickListener(this);

        Button addAddressButton = (Button) findViewById(R.id.addressSelectAddAddressButton);
        addAddressButton.setOnClickListener(this);

        Button helpButton = (Button) findViewById(R.id.addressSelectHelpButton);
        helpButton.setOnClickListener(this);

    }

    @Override
    protected final void onResume() {
        super.onResume();
        updateUI();
    }

    private void updateUI() {

        // Each call queries afresh and replaces the adapter. addressList keeps the same list the
        // adapter shows, so click positions map to the rows on screen.
        addressList = userDbAdaptor.listAddressByUserId(user.getId());

        AddressListAdapter adapter = new AddressListAdapter(this, 0, addressList);
        setListAdapter(adapter);

    }

    @Override
    protected final void onListItemClick(ListView list, View view, int position, long id) {
        super.onListItemClick(list, view, position, id);

        // position indexes addressList, which is the list backing the adapter.
        Address address = addressList.get(position);

        Intent overviewIntent = new Intent(this, OverviewActivity.class);
        overviewIntent.putExtra(IntentParam.ADDRESS_ID, address.getId());

        // This request code lets onActivityResult recognise a return from the overview.
        startActivityForResult(overviewIntent, ActivityIds.OVERVIEW_ACTIVITY.getValue());
    }

    @Override
    public final void onClick(View view) {

        if (view.getId() == R.id.addressSelectBackButton) {
            finish();
        } else if (view.getId() == R.id.addressSelectAddAddressButton) {

            Intent addAddressIntent = new Intent(this, AddAddressActivity.class);
            addAddressIntent.putExtra(IntentParam.USER_ID, user.getId());

            startActivityForResult(addAddressIntent, ActivityIds.ADD_ADDRESS_ACTIVITY.getValue());

        } else if (view.getId() == R.id.addressSelectHelpButton) {

            DialogUtils.createAlertDialog(this, getText(R.string.dialog_title_help).toString(),
                    getText(R.string.raw_address_help).toString()).show();

        } else {
            // Only the three buttons above register this listener, so any other id throws.
            throw new IllegalArgumentException();
        }

    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ORDER_COMPLETED: the list has to be refreshed, passed on to the caller
        if (requestCode == ActivityIds.OVERVIEW_ACTIVITY.getValue() && resultCode == AppManager.ORDER_COMPLETED) {
            setResult(AppManager.ORDER_COMPLETED);
            finish();
        }

        // Runs for every return from the overview, including the ORDER_COMPLETED case just above,
        // which has already called finish.
        if (requestCode == ActivityIds.OVERVIEW_ACTIVITY.getValue()) {
            updateUI();
        }

    }

}
