/*
 * Collects a user's email (entered twice), names, phone, city and street address, optionally
 * prefilled from intent extras, and sends them to the server from a background task. onCreate
 * builds the form, fills it from the extras, and in refresh mode validates it at once. The
 * register button runs checkFields, packs the form into a RegUser via getDataFromRegForm and
 * starts RegistrationAsyncTask. The userRefresh flag, taken from the intent, decides whether the
 * task updates or registers. On an OK status the task also stores the user and its address in the
 * local database, and onPostExecute shows a result dialog. onFocusChange checks each field as the
 * user leaves it.
 */
package hu.jaldarix.pizzaapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.SQLException;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import hu.jaldarix.pizzaapp.activity.utils.Command;
import hu.jaldarix.pizzaapp.application.IntentParam;
import hu.jaldarix.pizzaapp.connection.HttpResponseType;
import hu.jaldarix.pizzaapp.connection.PedroConnection;
import hu.jaldarix.pizzaapp.connection.RegUser;
import hu.jaldarix.pizzaapp.database.adaptors.DbAdaptorFactory;
import hu.jaldarix.pizzaapp.database.adaptors.UserDbAdaptor;
import hu.jaldarix.pizzaapp.entitiy.Address;
import hu.jaldarix.pizzaapp.entitiy.City;
import hu.jaldarix.pizzaapp.entitiy.User;
import hu.jaldarix.pizzaapp.utils.DialogUtils;
import hu.jaldarix.pizzaapp.utils.EmailValidator;
import hu.jaldarix.rossita.R;

import java.util.List;

public class RegisterActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {

    public static final String TAG = "RegisterActivity";

    /**
     * One validator is shared by checkFields and onFocusChange.
     */
    private final EmailValidator emailValidator = new EmailValidator();
    private UserDbAdaptor userDbAdaptor;
    private EditText emailEditText;
    private EditText remailEditText;
    private EditText lastNameEditText;
    private EditText firstNameEditText;
    private EditText phoneEditText;
    private EditText addressEditText;
    private AbsSpinner spinner;
    private ProgressDialog progressDialog;
    /**
     * Set only in onCreate from the USER_REFRESH extra, which reads as false when absent. It is
     * read again by the background task to choose update or register.
     */
    private boolean userRefresh;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Must be assigned before initUI, which calls listCities on it to fill the spinner.
        userDbAdaptor = DbAdaptorFactory.INSTANCE.getUserDbAdaptor();

        initUI();
        Bundle params = getIntent().getExtras();
        if (params != null) {

            String emailParam = params.getString(IntentParam.EMAIL);
            if (emailParam != null) {
                emailEditText.setText(emailParam);
            }

            setUserRefresh(params.getBoolean(IntentParam.USER_REFRESH));

            String firstNameParam = params.getString(IntentParam.FIRST_NAME);
            if (firstNameParam != null) {
                firstNameEditText.setText(firstNameParam);
            }

            String lastNameParam = params.getString(IntentParam.LAST_NAME);
            if (lastNameParam != null) {
                lastNameEditText.setText(lastNameParam);
            }

            String phoneParam = params.getString(IntentParam.PHONE);
            if (phoneParam != null) {
                phoneEditText.setText(phoneParam);
            }

            String addressParam = params.getString(IntentParam.ADDRESS);
            if (addressParam != null) {
                addressEditText.setText(addressParam);
            }

            // getInt gives 0 when the key is absent, so a missing zipcode can only match a city
            // whose zipcode is 0.
            final int zipcode = params.getInt(IntentParam.ZIPCODE);
            final String city = params.getString(IntentParam.CITY);

            if (city != null) {

                boolean selectCity = false;
                int itemPos = -1;

                final int spinnerItemCount = spinner.getCount();
                // The adapter holds City objects, so each position casts back to City. A match
                // needs both name and zipcode; for example, "Town" with 1000 will not select an
                // entry "Town" with 2000.
                for (int i = 0; i < spinnerItemCount; i++) {
                    City item = (City) spinner.getItemAtPosition(i);
                    if (city.equals(item.getName()) && zipcode == item.getZipcode()) {
                        selectCity = true;
                        itemPos = i;
                        break;
                    }
                }

                if (selectCity && itemPos > -1) {
                    spinner.setSelection(itemPos);
                } else {
                    // With no matching city the first entry is shown, and the prefilled street is
                    // cleared because it was given for a different city.
                    spinner.setSelection(0);
                    addressEditText.setText("");
                }

            }
        }

