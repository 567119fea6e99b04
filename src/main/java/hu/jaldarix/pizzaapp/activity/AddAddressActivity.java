/*
 * Collects a new delivery address for a user and saves it through UserDbAdaptor. Cities come from
 * the local database into a spinner, the street and note are free text, and the user id arrives in
 * the intent extras. The street is checked both when it loses focus and again when the add button
 * is pressed; a valid form is saved as an Address and the screen closes. The back button closes it
 * without saving.
 */
package hu.jaldarix.pizzaapp.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import hu.jaldarix.pizzaapp.application.IntentParam;
import hu.jaldarix.pizzaapp.database.adaptors.DbAdaptorFactory;
import hu.jaldarix.pizzaapp.database.adaptors.UserDbAdaptor;
import hu.jaldarix.pizzaapp.entitiy.Address;
import hu.jaldarix.pizzaapp.entitiy.City;
import hu.jaldarix.rossita.R;

import java.util.List;

public class AddAddressActivity extends Activity
        implements View.OnFocusChangeListener, View.OnClickListener {

    private static final String TAG = null;

    private Spinner spinner;

    private EditText noteEditText;

    private Button addAddressButton;

    private UserDbAdaptor userDbAdaptor;

    private EditText streetEditText;

    private static final int ADDRESS_MIN_LENGTH = 1;

    private static final int NOTE_MIN_LENGTH = 4;

    /**
     * Stays -1 only when the intent has no extras at all; with extras but no USER_ID key,
     * Bundle.getInt gives 0.
     */
    private int userId = -1;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_add_address);

        final Typeface font =
                Typeface.createFromAsset(this.getAssets(), getString(R.string.font_name));

        this.userDbAdaptor = DbAdaptorFactory.INSTANCE.getUserDbAdaptor();

        // The cities are read on the UI thread and passed unchanged to the spinner adapter.
        final List<City> cityList = userDbAdaptor.listCities();

        final Bundle extras = getIntent().getExtras();

        if (extras != null) {
            userId = extras.getInt(IntentParam.USER_ID);
        }

        final ArrayAdapter<City> cityArrayAdapter = new ArrayAdapter<City>(
                this, android.R.layout.simple_spinner_item, cityList);

        cityArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        final TextView cityLabelTextView =
                (TextView) findViewById(R.id.addAddressCityLabel);
        cityLabelTextView.setTypeface(font);

        final TextView addressLabelTextView =
                (TextView) findViewById(R.id.addAddressAddressLabel);
        addressLabelTextView.setTypeface(font);

        final TextView noteLabelTextView =
                (TextView) findViewById(R.id.addAddressNoteLabel);
        noteLabelTextView.setTypeface(font);

        this.spinner = (Spinner) findViewById(R.id.addAddressCitySpinner);
        this.spinner.setAdapter(cityArrayAdapter);

        this.streetEditText =
                (EditText) findViewById(R.id.addAddressAddressEditText);
        // Only the street field gets this listener; the note field is never registered.
        this.streetEditText.setOnFocusChangeListener(AddAddressActivity.this);

        this.noteEditText =
                (EditText) findViewById(R.id.addAddressNoteEditText);

        final Button backButton =
                (Button) findViewById(R.id.addAddressBackButton);
        backButton.setOnClickListener(AddAddressActivity.this);

        this.addAddressButton =
                (Button) findViewById(R.id.addAddressButton);
        addAddressButton.setOnClickListener(AddAddressActivity.this);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View,
     * boolean)
     */
    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {

        // Validation runs only when a field loses focus, not while typing.
        if (v != null && !hasFocus) {

            final TextView t = (TextView) v;

            if (v.getId() == R.id.addAddressAddressEditText) {

                // Trimming first makes whitespace-only input count as empty, e.g. "   " trims to
                // length 0, which is below 1 and sets the error.
                if (t.getEditableText().toString()
                        .trim().length() < ADDRESS_MIN_LENGTH) {
                    t.setError(getText(R.string.error_requirement));
                }

            } else if (v.getId() == R.id.addAddressNoteEditText) {

                // The note needs at least 4 characters after trimming, e.g. " ab " trims to 2 and
                // fails.
                if (t.getEditableText().toString()
                        .trim().length() < NOTE_MIN_LENGTH) {
                    t.setError(getText(R.string.error_requirement));
                }

            } else {
                // Any other view reaching this listener throws rather than being ignored.
                throw new UnsupportedOperationException();
            }

        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(final View v) {

        if (v != null) {

            if (v.getId() == R.id.addAddressButton) {

                // Only a valid form is saved and closed; an invalid one stays open with the error
                // marks shown.
                if (checkFields()) {
                    saveNewAddress();
                    finish();
                }

            } else if (v.getId() == R.id.addAddressBackButton) {
                finish();
            } else {
                throw new UnsupportedOperationException();
            }
        }

    }

    /*
     * checks every field for correct entry
     */
    private boolean checkFields() {
        boolean result = true;

        // Repeats the street rule at click time, because the field may never have lost focus. The
        // note is not checked here.
        if (this.streetEditText.getEditableText().toString().trim()
                .length() < ADDRESS_MIN_LENGTH) {
            this.streetEditText.setError(getText(R.string.error_requirement));
            result = false;
        }

        return result;

    }

    private void saveNewAddress() {

        try {
            final UserDbAdaptor userDbAdaptor =
                    DbAdaptorFactory.INSTANCE.getUserDbAdaptor();

            final Address address = new Address();

            address.setCity((City) spinner.getSelectedItem());
            // Street and note are stored trimmed, matching how they were validated.
            address.setAddress(streetEditText.getText().toString().trim());
            address.setNote(noteEditText.getText().toString().trim());
            address.setUserId(userId);

            userDbAdaptor.saveAddress(address);

        } catch (final NullPointerException e) {
            // The exception is logged and then rethrown, so the finish in onClick is not reached.
            Log.w(TAG, "saveNewAddress - ", e);
            throw e;
        }

    }

    @Override
    protected final void onResume() {
        super.onResume();
        /* moves the focus to the add button */
        addAddressButton.setFocusable(true);
        addAddressButton.setFocusableInTouchMode(true);
        addAddressButton.requestFocus();
    }

}
