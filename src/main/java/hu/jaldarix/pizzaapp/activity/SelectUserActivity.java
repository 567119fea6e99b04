/*
 * Shows the locally stored users in a list and lets the person either pick one or import a new one
 * by email. Picking a user opens the address screen with that user's id, and an ORDER_COMPLETED
 * reply from it closes this screen with the same result. Adding a user first needs network, then a
 * local duplicate check, then an AsyncTask that fetches the user remotely, validates it against
 * the stored cities and saves the user and address. Depending on the response type, the task ends
 * in an info dialog or offers the registration screen. The list is rebuilt from the database on
 * every resume and after registration returns.
 */
package hu.jaldarix.pizzaapp.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import hu.jaldarix.pizzaapp.activity.adaptor.UserListAdapter;
import hu.jaldarix.pizzaapp.activity.utils.Command;
import hu.jaldarix.pizzaapp.application.AppManager;
import hu.jaldarix.pizzaapp.application.IntentParam;
import hu.jaldarix.pizzaapp.connection.HttpResponseType;
import hu.jaldarix.pizzaapp.connection.ImportUserStatus;
import hu.jaldarix.pizzaapp.connection.PedroConnection;
import hu.jaldarix.pizzaapp.connection.RegUser;
import hu.jaldarix.pizzaapp.database.adaptors.DbAdaptorFactory;
import hu.jaldarix.pizzaapp.database.adaptors.UserDbAdaptor;
import hu.jaldarix.pizzaapp.entitiy.Address;
import hu.jaldarix.pizzaapp.entitiy.City;
import hu.jaldarix.pizzaapp.entitiy.User;
import hu.jaldarix.pizzaapp.enums.ActivityIds;
import hu.jaldarix.pizzaapp.utils.DialogUtils;
import hu.jaldarix.rossita.R;

import java.util.List;

public class SelectUserActivity extends ListActivity implements View.OnClickListener {

    /**
     * checkRegUser rejects phones shorter than this, so an 8-character phone fails and a
     * 9-character one passes.
     */
    public static final int MINIMUM_PHONE_NUMBER_LENGTH = 9;
    /**
     * Zip codes below this are rejected by checkRegUser: 999 fails and 1000 passes.
     */
    public static final int ZIP_CODE_VALIDATION_NUMBER = 1000;

    /**
     * Filled only by updateUI together with the adapter, so a list position in onListItemClick
     * indexes the same users the adapter shows.
     */
    private List<User> userList;
    private UserDbAdaptor userDbAdaptor;

