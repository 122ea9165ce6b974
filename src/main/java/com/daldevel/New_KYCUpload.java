/*
 * Collects a member's PAN number and other identity-document numbers with a photo of each
 * document, then sends them in one SOAP request and shows the server's verdict. Tapping an image
 * sets the static selectedImageType and opens a Camera/Gallery chooser. The camera or gallery
 * result goes through the crop screen into loadSelectedImage, which uses that key to pick the
 * preview and the Base64 data and type fields to fill. Submit validates the fields, packs every
 * number and image into the request through RequestBuilder and BasePage.buildSoapRequest, posts
 * it, and on status 0 clears the form. onActivityResult is a separate path for request code 100
 * that reads a thumbnail bitmap from the result's "data" extra and fills the same fields.
 */
package com.daldevel;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.norvalia.AppStrings;
import com.norvalia.BasePage;
import com.norvalia.RequestBuilder;
import com.norvalia.model.FirmItem;
import com.norvalia.model.UserSession;
import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.daldevel.adapter.AutoCompleteAdapter;
import com.daldevel.crash.CrashHandler;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import com.daldevel.permission.PermissionCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class New_KYCUpload extends BaseActivity implements PermissionCallback {

    private EditText panNumber, aadhaarNumber, drivingNumber, electionNumber, gstNumber;
    private ImageView pancardImage, aadhaarImage, drivingImage, electionImage, gstImage, aadhaarBackImage;
    private RadioButton selfRadio;
    private AutoCompleteTextView memberAutoComplete;
    private LinearLayout memberLayout;
    private Button submitButton;

    /**
     * Stays null unless the user level shows the member picker and loadFirmList returns a list;
     * nothing else reads it after the adapter is built.
     */
    private ArrayList<FirmItem> memberList = null;
    private AutoCompleteAdapter memberAdapter;
    /**
     * Code sent as the member for the KYC request. It starts as the session member's code, and an
     * empty value makes submit stop with the select-member dialog.
     */
    private String selectedMemberCode = "";
    /**
     * openCamera sets this just before launching the camera, and the camera callback reads it
     * back. It must not change while a capture is in progress, and it is kept in the saved state
     * for a recreation while the camera is open.
     */
    private Uri cameraImageUri;

    /**
     * Base64 text of each chosen document image, filled by loadSelectedImage or onActivityResult.
     * An empty string means no image was chosen, and only panImageData is checked before submit.
     * Success resets all of them to empty.
     */
    private String panImageData = "", aadhaarImageData = "", drivingImageData = "", electionImageData = "", gstImageData="";
    /**
     * Holds "png" or "jpg" and is always set together with the matching data field, so the server
     * gets a format for each image that is present and an empty type for each that is absent.
     */
    private String panImageType = "", aadhaarImageType = "", drivingImageType = "", electionImageType = "", gstImageType="";
    /**
     * Image data and format for the back side of the Aadhaar card. Unlike the other documents it
     * has no number field, and it is optional.
     */
    private String aadhaarBackImageData="", aadhaarBackImageType="";

    /**
     * Key of the image slot the user last tapped: "pancard", "aadhar", "aadharback", "driving",
     * "election" or "gst". Any other value makes a returned image fill no slot. Being static, it
     * is shared by every instance of this activity and outlives a recreation in the same process,
     * which lets a result that arrives after recreation still reach the right slot.
     */
    private static String selectedImageType = "";

    /**
     * Launchers are registered in field initializers because registerForActivityResult must run
     * before the activity reaches STARTED. A registration in a click handler would throw. This one
     * handles the gallery pick: a cancelled pick or a result with no data or no Uri is ignored,
     * and any picked Uri goes on to cropping.
     */
    private final ActivityResultLauncher<Intent> pickImageLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Uri sourceUri = result.getData().getData();
                    if (sourceUri != null) {
                        startCrop(sourceUri);
                    }
                }
            });

    /**
     * TakePicture writes the full-size photo to the Uri passed to launch, which openCamera stores
     * in cameraImageUri, and reports only a boolean. So the callback crops from that field, not
     * from a returned Uri. When success is false, for example after the user backs out of the
     * camera, nothing happens and the slot keeps its old image.
     */
    private final ActivityResultLauncher<Uri> cameraLauncher =
            registerForActivityResult(new ActivityResultContracts.TakePicture(), success -> {
                if (success) {
                    startCrop(cameraImageUri);
                }
            });

    /**
     * Last step of both the camera and the gallery paths. A successful crop yields a content Uri
     * for the cropped file, which is loaded into the slot named by selectedImageType. A failed
     * crop only shows a toast with the error message.
     */
    private final ActivityResultLauncher<CropImageContractOptions> cropLauncher =
            registerForActivityResult(new CropImageContract(), result -> {
                if (result.isSuccessful()) {
                    Uri resultUri = result.getUriContent();
                    if (resultUri != null) {
                        loadSelectedImage(resultUri);
                    }
                } else {
                    Exception error = result.getError();
                    Toast.makeText(
                            this,
                            "Crop failed: " + error.getMessage(),
                            Toast.LENGTH_SHORT
                    ).show();
                }
            });


    /**
     * Builds the screen. It restores the pending camera Uri, asks for missing permissions, shows
     * the session info message, wires up the member picker for one user level, and attaches the
     * submit and image-tap handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else so that a camera result delivered right after recreation
        // can still find the file it should crop.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        }
        setContentView(R.layout.new_kyc_upload);
        showTitle(getResources().getString(R.string.kyc_upload));

        String[] requiredPermissions;

        // On Android 13 and later only CAMERA is requested, because the storage permissions do not
        // cover images there. Older versions also ask for read and write storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+
            requiredPermissions = new String[]{
                    Manifest.permission.CAMERA
            };
        } else {
            // Android 12 and below
            requiredPermissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
        }

        // Permissions are requested only when at least one is missing, and the screen is set up
        // the same way whatever the user answers.
        if (!BasePage.hasPermissions(this, requiredPermissions)) {
            ActivityCompat.requestPermissions(
                    this,
                    requiredPermissions,
                    1
            );
        }

        // An info dialog with the session's message opens every time the screen is created, before
        // any field is bound.
        BasePage.showErrorDialog(New_KYCUpload.this, UserSession.getInfoMessage(), R.drawable.information);

        panNumber = findViewById(R.id.proof_pancard_no);
        aadhaarNumber = findViewById(R.id.proof_aadhaarcard_no);
        drivingNumber = findViewById(R.id.proof_driving_no);
        electionNumber = findViewById(R.id.proof_election_no);
        gstNumber = findViewById(R.id.proof_gst_no);

        aadhaarBackImage = findViewById(R.id.proof_aadhaarcardback_image);
        pancardImage = findViewById(R.id.proof_pancard_image);
        aadhaarImage = findViewById(R.id.proof_aadhaarcard_image);
        drivingImage = findViewById(R.id.proof_driving_image);
        electionImage = findViewById(R.id.proof_election_image);
        gstImage = findViewById(R.id.proof_gst_image);

        selfRadio = findViewById(R.id.rdbSelf);
        memberAutoComplete = findViewById(R.id.autoCompleteMember);
        memberLayout = findViewById(R.id.memberLayou);
        submitButton = findViewById(R.id.submitBtn);

        // This default stands for every level that hides the member picker, and it stays the
        // submitted code whenever the "self" radio stays checked.
        selectedMemberCode = UserSession.getMemberCode();

        // The member picker appears only for the user level one below levelLimit. Every other
        // level submits KYC under the logged-in member's own code.
        if (AppStrings.userLevel == AppStrings.levelLimit - 1) {
            memberLayout.setVisibility(View.VISIBLE);
            // If loadFirmList returns null, the picker layout still shows but gets no adapter or
            // listeners, so the form keeps submitting under the session member's code.
            memberList = loadFirmList(this, "");

            if (memberList != null) {
                memberAdapter = new AutoCompleteAdapter(
                        this,
                        R.layout.autocompletetextview_layout,
                        memberList
                );

                // Suggestions start only after three characters are typed. With "ab" the list
                // stays closed, and with "abc" the adapter filters.
                memberAutoComplete.setThreshold(3);
                memberAutoComplete.setAdapter(memberAdapter);

                // Toggling "self" switches both the field's visibility and the code. Checking it
                // again after a member was chosen throws that choice away and goes back to the
                // session code.
                selfRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        memberAutoComplete.setVisibility(View.GONE);
                        selectedMemberCode = UserSession.getMemberCode();
                    } else {
                        memberAutoComplete.setVisibility(View.VISIBLE);
                        // Unchecking "self" clears the code, and it stays empty until a suggestion
                        // is tapped. Submit asks for a member until then.
                        selectedMemberCode = "";
                    }
                });

                // Reads the member code from the adapter's current, filtered list at the tapped
                // position. If anything throws, the only action is to install CrashHandler as the
                // thread's default uncaught-exception handler, and selectedMemberCode keeps its
                // previous value.
                memberAutoComplete.setOnItemClickListener((parent, view, position, id) -> {
                    if (memberAdapter.getCount() > 0) {
                        try {
                            hideKeyboard(New_KYCUpload.this);
                            FirmItem item = memberAdapter.getItem(position);
                            selectedMemberCode = item.getMemberCode();
                        } catch (Exception e) {
                            Thread.setDefaultUncaughtExceptionHandler(
                                    new CrashHandler(New_KYCUpload.this)
                            );
                        }
                    }
                });
            }
        } else {
            memberLayout.setVisibility(View.GONE);
        }

        // Any exception in validation or submission is caught and printed here, so the user sees
        // no dialog for it.
        submitButton.setOnClickListener(v -> {
            try {
                String pancardNo = panNumber.getText().toString();
                String aadhaarcardNo = aadhaarNumber.getText().toString();
                String electionNo = electionNumber.getText().toString();
                String gstNo = gstNumber.getText().toString();
                String drivingNo = drivingNumber.getText().toString();

                // Checks run in this order: first the PAN number, then at least one of the
                // Aadhaar, election, GST or driving numbers, then the PAN image, then the member. Only the PAN
                // image is mandatory; every other image may stay empty. Input is not trimmed, so a
                // single space counts as entered.
                if(pancardNo.length() <= 0) {
                    BasePage.showErrorDialog(New_KYCUpload.this, "Enter Pan Number", R.drawable.error);
                    panNumber.requestFocus();
                } else if (aadhaarcardNo.length() <= 0 && electionNo.length() <= 0 && gstNo.length() <= 0 && drivingNo.length() <= 0) {
                    BasePage.showErrorDialog(New_KYCUpload.this, "Please Enter Details Of Aadhaar Card OR Driving License OR Election Card OR GST No.", R.drawable.error);
                    aadhaarNumber.requestFocus();
                } else if(panImageData.equals("")) {
                    BasePage.showErrorDialog(New_KYCUpload.this, "Please Select Pan Card Image", R.drawable.error);
                    pancardImage.requestFocus();
                } else if (selectedMemberCode.length() <= 0) {
                    BasePage.showErrorDialog(New_KYCUpload.this, getResources().getString(R.string.plsselectmember), R.drawable.error);
                    memberAutoComplete.requestFocus();
                } else {
                    // Only the raw field text is passed on. The image data, image types and member
                    // code are read from fields inside submitKyc.
                    submitKyc(pancardNo, aadhaarcardNo, electionNo, gstNo, drivingNo);
                }
            }catch (Exception e) {
                // Swallowing the exception keeps a failure in reading the views or building the
                // request from closing the activity.
                e.printStackTrace();
            }
        });

        // showImageSourceDialog returns as soon as the dialog is shown, and the choice runs later
        // on the main thread. So assigning selectedImageType after the call still happens before
        // any camera or gallery result can come back. The same holds for every image slot below.
        pancardImage.setOnClickListener(view -> {
            showImageSourceDialog();
            selectedImageType = "pancard";
        });

        // Key "aadhar" routes the returned image to the Aadhaar front preview and its data fields.
        aadhaarImage.setOnClickListener(view -> {
            showImageSourceDialog();
            selectedImageType = "aadhar";
        });

        // Key "aadharback" routes the returned image to the Aadhaar back preview.
        aadhaarBackImage.setOnClickListener(view -> {
            showImageSourceDialog();
            selectedImageType = "aadharback";
        });

        // Key "driving" routes the returned image to the driving licence preview.
        drivingImage.setOnClickListener(view -> {
            showImageSourceDialog();
            selectedImageType = "driving";
        });

        // Key "election" routes the returned image to the election card preview.
        electionImage.setOnClickListener(view -> {
            showImageSourceDialog();
            selectedImageType = "election";
        });

        // Key "gst" routes the returned image to the GST preview.
        gstImage.setOnClickListener(view -> {
            showImageSourceDialog();
            selectedImageType = "gst";
        });
    }

    /**
     * Sends the KYC data when a network is available. It shows a progress dialog, posts the SOAP
     * body, and handles the result in the listener callbacks, which dismiss the progress in every
     * branch that is reached.
     */
    private void submitKyc(
            String pancardNo,
            String aadhaarcardNo,
            String electionNo,
            String gstNo,
            String drivingNo
    ) {
        try {
            // With no network, the method shows the check-internet dialog and returns before the
            // progress dialog is shown, so there is nothing to dismiss.
            if (!BasePage.isNetworkConnected(this)) {
                BasePage.showErrorDialog(
                        this,
                        getResources().getString(R.string.checkinternet),
                        R.drawable.error
                );
                return;
            }

            BasePage.showProgressDialog(this);

            String METHOD_NAME = "MemberKYCUpload";

            // Argument order matters to the builder: the fixed "MKU" code and the member code come
            // first, then number, image data and type for PAN, Aadhaar front, Aadhaar back (data
            // and type only), driving, election and GST. Absent optional images go in as empty
            // strings.
            String requestString = RequestBuilder.buildKycUploadRequest(
                    "MKU",
                    selectedMemberCode,
                    pancardNo,
                    panImageData,
                    panImageType,
                    aadhaarcardNo,
                    aadhaarImageData,
                    aadhaarImageType,
                    aadhaarBackImageData,
                    aadhaarBackImageType,
                    drivingNo,
                    drivingImageData,
                    drivingImageType,
                    electionNo,
                    electionImageData,
                    electionImageType,
                    gstNo,
                    gstImageData,
                    gstImageType
            );

            // The same METHOD_NAME names the SOAP operation here and tags the request below, so
            // the two must change together.
            String requestBody = BasePage.buildSoapRequest(
                    requestString,
                    METHOD_NAME
            );

            // The body is sent as raw bytes with a SOAP 1.2 content type. The no-argument getBytes
            // uses the platform default charset for the encoding.
            ANRequest.PostRequestBuilder anRequest = AndroidNetworking.post("https://www.service-host.example/mRechargeWSA/Service.asmx");
            anRequest.setContentType("application/soap+xml");
            anRequest.addByteBody(requestBody.getBytes());
            anRequest.setTag(METHOD_NAME);

            // HIGH priority moves this request ahead of lower-priority requests queued in the same
            // networking library.
            anRequest.setPriority(Priority.HIGH);

            anRequest.build().getAsString(new StringRequestListener() {

                // Called on transport or HTTP failure. The progress is dismissed first, so the
                // error dialog is not hidden behind the spinner.
                @Override
                public void onError(ANError anError) {

                    BasePage.dismissProgress();

                    // A non-zero error code means a server response with an error status arrived,
                    // so its code and body are logged. With code 0 only the detail text is logged.
                    if (anError.getErrorCode() != 0) {
                        Log.d("KycUpload", "onError errorCode : " + anError.getErrorCode());
                        Log.d("KycUpload", "onError errorBody : " + anError.getErrorBody());
                    }

                    Log.d("KycUpload", "onError errorDetail : " + anError.getErrorDetail());

                    // Every kind of failure ends in the same generic error dialog, and the form
                    // and chosen images are kept so the user can submit again.
                    BasePage.showErrorDialog(
                            New_KYCUpload.this,
                            getResources().getString(R.string.error_occured),
                            R.drawable.error
                    );
                }

                @Override
                public void onResponse(String responseresult) {

                    BasePage.dismissProgress();

                    // An empty body ends the call with no dialog at all. The progress is already
                    // dismissed above.
                    if (responseresult.isEmpty()) {
                        return;
                    }

                    BasePage.dismissProgress();

                    try {
                        // Cuts the JSON out of the envelope, from the first "{" through the last
                        // "}". For a body like <r>{"MRRESP":{"STCODE":0}}</r> this gives
                        // {"MRRESP":{"STCODE":0}}. With no "{" the start index is -1, substring
                        // throws, and the catch below shows the generic error.
                        String jsonText = responseresult.substring(
                                responseresult.indexOf("{"),
                                responseresult.lastIndexOf("}") + 1
                        );

                        JSONObject masterObject = new JSONObject(jsonText);

                        Log.d("KycUpload", masterObject + "");

                        // A missing MRRESP object or STCODE key throws JSONException, which also
                        // lands in the generic error dialog.
                        JSONObject responseObject =
                                masterObject.getJSONObject("MRRESP");

                        int statusCode = responseObject.getInt("STCODE");

                        // Status 0 is the only success value. Any other code shows the server's
                        // STMSG text with the error icon, and the form stays as it was.
                        if (statusCode == 0) {

                            // On success the server message appears with the success icon. Then
                            // every preview goes back to the gallery placeholder and the five
                            // number fields and the chosen images are emptied.
                            BasePage.showErrorDialog(
                                    New_KYCUpload.this,
                                    responseObject.getString("STMSG"),
                                    R.drawable.success
                            );

                            // LOLLIPOP AND ABOVE
                            if (Build.VERSION.SDK_INT >=
                                    Build.VERSION_CODES.LOLLIPOP) {

                                pancardImage.setImageDrawable(
                                        getResources().getDrawable(
                                                android.R.drawable.ic_menu_gallery,
                                                null
                                        )
                                );

                                aadhaarImage.setImageDrawable(
                                        getResources().getDrawable(
                                                android.R.drawable.ic_menu_gallery,
                                                null
                                        )
                                );

                                aadhaarBackImage.setImageDrawable(
                                        getResources().getDrawable(
                                                android.R.drawable.ic_menu_gallery,
                                                null
                                        )
                                );

                                drivingImage.setImageDrawable(
                                        getResources().getDrawable(
                                                android.R.drawable.ic_menu_gallery,
                                                null
                                        )
                                );

                                electionImage.setImageDrawable(
                                        getResources().getDrawable(
                                                android.R.drawable.ic_menu_gallery,
                                                null
                                        )
                                );

                                gstImage.setImageDrawable(
                                        getResources().getDrawable(
                                                android.R.drawable.ic_menu_gallery,
                                                null
                                        )
                                );

                            } else {

                                // OLD ANDROID SUPPORT
                                pancardImage.setImageDrawable(
                                        getResources().getDrawable(
                                                android.R.drawable.ic_menu_gallery
                                        )
                                );

                                aadhaarImage.setImageDrawable(
                                        getResources().getDrawable(
                                                android.R.drawable.ic_menu_gallery
                                        )
                                );

                                aadhaarBackImage.setImageDrawable(
                                        getResources().getDrawable(
                                                android.R.drawable.ic_menu_gallery
                                        )
                                );

                                drivingImage.setImageDrawable(
                                        getResources().getDrawable(
                                                android.R.drawable.ic_menu_gallery
                                        )
                                );

                                electionImage.setImageDrawable(
                                        getResources().getDrawable(
                                                android.R.drawable.ic_menu_gallery
                                        )
                                );

                                gstImage.setImageDrawable(
                                        getResources().getDrawable(
                                                android.R.drawable.ic_menu_gallery
                                        )
                                );
                            }

                            // After the reset, panImageData is empty again, so the next submit
                            // asks for a new PAN image. The member code and the radio choice are
                            // not touched here.
                            panImageData = aadhaarImageData = aadhaarBackImageData = drivingImageData = electionImageData = gstImageData = "";
                            panImageType = aadhaarImageType = aadhaarBackImageType = drivingImageType = electionImageType = gstImageType = "";
                            panNumber.setText("");
                            aadhaarNumber.setText("");
                            drivingNumber.setText("");
                            electionNumber.setText("");
                            gstNumber.setText("");

                        } else {

                            BasePage.showErrorDialog(
                                    New_KYCUpload.this,
                                    responseObject.getString("STMSG"),
                                    R.drawable.error
                            );
                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                        BasePage.showErrorDialog(
                                New_KYCUpload.this,
                                getResources().getString(R.string.error_occured),
                                R.drawable.error
                        );
                    }
                }
            });

        } catch (Exception e) {

            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Compresses at JPEG quality 40 and returns Base64 text. Base64.DEFAULT wraps the output with
     * line breaks every 76 characters, so a 3000-byte image becomes 4000 characters plus the line
     * breaks.
     */
    private String encodeJpegBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(
                Bitmap.CompressFormat.JPEG,
                40,
                baos
        );

        byte[] imageBytes = baos.toByteArray();

        return Base64.encodeToString(
                imageBytes,
                Base64.DEFAULT
        );
    }

    /**
     * Same as the JPEG encoder but in PNG format. PNG is lossless, so Bitmap.compress ignores the
     * quality value 40.
     */
    private String encodePngBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(
                Bitmap.CompressFormat.PNG,
                40,
                baos
        );

        byte[] imageBytes = baos.toByteArray();

        return Base64.encodeToString(
                imageBytes,
                Base64.DEFAULT
        );
    }

    /**
     * Builds a path in the app cache directory, such as IMG_1700000000000.jpg, from the current
     * milliseconds. No file is created here, because the camera app writes to it through the
     * FileProvider Uri.
     */
    private File createImageFile() {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String imageFileName = "IMG_" + timeStamp + ".jpg";

        File storageDir = getCacheDir();

        return new File(storageDir, imageFileName);
    }

    /**
     * Decodes the cropped image at full size, shows it in the preview of the tapped slot, and
     * stores its Base64 data and type. The format is chosen by whether the Uri text contains
     * ".png": ".../cropped.png" gives png and any other Uri gives jpg. If decoding returns null,
     * the preview is cleared, the encoder throws, the toast shows, and the slot's old data field
     * is kept.
     */
    private void loadSelectedImage(Uri uri) {
        try {
            InputStream inputStream =
                    getContentResolver().openInputStream(uri);

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

            // The stream is closed right after decoding, since the bitmap no longer needs it.
            if (inputStream != null) {
                inputStream.close();
            }

            // Each branch repeats the same three steps for one slot: set the preview, pick the
            // format from the Uri, encode. An unknown selectedImageType leaves every slot
            // unchanged.
            if ("pancard".equals(selectedImageType)) {

                pancardImage.setImageBitmap(bitmap);

                if (uri.toString().contains(".png")) {

                    panImageType = "png";
                    panImageData = encodePngBase64(bitmap);

                } else {

                    panImageType = "jpg";
                    panImageData = encodeJpegBase64(bitmap);
                }
            }
            else if ("aadhar".equals(selectedImageType)) {

                aadhaarImage.setImageBitmap(bitmap);

                if (uri.toString().contains(".png")) {

                    aadhaarImageType = "png";
                    aadhaarImageData = encodePngBase64(bitmap);

                } else {

                    aadhaarImageType = "jpg";
                    aadhaarImageData = encodeJpegBase64(bitmap);
                }
            }
            else if("aadharback".equals(selectedImageType)) {

                aadhaarBackImage.setImageBitmap(bitmap);

                if (uri.toString().contains(".png")) {

                    aadhaarBackImageType = "png";
                    aadhaarBackImageData = encodePngBase64(bitmap);
                } else {

                    aadhaarBackImageType = "jpg";
                    aadhaarBackImageData = encodeJpegBase64(bitmap);
                }
            }
            else if ("gst".equals(selectedImageType)) {

                gstImage.setImageBitmap(bitmap);

                if (uri.toString().contains(".png")) {

                    gstImageType = "png";
                    gstImageData = encodePngBase64(bitmap);

                } else {

                    gstImageType = "jpg";
                    gstImageData = encodeJpegBase64(bitmap);
                }
            }
            else if ("election".equals(selectedImageType)) {

                electionImage.setImageBitmap(bitmap);

                if (uri.toString().contains(".png")) {

                    electionImageType = "png";
                    electionImageData = encodePngBase64(bitmap);

                } else {

                    electionImageType = "jpg";
                    electionImageData = encodeJpegBase64(bitmap);
                }
            }
            else if ("driving".equals(selectedImageType)) {

                drivingImage.setImageBitmap(bitmap);

                if (uri.toString().contains(".png")) {

                    drivingImageType = "png";
                    drivingImageData = encodePngBase64(bitmap);

                } else {

                    drivingImageType = "jpg";
                    drivingImageData = encodeJpegBase64(bitmap);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(
                    this,
                    "Error loading image",
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * When CAMERA is not yet granted, the method only asks for it with request code 8 and returns.
     * The user has to tap the image again after granting.
     */
    private void openCamera() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
        ) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.CAMERA
                    },
                    8
            );

            return;
        }

        // A new file name is made for each capture, so an earlier photo in the cache is not
        // overwritten.
        File imageFile = createImageFile();

        // getUriForFile throws IllegalArgumentException if no FileProvider is registered under the
        // package name plus ".provider" or if its paths do not cover the cache directory. Such an
        // exception would escape the dialog click.
        cameraImageUri = FileProvider.getUriForFile(
                this,
                getPackageName() + ".provider",
                imageFile
        );

        // The Uri is stored before launching, because the TakePicture callback reads the field
        // rather than receiving the Uri back.
        cameraLauncher.launch(cameraImageUri);
    }

    /**
     * ACTION_PICK on the external images collection lets the user choose one image. The result
     * goes to pickImageLauncher and then to cropping.
     */
    private void openGallery() {
        Intent intent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        );
        pickImageLauncher.launch(intent);
    }

    /**
     * Single entry point for opening the gallery, used by the chooser dialog and by the permission
     * results.
     */
    private void pickFromGallery() {
        openGallery();
    }

    /**
     * The indices of options decide the action: 0 opens the camera and 1 opens the gallery.
     * Reordering the array means changing the checks below too.
     */
    private void
    showImageSourceDialog() {
        final String[] options = {
                "Camera",
                "Gallery"
        };
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setTitle("Pick Image From")
                .setItems(
                        options,
                        (dialog, which) -> {
                            if (which == 0) {
                                openCamera();
                            } else if (which == 1) {
                                pickFromGallery();
                            }
                        }
                );
        builder.create().show();
    }
    /**
     * Opens the crop screen with guidelines shown and all other crop options left at their
     * defaults. Its result arrives in cropLauncher.
     */
    private void startCrop(Uri sourceUri) {
        CropImageOptions options =
                new CropImageOptions();
        options.guidelines =
                CropImageView.Guidelines.ON;
        CropImageContractOptions cropRequest =
                new CropImageContractOptions(
                        sourceUri,
                        options
                );
        cropLauncher.launch(cropRequest);
    }

    /**
     * Takes no action. A denial leaves the screen usable, and the image tap can request
     * permissions again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, ArrayList<String> deniedPermissions) {

    }

    /**
     * Handles request code 100 by reading a thumbnail Bitmap from the "data" extra. The bitmap is
     * written as a JPEG into a temp file, decoded back, and stored in the slot named by
     * selectedImageType. Each slot has its own block with the same steps.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 100) {

            /**PANCARD**/
            if(selectedImageType.equals("pancard")) {

                // The outer try wraps the whole block, so any exception, such as a null intent or
                // a missing "data" extra after a cancel, ends it silently with the slot unchanged.
                Bitmap bitmapfirst;

                try {
                    bitmapfirst = (Bitmap)intent.getExtras().get("data");

                    ByteArrayOutputStream byteArrayOutputStreamfirst = new ByteArrayOutputStream();

                    bitmapfirst.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStreamfirst);

                    // The temp folder is .temp inside the public DCIM directory. mkdir creates
                    // just that last level, and its false result when the folder already exists is
                    // ignored.
                    File destinationDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File mediaStorageDirectory = new File(destinationDirectory.getAbsolutePath() + "/.temp/");
                    mediaStorageDirectory.mkdir();

                    File image = null;
                    try {
                        // createTempFile adds a unique part between "topup" and ".jpg", so
                        // repeated captures do not collide.
                        image = File.createTempFile("topup",".jpg",mediaStorageDirectory);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                    // Quality 100 writes the thumbnail as a JPEG with the least loss before it is
                    // read back.
                    bitmapfirst.compress(Bitmap.CompressFormat.JPEG, 100, bytearrayoutputstream);
                    byte[] bytearray = bytearrayoutputstream.toByteArray();
                    FileOutputStream fileoutputstream = null;
                    try {
                        fileoutputstream = new FileOutputStream(image);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        fileoutputstream.write(bytearray);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fileoutputstream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fileoutputstream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A file Uri for the temp image. The getFileName result on the next line is
                    // not kept.
                    Uri readPic = Uri.fromFile(image);
                    getFileName(readPic, New_KYCUpload.this);
                    // Because createTempFile was given ".jpg", this Uri contains ".jpg", and the
                    // decoded image is stored as type jpg.
                    if(readPic.toString().contains(".jpg") || readPic.toString().contains(".jpeg") || readPic.toString().contains(".png")) {
                        try {

                            // The bitmap is decoded again from the saved file, and this copy is
                            // the one shown and encoded, so the upload matches what was written.
                            Bitmap bitmap =
                                    BitmapFactory.decodeStream(
                                            getContentResolver()
                                                    .openInputStream(readPic)
                                    );

                            ByteArrayOutputStream bytearrayoutputstream1 =
                                    new ByteArrayOutputStream();

                            bitmap.compress(
                                    Bitmap.CompressFormat.JPEG,
                                    100,
                                    bytearrayoutputstream1
                            );

                            pancardImage.setImageBitmap(bitmap);

                            if (readPic.toString().contains(".png")) {

                                panImageType = "png";
                                // The upload copy is re-encoded at quality 40 through BasePage,
                                // the same level as the crop path's encoders.
                                panImageData =
                                        BasePage.encodeBitmapToBase64(
                                                bitmap,
                                                Bitmap.CompressFormat.PNG,
                                                40
                                        );

                            } else {

                                panImageType = "jpg";
                                panImageData =
                                        BasePage.encodeBitmapToBase64(
                                                bitmap,
                                                Bitmap.CompressFormat.JPEG,
                                                40
                                        );

                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        BasePage.showErrorDialog(New_KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                    }
                } catch (Exception e) {
                }
            }

            /**AADHAR**/
            if(selectedImageType.equals("aadhar")) {

                Bitmap bitmapfirst;

                try {
                    // A cancelled result or a missing thumbnail throws here and is dropped by the
                    // empty catch, so the slot keeps its old image.
                    bitmapfirst = (Bitmap)intent.getExtras().get("data");

                    ByteArrayOutputStream byteArrayOutputStreamfirst = new ByteArrayOutputStream();

                    bitmapfirst.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStreamfirst);

                    File destinationDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File mediaStorageDirectory = new File(destinationDirectory.getAbsolutePath() + "/.temp/");
                    mediaStorageDirectory.mkdir();

                    File image = null;
                    try {
                        image = File.createTempFile("topup",".jpg",mediaStorageDirectory);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                    bitmapfirst.compress(Bitmap.CompressFormat.JPEG, 100, bytearrayoutputstream);
                    byte[] bytearray = bytearrayoutputstream.toByteArray();
                    FileOutputStream fileoutputstream = null;
                    try {
                        fileoutputstream = new FileOutputStream(image);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        fileoutputstream.write(bytearray);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fileoutputstream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fileoutputstream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Uri readPic = Uri.fromFile(image);
                    getFileName(readPic, New_KYCUpload.this);
                    if(readPic.toString().contains(".jpg") || readPic.toString().contains(".jpeg") || readPic.toString().contains(".png")) {
                        try {

                            Bitmap bitmap =
                                    BitmapFactory.decodeStream(
                                            getContentResolver()
                                                    .openInputStream(readPic)
                                    );

                            ByteArrayOutputStream bytearrayoutputstream1 =
                                    new ByteArrayOutputStream();

                            bitmap.compress(
                                    Bitmap.CompressFormat.JPEG,
                                    100,
                                    bytearrayoutputstream1
                            );

                            // The preview is updated before encoding, so it shows the new image
                            // even if encoding fails.
                            aadhaarImage.setImageBitmap(bitmap);

                            if (readPic.toString().contains(".png")) {

                                aadhaarImageType = "png";
                                aadhaarImageData = BasePage.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.PNG, 40);

                            } else {

                                aadhaarImageType = "jpg";
                                aadhaarImageData = BasePage.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 40);

                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        BasePage.showErrorDialog(New_KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                    }
                } catch (Exception e) {
                }
            }

            /**AADHAR-BACK**/
            if(selectedImageType.equals("aadharback")) {

                Bitmap bitmapfirst;

                try {
                    bitmapfirst = (Bitmap)intent.getExtras().get("data");

                    ByteArrayOutputStream byteArrayOutputStreamfirst = new ByteArrayOutputStream();

                    bitmapfirst.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStreamfirst);

                    File destinationDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File mediaStorageDirectory = new File(destinationDirectory.getAbsolutePath() + "/.temp/");
                    mediaStorageDirectory.mkdir();

                    File image = null;
                    try {
                        image = File.createTempFile("topup",".jpg",mediaStorageDirectory);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                    bitmapfirst.compress(Bitmap.CompressFormat.JPEG, 100, bytearrayoutputstream);
                    byte[] bytearray = bytearrayoutputstream.toByteArray();
                    FileOutputStream fileoutputstream = null;
                    try {
                        fileoutputstream = new FileOutputStream(image);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        fileoutputstream.write(bytearray);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fileoutputstream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fileoutputstream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Uri readPic = Uri.fromFile(image);
                    getFileName(readPic, New_KYCUpload.this);
                    if(readPic.toString().contains(".jpg") || readPic.toString().contains(".jpeg") || readPic.toString().contains(".png")) {
                        try {

                            Bitmap bitmap =
                                    BitmapFactory.decodeStream(
                                            getContentResolver()
                                                    .openInputStream(readPic)
                                    );

                            ByteArrayOutputStream bytearrayoutputstream1 =
                                    new ByteArrayOutputStream();

                            bitmap.compress(
                                    Bitmap.CompressFormat.JPEG,
                                    100,
                                    bytearrayoutputstream1
                            );

                            // Fills only the back-side fields, leaving the Aadhaar front image as
                            // it was.
                            aadhaarBackImage.setImageBitmap(bitmap);

                            if (readPic.toString().contains(".png")) {

                                aadhaarBackImageType = "png";
                                aadhaarBackImageData = BasePage.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.PNG, 40);

                            } else {

                                aadhaarBackImageType = "jpg";
                                aadhaarBackImageData = BasePage.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 40);

                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        BasePage.showErrorDialog(New_KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                    }
                } catch (Exception e) {
                }
            }

            /**DRIVING**/
            if(selectedImageType.equals("driving")) {

                Bitmap bitmapfirst;

                try {
                    bitmapfirst = (Bitmap)intent.getExtras().get("data");

                    ByteArrayOutputStream byteArrayOutputStreamfirst = new ByteArrayOutputStream();

                    bitmapfirst.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStreamfirst);

                    File destinationDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File mediaStorageDirectory = new File(destinationDirectory.getAbsolutePath() + "/.temp/");
                    mediaStorageDirectory.mkdir();

                    File image = null;
                    try {
                        image = File.createTempFile("topup",".jpg",mediaStorageDirectory);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                    bitmapfirst.compress(Bitmap.CompressFormat.JPEG, 100, bytearrayoutputstream);
                    byte[] bytearray = bytearrayoutputstream.toByteArray();
                    FileOutputStream fileoutputstream = null;
                    try {
                        fileoutputstream = new FileOutputStream(image);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        fileoutputstream.write(bytearray);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fileoutputstream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fileoutputstream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Uri readPic = Uri.fromFile(image);
                    getFileName(readPic, New_KYCUpload.this);
                    if(readPic.toString().contains(".jpg") || readPic.toString().contains(".jpeg") || readPic.toString().contains(".png")) {
                        try {

                            Bitmap bitmap =
                                    BitmapFactory.decodeStream(
                                            getContentResolver()
                                                    .openInputStream(readPic)
                                    );

                            ByteArrayOutputStream bytearrayoutputstream1 =
                                    new ByteArrayOutputStream();

                            bitmap.compress(
                                    Bitmap.CompressFormat.JPEG,
                                    100,
                                    bytearrayoutputstream1
                            );

                            // Stores the driving licence image, which is optional for submit.
                            drivingImage.setImageBitmap(bitmap);

                            if (readPic.toString().contains(".png")) {

                                drivingImageType = "png";
                                drivingImageData = BasePage.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.PNG, 40);

                            } else {

                                drivingImageType = "jpg";
                                drivingImageData = BasePage.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 40);

                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        BasePage.showErrorDialog(New_KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                    }
                } catch (Exception e) {
                }
            }

            /**ELECTION**/
            if(selectedImageType.equals("election")) {

                Bitmap bitmapfirst;

                try {
                    bitmapfirst = (Bitmap)intent.getExtras().get("data");

                    ByteArrayOutputStream byteArrayOutputStreamfirst = new ByteArrayOutputStream();

                    bitmapfirst.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStreamfirst);

                    File destinationDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File mediaStorageDirectory = new File(destinationDirectory.getAbsolutePath() + "/.temp/");
                    mediaStorageDirectory.mkdir();

                    File image = null;
                    try {
                        image = File.createTempFile("topup",".jpg",mediaStorageDirectory);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                    bitmapfirst.compress(Bitmap.CompressFormat.JPEG, 100, bytearrayoutputstream);
                    byte[] bytearray = bytearrayoutputstream.toByteArray();
                    FileOutputStream fileoutputstream = null;
                    try {
                        fileoutputstream = new FileOutputStream(image);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        fileoutputstream.write(bytearray);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fileoutputstream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fileoutputstream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Uri readPic = Uri.fromFile(image);
                    getFileName(readPic, New_KYCUpload.this);
                    if(readPic.toString().contains(".jpg") || readPic.toString().contains(".jpeg") || readPic.toString().contains(".png")) {
                        try {

                            Bitmap bitmap =
                                    BitmapFactory.decodeStream(
                                            getContentResolver()
                                                    .openInputStream(readPic)
                                    );

                            ByteArrayOutputStream bytearrayoutputstream1 =
                                    new ByteArrayOutputStream();

                            bitmap.compress(
                                    Bitmap.CompressFormat.JPEG,
                                    100,
                                    bytearrayoutputstream1
                            );

                            // Stores the election card image, which is optional for submit.
                            electionImage.setImageBitmap(bitmap);

                            if (readPic.toString().contains(".png")) {

                                electionImageType = "png";
                                electionImageData = BasePage.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.PNG, 40);

                            } else {

                                electionImageType = "jpg";
                                electionImageData = BasePage.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 40);

                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        BasePage.showErrorDialog(New_KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                    }
                } catch (Exception e) {
                }
            }

            /**GST**/
            if(selectedImageType.equals("gst")) {

                Bitmap bitmapfirst;

                try {
                    bitmapfirst = (Bitmap)intent.getExtras().get("data");

                    ByteArrayOutputStream byteArrayOutputStreamfirst = new ByteArrayOutputStream();

                    bitmapfirst.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStreamfirst);

                    File destinationDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File mediaStorageDirectory = new File(destinationDirectory.getAbsolutePath() + "/.temp/");
                    mediaStorageDirectory.mkdir();

                    File image = null;
                    try {
                        image = File.createTempFile("topup",".jpg",mediaStorageDirectory);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                    bitmapfirst.compress(Bitmap.CompressFormat.JPEG, 100, bytearrayoutputstream);
                    byte[] bytearray = bytearrayoutputstream.toByteArray();
                    FileOutputStream fileoutputstream = null;
                    try {
                        fileoutputstream = new FileOutputStream(image);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        fileoutputstream.write(bytearray);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fileoutputstream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fileoutputstream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Uri readPic = Uri.fromFile(image);
                    getFileName(readPic, New_KYCUpload.this);
                    if(readPic.toString().contains(".jpg") || readPic.toString().contains(".jpeg") || readPic.toString().contains(".png")) {
                        try {

                            Bitmap bitmap =
                                    BitmapFactory.decodeStream(
                                            getContentResolver()
                                                    .openInputStream(readPic)
                                    );

                            ByteArrayOutputStream bytearrayoutputstream1 =
                                    new ByteArrayOutputStream();

                            bitmap.compress(
                                    Bitmap.CompressFormat.JPEG,
                                    100,
                                    bytearrayoutputstream1
                            );

                            // Stores the GST image, which is optional for submit.
                            gstImage.setImageBitmap(bitmap);

                            if (readPic.toString().contains(".png")) {

                                gstImageType = "png";
                                gstImageData = BasePage.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.PNG, 40);

                            } else {

                                gstImageType = "jpg";
                                gstImageData = BasePage.encodeBitmapToBase64(bitmap, Bitmap.CompressFormat.JPEG, 40);

                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        BasePage.showErrorDialog(New_KYCUpload.this, "Support Only Image Formats(JPG,PNG)", R.drawable.error);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Keeps the pending camera Uri across recreation, for example after the system kills the app
     * while the camera app is in front, so TakePicture's callback still has a file to crop. A null
     * Uri is stored as null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    /**
     * Acts only on request codes 100 and 200, and any other code gets no handling here. An empty
     * results array, as happens when the request is interrupted, returns at once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
        );

        if (requestCode == 100) {

            if (grantResults.length <= 0) {
                return;
            }

            // For code 100, index 0 is read as camera and index 1 as storage, so the order of the
            // requested permissions must match. Only when both are granted does the gallery open,
            // and otherwise a long toast asks for both.
            boolean cameraGranted =
                    grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean storageGranted =
                    grantResults[1] == PackageManager.PERMISSION_GRANTED;

            if (cameraGranted && storageGranted) {

                pickFromGallery();

            } else {

                Toast.makeText(
                        this,
                        "Please Enable Camera and Storage Permissions",
                        Toast.LENGTH_LONG
                ).show();
            }

        }

        else if (requestCode == 200) {

            if (grantResults.length <= 0) {
                return;
            }

            // For code 200 only the first result counts. A grant opens the gallery, and a denial
            // shows a toast asking for storage access.
            boolean granted =
                    grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED;

            if (granted) {

                pickFromGallery();

            } else {

                Toast.makeText(
                        this,
                        "Please Enable Storage Permissions",
                        Toast.LENGTH_LONG
                ).show();
            }
        }
    }

    /**
     * Back always goes to HomePage with the "backpage" extra set to "home" and a slide animation,
     * then finishes this screen. super is not called, so the default back behaviour never runs.
     */
    @Override
    public void onBackPressed() {
        Intent homeIntent = new Intent(New_KYCUpload.this,
                HomePage.class);
        // CLEAR_TOP removes the activities above an existing HomePage instance instead of stacking
        // a new copy on top of them.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.putExtra("backpage", "home");
        startActivity(homeIntent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
        return;
    }
}
