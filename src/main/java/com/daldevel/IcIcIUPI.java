/*
 * Lets the user add money by UPI. On creation it requests a QR code and UPI link for a wallet:
 * wallet 1 at once, or, when two wallets exist, the one picked through onWalletSelected.
 * requestQrCode posts a SOAP request, pulls the JSON out of the reply, and stores the link, the
 * base64 QR image and the allowed amount range in fields that the three buttons read later. The
 * pay button puts the entered amount into the link and opens a payment-app chooser. The download
 * and share buttons write the QR image to a JPEG with saveBitmap, and share hands it out through a
 * FileProvider URI.
 */
package com.daldevel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.norvalia.BasePage;
import com.norvalia.interfaces.WalletSelectionListener;
import com.norvalia.model.SessionData;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.daldevel.crash.CrashHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class IcIcIUPI extends BaseActivity implements WalletSelectionListener {

    EditText amountInput;
    Button downloadButton, upiPayButton, shareButton;
    ImageView qrImageView;
    LinearLayout loadingLayout;
    File qrFile;
    /**
     * Payment link from the last successful reply, with '$$' already turned into '&'. It stays
     * empty until then, and the pay and download buttons do nothing while it is empty.
     */
    String upiLink = "";
    /**
     * Base64 image text of the QR code taken from the QRC field of the reply.
     */
    String qrCodeData = "";
    /**
     * Separate BaseActivity instance, used only in saveBitmap to get the storage directory.
     */
    BaseActivity baseHelper = new BaseActivity();
    int enteredAmount;
    /**
     * MINAMT and MAXAMT form an inclusive range. Both stay 0 until a reply succeeds, so every
     * positive amount is refused before then.
     */
    int minAmount = 0;
    int maxAmount = 0;

    /**
     * Closes this screen and opens HomePage with backpage=home. FLAG_ACTIVITY_CLEAR_TOP removes
     * activities above an existing HomePage in the task instead of stacking a new one.
     */
    @Override
    public void onBackPressed() {
        finish();
        Intent it = new Intent(IcIcIUPI.this, HomePage.class);
        it.putExtra("backpage", "home");
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iciciupi);

        // The instanceof check installs CrashHandler as the process-wide handler only once, so a
        // repeated onCreate does not replace it with a new instance.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        setupToolbar();
        showTitle(getResources().getString(R.string.addmoney));

        downloadButton = (Button) findViewById(R.id.btndownload);
        shareButton = (Button) findViewById(R.id.btnshare);
        upiPayButton = (Button) findViewById(R.id.btnupipayment);
        qrImageView = (ImageView) findViewById(R.id.iv_qrcode);
        amountInput = (EditText) findViewById(R.id.et_amount);
        loadingLayout = (LinearLayout) findViewById(R.id.layout);
        try {
            // A wallet count of 2 lets the user pick a wallet, and the QR request is sent from
            // onWalletSelected. Any other count fixes wallet 1 and requests at once.
            if (SessionData.getWalletCount() == 2) {
                final CharSequence[] wallet = {"Regular Wallet", "DMR Wallet"};
                showWalletSelection(IcIcIUPI.this, wallet);
            } else {
                BaseActivity.selectedWallet = 1;
                requestQrCode(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        upiPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent upiPayIntent = new Intent();
                if (amountInput.getText().toString().length() != 0) {
                    // Text that is not plain digits within int range counts as 0, which is
                    // rejected below. The empty case skips parsing and is rejected just below.
                    try {
                        enteredAmount = Integer.parseInt(amountInput.getText().toString());
                    } catch (NumberFormatException e) {
                        enteredAmount = 0;
                    }

                }
                if (amountInput.getText().toString().length() == 0) {
                    BasePage.showErrorDialog(IcIcIUPI.this, (getResources().getString(R.string.plsenteramnt)), R.drawable.error);
                    return;
                }
                if (enteredAmount <= 0) {
                    BasePage.showErrorDialog(IcIcIUPI.this, (getResources().getString(R.string.plsentercrectamnt)), R.drawable.error);
                } else if (enteredAmount >= minAmount && enteredAmount <= maxAmount) {
                    if (!upiLink.equals("")) {
                        // Every "&am=" in the link gets the amount appended, so "...&am=&cu=..."
                        // with 250 becomes "...&am=250&cu=...". A link without "&am=" is sent
                        // unchanged.
                        String upiPaymentDataOperations = upiLink.replace("&am=", "&am=" + enteredAmount);
                        upiPayIntent.setAction(Intent.ACTION_VIEW);
                        upiPayIntent.setData(Uri.parse(upiPaymentDataOperations));
                        Intent chooser = Intent.createChooser(upiPayIntent, "Pay with...");
                        // Request code 123 is matched in onActivityResult, which clears the amount
                        // once the payment app returns.
                        startActivityForResult(chooser, 123);
                    }
                } else {
                    BasePage.showErrorDialog(IcIcIUPI.this, (getResources().getString(R.string.plsentervalidamnt) + String.valueOf(minAmount) + " and " + String.valueOf(maxAmount)), R.drawable.error);
                }

            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!upiLink.equals("")) {
                        try {
                            // Decoding first makes malformed base64 throw here, before any file is
                            // touched. The bitmap is discarded, and saveBitmap decodes the text
                            // again.
                            decodeQrImage(qrCodeData);
                            String fName = "QRCode.jpeg";
                            String extn = ".jpeg";
                            qrFile = saveBitmap(qrCodeData, fName, extn);
                            if (qrFile.exists() || qrFile != null)
                                BasePage.showErrorDialog(IcIcIUPI.this, "Download Completed Please Check IN Filemeanger", R.drawable.success);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Unlike download, this tests only that qrCodeData is non-null, so it also
                    // runs before a reply arrives. Any failure in decoding, saving or sharing is
                    // only logged by the catch below.
                    if (qrCodeData != null) {
                        decodeQrImage(qrCodeData);
                        String fName = "QRCode.jpeg";
                        String extn = ".jpeg";
                        qrFile = saveBitmap(qrCodeData, fName, extn);
                        if (qrFile.exists() || qrFile != null) {
                            Intent it = new Intent(Intent.ACTION_SEND);
                            it.setType("image/*");
                            // The authority getPackageName()+".provider" has to match a
                            // FileProvider declared for the app. The read grant lets the receiving
                            // app open the content URI.
                            it.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(IcIcIUPI.this, getPackageName() + ".provider", qrFile));
                            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(it, "Share with...");
                            startActivity(chooser);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so the amount is cleared whatever result the payment
        // app returned.
        if (requestCode == 123) {
            amountInput.setText("");
        }
    }

    /**
     * Sends a GQC request holding the session's mobile number, SMS password and wallet number,
     * wrapped by buildSoapRequest, and handles the reply asynchronously. When offline it only
     * shows the check-internet dialog and sends nothing.
     */
    private void requestQrCode(int wallet) {
        try {
            if (BasePage.isNetworkConnected(this)) {
                loadingLayout.setVisibility(View.VISIBLE);
                BasePage.showProgressDialog(IcIcIUPI.this);
                String requestXml = "<MRREQ><REQTYPE>GQC</REQTYPE><MOBILENO>" + SessionData.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + SessionData.getSmsPassword().trim() + "</SMSPWD>" +
                        "<WT>" + wallet + "</WT></MRREQ>";
                String soapRequest = BasePage.buildSoapRequest(requestXml, "GetQRCode");
                AndroidNetworking.post("https://api.service.example/mRechargeWSA/OtherService.asmx").setContentType("application/soap+xml").addByteBody(soapRequest.getBytes()).setTag("GetQRCode").setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        if (!response.isEmpty())
                            try {
                                // The JSON sits inside the SOAP envelope, so the text from the
                                // first '{' through the last '}' is parsed. A reply with no braces
                                // makes substring throw and ends in the generic error dialog.
                                String json = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                JSONObject jsonObject = new JSONObject(json);
                                jsonObject = jsonObject.getJSONObject("MRRESP");
                                int status = jsonObject.getInt("STCODE");
                                BasePage.dismissProgress();
                                // STCODE 0 means STMSG is an object holding UPI, MINAMT, MAXAMT
                                // and QRC. Any other code means STMSG is the error text shown to
                                // the user.
                                if (status == 0) {
                                    jsonObject = jsonObject.getJSONObject("STMSG");
                                    upiLink = jsonObject.getString("UPI");

                                    minAmount = jsonObject.getInt("MINAMT");
                                    maxAmount = jsonObject.getInt("MAXAMT");
                                    // restore the '&' separators of the UPI link
                                    if (!upiLink.equals("")) {
                                        upiLink = upiLink.replace("$$", "&");
                                    }
                                    qrCodeData = jsonObject.getString("QRC");
                                    if (!qrCodeData.equals("")) {
                                        Bitmap myBitmap = decodeQrImage(qrCodeData);
                                        // decodeByteArray returns null when the bytes are not a
                                        // decodable image, and a placeholder is then shown.
                                        if (myBitmap != null)
                                            qrImageView.setImageBitmap(myBitmap);
                                        else
                                            qrImageView.setImageResource(R.drawable.imagenotavailable);
                                    }
                                } else {
                                    BasePage.showErrorDialog(IcIcIUPI.this, jsonObject.getString("STMSG"), R.drawable.error);
                                }
                                BasePage.dismissProgress();
                            } catch (Exception e) {
                                e.printStackTrace();
                                BasePage.showErrorDialog(IcIcIUPI.this, getResources().getString(R.string.error_occured), R.drawable.error);
                                BasePage.dismissProgress();
                            }
                        else {
                            BasePage.showErrorDialog(IcIcIUPI.this, getResources().getString(R.string.error_occured), R.drawable.error);
                            BasePage.dismissProgress();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        BasePage.dismissProgress();
                        BasePage.showErrorDialog(IcIcIUPI.this, IcIcIUPI.buildErrorMessage(IcIcIUPI.this, "GetQRCode", error), R.drawable.error);
                    }
                });
            } else {
                BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decodes base64 text to bytes and then to a Bitmap. It returns null when the bytes are no
     * image, while invalid base64 makes Base64.decode throw IllegalArgumentException.
     */
    private Bitmap decodeQrImage(String aQrCodeData) {
        byte[] decodedString = Base64.decode(aQrCodeData.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Writes the decoded image to <storage directory>/<app_name>QRCODE/<fileName>, first deleting
     * any earlier file of that name, and returns a File for that path. ".jpeg" or ".jpg" in any
     * case is written as JPEG at quality 90, and ".png" as PNG, which ignores the quality value.
     * Any other extension leaves an empty file. The stream is closed in finally even if
     * compression throws.
     */
    @Override
    public File saveBitmap(String base64Image, String fileName, String fileExt) throws IOException {

        File fileDirPri, fileDir;
        Bitmap bitmap = BasePage.decodeBase64Bitmap(base64Image);
        fileDirPri = baseHelper.getStorageDirectory();
        fileDir = new File(fileDirPri.getAbsoluteFile() + "/" + getResources().getString(R.string.app_name) + "QRCODE");
        // A failed mkdirs is retried once. If the directory still does not exist, opening the
        // output stream below throws FileNotFoundException, which reaches the caller.
        if (!fileDir.exists()) {
            boolean doSave;
            doSave = fileDir.mkdirs();
            if (!doSave) {
                doSave = fileDir.mkdirs();
            }
        }
        File file = new File(fileDirPri.getAbsoluteFile() + "/" + getResources().getString(R.string.app_name) + "QRCODE/" + fileName);
        if (file.exists()) {
            file.delete();
        }

        String qrcodepath = fileDir.getAbsolutePath() + "/" + fileName;
        FileOutputStream mFileOutStream = new FileOutputStream(qrcodepath);

        try {
            if (fileExt.equalsIgnoreCase(".jpeg") || fileExt.equalsIgnoreCase(".jpg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, mFileOutStream);
            } else if (fileExt.equalsIgnoreCase(".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, mFileOutStream);
            }

            mFileOutStream.flush();
        } finally {
            mFileOutStream.close();
        }

        return file;
    }

    /**
     * Runs after the wallet choice offered in onCreate and requests the QR code for
     * BaseActivity.selectedWallet; the wallet argument is not read.
     */
    @Override
    public void onWalletSelected(int wallet) {
        try {
            requestQrCode(selectedWallet);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    public static String buildErrorMessage(Context context, String requestName, ANError error) {
        // Lack of connectivity is checked first, so it wins over whatever the error detail says.
        // The result reads as "<requestName>  <reason> <tryAgain>".
        if (!BasePage.isNetworkConnected(context)) {
            return (requestName + "  " + context.getResources().getString(R.string.checkinternet) + " " + context.getResources().getString(R.string.tryAgain));
        } else if (error.getErrorDetail().contains("TimeoutException")) {
            return (requestName + "  " + context.getResources().getString(R.string.timeout) + " " + context.getResources().getString(R.string.tryAgain));
        } else if (error.getErrorCode() == 404) {
            return (requestName + "  " + context.getResources().getString(R.string.noserverError) + " " + context.getResources().getString(R.string.tryAgain));
        } else if (error.getErrorDetail().contains("ServerError")) {
            return (requestName + "  " + context.getResources().getString(R.string.serverError) + " " + context.getResources().getString(R.string.tryAgain));
        }
        // Any other failure falls back to the networking library's own message text.
        return requestName + "  " + error.getMessage() + " " + context.getResources().getString(R.string.tryAgain);
    }

    /**
     * Cancelling the wallet choice sends no QR request, so the pay and download buttons stay
     * inactive.
     */
    @Override
    public void onCancel() {
    }
}
