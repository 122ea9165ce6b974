/*
 * Fetches a transaction receipt file from a SOAP web service, saves it to device storage and
 * passes the saved File to a FileCallback. The constructor stores the context, listener and
 * receipt id. showReceipt then sets the type, shows a progress dialog and calls fetchReceipt,
 * which posts the request through the app's Volley queue. The reply's JSON gives a file name, type
 * and Base64 data. Images are saved and shown in a dialog, and PDFs are saved. When write-storage
 * permission is missing, a PermissionFragment asks for it and routes the answer back to
 * onRequestPermissionsResult, which saves from the fields the reply stored. Several fields are
 * static, so every instance shares them and the latest fetch overwrites them.
 */
package com.norvalia.receipt;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import com.norvalia.AppController;
import com.norvalia.AppStrings;
import com.norvalia.BasePage;
import com.norvalia.R;
import com.norvalia.RequestBuilder;
import com.norvalia.ImagePickerNew.ImageConverter;
import com.norvalia.model.AppConfig;
import com.norvalia.model.UserSession;
import com.norvalia.interfaces.FileCallback;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptViewer extends AppCompatActivity {

    //Transaction Receipt
    public static String innerRequest;
    public static String receiptId;
    public static String fileType;
    public String requestBody;
    /**
     * Static, set by showReceipt. fetchReceipt switches on it to pick the request code and also
     * passes it to buildSoapRequest.
     */
    public static String receiptType;
    public static String responseText = "";
    /**
     * Static and taken straight from the reply's FN value. Both save methods append it to their
     * folder path, so ensureInsideFolder must check the resulting file.
     */
    public static String fileName;
    JSONObject mrResponse;
    JSONObject rootJson;
    /**
     * Created only in showReceipt, so saveBase64File, the error listener and the permission case 1
     * need showReceipt to have run first on this instance.
     */
    BasePage basePage;
    /**
     * Holds the result of the last save on this instance. The listener receives it after each
     * reply, even when nothing new was written.
     */
    File savedFile = null;
    FileCallback fileListener;
    /**
     * Base64 payload from the reply, kept so that onRequestPermissionsResult can save it after the
     * permission dialog returns.
     */
    private String fileData;
    private Context context;

    /**
     * The context must be an Activity, and a FragmentActivity whenever permission is requested,
     * because fetchReceipt and requestStoragePermission cast it. It is also used for dialogs,
     * toasts and resources.
     */
    public ReceiptViewer(Context ctx, FileCallback listener, String key) {
        this.context = ctx;
        this.fileListener = listener;
        // receiptId is static, so the most recently constructed viewer sets the id used by every
        // fetch.
        receiptId = key;
    }

    /**
     * Returns true only for MEDIA_MOUNTED, so a read-only mount counts as not mounted and
     * saveImageFile falls back to the data directory.
     */
    private boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * Resolves both paths canonically, so ".." segments and symlinks are followed. It throws
     * IOException when the file does not lie under the folder.
     */
    private static void ensureInsideFolder(File folder, File file) throws IOException {
        // The trailing separator stops a sibling folder from passing as a prefix. For example,
        // with folder /s/App, the file /s/AppOther/x does not start with "/s/App/" and is
        // rejected.
        String base = folder.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("File name points outside its folder");
        }
    }

    /**
     * Decodes the Base64 text into bytes and writes them to the app folder under basePage's
     * storage directory, using the static fileName. It returns the File, and any I/O failure
     * propagates to the caller.
     */
    private File saveBase64File(String base64Pdf) throws IOException {
        File savefile;

        long time = System.currentTimeMillis();

        byte[] pdfAsBytes = null;
        if (base64Pdf != null) {
            pdfAsBytes = Base64.decode(base64Pdf, Base64.DEFAULT);
        }

        File extstore = basePage.getStorageDirectory();

        File myExternalFile = new File(extstore.getAbsoluteFile() + "/" + AppConfig.getAppFolderName());

        if (!myExternalFile.exists()) {
            boolean directoryCreated;
            directoryCreated = myExternalFile.mkdirs();
            // mkdirs is tried a second time if the first call returns false. If the folder still
            // does not exist, the FileOutputStream below fails with FileNotFoundException, which
            // is an IOException.
            if (!directoryCreated)
                directoryCreated = myExternalFile.mkdirs();
        }

        savefile = new File(extstore.getAbsoluteFile() + "/" + AppConfig.getAppFolderName() + "/" + ReceiptViewer.fileName);
        // The check runs before the delete and the write, so no file outside the app folder is
        // removed or overwritten.
        ensureInsideFolder(myExternalFile, savefile);
        // An existing file with the same name is removed and then written fresh.
        if (savefile.exists()) {
            savefile.delete();
        }

        String path = myExternalFile.getAbsolutePath() + "/" + ReceiptViewer.fileName;

        FileOutputStream os;
        os = new FileOutputStream(path);
        os.write(pdfAsBytes);
        os.flush();
        os.close();
        return savefile;
    }

    /**
     * Shows the Base64 image in a cancelable, untitled dialog. Its share button inserts the image
     * into MediaStore and offers it through an ACTION_SEND chooser.
     */
    void showImageDialog(final String imageBase64) {

        Dialog mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.image_view_layout);
        mDialog.setCancelable(true);

        ImageView image = mDialog.findViewById(R.id.imageview);
        ImageView iv_share = mDialog.findViewById(R.id.iv_share);
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image is decoded again on each tap, separately from the bitmap shown in the
                // dialog.
                Bitmap bitmap = BasePage.decodeBase64Bitmap(imageBase64);
                // insertImage stores the bitmap in the shared image collection under the title
                // "title" and returns its content URI as a string, which is parsed next.
                String bitmapPath = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "title", null);
                Uri bitmapUri = Uri.parse(bitmapPath);

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
                context.startActivity(Intent.createChooser(intent, "select"));
            }
        });

        image.setImageBitmap(BasePage.decodeBase64Bitmap(imageBase64));
        mDialog.show();

    }

    /**
     * Builds the inner request for the current receiptType and receiptId, wraps it in a SOAP body
     * and posts it. The reply is handled asynchronously in the listeners below.
     */
    protected void fetchReceipt() {

        // Any other type leaves innerRequest unchanged from the previous call, because the field
        // is static. A null type makes the switch throw.
        switch (receiptType) {
            case "GetTopupRequestReceipt":
                innerRequest = RequestBuilder.buildRequest("GTRR", receiptId);
                break;
            case "GetOfflineTransactionReceipt":
                innerRequest = RequestBuilder.buildRequest("OFFTRNREC", receiptId);
                break;
        }

        // The SOAP body is kept in a field because getBody in the request subclass reads it when
        // Volley sends the request.
        requestBody = BasePage.buildSoapRequest(innerRequest, receiptType);

        String url;

        try {
            url = AppConfig.getBaseUrl() + "service.asmx";

            final Request<String> request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Log.d("252", response);
                            // Cancels any request still queued under the same tag, so an
                            // overlapping earlier fetch does not also deliver a reply.
                            AppController.getInstance().getRequestQueue().cancelAll("TrnStatus_Req");
                            responseText = response;

                            if (response != null && !response.isEmpty()) {
                                try {
                                    // The JSON sits inside the SOAP reply, so the text from the
                                    // first "{" to the last "}" is parsed. A reply with no braces
                                    // makes substring(-1, 0) throw, and the generic catch below
                                    // shows the error dialog.
                                    rootJson = new JSONObject(responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}") + 1));
                                    Log.d("jsonObject  group2", "" + rootJson);
                                    mrResponse = rootJson.getJSONObject("MRRESP");
                                    String strstcode = mrResponse.getString("STCODE");
                                    UserSession.setStatusCode(strstcode);

                                    // STCODE "0" means STMSG is an object holding the file. Any
                                    // other code means STMSG is a plain message string, which is
                                    // stored in UserSession.
                                    if (strstcode.equals("0")) {
                                        JSONObject fileObject = mrResponse.getJSONObject("STMSG");

                                        fileName = fileObject.getString("FN");
                                        fileType = fileObject.getString("FT");
                                        fileData = fileObject.getString("FI");

                                        // Types are matched with their leading dot and ignoring
                                        // case, so ".PNG" counts as an image. A type such as "jpg"
                                        // without the dot matches no branch, so nothing is saved.
                                        if (fileType.equalsIgnoreCase(".jpeg") || fileType.equalsIgnoreCase(".jpg") || fileType.equalsIgnoreCase(".png")) {
                                            try {
                                                // Without permission, the request goes out and this
                                                // reply saves nothing. Request code 1 marks an
                                                // image, and onRequestPermissionsResult uses it to
                                                // choose the save path.
                                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                        requestStoragePermission(1);
                                                    } else {
                                                        requestStoragePermission(1);
                                                    }
                                                } else {
                                                    // Saves the image to the "Recipient" folder first
                                                    // and only then opens the preview dialog. A save
                                                    // failure skips the dialog and shows the error
                                                    // dialog instead.
                                                    savedFile = saveImageFile(fileData, fileName, fileType);
                                                    showImageDialog(fileData);

                                                    Toast.makeText(context, "Please image check  in file manager", Toast.LENGTH_LONG).show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Crashlytics.logException(e);
                                                BasePage.dismissProgress();
                                                BasePage.showErrorDialog(context, "252  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                                                return;
                                            }
                                        } else if (fileType.equalsIgnoreCase(".pdf")) {
                                            try {
                                                // Same permission flow as for images, but with
                                                // request code 2 so the granted answer leads to
                                                // saveBase64File.
                                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                        requestStoragePermission(2);
                                                    } else {
                                                        requestStoragePermission(2);
                                                    }
                                                } else {
                                                    savedFile = saveBase64File(fileData);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Crashlytics.logException(e);
                                                BasePage.dismissProgress();
                                                BasePage.showErrorDialog(context, "252  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                                                return;
                                            }
                                        }
                                    } else {
                                        String strstmsg = mrResponse.getString("STMSG");
                                        UserSession.setStatusMessage(strstmsg);
                                    }
                                    // Reached for every STCODE once parsing succeeds. If
                                    // permission was just requested, savedFile still holds its
                                    // earlier value (null on a first save), and the new file is
                                    // delivered later through onRequestPermissionsResult.
                                    BasePage.dismissProgress();
                                    fileListener.onFileReceived(savedFile);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    BasePage.dismissProgress();
                                    BasePage.showErrorDialog(context, "252  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                    e.printStackTrace();
                                    BasePage.dismissProgress();
                                    BasePage.showErrorDialog(context, "252  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                            } else {
                                BasePage.dismissProgress();
                            }
                        }

                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("252", "Error: " + error.getMessage());
                            Crashlytics.logException(error);
                            BasePage.dismissProgress();
                            // getVolleyErrorMessage turns the Volley error into the text for the
                            // dialog, tagged with the same "252" code used in the other error
                            // messages.
                            String errormsg = basePage.getVolleyErrorMessage(context, "252", error);
                            BasePage.showErrorDialog(context, errormsg, R.drawable.error);
                        }
                    }) {
                @Override
                public byte[] getBody() {
                    // String.getBytes uses the platform default charset, which is UTF-8 on
                    // Android.
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };
            // Allows one retry, and a backoff of 1.0 doubles the timeout for that retry. For
            // example, a 30000 ms timeout becomes 60000 ms on the second attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(AppStrings.requestTimeout, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(request, "TrnStatus_Req");
        } catch (Exception e) {
            // A failure while building or queuing the request is only printed and logged to
            // Crashlytics.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Entry point. The type must be one of the two names handled in fetchReceipt, or a stale
     * innerRequest is reused.
     */
    public void showReceipt(String type) {
        receiptType = type;
        basePage = new BasePage();
        BasePage.showProgressDialog(context);
        fetchReceipt();
    }

    /**
     * Code 1 saves an image and code 2 saves a PDF, both from fields stored by the earlier reply.
     * On success the progress dialog is dismissed and the listener gets the file. A denial shows
     * an error dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // This path saves through BasePage.saveBitmap rather than saveImageFile and
                    // shows no image preview dialog.
                    try {
                        // Uses fileData, fileName and fileType stored by the earlier reply, because
                        // these fields carry state across the permission round trip.
                        savedFile = basePage.saveBitmap(fileData, fileName, fileType);
                        BasePage.dismissProgress();
                        fileListener.onFileReceived(savedFile);
                    } catch (Exception e) {
                        BasePage.showErrorDialog(context, "252  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                        e.printStackTrace();
                    }
                } else {
                    BasePage.showErrorDialog(context, "Permission Compulsary for Image Save", R.drawable.error);
                }
                return;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // saveBase64File reads basePage and the static fileName, so both must
                        // still be set from the reply that triggered the request.
                        savedFile = saveBase64File(fileData);
                        BasePage.dismissProgress();
                        fileListener.onFileReceived(savedFile);
                    } catch (Exception e) {
                        BasePage.showErrorDialog(context, "252  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                        e.printStackTrace();
                    }
                } else {
                    BasePage.showErrorDialog(context, "Permission Compulsary for PDF Save", R.drawable.error);
                }
                return;
            }
        }
    }

    /**
     * This viewer is made with new, not started, so Android gives a permission answer to the host
     * activity. A fragment added to the host asks instead and hands the answer on to
     * onRequestPermissionsResult here.
     */
    public static class PermissionFragment extends Fragment {
        ReceiptViewer viewer;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The fragment removes itself first so that it does not stay on the host.
            // commitAllowingStateLoss lets the removal proceed even if the host has already saved
            // its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // viewer is set only by requestStoragePermission, so a fragment the system recreated
            // has no viewer and the answer is dropped.
            if (viewer != null) {
                viewer.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Adds a headless PermissionFragment to the host and asks through it, so the answer reaches
     * this object rather than the host activity.
     */
    private void requestStoragePermission(int requestCode) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.viewer = this;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        // commitNow attaches the fragment synchronously before this call, because a fragment must
        // be attached to request permissions.
        fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * Decodes the Base64 image to a bitmap and writes it to the app's "Recipient" folder under
     * imagePath, re-encoded in the format given by strImageType. It returns the File.
     */
    public File saveImageFile(String encodedImage, String imagePath, String strImageType) throws IOException {
        Bitmap imageBitmap;
        File savefile;

        imageBitmap = ImageConverter.base64ToBitmap(encodedImage);
        File extstore;
        // Uses the external storage root only when it is writable, and falls back to the system
        // data directory otherwise.
        if (isExternalStorageMounted()) {
            extstore = Environment.getExternalStorageDirectory();
        }else
        {
            extstore = Environment.getDataDirectory();
        }

        // "Recipient" is appended to the folder name without a separator, so a folder name of
        // "App" gives ".../AppRecipient".
        File myExternalFile = new File(extstore.getAbsoluteFile() + "/" + AppConfig.getAppFolderName() +"Recipient");

        if (!myExternalFile.exists()) {
            boolean directoryCreated;
            directoryCreated = myExternalFile.mkdirs();
            if (!directoryCreated)
                directoryCreated = myExternalFile.mkdirs();
        }

        savefile = new File(extstore.getAbsoluteFile() + "/" + AppConfig.getAppFolderName() +"Recipient" + "/" + imagePath);
        ensureInsideFolder(myExternalFile, savefile);

        if (savefile.exists()) {
            savefile.delete();
        }
        String path = myExternalFile.getAbsolutePath() + "/" + imagePath;

        FileOutputStream outStream = new FileOutputStream(path);
        // The bitmap is re-encoded rather than written as the raw decoded bytes. JPEG uses quality
        // 90, and PNG ignores the quality value because it is lossless. Any other type writes
        // nothing and leaves an empty file.
        if (strImageType.equalsIgnoreCase(".jpeg") || strImageType.equalsIgnoreCase(".jpg")) {
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
        } else if (strImageType.equalsIgnoreCase(".png")) {
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
        }

        // The stream is flushed and closed only after a successful compress call.
        outStream.flush();
        outStream.close();
        return savefile;
    }
}