        // In refresh mode the prefilled values are validated immediately, so missing or invalid
        // ones show their errors as the screen opens.
        if (isUserRefresh()) {
            checkFields();
        }

    }

    /**
     * Applies the font from assets to every label, binds the fields, and registers this activity
     * as focus listener on each edit text and click listener on both buttons. The city spinner is
     * filled from listCities.
     */
    private void initUI() {

        Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.font_name));

        TextView emailEditLabel = (TextView) findViewById(R.id.registerEmailLabel);
        emailEditLabel.setTypeface(tf);

        TextView remailEditLabel = (TextView) findViewById(R.id.registerRemailLabel);
        remailEditLabel.setTypeface(tf);

        TextView lastNameEditLabel = (TextView) findViewById(R.id.registerLastNameLabel);
        lastNameEditLabel.setTypeface(tf);

        TextView firstNameEditLabel = (TextView) findViewById(R.id.registerFirstNameLabel);
        firstNameEditLabel.setTypeface(tf);

        TextView phoneEditLabel = (TextView) findViewById(R.id.registerPhoneLabel);
        phoneEditLabel.setTypeface(tf);

        TextView spinnerLabel = (TextView) findViewById(R.id.registerCityLabel);
        spinnerLabel.setTypeface(tf);

        TextView addressEditLabel = (TextView) findViewById(R.id.registerAddressLabel);
        addressEditLabel.setTypeface(tf);

        emailEditText = (EditText) findViewById(R.id.email);
        emailEditText.setOnFocusChangeListener(this);

        remailEditText = (EditText) findViewById(R.id.remail);
        remailEditText.setOnFocusChangeListener(this);

        lastNameEditText = (EditText) findViewById(R.id.last_name);
        lastNameEditText.setOnFocusChangeListener(this);

        firstNameEditText = (EditText) findViewById(R.id.first_name);
        firstNameEditText.setOnFocusChangeListener(this);

        phoneEditText = (EditText) findViewById(R.id.phonenumber);
        phoneEditText.setOnFocusChangeListener(this);

        List<City> citys = userDbAdaptor.listCities();

        // Cast to Spinner but kept as AbsSpinner, which is all that selection and item lookup
        // need.
        spinner = (Spinner) findViewById(R.id.addAddressCitySpinner);
        ArrayAdapter<City> cityAdapter = new ArrayAdapter<City>(this, android.R.layout.simple_spinner_item, citys);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(cityAdapter);

        addressEditText = (EditText) findViewById(R.id.address);
        addressEditText.setOnFocusChangeListener(this);

        Button backButton = (Button) findViewById(R.id.registerBackButton);
        backButton.setOnClickListener(this);

        Button registerButton = (Button) findViewById(R.id.registerButton);
        registerButton.setOnClickListener(this);

    }

    @Override
    public final void onClick(View view) {

        // Only the back and register buttons use this listener, so any other id throws.
        if (view.getId() == R.id.registerBackButton) {
            finish();
        } else if (view.getId() == R.id.registerButton) {

            // checkFields runs every rule without stopping early, so all bad fields show their
            // errors at once.
            if (checkFields()) {
                RegistrationAsyncTask registrationAsyncTask = new RegistrationAsyncTask();
                registrationAsyncTask.execute(getDataFromRegForm(new RegUser()));
            }

        } else {
            throw new IllegalArgumentException();
        }

    }

    /**
     * Returns true only if all six rules pass, setting an error on each field that fails. Emails
     * are trimmed before comparing; name, phone and address lengths are measured on the untrimmed
     * text here.
     */
    private boolean checkFields() {
        boolean returnVal = true;

        if (!emailValidator.validate(emailEditText.getText().toString().trim())) {
            emailEditText.setError(getText(R.string.error_wrong_email));
            returnVal = false;
        }

        if (!emailEditText.getText().toString().trim().equals(remailEditText.getText().toString().trim())) {
            remailEditText.setError(getText(R.string.error_emails_not_match));
            returnVal = false;
        }

        if (firstNameEditText.getText().length() < 1) {
            firstNameEditText.setError(getText(R.string.error_requirement));
            returnVal = false;
        }

        if (lastNameEditText.getText().length() < 1) {
            lastNameEditText.setError(getText(R.string.error_requirement));
            returnVal = false;
        }

        // The minimum length is shared with SelectUserActivity.
        if (phoneEditText.getText().length() < SelectUserActivity.MINIMUM_PHONE_NUMBER_LENGTH) {
            phoneEditText.setError(getText(R.string.error_wrong_phone_number));
            returnVal = false;
        }

        if (addressEditText.getText().length() < 1) {
            addressEditText.setError(getText(R.string.error_requirement));
            returnVal = false;
        }

        return returnVal;
    }

    /**
     * Copies the trimmed text fields into a new User and Address, attaches both to the given
     * RegUser and returns that same object. The city is the spinner's selected City object.
     */
    private RegUser getDataFromRegForm(RegUser regUser) {

        User user = new User();
        user.setEmail(emailEditText.getText().toString().trim());
        user.setLastName(lastNameEditText.getText().toString().trim());
        user.setFirstName(firstNameEditText.getText().toString().trim());
        user.setPhone(phoneEditText.getText().toString().trim());
        regUser.setUser(user);

        Address address = new Address();
        address.setCity((City) spinner.getSelectedItem());
        address.setAddress(addressEditText.getText().toString().trim());
        regUser.setAddress(address);

        return regUser;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Checks run only when a text field loses focus; gaining focus or any other view returns
        // at once.
        if (view == null || !(view instanceof TextView) || hasFocus) {
            return;
        }

        TextView editText = (TextView) view;

        if (view.getId() == R.id.email && !emailValidator.validate(editText.getText().toString().trim())) {
            emailEditText.setError(getText(R.string.error_wrong_email));
        }

        if (view.getId() == R.id.remail && !editText.getText().toString().trim().equals(emailEditText.getText().toString().trim())) {
            editText.setError(getText(R.string.error_emails_not_match));
        }

        if (view.getId() == R.id.phonenumber && editText.getText().toString().trim().length() < SelectUserActivity.MINIMUM_PHONE_NUMBER_LENGTH) {
            editText.setError(getText(R.string.error_wrong_phone_number));
        }

        // The three required fields share one rule: at least one character after trimming.
        if ((view.getId() == R.id.first_name || view.getId() == R.id.last_name || view.getId() == R.id.address)
                && editText.getText().toString().trim().length() < 1) {
            editText.setError(getText(R.string.error_requirement));
        }

    }

    /**
     * onPreExecute creates the connection and shows the progress dialog on the UI thread,
     * doInBackground talks to the server and the database, and onPostExecute closes the dialog and
     * reports the outcome. Any caught exception is kept in a field to carry it from the background
     * thread to onPostExecute.
     */
    private class RegistrationAsyncTask extends AsyncTask<RegUser, Void, HttpResponseType> {

        private PedroConnection pedroConnection;
        private Exception exception;

        @Override
        protected HttpResponseType doInBackground(RegUser... params) {
            // Starts as OK, so if the server call throws, the status stays OK; onPostExecute
            // checks the exception first.
            HttpResponseType registerStatus = HttpResponseType.OK;
            RegUser registeredUser = params[0];

            try {
                if (isUserRefresh()) {
                    registerStatus = pedroConnection.updateRegUser(params[0]);
                } else {
                    registerStatus = pedroConnection.register(params[0]);
                }

                // Local saving happens only on OK. The user is saved first and then reloaded by
                // email to get the id the address needs.
                if (registerStatus == HttpResponseType.OK) {
                    userDbAdaptor.saveUser(registeredUser.getUser());
                    User user = userDbAdaptor.findByEmail(registeredUser.getUser().getEmail());
                    Address address = registeredUser.getAddress();
                    address.setUserId(user.getId());

                    // If a city with this zipcode is in the database, its record replaces the
                    // spinner's object. Otherwise the selected one is kept.
                    City city = userDbAdaptor.findCityByZipCode(address.getCity().getZipcode());
                    if (city != null) {
                        address.setCity(city);
                    }

                    userDbAdaptor.saveAddress(address);
                }

            } catch (SQLException sqlex) {
                // SQLException here is android.database's unchecked one. Both handlers log it and
                // keep it for onPostExecute.
                Log.e(TAG, "doInBackground - ", sqlex);
                exception = sqlex;
            } catch (Exception ex) {
                Log.e(TAG, "doInBackground - ", ex);
                exception = ex;
            }

            return registerStatus;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Created on the UI thread before doInBackground uses it.
            pedroConnection = new PedroConnection();

            progressDialog = new ProgressDialog(RegisterActivity.this);
            progressDialog.setTitle(getText(R.string.progress_title_registration));
            progressDialog.setMessage(getText(R.string.progress_message_registration));
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(HttpResponseType result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // Passed to each dialog below, so confirming any outcome closes the registration
            // screen.
            Command okCommand = new Command() {
                @Override
                public void execute() {
                    finish();
                }
            };

            // An exception overrides the status. Any status other than OK, ALREADY_REGISTERED or
            // FAILED shows no dialog and leaves the screen open.
            if (exception != null) {
                DialogUtils.createInfoDialog(RegisterActivity.this, getText(R.string.dialog_title_error).toString(), exception.getMessage(), okCommand)
                        .show();

            } else if (result == HttpResponseType.OK) {
                DialogUtils.createInfoDialog(RegisterActivity.this, getText(R.string.dialog_title_registration).toString(), getText(R.string.dialog_message_registration_ok).toString(), okCommand)
                        .show();

            } else if (result == HttpResponseType.ALREADY_REGISTERED) {
                DialogUtils.createInfoDialog(RegisterActivity.this, getText(R.string.dialog_title_registration).toString(),
                        getText(R.string.dialog_message_registration_already_exists).toString(), okCommand)
                        .show();

            } else if (result == HttpResponseType.FAILED) {

                DialogUtils.createInfoDialog(RegisterActivity.this, getText(R.string.dialog_title_registration).toString(),
                        getText(R.string.dialog_message_registration_failed).toString(), okCommand)
                        .show();
            }

        }
    }

    private boolean isUserRefresh() {
        return userRefresh;
    }

    private void setUserRefresh(boolean userRefresh) {
        this.userRefresh = userRefresh;
    }

}
