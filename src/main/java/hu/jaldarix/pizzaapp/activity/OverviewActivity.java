/*
 * Shows the order summary for the address chosen on the previous screen and sends the order when
 * the user confirms it. onCreate loads the address and its user from the local database and fills
 * the labels from BasketManager's totals. A send click checks the network and asks for
 * confirmation, and then StatusCheckAsyncTask checks the version and the time in the background.
 * On the UI thread it either offers an update, reports that the shop is closed, or calls order().
 * order() fills the basket's OrderItem and hands it to OrderAsyncTask. Both tasks share the
 * progDailog field, each replacing it in onPreExecute and dismissing it in onPostExecute.
 */
package hu.jaldarix.pizzaapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hu.jaldarix.pizzaapp.activity.utils.Command;
import hu.jaldarix.pizzaapp.application.AppManager;
import hu.jaldarix.pizzaapp.application.BasketManager;
import hu.jaldarix.pizzaapp.application.IntentParam;
import hu.jaldarix.pizzaapp.application.MarketStatus;
import hu.jaldarix.pizzaapp.connection.HttpResponseType;
import hu.jaldarix.pizzaapp.connection.PedroConnection;
import hu.jaldarix.pizzaapp.database.adaptors.DbAdaptorFactory;
import hu.jaldarix.pizzaapp.database.adaptors.UserDbAdaptor;
import hu.jaldarix.pizzaapp.entitiy.Address;
import hu.jaldarix.pizzaapp.entitiy.OrderItem;
import hu.jaldarix.pizzaapp.entitiy.User;
import hu.jaldarix.pizzaapp.utils.DialogUtils;
import hu.jaldarix.rossita.R;

public class OverviewActivity extends Activity implements View.OnClickListener {
	public static final int UPDATE_ALERT = 12;
	public static final String HTTP_SUCCESS_RESPONSE = "OK";
	private EditText noteEditText;
	private Button sendOrderButton;
	private UserDbAdaptor userDbAdaptor;
	private Address address;
	private User user;
	private ProgressDialog progDailog;
	
	@Override
	public final void onClick(final View v) {
		// Only the back and send buttons register this listener in onCreate, so any other view id
		// is a wiring error and throws.
		if (v.getId() == R.id.overviewBackButton) {
			finish();
		} else if (v.getId() == R.id.sendOrderButton) {
			// Without a network no dialog or task is started, only a warning.
			if (AppManager.INSTANCE.checkNetwork(this)) {
				DialogUtils.createConfirmDialog(this, getText(R.string.dialog_title_question).toString(), getText(R.string.dialog_message_order_confirm).toString(),
						new Command() {
							@Override
							public void execute() {
								// The status check runs only after the user confirms in the
								// dialog; order() is reached only from its onPostExecute.
								final StatusCheckAsyncTask statusCheckAsyncTask = new StatusCheckAsyncTask();
								statusCheckAsyncTask.execute();
				            }
				}).show();
			} else {
				DialogUtils.createAlertDialog(this, getText(R.string.dialog_title_warning).toString(), getText(R.string.dialog_message_no_internet).toString()).show();
			}
		} else {
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Copies the customer's email, full name, address and phone into the basket's shared
	 * OrderItem, so the basket must still hold the order when this runs. The item is then sent by
	 * OrderAsyncTask.
	 */
	private void order() {
		final OrderItem orderItem = BasketManager.INSTANCE.getOrderItem();
		orderItem.setEmail(user.getEmail());
		orderItem.setName(user.getFirstName() + " " + user.getLastName());
		orderItem.setAddress(address.getCity().toString() + " " + address.getAddress());
		orderItem.setPhoneNumber(user.getPhone());
		String noteString = address.getNote();
		
		// The stored address note and the typed note are merged. For example, "2nd floor" and
		// "ring twice" give "2nd floor, ring twice". An empty stored or typed note gives just the
		// other one, with no comma.
		if (noteEditText != null) {
			if (noteString.length() > 0 && noteEditText.getText().toString().trim().length() > 0) {
				noteString = noteString + ", " + noteEditText.getText().toString().trim();
			} else {
				noteString = noteString + noteEditText.getText().toString().trim();
			}
		}
		
		orderItem.setNote(noteString);
		
		final OrderAsyncTask orderAsyncTask = new OrderAsyncTask();
		// The item goes in as the only vararg, and doInBackground reads it as args[0].
		orderAsyncTask.execute(orderItem);
	}
	
	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overview);

		// Reads the address by the ADDRESS_ID extra and then its owner by the address's user id.
		// Every later step in onCreate reads address and user, so the intent must carry that
		// extra.
		userDbAdaptor = DbAdaptorFactory.INSTANCE.getUserDbAdaptor();

		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			address = userDbAdaptor.findAddressById(bundle.getInt(IntentParam.ADDRESS_ID));
			user = userDbAdaptor.findById(address.getUserId());
		}

