/*
 * Collects and sends a top-up request: payment mode, amount, remarks, recipient (parent or admin),
 * an optional bank and an optional receipt image, confirmed in a dialog before sending. onCreate
 * fills the payment-mode spinner from the local table or the server; a mode past position 1 shows
 * the bank views and calls loadBankList. The submit listener validates and maps the mode name to
 * its ID, then goes through wallet choice into onWalletSelected's confirm dialog, which calls
 * submitTopupRequest. Receipt images go from camera or gallery through the cropper into
 * loadImageFromUri, which stores the encoded image in static fields that the request reads and the
 * success handler clears.
 */
package com.daldevel;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DbHelper;
import com.norvalia.ImagePickerNew.BitmapHelper;
import com.norvalia.ImagePickerNew.ImagePickerDialog;
import com.norvalia.asynctask.ListLoader;
import com.norvalia.asynctask.SendTopupRequest;
import com.norvalia.callback.PaymentModeCallback;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.interfaces.WalletSelectionListener;
import com.norvalia.model.BankDetail;
import com.norvalia.model.UserSession;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.crashlytics.android.Crashlytics;
import com.daldevel.adapter.BankListAdapter;
import com.daldevel.adapter.FilterableStringAdapter;
import com.daldevel.crash.CrashHandler;

import com.daldevel.permission.PermissionCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WalletSelectionListener so the wallet choice ends in the confirm dialog, and
 * PermissionCallback so denied permissions can still open ImagePickerDialog; selectedWallet,
 * timeoutMillis and the dialog helpers used throughout come from BaseActivity.
 */
public class TopupRequest extends BaseActivity implements WalletSelectionListener, PermissionCallback {

    Spinner paymentSpinner, bankSpinner;
    TextView bankLabel;
    Button submitButton;
    EditText amountInput, remarksInput, smsPinInput, refNoInput;
    LinearLayout bankLayout, uploadLayout, radioGroup;
    RadioButton adminRadio, parentRadio;
    ArrayList<String> paymentModeNames;
    ArrayList<BankDetail> bankList;
    ImageView receiptImage;
    /**
     * selectedPaymentId starts at 1 and is overwritten on submit from paymentModeIds;
     * lastPaymentId only holds the ID of the table row most recently read in onCreate.
     */
    int lastPaymentId, selectedPaymentId = 1;
    String[] imagePickerItems;
    /**
     * True while a payment mode past position 1 is selected; the radio listeners reload the bank
     * list only while it is true, so switching recipient with no bank views showing makes no
     * network call.
     */
    boolean bankOptionVisible;
    DbHelper dbHelper;
    static FilterableStringAdapter paymentModeAdapter;
    Cursor paymentModeCursor = null;
    /**
     * requestPersonCode is the recipient code sent with the request and requestToName the label
     * shown in the confirm dialog; the radio listeners set them to "2"/"Admin" or "1"/"Parent",
     * and a member level above 1 fixes them to "1"/"Parent".
     */
    String selectedPaymentMode, bankName = "", walletType, requestPersonCode = "2", requestToName = "Parent";
    /**
     * Static, so one image is shared by every instance of this screen and outlives it; the values
     * are cleared to "" only when a payment mode at position 0 or 1 is chosen or after a
     * successful request.
     */
    static String imagePath, imageExtension, imageBase64;
    /**
     * bankId 0 and bankName "" are what get sent when no bank spinner is showing, since only the
     * bank check on submit changes them.
     */
    int amount, bankId = 0;
    static BankListAdapter bankAdapter;
    /**
     * Set by openCamera just before launching the camera and read back in the cameraLauncher
     * callback, because TakePicture returns only a success flag.
     */
    private Uri cameraImageUri;