    /**
     * Shared between the import task's onPreExecute, which creates and shows it, and
     * onPostExecute, which dismisses it.
     */
    private ProgressDialog progDailog;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user);

        // The adaptor must be set before onResume runs updateUI, which follows onCreate in the
        // lifecycle.
        userDbAdaptor = DbAdaptorFactory.INSTANCE.getUserDbAdaptor();

        initUI();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Reloading on every resume makes users saved while this screen was hidden appear in the
        // list.
        updateUI();
    }

    private void initUI() {
        Button backButton = (Button) findViewById(R.id.userSelectBackButton);
        backButton.setOnClickListener(this);

        Button addUserButton = (Button) findViewById(R.id.userSelectAddUserButton);
        addUserButton.setOnClickListener(this);

        Button helpButton = (Button) findViewById(R.id.userSelectHelpButton);
        helpButton.setOnClickListener(this);
    }

    private void updateUI() {
        userList = userDbAdaptor.listUsers();

        // A new adapter is built over the freshly loaded list each time instead of updating the
        // old one.
        UserListAdapter userListAdapter = new UserListAdapter(this, 0, userList);
        this.setListAdapter(userListAdapter);
    }

    @Override
    protected final void onListItemClick(final ListView l, final View v, final int position, final long id) {
        super.onListItemClick(l, v, position, id);

        // The position is valid for userList because the adapter was built from this exact list.
        User user = userList.get(position);

        Intent intent = new Intent(this, SelectAddressActivity.class);
        intent.putExtra(IntentParam.USER_ID, user.getId());
        // The request code lets onActivityResult recognise the address screen's reply.
        startActivityForResult(intent, ActivityIds.SELECT_ADDRESS_ACTIVITY.getValue());
    }

    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ActivityIds.SELECT_ADDRESS_ACTIVITY.getValue()) {
            // ORDER_COMPLETED from the address screen is passed up unchanged and this screen closes
            // too.
            if (resultCode == AppManager.ORDER_COMPLETED) {
                setResult(AppManager.ORDER_COMPLETED);
                finish();
            }
        }

        // Any result from registration, including a cancel, reloads the list.
        if (requestCode == ActivityIds.REGISTER_ACTIVITY.getValue()) {
            updateUI();
        }
    }

    @Override
    public final void onClick(final View v) {
        // Only the three buttons wired in initUI use this listener, so any other view id is
        // treated as an error.
        if (v.getId() == R.id.userSelectBackButton) {
            finish();
        }
        else if (v.getId() == R.id.userSelectAddUserButton) {
            // Importing contacts the server, so without network only a warning is shown and no
            // dialog opens.
            if (AppManager.INSTANCE.checkNetwork(this)) {
                showAddUserDialog();
            } else {
                AlertDialog alertDialog = DialogUtils.createAlertDialog(this,
                        getText(R.string.dialog_title_warning).toString(),
                        getText(R.string.dialog_message_no_internet).toString());
                alertDialog.show();
            }
        }
        else if (v.getId() == R.id.userSelectHelpButton) {
            AlertDialog alertDialog = DialogUtils.createAlertDialog(this,
                    getText(R.string.dialog_title_help).toString(), getText(R.string.raw_email_help).toString());
            alertDialog.show();
        } else {
            throw new IllegalArgumentException();
        }
    }

    private void showAddUserDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View addUserView = inflater.inflate(R.layout.dialog_add_user_layout, null);

        alert.setTitle(getText(R.string.dialog_textview_new_user));
        alert.setView(addUserView);

        alert.setPositiveButton(getText(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                AlertDialog alertDialog = (AlertDialog) dialog;
                EditText editText = (EditText) alertDialog.findViewById(R.id.userSelectDialogEditText);
                String value = editText.getText().toString().trim();

                showImportUserProgressBar(value);
            }
        });

        alert.setNegativeButton(getText(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();
    }

    private void showImportUserProgressBar(final String email) {
        boolean alreadyExists = false;

        // Check is that imported already
        User user = userDbAdaptor.findByEmail(email);
        if (user != null) {
            alreadyExists = true;
        }

        if (!alreadyExists) {
            ImportUserAsyncTask importUserAsyncTask = new ImportUserAsyncTask();
            importUserAsyncTask.execute(email);
        } else {
            String title = getText(R.string.dialog_title_already_imported_user).toString();
            String message = getText(R.string.dialog_message_already_imported_user).toString();

            AlertDialog alertDialog = DialogUtils.createAlertDialog(this, title, message);
            alertDialog.show();
        }

    }

    /**
     * onPreExecute shows progress on the UI thread, doInBackground calls the server and writes to
     * the database off it, and onPostExecute picks a dialog from the resulting response type.
     */
    private class ImportUserAsyncTask extends AsyncTask<String, Void, ImportUserStatus> {
        /**
         * Set when doInBackground fails so that onPostExecute can report it; the returned status
         * may then still be null.
         */
        private Exception exception;

        @Override
        protected ImportUserStatus doInBackground(final String... params) {
            // Stays null if creating the connection or the import call throws.
            ImportUserStatus importUserStatus = null;
            try {
                PedroConnection pedroConnection = new PedroConnection();
                importUserStatus = pedroConnection.importUser(params[0]);

                if (importUserStatus.getHttpResponseType() == HttpResponseType.OK) {
                    // Check user data
                    List<City> cityList = userDbAdaptor.listCities();
                    // Besides validating, checkRegUser may swap the address's city for the
                    // matching stored City or blank it, so the objects read below reflect that
                    // change.
                    if (checkRegUser(importUserStatus.getRegUser(), cityList)) {
                        User user = importUserStatus.getRegUser().getUser();
                        Address address = importUserStatus.getRegUser().getAddress();

                        // Check is that imported already
                        User userTemp = userDbAdaptor.findByEmail(user.getEmail());
                        if (userTemp == null) {
                            // The user is saved first because its returned id is needed to link
                            // the address before that is saved.
                            address.setUserId(userDbAdaptor.saveUser(user).getId());
                            userDbAdaptor.saveAddress(address);
                        }
                    } else {
                        // Turning OK into USER_WRONG makes onPostExecute offer the registration
                        // form prefilled with the server data.
                        importUserStatus.setHttpResponseType(HttpResponseType.USER_WRONG);
                    }
                }
            }
            catch (Exception exception) {
                this.exception = exception;
            }
            return importUserStatus;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = new ProgressDialog(SelectUserActivity.this);
            progDailog.setTitle(getText(R.string.progress_title_import_user));
            progDailog.setMessage(getText(R.string.progress_message_import_user));
            progDailog.show();
        }

        @Override
        protected void onPostExecute(final ImportUserStatus result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed whatever the outcome, before any result dialog
            // opens.
            progDailog.dismiss();
            AlertDialog alertDialog;

            // Check exception
            if (exception != null) {
                alertDialog = DialogUtils.createAlertDialog(SelectUserActivity.this,
                        getText(R.string.dialog_title_error).toString(), AppManager.INSTANCE.resolvException(SelectUserActivity.this, exception));
                alertDialog.show();
            }
            // Check success import user
            else if (result.getHttpResponseType() == HttpResponseType.OK) {
                // The list is refreshed only when the info dialog's command runs, not right away.
                Command command = new Command() {
                    @Override
                    public void execute() {
                        updateUI();
                    }
                };

                alertDialog = DialogUtils.createInfoDialog(SelectUserActivity.this,
                        getText(R.string.dialog_title_info).toString(),
                        getText(R.string.dialog_message_import_user_ok).toString(),
                        command);
                alertDialog.show();
            }
            // Check user not found
            else if (result.getHttpResponseType() == HttpResponseType.USER_NOT_FOUND) {
                // When the server does not know the email, a confirm dialog offers registration,
                // and the form starts from the typed email only.
                Command command = new Command() {
                    @Override
                    public void execute() {
                        Intent register = new Intent(SelectUserActivity.this, RegisterActivity.class);
                        // RegisterActivity reads the email as IntentParam.EMAIL.
                        register.putExtra(IntentParam.EMAIL, result.getEmail());
                        startActivityForResult(register, ActivityIds.REGISTER_ACTIVITY.getValue());
                    }
                };

                alertDialog = DialogUtils.createConfirmDialog(SelectUserActivity.this,
                        getText(R.string.dialog_title_info).toString(),
                        getText(R.string.dialog_message_import_user_not_found).toString(),
                        command);
                alertDialog.show();
            }
            // Wrong user data
            else if (result.getHttpResponseType() == HttpResponseType.USER_WRONG) {
                // Any response type other than OK, USER_NOT_FOUND and USER_WRONG with no exception
                // shows no dialog.
                Command command = new Command() {
                    @Override
                    public void execute() {
                        Intent register = new Intent(SelectUserActivity.this, RegisterActivity.class);
                        register.putExtra(IntentParam.EMAIL, result.getEmail());
                        // USER_REFRESH plus the prefilled fields reopen registration with the
                        // server's data; if no stored city matched, checkRegUser has already
                        // replaced the city with a new City and cleared the street, so those
                        // extras carry no server values.
                        register.putExtra(IntentParam.USER_REFRESH, true);
                        register.putExtra(IntentParam.FIRST_NAME, result.getRegUser().getUser().getFirstName());
                        register.putExtra(IntentParam.LAST_NAME, result.getRegUser().getUser().getLastName());
                        register.putExtra(IntentParam.PHONE, result.getRegUser().getUser().getPhone());
                        register.putExtra(IntentParam.CITY, result.getRegUser().getAddress().getCity().getName());
                        register.putExtra(IntentParam.ADDRESS, result.getRegUser().getAddress().getAddress());
                        register.putExtra(IntentParam.ZIPCODE, result.getRegUser().getAddress().getCity().getZipcode());
                        startActivityForResult(register, ActivityIds.REGISTER_ACTIVITY.getValue());
                    }
                };

                alertDialog = DialogUtils.createConfirmDialog(SelectUserActivity.this,
                        getText(R.string.dialog_title_info).toString(),
                        getText(R.string.dialog_message_import_user_wrong).toString(),
                        command);
                alertDialog.show();
            }
        }
    }

    /**
     * Returns true only when the user and address exist, every field check passes and a stored
     * city matches by both name and zip code, and as a side effect it rewrites the address's city.
     */
    private boolean checkRegUser(final RegUser regUser, final List<City> cityList) {
        boolean status = true;

        // A missing user or address fails at once and leaves regUser untouched.
        if (regUser.getUser() == null || regUser.getAddress() == null) {
            status = false;
        }
        else {
            // The checks don't stop at the first failure; each one runs and any failure leaves
            // status false.
            if (regUser.getUser().getFirstName().length() < 1) {
                status = false;
            }
            if (regUser.getUser().getLastName().length() < 1) {
                status = false;
            }
            if (regUser.getUser().getPhone().length() < MINIMUM_PHONE_NUMBER_LENGTH) {
                status = false;
            }
            if (regUser.getAddress().getCity().getName().length() < 1) {
                status = false;
            }
            if (regUser.getAddress().getCity().getZipcode() < ZIP_CODE_VALIDATION_NUMBER) {
                status = false;
            }
            if (regUser.getAddress().getAddress().length() < 1) {
                status = false;
            }

            // The city lookup runs only when every field check passed.
            if (status) {
                boolean found = false;
                for (City city : cityList) {
                    // Both fields must agree: a stored city with the same name but zip 1012 does
                    // not match a server city with zip 1011.
                    if (city.getName().equals(regUser.getAddress().getCity().getName())
                            && city.getZipcode() == regUser.getAddress().getCity().getZipcode()) {
                        // The stored City object replaces the server's one, so the saved address
                        // refers to the local entry.
                        regUser.getAddress().setCity(city);
                        found = true;
                        break;
                    }
                }

                // With no match, the city is reset to a new City and the street cleared, so the
                // registration form asks for both again.
                if (!found) {
                    status = false;
                    regUser.getAddress().setCity(new City());
                    regUser.getAddress().setAddress("");
                }
            }
        }

        return status;
    }

}