		final Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.font_name));
		final TextView totalItemLabelTextView = (TextView) findViewById(R.id.overviewItemLabelTextView);
		totalItemLabelTextView.setTypeface(font);

		final TextView totalAmmountLabelTextView = (TextView) findViewById(R.id.overviewTotalAmmountLabelTextView);
		totalAmmountLabelTextView.setTypeface(font);
		
		final TextView customerLabelTextView = (TextView) findViewById(R.id.overviewCustomerLabelTextView);
		customerLabelTextView.setTypeface(font);
		
		final TextView addressLabelTextView = (TextView) findViewById(R.id.overviewAddressLabelTextView);
		addressLabelTextView.setTypeface(font);
		
		final TextView phoneLabelTextView = (TextView) findViewById(R.id.overviewPhoneLabelTextView);
		phoneLabelTextView.setTypeface(font);
		
		final TextView noteLabelTextView = (TextView) findViewById(R.id.overviewNoteLabelTextView);
		noteLabelTextView.setTypeface(font);

		final TextView numberOfItemTextView = (TextView) findViewById(R.id.overviewNumberOfItemTextView);
		// Shows the basket's total quantity followed by the quantity label, for example "3 " plus
		// that label for three items.
		numberOfItemTextView.setText(String.valueOf(BasketManager.INSTANCE.getTotalQuantity()) + " " + getText(R.string.textview_quantity));
		numberOfItemTextView.setTypeface(font);

		final TextView totalAmmountTextView = (TextView) findViewById(R.id.overviewTotalAmmountTextView);
		// The final price from BasketManager is followed by the HUF label text.
		totalAmmountTextView.setText(String.valueOf(BasketManager.INSTANCE.getFinalPrice()) + " " + getText(R.string.textview_huf));
		totalAmmountTextView.setTypeface(font);

		final TextView customerNameTextView = (TextView) findViewById(R.id.overviewCustomerNameTextView);
		customerNameTextView.setText(user.getFirstName() + " " + user.getLastName());
		customerNameTextView.setTypeface(font);

		final TextView addressTextView = (TextView) findViewById(R.id.overviewAddressTextView);
		addressTextView.setText(address.getCity().getName() + ", " + address.getAddress());
		addressTextView.setTypeface(font);

		final TextView phoneTextView = (TextView) findViewById(R.id.overviewPhoneTextView);
		phoneTextView.setText(user.getPhone());
		phoneTextView.setTypeface(font);
		
		final TextView noteTextView = (TextView) findViewById(R.id.overviewNoteTextView);
		
		// An empty stored note hides both the note value and its label. INVISIBLE keeps their
		// space in the layout.
		if (address.getNote().length() > 0) {
			noteTextView.setText(address.getNote());
			noteTextView.setTypeface(font);
		} else {
			noteTextView.setVisibility(View.INVISIBLE);
			noteLabelTextView.setVisibility(View.INVISIBLE);
		}
		
		final Button backButton = (Button) findViewById(R.id.overviewBackButton);
		backButton.setOnClickListener(this);
		
		sendOrderButton = (Button) findViewById(R.id.sendOrderButton);
		sendOrderButton.setOnClickListener(this);
		
		noteEditText = (EditText) findViewById(R.id.activityOverviewNoteEditText);
	}

	@Override
	protected final void onResume() {
		super.onResume();
		// Each resume moves focus to the send button, so focus does not rest in the note field.
		sendOrderButton.setFocusable(true);
		sendOrderButton.setFocusableInTouchMode(true);
		sendOrderButton.requestFocus();
	}

	/**
	 * Sends one OrderItem over PedroConnection off the UI thread. Any exception is kept in a field
	 * and reported in onPostExecute rather than thrown.
	 */
	private class OrderAsyncTask extends AsyncTask<OrderItem, Void, HttpResponseType> {
		private Exception exception;

		@Override
		protected HttpResponseType doInBackground(final OrderItem... args) {
			// Starts as FAILED, so a thrown exception still returns FAILED. onPostExecute checks
			// the exception first, so that value is not used to choose the dialog.
			HttpResponseType responseType = HttpResponseType.FAILED;
			try {
				final PedroConnection pedroConnection = new PedroConnection();
				responseType = pedroConnection.order(args[0]);
			} catch (Exception e) {
		        this.exception = e;
			}
			return responseType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the shared progress dialog field; the matching dismiss in onPostExecute
			// reads the same field.
			progDailog = new ProgressDialog(OverviewActivity.this);
			progDailog.setTitle(getText(R.string.progress_title_sending_order));
			progDailog.setMessage(getText(R.string.progress_message_sending_order));
			progDailog.show();
		}
		
		@Override
		protected void onPostExecute(final HttpResponseType result) {
			super.onPostExecute(result);
			progDailog.dismiss();
			if (exception != null) {
				// AppManager turns the stored exception into the message text of the alert.
				DialogUtils.createAlertDialog(OverviewActivity.this, getText(R.string.dialog_title_error).toString(), AppManager.INSTANCE.resolvException(OverviewActivity.this, exception)).show();
			} else {
				// Only OK counts as success. Every other response type shows the order failed
				// message.
				if (result == HttpResponseType.OK) {
					DialogUtils.createInfoDialog(OverviewActivity.this, getText(R.string.dialog_title_info).toString(), getText(R.string.dialog_message_order_ok).toString(), new Command(){
						@Override
						public void execute() {
							// ORDER_COMPLETED goes to the caller. The basket is cleared only after
							// the user acknowledges the success dialog, then the recommend screen
							// replaces this one.
							setResult(AppManager.ORDER_COMPLETED);
							BasketManager.INSTANCE.reset();
							final Intent recommendIntent = new Intent(OverviewActivity.this, RecommendActivity.class);
							startActivity(recommendIntent);
							finish();
						}
					}).show();
				} else {
					DialogUtils.createAlertDialog(OverviewActivity.this, getText(R.string.dialog_title_info).toString(), getText(R.string.dialog_message_order_failed).toString()).show();
				}
			}			
		}
	}
	
	
	/**
	 * Opens the store page for this app: the store URL resource with the package name appended,
	 * viewed through ACTION_VIEW. The activity then finishes.
	 */
	private final Command marketCommand = new Command() {
		@Override
		public void execute() {
			final String url = getString(R.string.play_store_url) + getApplicationContext().getPackageName();
			final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse(url));
			startActivity(marketIntent);
			finish();
		}
	};
	
	/**
	 * Checks the version and the time before an order is allowed. Exceptions from either call are
	 * kept and shown as an error dialog, and then no order is sent.
	 */
	private class StatusCheckAsyncTask extends AsyncTask<Void, Void, Void> {
		private Exception exception = null;
		
		@Override
		protected Void doInBackground(final Void... params) {
			try {
				// checkVersion runs before checkTime, so a failure in it skips the time check.
				AppManager.INSTANCE.checkVersion();
				final PedroConnection pedroConnection = new PedroConnection();
				pedroConnection.checkTime();
			} catch (Exception e) {
		        this.exception = e;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDailog = new ProgressDialog(OverviewActivity.this);
			progDailog.setTitle(getText(R.string.progress_title_sending_order));
			progDailog.setMessage(getText(R.string.progress_message_check_order));
			progDailog.show();
		}
		
		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			progDailog.dismiss();
			
			if (exception != null) {
				DialogUtils.createAlertDialog(OverviewActivity.this, getText(R.string.dialog_title_error).toString(), AppManager.INSTANCE.resolvException(OverviewActivity.this, exception)).show();
			} else {
				// Reads the version status kept in AppManager. When it is false the update dialog
				// is shown with marketCommand instead of ordering.
				if (AppManager.INSTANCE.isVersionStatus() == false) {
					DialogUtils.createCustomDialog(OverviewActivity.this, getText(R.string.dialog_title_warning).toString(), getText(R.string.dialog_message_update).toString(), getText(R.string.dialog_button_ok).toString(), null, null, marketCommand).show();
				} else {
					// The order is sent only while AppManager reports the market as OPEN. Any
					// other status shows the closed warning.
					if (AppManager.INSTANCE.getMarketStatus() == MarketStatus.OPEN) {
						order();
					} else {
						DialogUtils.createAlertDialog(OverviewActivity.this, getText(R.string.dialog_title_warning).toString(), getText(R.string.dialog_message_closed).toString()).show();
					}
				}
			}			
		}
	}
}