    /**
     * The launchers are registered as field initializers so they exist before the activity starts,
     * which the Activity Result API requires; the gallery result continues to the cropper only for
     * RESULT_OK with a non-null data URI.
     */
    private final ActivityResultLauncher<Intent> pickImageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    Uri selectedUri = result.getData().getData();
                    if (selectedUri != null) {
                        startCrop(selectedUri);
                    }
                }
            }
    );

    /**
     * TakePicture writes the full-size photo into the URI passed at launch, so on success the
     * stored cameraImageUri is handed to the cropper.
     */
    private final ActivityResultLauncher<Uri> cameraLauncher = registerForActivityResult(
            new ActivityResultContracts.TakePicture(), success -> {
                if (success) {
                    startCrop(cameraImageUri);
                }
            }
    );

    /**
     * A successful crop hands its output URI to loadImageFromUri; a failed or cancelled crop shows
     * the error's message in a toast.
     */
    private final ActivityResultLauncher<CropImageContractOptions> cropLauncher = registerForActivityResult(
            new CropImageContract(), result -> {
                if (result.isSuccessful()) {
                    Uri croppedUri = result.getUriContent();
                    if (croppedUri != null) {
                        loadImageFromUri(croppedUri);
                    }
                } else {
                    Toast.makeText(this, "Crop failed: " + result.getError().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
    );

    /**
     * Compresses at JPEG quality 40 to shrink the upload; Base64.DEFAULT breaks the encoded text
     * into lines.
     */
    private String encodeJpegBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * PNG is lossless, so Bitmap.compress ignores the quality of 40 here and the whole image is
     * encoded.
     */
    private String encodePngBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
    /**
     * Builds only the path IMG_<current millis>.jpg inside the app's private cache directory
     * without creating the file; the camera app writes it through the FileProvider URI made in
     * openCamera.
     */
    private File createTempImageFile() {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        File storageDir = getCacheDir();
        return new File(storageDir, imageFileName);
    }

    /**
     * Fetches the banks for personCode (3 when the admin radio is checked, 2 otherwise) as a SOAP
     * POST and rebuilds bankSpinner's adapter from the reply; the progress dialog shown first is
     * dismissed on every response and error path below.
     */
    private void loadBankList(int personCode) {
        try {
            com.norvalia.BasePage.showProgressDialog(TopupRequest.this);
            String searchBankList = com.norvalia.RequestBuilder.buildRequest("GBL", personCode);

            String SOAP_REQ = com.norvalia.BasePage.buildSoapRequest(searchBankList, "GetBankList");

            Request<String> bankListRequest = new StringRequest(Request.Method.POST,
                    "https://api.example/service.asmx",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                            Log.d("TopupRequest", response);
                            // Once a reply arrives, any other request still queued under the same
                            // tag is cancelled, so an earlier bank-list request from fast
                            // recipient switching does not deliver later and overwrite this list.
                            AppController.getInstance().getRequestQueue().cancelAll("BankList_Req");
                            try {
                                // Extract only the JSON part from the response
                                String json = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                // For a body like <x>{"MRRESP":{...}}</x>, the substring keeps
                                // everything from the first "{" through the last "}"; a body with
                                // no brace makes substring throw, which the generic catch turns
                                // into the error dialog.
                                JSONObject jsonObject = new JSONObject(json);
                                Log.d("jsonObject", "" + jsonObject);
                                JSONObject mrresp = jsonObject.getJSONObject("MRRESP");
                                UserSession.setStatusCode(mrresp.getString("STCODE"));
                                // STCODE "0" means success; the code is kept in UserSession, so
                                // later reads of the status code see this reply until another
                                // request changes it.
                                if (UserSession.getStatusCode().equals("0")) {
                                    // The old entries are dropped before the new list is filled,
                                    // so banks from the previous recipient never mix with the new
                                    // ones.
                                    bankList.clear();
                                    bankList = new ArrayList<BankDetail>();
                                    // STMSG varies in type: an array lists several banks, an
                                    // object holds a single bank, and anything else is kept as a
                                    // status message, leaving the bank list empty.
                                    Object check = mrresp.get("STMSG");
                                    if (check instanceof JSONArray) {
                                        JSONArray jsonArray = mrresp.getJSONArray("STMSG");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject eachBank = jsonArray.getJSONObject(i);
                                            BankDetail item = new BankDetail();
                                            item.setBankId(eachBank.getString("BANKID"));
                                            item.setBankName(eachBank.getString("BANKNAME"));
                                            item.setAccountNo(eachBank.getString("ACNO"));
                                            bankList.add(item);
                                        }
                                    } else if (check instanceof JSONObject) {
                                        JSONObject objdata = mrresp.getJSONObject("STMSG");
                                        BankDetail item = new BankDetail();
                                        item.setBankId(objdata.getString("BANKID"));
                                        item.setBankName(objdata.getString("BANKNAME"));
                                        item.setAccountNo(objdata.getString("ACNO"));
                                        bankList.add(item);
                                    } else {
                                        UserSession.setStatusMessage(mrresp.getString("STMSG"));
                                    }
                                    // The adapter is rebuilt on every successful reply, even for
                                    // an empty list, so the spinner always shows only the latest
                                    // recipient's banks.
                                    if (bankList != null) {
                                        bankAdapter = new BankListAdapter(
                                                TopupRequest.this,
                                                R.layout.listview_raw, bankList);
                                        bankSpinner.setAdapter(bankAdapter);
                                    }
                                    dismissProgress();
                                } else {
                                    UserSession.setStatusMessage(mrresp.getString("STMSG"));
                                    dismissProgress();
                                    showErrorDialog(TopupRequest.this, UserSession.getStatusMessage(), R.drawable.error);
                                }
                            } catch (JSONException e) {
                                dismissProgress();
                                e.printStackTrace();
                                showErrorDialog(TopupRequest.this, "TopupRequest  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);
                                Crashlytics.logException(e);
                            } catch (Exception e) {
                                dismissProgress();
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                showErrorDialog(TopupRequest.this, "TopupRequest  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            VolleyLog.d("TopupRequest", "Error: " + error.getMessage());
                            Crashlytics.logException(error);
                            dismissProgress();
                            showErrorDialog(TopupRequest.this, getVolleyErrorMessage(TopupRequest.this, "TopupRequest", error), R.drawable.error);
                        }
                    }) {
                @Override
                public byte[] getBody() {
                    return SOAP_REQ.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };

            // One retry with a backoff multiplier of 1.0, so the retry waits the same
            // timeoutMillis as the first attempt.
            bankListRequest
                    .setRetryPolicy(new DefaultRetryPolicy(timeoutMillis,
                            1, 1.0f));
            // The tag must match the one passed to cancelAll in the response listener.
            AppController.getInstance().addToRequestQueue(bankListRequest, "BankList_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Decodes the cropped image at full size, shows it as the preview and stores its extension and
     * Base64 text; the format is chosen only by whether the URI text contains ".png", and
     * imagePath is left as it was.
     */
    private void loadImageFromUri(Uri imageUri) {
        try {
            InputStream inputStream = getContentResolver().openInputStream(imageUri);
            // decodeStream returns null for data it cannot decode; compressing that null bitmap
            // then throws inside the try and the user gets the "Error loading image" toast.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (inputStream != null) inputStream.close();
            receiptImage.setImageBitmap(bitmap);
            if(imageUri.toString().contains(".png"))
            {
                imageExtension="png";
                imageBase64 = encodePngBase64(bitmap);
            }
            else
            {
                imageExtension="jpg";
                imageBase64 = encodeJpegBase64(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error loading image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Without the CAMERA permission this call only requests it with code 8 and returns, so the
     * camera is not launched in this call.
     */
    private void openCamera() {
        // Android 6+ runtime permission check
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 8);
            return;
        }

        File photoFile = createTempImageFile();

        // The authority must be packageName + ".provider" as declared for the FileProvider;
        // getUriForFile throws IllegalArgumentException for an undeclared authority or a path
        // outside its configured roots.
        cameraImageUri = FileProvider.getUriForFile(
                this,
                getPackageName() + ".provider",
                photoFile);

        cameraLauncher.launch(cameraImageUri);
    }


    /**
     * ACTION_PICK on the external images collection lets the user choose a stored photo; the
     * result comes back to pickImageLauncher and then the cropper.
     */
    private void launchGalleryIntent() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        pickImageLauncher.launch(pickIntent);
    }





    private void openGallery() {
        launchGalleryIntent();
    }

    /**
     * The order of the options array fixes the mapping: item 0 opens the camera, item 1 the
     * gallery.
     */
    private void showImageSourceDialog() {
        String[] options = {"Camera", "Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Pick Image From");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    openCamera();
                } else if (which == 1) {
                    openGallery();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Only the crop guidelines are turned on; every other crop option keeps its default, and the
     * result comes back through cropLauncher.
     */
    private void startCrop(Uri source) {
        CropImageOptions options = new CropImageOptions();
        options.guidelines = CropImageView.Guidelines.ON;

        CropImageContractOptions cropRequest =
                new CropImageContractOptions(source, options);

        cropLauncher.launch(cropRequest);
    }

    /**
     * The int parameter walletType hides the String field of the same name, so the number passed
     * in is what gets sent; without a network connection only the error dialog is shown and no
     * request is made.
     */
    private void submitTopupRequest(final Context context, final int walletType) {

        String refNo = "";
        // A blank reference number is sent as "" rather than skipped.
        if (refNoInput.getText().length() > 0) {
            refNo = refNoInput.getText().toString();
        }

        if (com.norvalia.BasePage.isNetworkConnected(context)) {

            // Arguments go in the order payment ID, amount, bank ID, remarks, wallet, recipient
            // code, bank name, image path, extension, Base64 image and reference number, followed
            // by three empty strings; the callback ignores its string and decides by UserSession's
            // status code.
            new SendTopupRequest(this, new StringResultCallback() {
                @Override
                public void onResult(String isTransactionDone) {
                    if (UserSession.getStatusCode().equals("0")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                TopupRequest.this);
                        builder.setTitle(R.string.app_name);
                        builder.setMessage(UserSession.getStatusMessage());
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Setting the adapter again returns the payment spinner to
                                        // position 0, and the lines below clear the inputs and the
                                        // static image fields, so the next request starts from an
                                        // empty form.
                                        paymentSpinner
                                                .setAdapter(paymentModeAdapter);
                                        amountInput.setText("");
                                        remarksInput.setText("");
                                        bankLabel.setVisibility(View.VISIBLE);
                                        bankSpinner.setVisibility(View.GONE);
                                        bankLayout.setVisibility(View.GONE);
                                        selectedWallet = 1;
                                        refNoInput.setText("");
                                        parentRadio.setChecked(true);
                                        amountInput.requestFocus();
                                        bankOptionVisible = false;
                                        imagePath = "";
                                        imageBase64 = "";
                                        imageExtension = "";
                                        // getDrawable with a Theme argument exists only from API
                                        // 21, so older devices use the single-argument form to
                                        // restore the placeholder icon.
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                            receiptImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery, null));
                                        }
                                        else
                                        {
                                            receiptImage.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_menu_gallery));
                                        }
                                        smsPinInput.setText("");

                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                    } else {
                        showErrorDialog(TopupRequest.this,
                                UserSession.getStatusMessage(), R.drawable.error);
                    }
                    // Runs after both outcomes, so every request starts again from wallet 1.
                    selectedWallet = 1;
                }
            }, selectedPaymentId + "",
                    amountInput.getText()
                            .toString(),
                    bankId + "", remarksInput.getText()
                    .toString(), walletType + "", requestPersonCode, bankName,imagePath,imageExtension,imageBase64, refNo, "", "", "").sendRequest("TopupRequest");

        } else {
            showErrorDialog(this,
                    getResources().getString(R.string.checkinternet), R.drawable.error);
        }

    }

    /**
     * Used only when the local payment-mode table is empty; the callback swaps in the server list
     * and a new adapter, replacing the empty one set by onCreate. If setting up the load throws,
     * CrashHandler is installed as the default uncaught-exception handler.
     */
    void loadPaymentModes() {
        try {
            ListLoader loader = new ListLoader(this, new PaymentModeCallback() {
                @Override
                public void onPaymentModes(ArrayList<String> paymentModes) {
                    paymentModeNames = paymentModes;
                    paymentModeAdapter = new FilterableStringAdapter(TopupRequest.this, R.layout.listview_raw, R.id.desc, paymentModeNames);
                    paymentSpinner.setAdapter(paymentModeAdapter);
                }
            }, "ID", "NAME", true);
            loader.load("GetPaymentMode");
        } catch (Exception e) {
            e.printStackTrace();
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashHandler(this));
        }
    }

    @Override
    public void onPermissionsGranted() {

    }

    /**
     * The which argument is not read; the inherited selectedWallet picks the wallet label and
     * which part of the balance to show, then a confirm dialog calls submitTopupRequest only on
     * Confirm.
     */
    @Override
    public void onWalletSelected(int which) {

        try {
            String requestBalance = UserSession.getBalance();

            if (selectedWallet == 2) {
                walletType = getResources().getString(R.string.dmr_bal);
                // The balance holds both wallets separated by "|": for "500|120", wallet 2 shows
                // "120"; with no "|", indexOf returns -1 and the whole string is shown.
                requestBalance = requestBalance.substring(requestBalance.indexOf("|") + 1);
            } else {
                walletType = "Regular";
                // For "500|120", wallet 1 shows "500"; a balance without "|" is shown unchanged.
                if (requestBalance.contains("|"))
                    requestBalance = requestBalance.substring(0, requestBalance.indexOf("|"));
            }
            String message = ("Are you sure you want to send topup request? " +
                    "\nTopup Amount : " + amountInput.getText().toString() +
                    "\nWallet Type : " + walletType +
                    "\nRequest To : " + requestToName +
                    "\nCurrent Bal : " + requestBalance);

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            builder.setIcon(R.drawable.confirmation);
            builder.setTitle(R.string.app_name);
            builder.setMessage(message);
            builder.setPositiveButton("Confirm",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                            try {
                                submitTopupRequest(TopupRequest.this, BaseActivity.selectedWallet);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    });
            // Not cancelable, so back or an outside tap cannot close the dialog; the user must
            // pick Confirm or Cancel.
            builder.setCancelable(false);
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 100 handles a camera result that carries only a thumbnail bitmap in the "data"
     * extra; any other request code is passed to super only.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 100:
                try {
                    // A null intent or missing extras throws here and is caught by the outer
                    // catch, leaving the image fields unchanged.
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    File dcimDir = Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    // Writes into a hidden .temp folder under the public DCIM directory; mkdir
                    // returns false when the folder already exists, which is harmless here.
                    File dir = new File(dcimDir.getAbsolutePath() + "/.temp/");
                    dir.mkdir();
                    File file = null;
                    try {
                        // createTempFile puts random digits between the prefix and suffix, for
                        // example topup123456.jpg, so the name always ends in ".jpg".
                        file = File.createTempFile("topup", ".jpg", dir);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    ByteArrayOutputStream bytes1 = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes1);
                    byte[] byteArray = bytes1.toByteArray();
                    // write the photo into the temp file
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.write(byteArray);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    // Because the file name ends in ".jpg", the format check below always passes
                    // for this path and the JPEG branch is taken.
                    final Uri uri = Uri.fromFile(file);
                    // imagePath receives the file's display name from the inherited getFileName,
                    // and it is sent with the request.
                    imagePath = getFileName(uri, TopupRequest.this);

                    if (!uri.toString().contains(".jpg") && !uri.toString().contains(".jpeg") && !uri.toString().contains(".png")) {
                        showErrorDialog(TopupRequest.this,
                                "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                    } else {
                        try {
                            InputStream stream = getContentResolver().openInputStream(
                                    uri);
                            Bitmap bitmap = BitmapFactory.decodeStream(stream);
                            ByteArrayOutputStream bytes2 = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes2);
                            receiptImage.setImageBitmap(bitmap);
                            if (uri.toString().contains(".png")) {
                                imageExtension = "png";
                                // Re-encoded at quality 40 for upload, although the file on disk
                                // was written at quality 100.
                                imageBase64 = BasePage.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.PNG,40);
                            } else {
                                imageExtension = "jpg";
                                imageBase64 = BasePage.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG,40);
                            }

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
        Intent it = new Intent(TopupRequest.this, HomePage.class);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra("backpage", "home");
        startActivity(it);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topup_request);

        // The CrashHandler is installed only when it is not already the default, so recreating the
        // screen does not replace it again.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashHandler(this));
        }

        setupToolbar();
        showTitle(getResources().getString(R.string.topuprequest));
        // The wallet always starts at 1, whatever an earlier screen left in the shared field.
        selectedWallet = 1;
        dbHelper = new DbHelper(this);
        paymentModeNames = new ArrayList<String>();
        bankList = new ArrayList<BankDetail>();

        paymentSpinner = (Spinner) findViewById(R.id.paymentOption);
        bankSpinner = (Spinner) findViewById(R.id.bankOption);
        amountInput = (EditText) findViewById(R.id.amount);
        remarksInput = (EditText) findViewById(R.id.remarks);
        bankLayout = (LinearLayout) findViewById(R.id.llbankoption);
        submitButton = (Button) findViewById(R.id.buttonSubmit);
        bankLabel = (TextView) findViewById(R.id.txtbankOption);
        parentRadio = (RadioButton) findViewById(R.id.rd_parent);
        adminRadio = (RadioButton) findViewById(R.id.rd_admin);
        uploadLayout = (LinearLayout) findViewById(R.id.upload_layout);
        smsPinInput = (EditText) findViewById(R.id.et_smspin);
        radioGroup = (LinearLayout) findViewById(R.id.radioGroup);
        receiptImage = (ImageView) findViewById(R.id.receipt_image);
        refNoInput = (EditText) findViewById(R.id.RefNo);


        paymentModeCursor = dbHelper.getData(DbHelper.TABLE_PAYMENT_MODE);

        // The same isSmsPinRequired flag decides later whether submit checks the PIN.
        if (UserSession.isSmsPinRequired()) {
            smsPinInput.setVisibility(View.VISIBLE);
        } else {
            smsPinInput.setVisibility(View.GONE);
        }

        // Rebuilds paymentModeIds from the local table as payment-mode name to ID. With duplicate
        // names, the later row's ID wins. A missing or empty table falls back to fetching from the
        // server.
        if (paymentModeCursor != null && paymentModeCursor.getCount() > 0) {
            // The map is rebuilt from scratch on every creation, so a table row removed since the
            // last load no longer resolves; a cursor holding a null PaymentMode value adds a null
            // name to both the list and the map.
            com.norvalia.BasePage.paymentModeIds = new HashMap<String, Integer>();
            paymentModeCursor.moveToFirst();
            do {
                lastPaymentId = paymentModeCursor.getInt(paymentModeCursor.getColumnIndex("ID"));
                selectedPaymentMode = paymentModeCursor.getString(paymentModeCursor.getColumnIndex("PaymentMode"));
                paymentModeNames.add(selectedPaymentMode);
                com.norvalia.BasePage.paymentModeIds.put(selectedPaymentMode, lastPaymentId);
            } while (paymentModeCursor.moveToNext());
        } else
            loadPaymentModes();

        // When the table was empty, paymentModeNames is still empty here and the loadPaymentModes
        // callback later swaps in a filled adapter.
        paymentModeAdapter = new FilterableStringAdapter(this, R.layout.listview_raw, R.id.desc, paymentModeNames);
        paymentSpinner.setAdapter(paymentModeAdapter);
        bankLabel.setVisibility(View.GONE);
        bankSpinner.setVisibility(View.GONE);
        bankLayout.setVisibility(View.GONE);

        String[] permissions;

        // From API 33, READ and WRITE_EXTERNAL_STORAGE no longer grant media access, so only
        // CAMERA is requested there; older versions also ask for both storage permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+
            permissions = new String[]{
                    Manifest.permission.CAMERA
            };
        } else {
            // Android 12 & below
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
        }

        // Asks with request code 1 only when at least one permission is missing, so an
        // already-granted user sees no prompt.
        if (!BasePage.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }

        receiptImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSourceDialog();
            }
        });

        paymentSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Positions 0 and 1 hide the bank views and clear the bank list and stored
                        // image; from position 2 on, the bank and upload views show and banks load
                        // for the current recipient, e.g. position 2 with admin checked calls
                        // loadBankList(3).
                        if (position > 1) {
                            bankOptionVisible = true;
                            bankLabel.setVisibility(View.VISIBLE);
                            bankSpinner.setVisibility(View.VISIBLE);
                            bankLayout.setVisibility(View.VISIBLE);
                            uploadLayout.setVisibility(View.VISIBLE);
                            if (adminRadio.isChecked()) {
                                loadBankList(3);
                            } else {
                                loadBankList(2);
                            }

                        } else {
                            bankOptionVisible = false;
                            bankLabel.setVisibility(View.GONE);
                            bankSpinner.setVisibility(View.GONE);
                            bankLayout.setVisibility(View.GONE);
                            imagePath = "";
                            imageBase64 = "";
                            imageExtension = "";
                            bankList.clear();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        // Checking admin sends recipient code "2" and, if bank views are showing, reloads banks
        // with code 3; unchecking does nothing here.
        adminRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    requestPersonCode = "2";
                    requestToName = "Admin";
                    if (bankOptionVisible) {
                        loadBankList(3);
                    }
                }
            }
        });

        // Checking parent sends code "1" and, if bank views are showing, reloads banks with code
        // 2.
        parentRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    requestPersonCode = "1";
                    requestToName = "Parent";
                    if (bankOptionVisible) {
                        loadBankList(2);
                    }
                }
            }
        });

        // Above member level 1 the recipient choice is hidden and fixed to Parent; setChecked also
        // fires the parent listener, which sets the same values.
        if (UserSession.getMemberLevel() > 1) {
            radioGroup.setVisibility(View.GONE);
            requestPersonCode = "1";
            requestToName = "Parent";
            parentRadio.setChecked(true);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = "";
                // Parsed before the checks so the amount <= 0 branch sees the current text; empty
                // text leaves amount unchanged, but the empty-text branch below catches that case
                // first.
                if (amountInput.getText().toString().length() != 0)
                    amount = Integer.parseInt(amountInput.getText().toString());

                // Position 0 counts as no payment mode chosen; the checks run in order, so only
                // the first failing one is reported.
                if (paymentSpinner.getSelectedItemPosition() <= 0) {
                    showErrorDialog(
                            TopupRequest.this,
                            getResources()
                                    .getString(
                                            R.string.plsselectpaymethod),
                            R.drawable.error);
                    paymentSpinner.requestFocus();
                } else if (amountInput.getText().toString().length() == 0) {
                    showErrorDialog(TopupRequest.this,
                            getResources()
                                    .getString(R.string.plsenteramnt),
                            R.drawable.error);
                    amountInput.requestFocus();
                } else if (amount <= 0) {
                    showErrorDialog(TopupRequest.this,
                            getResources().getString(
                                    R.string.plsentercrectamnt),
                            R.drawable.error);
                    amountInput.requestFocus();
                } else if (!adminRadio.isChecked() && !parentRadio.isChecked()) {
                    showErrorDialog(TopupRequest.this,
                            "Please Select Request Person", R.drawable.error);
                } else {
                    // With a PIN required, validatePin must pass before the bank and wallet steps
                    // run; on failure the inherited pinErrorMessage is shown and focus moves to
                    // the PIN field.
                    if (UserSession.isSmsPinRequired()) {
                        pin = smsPinInput.getText().toString();


                        if (!validatePin(TopupRequest.this, pin)) {
                            showErrorDialog(TopupRequest.this,
                                    com.norvalia.BasePage.pinErrorMessage, R.drawable.error);
                            smsPinInput.requestFocus();
                            return;
                        } else {

                            // A bank is required only while the bank spinner is visible; position
                            // 0 is rejected, and the chosen position indexes bankList directly, so
                            // the adapter must list the banks in the same order as bankList.
                            if (bankSpinner.getVisibility() == View.VISIBLE) {

                                if (bankSpinner.getSelectedItemPosition() <= 0) {
                                    showErrorDialog(TopupRequest.this,
                                            "Please Select Bank", R.drawable.error);
                                    bankSpinner.requestFocus();
                                    return;
                                } else {
                                    BankDetail data = bankList.get(bankSpinner.getSelectedItemPosition());
                                    // The bank ID arrives as text from the bank-list reply and is
                                    // parsed to int here.
                                    bankId = Integer.parseInt(data.getBankId());
                                    bankName = data.getBankName();
                                }

                            }


                            String strPaymentMode = paymentSpinner.getSelectedItem().toString();
                            // Maps the shown name back to its ID through paymentModeIds, which
                            // onCreate fills from the local table. Unboxing into int throws
                            // NullPointerException when the name has no entry, and this line sits
                            // outside the try below.
                            selectedPaymentId = com.norvalia.BasePage.paymentModeIds.get(strPaymentMode);
                            try {
                                // With two wallets, showWalletSelection offers the two labels for
                                // the user to choose; otherwise wallet 1 is fixed and
                                // onWalletSelected is called directly to show the confirmation.
                                if (UserSession.getWalletCount() == 2) {
                                    CharSequence[] items = {"Prepaid & Dth Balance", "All Other services Balance"};
                                    showWalletSelection(TopupRequest.this, items);
                                } else {
                                    selectedWallet = 1;
                                    onWalletSelected(1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }

                    } else {

                        // Same bank check as the PIN branch, for users who need no PIN.
                        if(bankSpinner.getVisibility() == View.VISIBLE)
                        {
                            if(bankSpinner.getSelectedItemPosition() <= 0)
                            {
                                showErrorDialog(TopupRequest.this, "Please Select Bank", R.drawable.error);
                                bankSpinner.requestFocus();
                                return;
                            }
                            else
                            {
                                BankDetail data = bankList.get(bankSpinner.getSelectedItemPosition());
                                bankId = Integer.parseInt(data.getBankId());
                                bankName = data.getBankName();
                            }

                        }


                        String strPaymentMode = paymentSpinner.getSelectedItem().toString();
                        // Same name-to-ID lookup as in the PIN branch, with the same unboxing
                        // behaviour.
                        selectedPaymentId = com.norvalia.BasePage.paymentModeIds.get(strPaymentMode);

                        try {
                            // Same wallet step as the PIN branch: a choice dialog for two wallets,
                            // otherwise wallet 1 and straight to the confirmation.
                            if(UserSession.getWalletCount() == 2){
                                CharSequence[] items = {"Prepaid & Dth Balance", "All Other services Balance"};

                                showWalletSelection(TopupRequest.this, items);

                            }
                            else{
                                selectedWallet = 1;

                                onWalletSelected(1);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing the progress dialog when the screen pauses keeps a dialog from outliving its
        // window if the activity is then destroyed.
        dismissProgress();
    }


    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 100 opens the gallery only when the first two results are both granted, and code
        // 200 when the first one is; codes 1 from onCreate and 8 from openCamera reach only super.
        if (requestCode == 100) {
            if (grantResults.length > 0) {
                boolean cameraGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean storageGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                if (cameraGranted && storageGranted) {
                    openGallery();
                } else {
                    Toast.makeText(this,
                            "Please Enable Camera and Storage Permissions",
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        else if (requestCode == 200) {

            if (grantResults.length > 0) {
                boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    openGallery();
                } else {
                    Toast.makeText(this,
                            "Please Enable Storage Permissions",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Builds the picker only when the count of denied permissions equals imagePickerItems.length.
     * The chosen image is scaled, previewed and encoded at quality 40: as PNG when the URI contains
     * ".png", else as JPEG.
     */
    @Override
    public void onPermissionsDenied(int requestCode, ArrayList<String> deniedPermissions) {

        // Proceeds only when every item in imagePickerItems was denied, counting by size alone.
        if (imagePickerItems.length == deniedPermissions.size()) {
            try {
                ImagePickerDialog dialog = new ImagePickerDialog(this, 1);

                dialog.setOnImageSelectedListener(new ImagePickerDialog.OnImageSelectedListener() {
                    @Override
                    public void onImageSelected(final Uri uri) {
                        if (!uri.toString().contains(".jpg") && !uri.toString().contains(".jpeg") && !uri.toString().contains(".png")) {
                            showErrorDialog(TopupRequest.this,
                                    "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                        } else {
                            try {
                                InputStream stream = getContentResolver().openInputStream(
                                        uri);
                                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                                // The bitmap is replaced by the scaled result before both the
                                // preview and the Base64 text, so the upload matches what is
                                // shown.
                                bitmap = BitmapHelper.scaleBitmap(bitmap, 400);
                                receiptImage.setImageBitmap(bitmap);
                                if (uri.toString().contains(".png")) {
                                    imageExtension = "png";
                                    imageBase64=BasePage.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.PNG,40);

                                } else {
                                    imageExtension = "jpg";
                                    imageBase64=BasePage.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG,40);

                                }

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                dialog.setImageName("Topuprecip");
                dialog.setTitle(getResources().getString(R.string.app_name));
                dialog.setTitleColor(Color.CYAN);

                // Closing the picker without an image does nothing, so any image chosen earlier
                // stays in the static fields.
                dialog.setOnNoImageListener(new ImagePickerDialog.OnNoImageListener() {
                    @Override
                    public void onNoImage() {
                    }
                });

                dialog.show();

            } catch (Exception e) {
                e.printStackTrace();
                // A failure while building or showing the picker is shown to the user with the
                // exception's own message.
                showErrorDialog(this, e.getMessage(), R.drawable.error);
            }
        }
    }


}
