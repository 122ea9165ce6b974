/*
 * Runs a postpaid bill-payment screen where the user picks an operator, types a customer number or
 * picks one from contacts, can fetch the current bill, then confirms and pays. onCreate wires the
 * views, loads the operator list into the spinner and calls fetchLastRecharges at once, which
 * posts a SOAP request and shows up to four recent transactions in a RecyclerView.
 * fetchPostpaidBill posts a second SOAP request with the selected operator's service id and copies
 * the returned amount into the amount field. Submitting checks the inputs, asks for confirmation
 * and then calls showPaymentOptions or payFromWallet. The WalletListener callbacks make the submit
 * button clickable again.
 */
package com.daldevel;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.AppStrings;
import com.norvalia.BasePage;
import com.norvalia.adapter.LastRechargeAdapter;
import com.norvalia.callbacks.WalletListener;
import com.norvalia.model.LastRechargeItem;
import com.norvalia.model.OperatorItem;
import com.norvalia.model.UserSession;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.crashlytics.android.Crashlytics;
import com.daldevel.adapter.SpinnerAdapter;
import com.daldevel.crash.CrashHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onWalletChanged and onPaymentSuccess are the WalletListener callbacks; they are how the submit
 * button, locked during a payment, becomes clickable again.
 */
public class Postpaid extends BaseActivity implements WalletListener {

	EditText customerMobileField, amountField, pinField;
	TextView rofferView;
	double amount;
	AlertDialog.Builder dialogBuilder;
	Spinner operatorSpinner;
	String operatorName;
    /**
     * Empty until the spinner's onItemSelected sets it; it is sent as SERID in the bill request.
     */
    String operatorServiceId = "";
	SpinnerAdapter operatorAdapter;
	String serviceTypeId;
    Button submitButton;
	/**
	 * Static, so it outlives this activity instance; fetchLastRecharges replaces it when STMSG is
	 * an array or an object.
	 */
	public static ArrayList<LastRechargeItem> lastRechargeList = null;
	RecyclerView lastTransactionsView;
	/**
	 * Hold the parsed last-recharge reply and its MRRESP object, so they stay in fields after the
	 * callback ends.
	 */
	JSONObject rootResponse, mrResponse;
	/**
	 * The type of this STMSG value (array, object or anything else) decides how fetchLastRecharges
	 * reads the reply.
	 */
	Object messageValue;
	/**
	 * Also passed to loadOperatorServices and put in front of the error text in
	 * onRequestPermissionsResult.
	 */
	String logTag = "756";
	ArrayList<OperatorItem> operatorList;

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		// Request code 3 matches the contact picker started from the touch listener on
		// customerMobileField.
		if(reqCode == 3) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// A null number leaves whatever is already in the field untouched.
				String phoneNumber = getContactNumber(data);
				if(phoneNumber != null)
					customerMobileField.setText(phoneNumber);
			}
		}
	}

	/**
	 * Set on rofferView. It needs a non-empty number and a spinner position above 0, since
	 * position 0 counts as no operator chosen.
	 */
	class FetchBillClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String strMsg = "";

			if (customerMobileField.getText().toString().length() == 0) {
				strMsg = "Please Enter Customer Number";
			} else if (operatorSpinner.getSelectedItemPosition() == 0) {
				strMsg = getResources().getString(R.string.plsselectoperatoroption);
			} else {
				// When offline this returns without any message, because the offline dialog is
				// inside fetchPostpaidBill and that method is never reached.
				if (isNetworkConnected(Postpaid.this)) {
					fetchPostpaidBill();
				}
				return;
			}
			BasePage.showErrorDialog(Postpaid.this, strMsg, R.drawable.error);
		}
	}

	/*
     * Fetch Bill
     */
	private void fetchPostpaidBill() {

		try {
			// Needs exactly ten digits with a first digit from 6 to 9: "9876543210" passes, while
			// "5876543210" or "98765" shows the error and moves focus to the field.
			if (customerMobileField.getText().toString().length() == 0
					|| !customerMobileField
					.getText()
					.toString()
					.matches(
							"^[6-9][0-9]{9}$")) {
				customerMobileField.requestFocus();
				BasePage.showErrorDialog(this, getResources().getString(R.string.plsentermobileno), R.drawable.error);
			} else if (!isNetworkConnected(Postpaid.this)) {
				BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            } else {
                // The progress dialog opens before the request is sent. It is dismissed in onError
                // and once a reply, empty or not, is handled.
                showProgressDialog(Postpaid.this);

				// The MRREQ XML holds request type GPBI, the session mobile number and SMS
				// password (both trimmed), the operator's SERID and the customer number, and is
				// passed to buildSoapRequest with the operation name.
				String request = buildSoapRequest("<MRREQ>"
						+ "<REQTYPE>GPBI</REQTYPE>"
						+ "<MOBILENO>"
						+ UserSession.getMobileNo().trim()
						+ "</MOBILENO>"
						+ "<SMSPWD>"
						+ UserSession.getSmsPwd().trim()
						+ "</SMSPWD>"
                        + "<SERID>" + operatorServiceId + "</SERID>"
						+ "<MOBILE>"
						+ customerMobileField.getText().toString()
						+ "</MOBILE>"
						+ "</MRREQ>", "GetPostpaidBillInfo");

				String url = "https://www.billpay.example/mRechargeWSA/OtherService.asmx";

				// getBytes() with no argument encodes the request in the platform default charset.
				AndroidNetworking.post(url).setContentType("application/soap+xml")
						.addByteBody(request.getBytes())
						.setTag("GetPostpaidBillInfo")
						.setPriority(Priority.HIGH).build()
						.getAsString(new StringRequestListener() {
							@Override
							public void onResponse(String response) {

								// An empty reply skips parsing and only closes the progress
								// dialog.
								if (!response.isEmpty()) {
									try {

										// The JSON sits inside the SOAP text, so it is cut from
										// the first "{" to the last "}". With no "{", indexOf
										// returns -1, substring throws, and the catch below shows
										// the generic error.
										String resString = response.substring(
												response.indexOf("{"),
												response.lastIndexOf("}") + 1);

										JSONObject jsonObject = new JSONObject(
												resString);

										jsonObject = jsonObject
												.getJSONObject("MRRESP");

										// A non-zero STCODE means STMSG is error text. Zero means
										// STMSG is an object holding the bill fields.
										int statusCode = jsonObject
												.getInt("STCODE");
										if (statusCode != 0) {
											BasePage.showErrorDialog(Postpaid.this, jsonObject.getString("STMSG"), R.drawable.error);
										} else {
                                            JSONObject stmsgObj = jsonObject
                                                    .getJSONObject("STMSG");
                                            // The amount is set before the dialog text is built.
                                            // If a later key such as BILLNO is missing, the field
                                            // stays filled even though the error dialog appears.
                                            amountField.setText(stmsgObj.getString("AMT"));

                                            // The dialog shows BILLNO, CNM, BILLDATE and DUEDATE
                                            // on separate lines, then "Bill Amount : " and AMT.
                                            String billDetails = stmsgObj.getString("BILLNO")+"\n"+stmsgObj.getString("CNM")+"\n"+stmsgObj.getString("BILLDATE")+"\n"+stmsgObj.getString("DUEDATE")+"\nBill Amount : "+stmsgObj.getString("AMT");
                                            AwesomeInfoDialog infoDialog = new AwesomeInfoDialog(Postpaid.this);
                                            infoDialog.setTitle(R.string.app_name)
                                                    .setMessage(billDetails)
                                                    .setColoredCircle(R.color.dialogInfoBackgroundColor)
                                                    .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                                                    .setCancelable(true);
                                            infoDialog.setPositiveButtonText(getString(R.string.dialog_ok_button))
                                                    .setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                                                    .setPositiveButtonTextColor(R.color.white)
                                                    .setPositiveButtonClick(new Closure() {
                                                        @Override
                                                        public void exec() {
                                                        }
                                                    });
                                            infoDialog.show();
										}
										dismissProgress();
									} catch (Exception e) {

                                        BasePage.dismissProgress();
										e.printStackTrace();
                                        BasePage.showErrorDialog(Postpaid.this, getResources().getString(R.string.error_occured), R.drawable.error);

									}
								}
								dismissProgress();
							}

							@Override
							public void onError(ANError anError) {

								String errorMessage = "";
								// A non-zero error code gives log text "code-body-detail";
								// otherwise only the detail is logged. In both cases the user sees
								// only the generic message.
								if (anError.getErrorCode() != 0) {
									errorMessage = (anError.getErrorCode() + "-"
											+ anError.getErrorBody() + "-" + anError
											.getErrorDetail());
								} else {

									errorMessage = anError.getErrorDetail();
								}

								Log.d(logTag, errorMessage);
                                dismissProgress();
                                BasePage.showErrorDialog(Postpaid.this, getResources().getString(R.string.error_occured), R.drawable.error);
							}
						});

			}
		} catch (Exception e1) {
			// Exceptions thrown while building or sending the request are only printed.
			e1.printStackTrace();
		}
	}

	/*
	 * Last Recharge
	 */
    public void fetchLastRecharges() {
		// Loads the user's recent recharges from the session credentials alone, with no input from
		// the form, and fills lastTransactionsView.
		try {

			showProgressDialog(Postpaid.this);

			// Request type LASTRECH goes to service.asmx, not to OtherService.asmx as the bill
			// lookup does.
			String request = buildSoapRequest("<MRREQ>"
					+ "<REQTYPE>LASTRECH</REQTYPE>"
					+ "<MOBILENO>"
					+ UserSession.getMobileNo().trim()
					+ "</MOBILENO>"
					+ "<SMSPWD>"
					+ UserSession.getSmsPwd().trim()
					+ "</SMSPWD>"
					+ "</MRREQ>", "GetLastRecharge");

			String url = "https://www.billpay.example/mRechargeWSA/service.asmx";
			AndroidNetworking.post(url).setContentType("application/soap+xml")
					.addByteBody(request.getBytes())
					.setTag("GetLastRecharge").setPriority(Priority.HIGH)
					.build().getAsString(new StringRequestListener() {
						@Override
						public void onResponse(String response) {

							if (!response.isEmpty()) {
								try {
									String resString = response
											.substring(
													response.indexOf("{"),
													response.lastIndexOf("}") + 1);
									rootResponse =
											new JSONObject(resString);

									Log.d("jsonObject  " + "group2",
                                            "" + rootResponse);

									mrResponse = rootResponse
											.getJSONObject("MRRESP");


									// STCODE is read as a string and compared with "0"; org.json
									// getString turns a numeric 0 into "0" as well.
									String status = mrResponse
											.getString("STCODE");
									if (status.equals("0")) {
										// Only a success code is saved to the session; failures
										// are shown as a toast without being saved.
										UserSession
                                                .setStCode(status);

                                        messageValue = mrResponse
                                                .get("STMSG");

                                        // STMSG is an array when there are several transactions
                                        // and a single object when there is one; anything else is
                                        // kept as a plain message through setStMsg.
                                        if (messageValue instanceof JSONArray) {

											JSONArray arrayMessage = mrResponse.getJSONArray("STMSG");
											// A new list replaces the static one each time, so
											// entries from an earlier fetch are not carried over.
											lastRechargeList = new ArrayList<>();
											// The branches cap the list at four: six entries keep
											// the first four, four keep all four, three keep all
											// three and also read STATUSTEXT, and zero to two keep
											// all of them.
											if (arrayMessage.length() > 4) {
												for (int i = 0; i < 4; i++) {
													JSONObject rechargeObject = arrayMessage
                                                            .getJSONObject(i);
													LastRechargeItem data = new LastRechargeItem();
													data.setServiceName(rechargeObject.getString("SERNAME"));
													data.setCustomerNo(rechargeObject.getString("CUSTNO"));
													data.setAmount(rechargeObject.getString("AMT"));
													data.setStatus(rechargeObject.getString("STATUS"));
													data.setServiceType(rechargeObject.getString("SERTYPE"));
													data.setTransactionNo(rechargeObject.getString("TRNNO"));
													lastRechargeList.add(data);
												}
											} else if (arrayMessage.length() == 4) {
												for (int i = 0; i < 4; i++) {
													JSONObject rechargeObject = arrayMessage
                                                            .getJSONObject(i);
													LastRechargeItem data = new LastRechargeItem();
													data.setServiceName(rechargeObject.getString("SERNAME"));
													data.setCustomerNo(rechargeObject.getString("CUSTNO"));
													data.setAmount(rechargeObject.getString("AMT"));
													data.setStatus(rechargeObject.getString("STATUS"));
													data.setServiceType(rechargeObject.getString("SERTYPE"));
													data.setTransactionNo(rechargeObject.getString("TRNNO"));
													lastRechargeList.add(data);
												}
											} else if (arrayMessage.length() == 3) {
												for (int i = 0; i < 3; i++) {
													JSONObject rechargeObject = arrayMessage
                                                            .getJSONObject(i);
													LastRechargeItem data = new LastRechargeItem();
													data.setServiceName(rechargeObject.getString("SERNAME"));
													data.setCustomerNo(rechargeObject.getString("CUSTNO"));
													data.setAmount(rechargeObject.getString("AMT"));
													data.setStatus(rechargeObject.getString("STATUS"));
													data.setServiceType(rechargeObject.getString("SERTYPE"));
													data.setTransactionNo(rechargeObject.getString("TRNNO"));
                                                    // Only the three-entry branch reads STATUSTEXT, so a
                                                    // missing STATUSTEXT key throws only when exactly
                                                    // three entries come back.
                                                    data.setStatusText(rechargeObject.getString("STATUSTEXT"));
													lastRechargeList.add(data);
												}
											} else if (arrayMessage.length() <= 2) {
												for (int i = 0; i < arrayMessage.length(); i++) {
													JSONObject rechargeObject = arrayMessage
                                                            .getJSONObject(i);
													LastRechargeItem data = new LastRechargeItem();
													data.setServiceName(rechargeObject.getString("SERNAME"));
													data.setCustomerNo(rechargeObject.getString("CUSTNO"));
													data.setAmount(rechargeObject.getString("AMT"));
													data.setStatus(rechargeObject.getString("STATUS"));
													data.setServiceType(rechargeObject.getString("SERTYPE"));
													data.setTransactionNo(rechargeObject.getString("TRNNO"));
													lastRechargeList.add(data);
												}
											}
										} else if (messageValue instanceof JSONObject) {

											JSONObject rechargeObject = mrResponse.getJSONObject("STMSG");
											lastRechargeList = new ArrayList<>();
											LastRechargeItem data = new LastRechargeItem();
											data.setServiceName(rechargeObject.getString("SERNAME"));
											data.setCustomerNo(rechargeObject.getString("CUSTNO"));
											data.setAmount(rechargeObject.getString("AMT"));
											data.setStatus(rechargeObject.getString("STATUS"));
											data.setServiceType(rechargeObject.getString("SERTYPE"));
											data.setTransactionNo(rechargeObject.getString("TRNNO"));
											lastRechargeList.add(data);
										} else {
											// In this case lastRechargeList is not rebuilt, and
											// the adapter below gets whatever the static field
											// already holds.
											UserSession
                                                    .setStMsg(mrResponse
                                                            .getString("STMSG"));
										}

										// The adapter is built on every successful reply using the
										// lastthreerecharge_custom row layout, in a vertical list
										// that is not reversed.
										LastRechargeAdapter adapter = new LastRechargeAdapter(
												Postpaid.this, lastRechargeList,
												R.layout.lastthreerecharge_custom);
										lastTransactionsView
												.setLayoutManager(new LinearLayoutManager(
														Postpaid.this,
														RecyclerView.VERTICAL, false));

										lastTransactionsView.setAdapter(adapter);

                                        BasePage.dismissProgress();

                                    } else {
                                        // A non-zero status shows STMSG as a toast and leaves the
                                        // list unchanged.
                                        Toast.makeText(Postpaid.this, mrResponse
														.getString("STMSG"),
												Toast.LENGTH_LONG).show();
									}
									BasePage.dismissProgress();
								} catch (Exception e1) {

                                    BasePage.dismissProgress();
									e1.printStackTrace();
                                    // Parse failures here show a toast, while the bill lookup uses
                                    // an error dialog.
                                    Toast.makeText(Postpaid.this, getResources().getString(R.string.error_occured),
											Toast.LENGTH_LONG).show();
								}
							}
							BasePage.dismissProgress();
						}

						@Override
						public void onError(ANError anError) {

							String errorMessage = "";
							if (anError.getErrorCode() != 0) {
								errorMessage = (anError.getErrorCode() + "-"
										+ anError.getErrorBody() + "-" + anError
										.getErrorDetail());
							} else {
								errorMessage = anError.getErrorDetail();
							}

							Log.d(logTag, errorMessage);

                            // A network failure closes the progress dialog and shows the generic
                            // error as a toast.
                            BasePage.dismissProgress();

                            Toast.makeText(Postpaid.this, getResources().getString(R.string.error_occured),
									Toast.LENGTH_LONG).show();
						}
					});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postpaid);

		// The CrashHandler is installed only when the current default handler is not already one,
		// so creating this screen again does not replace it.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(
					new CrashHandler(this));
		}
		setupToolbar();

		showTitle(getResources().getString(R.string.lbl_postpaid));
		// This service type id chooses which operators loadOperatorServices returns.
		serviceTypeId = getResources().getString(R.string.postpaidserviceid);

		customerMobileField = (EditText) findViewById(R.id.pCustomermobile);
		amountField = (EditText) findViewById(R.id.pAmount);
		pinField = (EditText) findViewById(R.id.pPin);
		operatorSpinner = (Spinner) findViewById(R.id.oprList);
		ImageView img = (ImageView) findViewById(R.id.oprImage);
		TextView opnameTv = (TextView) findViewById(R.id.oprName);
		lastTransactionsView = (RecyclerView) findViewById(R.id.lasttrn);
		rofferView = (TextView) findViewById(R.id.btnRoffer);

		if ("https://www.billpay.example/mRechargeWSA/".toLowerCase().contains("www.cashpoint.example")) {
			operatorSpinner.setVisibility(View.GONE);
		}
		dialogBuilder = new AlertDialog.Builder(this);
		try {
			// Both values must be non-empty before either is parsed. If the check value parses but
			// the threshold does not, only AppStrings.checkValue changes; the exception is logged
			// to Crashlytics.
			if (!UserSession.getCheckValue().equalsIgnoreCase("") && !UserSession
					.getThresholdValue().equalsIgnoreCase("")) {
				AppStrings.checkValue = (Integer.parseInt(UserSession.getCheckValue()));
				AppStrings.thresholdValue = (Integer.parseInt(UserSession.getThresholdValue()));
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
            Crashlytics.logException(e);
		}

		operatorList = new ArrayList<>();

		// The same "po" key is given to SpinnerAdapter below and again in
		// onRequestPermissionsResult.
		operatorList = loadOperatorServices(this, serviceTypeId, "po", logTag);
		
		operatorAdapter = new SpinnerAdapter(this,
				R.layout.spinner_item_row, operatorList, "po");

		operatorSpinner.setAdapter(operatorAdapter);
		// Keeps the field in step with the submit check, which tests the PIN only when
		// isPinRequired is true.
		if(UserSession.isPinRequired())
			pinField.setVisibility(View.VISIBLE);
		else
			pinField.setVisibility(View.GONE);

        submitButton = (Button) findViewById(R.id.button2);

		operatorSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0,
											   View arg1, int position, long arg3) {

						// Position 0 also sets these fields, but both click handlers reject
						// position 0. The code goes to the payment call, the name to the
						// confirmation text and the id to SERID.
						OperatorItem item = operatorAdapter.getItem(position);

						selectedOperatorCode = item.getServiceCode();
						operatorName = item.getServiceName();
                        operatorServiceId = item.getServiceId();
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// Without READ_CONTACTS, any touch asks for it with request code 1 and returns false, so
		// the field still handles the touch normally.
		customerMobileField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				String[] appPermissions = {
						Manifest.permission.READ_CONTACTS
				};

				if (!BasePage.hasPermissions(Postpaid.this, appPermissions)) {
                    ActivityCompat.requestPermissions(Postpaid.this, appPermissions, 1);
				}
				else {

					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Drawable index 2 is the right-hand compound drawable. For example, with
						// getRight() 1000 and a drawable 80 wide, only a release at raw X 920 or
						// more opens the picker.
						if(event.getRawX() >= (customerMobileField.getRight() - customerMobileField.getCompoundDrawables()[2].getBounds().width())) {

							Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
							pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
							startActivityForResult(pickContactIntent, 3);

							// Returning true consumes the release, so the field does not also
							// treat it as an ordinary tap.
							return true;
						}
					}
				}

				return false;
			}
		});

		rofferView.setOnClickListener(new FetchBillClickListener());

		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

                // An empty field leaves amount at its earlier value, but the empty check below
                // runs before amount <= 0 is tested.
                if (amountField.getText().toString().length() != 0)
                    amount = Double.parseDouble(amountField.getText().toString());

                // The checks run in order (number, operator, amount present, amount above zero,
                // PIN), and the first failure shows its dialog and stops; an amount of "0" gets
                // plsentercrectamnt.
                if (customerMobileField.getText().toString().length() == 0) {
                    BasePage.showErrorDialog(Postpaid.this, getResources().getString(R.string.plsentermobileno), R.drawable.error);
                    customerMobileField.requestFocus();
                } else if (operatorSpinner.getSelectedItemPosition() == 0) {

                    BasePage.showErrorDialog(Postpaid.this, getResources().getString(R.string.plsselectoperatoroption), R.drawable.error);
                } else if (amountField.getText().toString().length() == 0) {
                    BasePage.showErrorDialog(Postpaid.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
                    amountField.requestFocus();
                } else if (amount <= 0) {
                    BasePage.showErrorDialog(Postpaid.this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                    amountField.requestFocus();
                } else if (UserSession.isPinRequired() && !validatePin(Postpaid.this, pinField.getText().toString())) {
                    BasePage.showErrorDialog(Postpaid.this, pinErrorMessage, R.drawable.error);
                    pinField.requestFocus();
                } else {
                    // Submit stays unclickable until CANCEL, a wallet callback or the catch below
                    // makes it clickable again.
                    submitButton.setClickable(false);
                    try {
                        // userText becomes the message of the confirmation dialog.
                        userText = "Operator : " + operatorName + "\n" +
                                "Mobile No : " + customerMobileField.getText().toString() + "\n" +
                                "Amount : " + amountField.getText().toString();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        BasePage.showErrorDialog(Postpaid.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        submitButton.setClickable(true);
                    }

                    // The same builder is reused on each submit, so its title, message and buttons
                    // are set again before every show.
                    dialogBuilder.setTitle(R.string.app_name);
                    dialogBuilder.setIcon(R.drawable.confirmation);
                    dialogBuilder.setMessage(userText);
                    dialogBuilder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {

                            // Get a handle to the Alert Dialog
                            AlertDialog alert = (AlertDialog) dialog;

                            // Get a handle to the Alert Dialog's Confirm Button
                            Button alertConfirm = alert.getButton(DialogInterface.BUTTON_POSITIVE);

                            // Disable the button so it can't be tapped twice
                            alertConfirm.setClickable(false);
                            // The amount is parsed again from the field here instead of taken from
                            // the amount field member.
                            dialog.dismiss();

                            // Payment options appear only when checkValue exceeds thresholdValue
                            // and the payment option flag is "1". In every other case the payment
                            // goes straight to the wallet. selectedOperatorCode carries the chosen
                            // operator's service code.
                            if ((AppStrings.checkValue > AppStrings.thresholdValue) && (UserSession.getPaymentOptionFlag()).equals("1"))
                                showPaymentOptions(Postpaid.this, customerMobileField.getText().toString(), (Double.parseDouble(amountField.getText().toString())), "", "PostPaidBillPay", selectedOperatorCode);
                            else
                                payFromWallet(Postpaid.this, customerMobileField.getText().toString(), (Double.parseDouble(amountField.getText().toString())), "", "PostPaidBillPay", selectedOperatorCode);

                        }
                    });

                    dialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            submitButton.setClickable(true);
                            dialog.dismiss();
                        }
                    });
                    // Not cancelable, so only CONFIRM or CANCEL closes it, and only CANCEL makes
                    // submit clickable again directly.
                    dialogBuilder.setCancelable(false);

                    dialogBuilder.show();
                }
            }
		});

		// Runs on every creation, which is also the first time the progress dialog is shown.
		fetchLastRecharges();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes any open progress dialog when the screen is paused.
		dismissProgress();
	}
	
	@Override
	public void onBackPressed() {

		// CLEAR_TOP together with finish() returns to an existing HomePage rather than leaving
		// this screen on the back stack.
		Intent intent = new Intent(Postpaid.this, HomePage.class);
		intent.putExtra("backpage", "home");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
		finish();
	}

	@Override
	public void onWalletChanged(int rc) {

        // The rc argument is not used; the callback only unlocks the submit button.
        submitButton.setClickable(true);
	}

	@Override
	public void onPaymentSuccess() {

        submitButton.setClickable(true);
        // Sends a balance update and opens HomePage with the forward animation; unlike
        // onBackPressed, it does not call finish().
        BasePage.sendBalanceUpdate(Postpaid.this);
        Intent intent = new Intent(Postpaid.this, HomePage.class);
        intent.putExtra("backpage", "home");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
		// Request code 1 comes from the touch listener. When the permission is granted the spinner
		// adapter is rebuilt from the same operatorList, which resets the selection; the user must
		// tap the icon again to open the picker.
		if (requestCode == 1) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				try {
					operatorAdapter = new SpinnerAdapter(this,
							R.layout.spinner_item_row, operatorList, "po");

					operatorSpinner.setAdapter(operatorAdapter);
				} catch (Exception e) {
					BasePage.showErrorDialog(this, logTag + " - " + getResources().getString(R.string.error_occured), R.drawable.error);
					e.printStackTrace();
				}
			} else {
				BasePage.showErrorDialog(this, "Permission Compulsary for Image Save", R.drawable.error);
			}
		}
	}
}
