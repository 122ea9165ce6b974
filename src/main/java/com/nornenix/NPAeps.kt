package com.nornenix

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat

import com.nornenix.adapter.BankAdapter
import com.nornenix.adapter.StringListAdapter
import com.nornenix.callback.ResponseCallback
import com.nornenix.customEditTextView.NPCustomEditText
import com.nornenix.dialog.DialogBuilderImpl
import com.nornenix.dialog.callback.DialogCallback
import com.nornenix.session.AppSession
import com.nornenix.model.BankItem

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Random

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Activity built on MainActivity. It overrides MainActivity's progress-dialog hooks, back handling
 * and activity-result entry point, and it reaches the server both through AndroidNetworking posts
 * and through callWebService.
 */
class NPAeps : MainActivity() {
    /**
     * Filled by loadBankList when the screen is created and only ever appended to here.
     * BankAdapter is built on this same list, and the Proceed button refuses to continue while it
     * is still empty.
     */
    val bankList = ArrayList<BankItem>()
    /**
     * Replaced by every showProgressDialog call. hideProgressDialog reads it, so hiding before the
     * first show would throw on the uninitialized lateinit.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * Set to true by the Reset button and back to false when Proceed first reveals the transaction
     * section.
     */
    private var resetPending = false
    /**
     * Taken from the "isBack" extra in onCreate. When it is true, goHome clears the session
     * service type instead of forwarding it to the home page.
     */
    private var isBackIntent = false
    /**
     * Whole-unit amount, parsed from amountInput only when Confirm is pressed and the field has
     * text. It is sent as AMT and set back to 0 by every form reset.
     */
    var amount = 0
    /**
     * IIN of the selected bank, sent as BIN. The withdrawal check in Confirm treats 0 as "no bank
     * selected", and every reset sets it to 0, so a new bank must be picked after each reset.
     */
    var bankIin: Long = 608112
    var bankName = ""
    /**
     * An empty string means there is no usable capture, and Confirm stops at that point. After a
     * successful capture it holds the HTML-escaped PID or face XML.
     */
    var captureData = "" // Customer biometric capture
    /**
     * Filled only by handleAgentFingerprintResult and always cleared together with captureData. It
     * does not appear in the JSON the Confirm dialog sends.
     */
    var agentCaptureData = "" // Agent biometric capture
    /**
     * Assigned in onCreate before any listener that reads it is registered.
     */
    lateinit var amountInput: EditText
    /**
     * "2" for withdrawal, "3" for balance enquiry and "4" for mini statement, as set by
     * applyTransactionType. It is sent as Method in both the query string and the JSON, and "4"
     * makes postAepsTransaction check whether Success holds HTML.
     */
    var transactionMethod = ""
    /**
     * Package of the fingerprint RD service app chosen in the device spinner, also saved to
     * preferences. Both the discovery intent and the capture intent target it through setPackage.
     */
    var rdServicePackage = ""
    var bankAdapter: BankAdapter? = null
    /**
     * Holds the off-screen receipt WebView from its creation until onPageFinished has passed it to
     * printing.
     */
    private var receiptWebView: WebView? = null
    /**
     * Request code for the customer fingerprint capture that startRdServiceCapture starts from a
     * discovery result. Its result is read by handleCustomerFingerprintResult.
     */
    private val fingerprintRequestCode = 7000

    // Request code for service discovery
    private val discoveryRequestCode = 7001
    /**
     * Request codes for an agent fingerprint discovery and for the agent capture it chains into.
     * The capture result fills agentCaptureData.
     */
    private val agentDiscoveryRequestCode = 7002
    private val agentFingerprintRequestCode = 7003
    /**
     * KYC type spinner. Position 0 selects fingerprint and any other position selects face
     * capture; the position also indexes kycIds when the payload is built.
     */
    private var kycSpinner: Spinner? = null
    /**
     * Device names from NPRDserviceType. Position 0 is treated as "no device chosen" by both the
     * device listener and the capture button.
     */
    private var serviceTypes = ArrayList<String>()
    /**
     * KYC ids at the same positions as the KYC spinner's titles. The entry at the selected
     * position is sent as KYCTYP.
     */
    private var kycIds = ArrayList<String>()
    /**
     * Request code for the face capture, whose result goes to handleFaceResult.
     */
    private val faceRequestCode = 100
    /**
     * Positions in the transaction type spinner after "All Type" has been removed in onCreate.
     * applyTransactionType, Confirm and Proceed all compare the selected position against these
     * three values.
     */
    private val balanceIndex = 1
    private val miniStatementIndex = 2
    private val withdrawIndex = 0
    /**
     * Posts the Base64 transaction payload as the CData body field and appends params to the query
     * string. The string reply is then turned into UI. A reply starting with "{" is parsed as JSON
     * and checked for Success first, then for Error. Any other reply is shown word for word in an
     * info dialog. Apart from a JSON parse failure and a network error, every branch clears both
     * captures and repaints the capture button, so each transaction needs a fresh biometric
     * capture.
     */
    private fun postAepsTransaction(params: String, data: String) {
        // Shown before the request is sent and hidden first in each callback branch, so the user
        // can't submit again while a reply is pending.
        showProgressDialog(this)
        // params is appended to the query string as given. For example, "&Method=2" produces a
        // query that begins "?&Method=2".
        val request = AndroidNetworking.post("https://api.paygateway.example/NPWAPIWH/AEPS1Service.ashx?$params")
        request.setPriority(Priority.MEDIUM)
        request.addBodyParameter("CData", data)
        request.setContentType("application/text")
        request.build().getAsString(object : StringRequestListener {
            override fun onResponse(response: String) {
                // Only a reply that starts with an opening brace is parsed as JSON. A plain-text
                // reply goes to the last else branch and is displayed unchanged.
                if (response.startsWith("{")) {
                    hideProgressDialog()
                    // On malformed JSON this shows the generic error message and returns without
                    // clearing captureData.
                    val jSONObject = try {
                        JSONObject(response)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        showMessage(this@NPAeps, getString(R.string.nperror_occured), R.drawable.nperror)
                        return
                    }
                    // org.json's getString returns the text "null" for a JSON null. That is why
                    // the branches below compare against the string "null" instead of only
                    // checking whether the key exists.
                    if (jSONObject.has("Success")) {
                        // For a mini statement, a Success value that begins with "<" is treated as
                        // HTML. It is printed through loadHtmlForPrint and the whole form is
                        // reset, and the receipt question dialog is skipped.
                        if (transactionMethod == "4") {
                            val result: String
                            result = jSONObject.getString("Success")
                            if (result.startsWith("<")) {
                                val html: String
                                html = jSONObject.getString("Success")
                                loadHtmlForPrint(html)
                                // Returns the method to withdrawal, matching the transaction
                                // spinner being set back to position 0 just below.
                                transactionMethod = "2"
                                (findViewById<View>(R.id.npet_walletamount) as EditText).setText("")
                                (findViewById<View>(R.id.sp_trntype) as Spinner).setSelection(0)
                                findViewById<View>(R.id.npaepsaddmoney_btn).visibility =
                                    View.VISIBLE
                                (findViewById<View>(R.id.buttonConfirm) as Button).visibility =
                                    View.GONE
                                (findViewById<View>(R.id.npet_uid) as NPCustomEditText).setText("")
                                (findViewById<View>(R.id.npet_mobile) as NPCustomEditText).setText(
                                    ""
                                )
                                (findViewById<View>(R.id.bankList) as AutoCompleteTextView).setText(
                                    ""
                                )
                                // Clearing bankName and setting bankIin to 0 makes the withdrawal
                                // check in Confirm demand a new bank selection.
                                bankName = ""
                                bankIin = 0
                                amount = 0

                                // Clear previously used transaction biometrics
                                captureData = ""
                                agentCaptureData = ""
                                (findViewById<View>(R.id.buttoncustcap) as TextView).background =
                                    ContextCompat.getDrawable(
                                        this@NPAeps,
                                        R.drawable.np_edittext_background
                                    )

                                // Reset mobile + service/KYC + bank selection to original state
                                (findViewById<View>(R.id.npet_mobile) as NPCustomEditText).setText(
                                    ""
                                )
                                (findViewById<View>(R.id.npserviceOption) as Spinner).setSelection(
                                    0
                                )
                                (findViewById<View>(R.id.llbank) as LinearLayout).visibility =
                                    View.GONE

                                // Focus back to beginning
                                (findViewById<View>(R.id.npet_uid) as NPCustomEditText).requestFocus()

                                setPending(true)
                                captureData = ""
                                agentCaptureData = ""
                                (findViewById<View>(R.id.buttoncustcap) as TextView).background =
                                    ContextCompat.getDrawable(
                                        this@NPAeps,
                                        R.drawable.np_edittext_background
                                    )
                                // Returning here skips the receipt dialog and the shared cleanup
                                // at the end of the Success branch; this block has already cleared
                                // the captures itself.
                                return
                            }
                        }
                        // Any Success text other than "null", including a mini statement reply
                        // that is not HTML, shows a Yes/No dialog with the server text followed by
                        // a question asking whether a receipt is wanted.
                        if (jSONObject.getString("Success") != "null") {
                            val dialogBuilder = DialogBuilderImpl(this@NPAeps)
                            dialogBuilder.setTitle(AppSession.getAppTitle())
                            dialogBuilder.setMessage(jSONObject.getString("Success") + "\n DO you want receipt ?")
                            dialogBuilder.setHeaderColor(R.color.dialogSuccessBackgroundColor)
                            dialogBuilder.setIconAndColor(R.drawable.succes, R.color.white)

                            dialogBuilder.setCancelable(true)
                            dialogBuilder.setPositiveButtonText(getString(R.string.dialog_yes_button))
                            dialogBuilder.setNegativeButtonText(getString(R.string.dialog_no_button))
                            dialogBuilder.setNegativeButtonBackgroundColor(R.color.dialogInfoBackgroundColor)
                            dialogBuilder.setPositiveButtonBackgroundColor(R.color.dialogInfoBackgroundColor)
                            dialogBuilder.setPositiveButtonTextColor(R.color.white)
                            dialogBuilder.setNegativeButtonTextColor(R.color.white)
                            // Yes fetches the stored record when the reply carries TrnID, which
                            // ends in printTransactionRecord printing a receipt. For a withdrawal
                            // it also resets the whole form; balance enquiry and mini statement
                            // keep their inputs.
                            dialogBuilder.setPositiveButtonClick(
                                DialogCallback {
                                    if (jSONObject.has("TrnID")) {
                                        val transactionId: String
                                        transactionId = jSONObject.getString("TrnID")
                                        fetchTransactionRecord(transactionId)
                                    }
                                    if (transactionMethod == "2") {
                                        transactionMethod = "2"
                                        (findViewById<View>(R.id.npet_walletamount) as EditText).setText(
                                            ""
                                        )
                                        (findViewById<View>(R.id.sp_trntype) as Spinner).setSelection(
                                            0
                                        )
                                        findViewById<View>(R.id.npaepsaddmoney_btn).visibility =
                                            View.VISIBLE
                                        (findViewById<View>(R.id.buttonConfirm) as Button).visibility =
                                            View.GONE
                                        (findViewById<View>(R.id.npet_uid) as NPCustomEditText).setText(
                                            ""
                                        )
                                        (findViewById<View>(R.id.bankList) as AutoCompleteTextView).setText(
                                            ""
                                        )
                                        bankName = ""
                                        bankIin = 0
                                        amount = 0

                                        // Clear previously used transaction biometrics
                                        captureData = ""
                                        agentCaptureData = ""
                                        (findViewById<View>(R.id.buttoncustcap) as TextView).background =
                                            ContextCompat.getDrawable(
                                                this@NPAeps,
                                                R.drawable.np_edittext_background
                                            )

                                        // Keep Agent/Customer consent checkboxes reset to default
                                        (findViewById<View>(R.id.chkAgentConsent) as AppCompatCheckBox).isChecked =
                                            true
                                        (findViewById<View>(R.id.chkCustomerConsent) as AppCompatCheckBox).isChecked =
                                            true

                                        // Reset mobile and service spinner
                                        (findViewById<View>(R.id.npet_mobile) as NPCustomEditText).setText(
                                            ""
                                        )
                                        (findViewById<View>(R.id.npserviceOption) as Spinner).setSelection(
                                            0
                                        )

                                        // Hide bank selection layout back to initial state
                                        (findViewById<View>(R.id.llbank) as LinearLayout).visibility =
                                            View.GONE

                                        // Set focus back to Aadhaar No field for next transaction
                                        (findViewById<View>(R.id.npet_uid) as NPCustomEditText).requestFocus()
                                        setPending(true)
                                    }
                                })
                            // No only closes the dialog, and the form keeps its values. The
                            // captures are cleared anyway by the code after this if-chain.
                            dialogBuilder.setNegativeButtonClick(DialogCallback { })
                            dialogBuilder.show()
                        } else if (jSONObject.has("Error") && jSONObject.getString("Error") != "null") {
                            val dialogBuilder = DialogBuilderImpl(this@NPAeps)
                            dialogBuilder.setTitle(AppSession.getAppTitle())
                            dialogBuilder.setMessage(jSONObject.getString("Error"))
                            dialogBuilder.setHeaderColor(R.color.dialogErrorBackgroundColor)
                            dialogBuilder.setIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                            dialogBuilder.setCancelable(true)
                            dialogBuilder.setPositiveButtonText(getString(R.string.dialog_ok_button))
                            dialogBuilder.setPositiveButtonBackgroundColor(R.color.dialogErrorBackgroundColor)
                            dialogBuilder.setPositiveButtonTextColor(R.color.white)
                            dialogBuilder.setPositiveButtonClick(DialogCallback { })
                            dialogBuilder.show()
                        }
                        // Runs after every Success outcome except the mini statement HTML path,
                        // which returned earlier. It clears the captures while the dialog is still
                        // open, so the same biometrics cannot be reused.
                        captureData = ""
                        agentCaptureData = ""
                        (findViewById<View>(R.id.buttoncustcap) as TextView).background =
                            ContextCompat.getDrawable(
                                this@NPAeps,
                                R.drawable.np_edittext_background
                            )
                        return
                    }
                    // A reply with Error but no Success key. An Error value of "null" clears the
                    // captures but shows no dialog.
                    if (jSONObject.has("Error")) {
                        captureData = ""
                        agentCaptureData = ""
                        (findViewById<View>(R.id.buttoncustcap) as TextView).background =
                            ContextCompat.getDrawable(
                                this@NPAeps,
                                R.drawable.np_edittext_background
                            )
                        if (jSONObject.getString("Error") != "null") {
                            val dialogBuilder = DialogBuilderImpl(this@NPAeps)
                            dialogBuilder.setTitle(AppSession.getAppTitle())
                            dialogBuilder.setMessage(jSONObject.getString("Error"))
                            dialogBuilder.setHeaderColor(R.color.dialogErrorBackgroundColor)
                            dialogBuilder.setIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                            dialogBuilder.setCancelable(true)
                            dialogBuilder.setPositiveButtonText(getString(R.string.dialog_ok_button))
                            dialogBuilder.setPositiveButtonBackgroundColor(R.color.dialogErrorBackgroundColor)
                            dialogBuilder.setPositiveButtonTextColor(R.color.white)
                            dialogBuilder.setPositiveButtonClick(DialogCallback { })
                            dialogBuilder.show()
                        }
                    } else {
                        captureData = ""
                        agentCaptureData = ""
                        (findViewById<View>(R.id.buttoncustcap) as TextView).background =
                            ContextCompat.getDrawable(
                                this@NPAeps,
                                R.drawable.np_edittext_background
                            )
                        // A JSON object with neither key is shown as text with its braces removed.
                        // For example, {"Msg":"Done"} becomes "Msg":"Done".
                        val message = response.replace("{", "").replace("}", "")
                        val dialogBuilder = DialogBuilderImpl(this@NPAeps)
                        dialogBuilder.setTitle(AppSession.getAppTitle())
                        dialogBuilder.setMessage(message)
                        dialogBuilder.setHeaderColor(R.color.dialogInfoBackgroundColor)
                        dialogBuilder.setIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                        dialogBuilder.setCancelable(true)
                        dialogBuilder.setPositiveButtonText(getString(R.string.dialog_ok_button))
                        dialogBuilder.setPositiveButtonBackgroundColor(R.color.dialogInfoBackgroundColor)
                        dialogBuilder.setPositiveButtonTextColor(R.color.white)
                        dialogBuilder.setPositiveButtonClick(DialogCallback { })
                        dialogBuilder.show()
                    }
                } else {
                    // Non-JSON reply. It clears the captures like the other branches and shows the
                    // raw text in an info dialog.
                    hideProgressDialog()
                    captureData = ""
                    agentCaptureData = ""
                    (findViewById<View>(R.id.buttoncustcap) as TextView).background =
                        ContextCompat.getDrawable(
                            this@NPAeps,
                            R.drawable.np_edittext_background
                        )
                    val dialogBuilder = DialogBuilderImpl(this@NPAeps)
                    dialogBuilder.setTitle(AppSession.getAppTitle())
                    dialogBuilder.setMessage(response)
                    dialogBuilder.setHeaderColor(R.color.dialogInfoBackgroundColor)
                    dialogBuilder.setIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                    dialogBuilder.setCancelable(true)
                    dialogBuilder.setPositiveButtonText(getString(R.string.dialog_ok_button))
                    dialogBuilder.setPositiveButtonBackgroundColor(R.color.dialogInfoBackgroundColor)
                    dialogBuilder.setPositiveButtonTextColor(R.color.white)
                    dialogBuilder.setPositiveButtonClick(DialogCallback { })
                    dialogBuilder.show()
                }
            }

            // Network or HTTP failure. It hides the spinner and shows the library's error detail,
            // and it leaves captureData and agentCaptureData as they were.
            override fun onError(aNError: ANError) {
                hideProgressDialog()
                showMessage(this@NPAeps, "Anerror" + aNError.getErrorDetail(), R.drawable.nperror)
            }
        })
    }

    // PID options for the face RD service
    private fun buildPidOptions(txnId: String, purpose: String, hashKey: String, env: String): String {
        // Only fType, pidVer, wadh and the env attribute carry values; all other Opts attributes
        // are empty strings. txnId and purpose go into CustOpts together with language "en".
        // Values are inserted without XML escaping.
        return "<PidOptions ver=\"1.0\" env=\"$env\"><Opts fCount=\"\" fType=\"2\" iCount=\"\" iType=\"\" pCount=\"\" pType=\"\" format=\"\" pidVer=\"2.0\" timeout=\"\" otp=\"\" wadh=\"$hashKey\" posh=\"\" /><CustOpts><Param name=\"txnId\" value=\"$txnId\"/><Param name=\"purpose\" value=\"$purpose\"/><Param name=\"language\" value=\"en\"/></CustOpts></PidOptions>"
    }

    // Builds and prints the transaction receipt from the record data
    private fun printTransactionRecord(jSONObject: JSONObject) {
        // The result depends on STCODE and STMSG. A STCODE other than 0 shows STMSG as an error. A
        // STCODE of 0 with an object STMSG builds and prints the receipt, and a STCODE of 0 with
        // plain-text STMSG shows that text with the error icon. Any exception, such as a missing
        // key or a non-numeric AMT, is only logged and the user sees nothing.
        try {
            val message: String
            val icon: Int
            val stCode = jSONObject.getInt("STCODE")
            if (stCode != 0) {
                message = jSONObject.getString("STMSG")
                icon = R.drawable.nperror
            } else {
                if (jSONObject.get("STMSG") is JSONObject) {
                    val stmsg = jSONObject.getJSONObject("STMSG")
                    // The total is computed as a Double and then turned into text. For example,
                    // AMT "1000" and CCF "10" give 1010.0, which prints as "1010.0".
                    val totalAmount = stmsg.getString("AMT").toDouble() + stmsg.getString("CCF").toDouble()
                    val frnm = stmsg.getString("FRNM").trim()
                    // The transaction id and ARNO are joined with " | " and shown in the single
                    // Transaction ID row of the receipt.
                    val trnid = stmsg.getString("TRNID").trim() + " | " + stmsg.getString("ARNO").trim()
                    val trntyp = stmsg.getString("TRNTYP").trim()
                    val trnDate = stmsg.getString("TRNDATE").trim()
                    val bkNm = stmsg.getString("BKNM").trim()
                    val cmobno = stmsg.getString("CMOBNO").trim()
                    val uidvid = stmsg.getString("UIDVID").trim() // Aadhaar No
                    val brno = stmsg.getString("BRNO").trim()
                    val status = stmsg.getString("STATUS").trim()
                    val amt = stmsg.getString("AMT").trim()
                    val ccf = stmsg.getString("CCF").trim()
                    val total = totalAmount.toString()
                    val abl = stmsg.getString("ABL").trim()
                    showTransactionReceipt(
                        frnm, trnid, trntyp, trnDate,
                        bkNm, cmobno, uidvid,
                        brno, status, amt, ccf, total, abl
                    )
                    return
                }
                message = jSONObject.getString("STMSG")
                icon = R.drawable.nperror
            }
            showMessage(this, message, icon)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Leaves the screen. For service type "6" it only finishes. Otherwise it starts NPHomePage
     * with getResultMessage() as "msg" and the service type as "Sertype". When the screen was
     * opened with isBack, the session service type is cleared first and Sertype is sent empty.
     */
    private fun goHome() {
        if (AppSession.getServiceType() == "6") {
            finish()
        } else {
            val homeIntent = Intent(this, NPHomePage::class.java)
            homeIntent.putExtra("msg", getResultMessage())
            var serviceType = ""
            if (isBackIntent) {
                AppSession.setServiceType("")
            } else {
                serviceType = AppSession.getServiceType()
            }
            homeIntent.putExtra("Sertype", serviceType)
            startActivity(homeIntent)
        }
        // Called on both branches, so this activity never stays under the home page on the back
        // stack.
        finish()
    }

    /**
     * Shows the given consent text in a dialog that uses the np_aeconstdialog layout and has no
     * title bar. It does not change the checkbox: a click toggles the box as usual and also opens
     * this text.
     */
    private fun showConsent(consentText: String) {
        val dialog = Dialog(this@NPAeps, R.style.NPDialogAnimation)
        // FEATURE_NO_TITLE has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.np_aeconstdialog)
        (dialog.findViewById<View>(R.id.txt_edtagentconst) as TextView).text = consentText
        dialog.show()
    }

    /**
     * Sends the page rendered in webView to the system print service as a job named "Document"
     * with default print attributes. PrintManager is obtained from KitKat upward, and
     * createPrintDocumentAdapter with a job name is used from Lollipop upward.
     */
    private fun printWebView(webView: WebView) {
        val printManager: PrintManager?
        var adapter: PrintDocumentAdapter? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            printManager = getSystemService(PRINT_SERVICE) as PrintManager
        } else {
            printManager = null
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adapter = webView.createPrintDocumentAdapter("Document")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            printManager!!.print(
                "Document",
                adapter!!,
                PrintAttributes.Builder().build()
            )
        }
    }

    /**
     * Wraps an HTML fragment from the server in a page with fixed styles and loads it into a
     * WebView that is never attached to a window. Printing starts in onPageFinished so the print
     * job sees the fully loaded page, and the field reference is dropped afterwards.
     */
    private fun loadHtmlForPrint(htmlContent: String) {
        val webView = WebView(this)
        receiptWebView = webView
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                webView: WebView,
                url: String
            ): Boolean {
                // Returning false lets this WebView load any link itself instead of handing the
                // URL to another app.
                return false
            }

            override fun onPageFinished(webView: WebView, url: String) {
                printWebView(webView)
                receiptWebView = null
            }
        }
        // No base URL and no history URL are given. The server fragment is inserted unchanged
        // between the body tags of the wrapper page.
        webView.loadDataWithBaseURL(
            null, "<!DOCTYPE html><html " +
                    "xmlns=\"http://www.w3.org/1999/xhtml\"><head><title></title>" +
                    "<style type=\"text/css\">\n body {" +
                    "font-family: 'Gill Sans', 'Gill Sans MT', Calibri, 'Trebuchet MS', sans-serif \n" +
                    " }\n" +
                    ".auto-style2 { text-align: justify; }\n" + ".auto-style4" + " {" + "text-align: right;" +
                    "height: 2px;" + "margin-top: 0px; }\ntr { border-bottom: 1px solid black;border-collapse: collapse; }\n\u200B.newStyle1 {" + "font-family: Georgia, \"Times New Roman\", Times, serif \n}\n" +
                    ".newStyle2 {\n" + "border-collapse: collapse;\n }\n" +
                    "</style>" + "<script type=\"text/javascript\"></script>\n" +
                    "</head>\n<body onload=\"gotoHtml()\">\n" + htmlContent + "</body>\n</html>", "text/HTML",
            "UTF-8", null
        )
    }

    // Prints a transaction receipt
    private fun showTransactionReceipt(frnm: String, trnid: String, trntyp: String, trnDate: String,
                                       bkNm: String, cmobno: String, uidvid: String, brno: String,
                                       status: String,
                                       amt: String, ccf: String, txtTotalAmount: String, abl: String) {
        // Builds a fixed receipt table from the record fields and prints it the same way
        // loadHtmlForPrint does, from onPageFinished. Field values are interpolated into the HTML
        // as they are, and the logo image is loaded from the app's assets folder.
        val wv = WebView(this)
        receiptWebView = wv
        wv.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = false
            override fun onPageFinished(view: WebView, url: String) {
                printWebView(view)
                receiptWebView = null
            }
        }
        wv.loadDataWithBaseURL(
            null,
            "<!DOCTYPE html><html " +
                    "xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>AEPS</title>" +
                    "<style type=\"text/css\">body {" +
                    "font-family: 'Gill Sans', 'Gill Sans MT', Calibri, 'Trebuchet MS', sans-serif;}" +
                    ".auto-style2 {text-align: justify;}" +
                    ".auto-style4 {text-align: right;height: 2px;margin-top: 0px;}" +
                    "tr {border-bottom: 1px solid black;border-collapse: collapse;}" +
                    "\u200B.newStyle1 {font-family: Georgia, \"Times New Roman\", Times, serif;}" +
                    ".newStyle2 {border-collapse: collapse;}" +
                    "</style></head><body ><table style=\"width: 500px; margin: 0px auto auto auto; border: none; height: 100px;\">" +
                    "<tr><td style=\"border-bottom: none\"><table >" +
                    "<tr><td class=\"auto-style2\">&nbsp;</td>" +
                    "<td class=\"auto-style2\" id=\"baLogo\" style=\"text-align:center;\">" +
                    "<img alt=\"logo\" longdesc=\"logo comp\" src=\"file:///android_asset/images/aeps_logo.png\" style=\"height:70px;" +
                    "width:auto;\" /></td></tr></table></td></tr>" +

                    "<tr><td><table style=\"width: 100%; padding: 3px 3px 3px 3px;" +
                    " border-top: none;margin-bottom: auto; border-radius: 10px 10px;" +
                    " height: 100px; align:center;\"><tr><td colspan=\"4\">" +
                    "<hr style=\"height:-12px\"/></td></tr>" +

                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;" +
                    "\">Member</td><td class=\"auto-style2\">:</td>" +
                    "<td id=\"txtMember\" colspan=\"1\">$frnm</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +

                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">" +
                    "Transaction ID</td>" +
                    "<td class=\"auto-style2\">:</td>" +
                    "<td id=\"txtTrnID\" colspan=\"1\">$trnid</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +

                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction " +
                    "Type</td>" +
                    "<td class=\"auto-style2\">:</td>" +
                    "<td id=\"txtTrnType\">$trntyp</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +

                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">" +
                    "Transaction Date</td>" +
                    "<td class=\"auto-style2\">:</td>" +
                    "<td id=\"txtTrnDate\">$trnDate</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +

                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank " +
                    "Name</td>" +
                    "<td class=\"auto-style2\">:</td>" +
                    "<td id=\"txtBankName\" colspan=\"1\">$bkNm</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +

                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Customer No</td>" +
                    "<td class=\"auto-style2\">:</td >" +
                    "<td id=\"txtMobileNo\" colspan=\"1\">$cmobno</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +

                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Aadhaar No</td>" +
                    "<td class=\"auto-style2\">:</td>" +
                    "<td id=\"txtAadhaarNo\" colspan=\"1\">$uidvid</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +

                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank Ref No</td>" +
                    "<td class=\"auto-style2\">:</td>" +
                    "<td id=\"txtBankRefNo\" colspan=\"1\">$brno</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +
                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;" +
                    "\">Available Balance</td>" +
                    "<td class=\"auto-style2\">:</td>" +
                    "<td id=\"txtBankRefNo\" colspan=\"1\">$abl</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +

                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;" +
                    "\">Status</td><td class=\"auto-style2\">:</td>" +
                    "<td id=\"txtStatus\">$status</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +

                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;" +
                    "\">Amount</td><td class=\"auto-style2\">:</td>" +
                    "<td id=\"txtAmount\">$amt</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +

                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;" +
                    "\">Customer Convenience Fees</td><td class=\"auto-style2\">:</td>" +
                    "<td id=\"txtSCharge\">$ccf</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +

                    "<tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;" +
                    "\">Total amount</td><td class=\"auto-style2\">:</td>" +
                    "<td id=\"txtTotalAmount\">$txtTotalAmount</td></tr>" +
                    "<tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr>" +

                    "</table></td></tr>" +
                    "<tr><td style=\"text-align: center\" id=\"txtFooter\">" +
                    "<font name=\"Times new Roman\"> <span class=\"newStyle1\">Thanks for your " +
                    "Business !</span> </font>" +
                    "</td></tr>" +
                    "</table></body></html>",
            "text/HTML", "UTF-8", null
        )
    }

    /**
     * Reads the face RD app's XML from the "response" extra. Empty data is reported and the method
     * returns. Otherwise XmlParser.parse must return a pair whose first value is "0"; then the XML
     * is kept HTML-escaped in captureData and the capture button turns green. Any other code shows
     * the pair's second value and clears captureData, and a null parse result does the same with a
     * generic message. Missing extras change nothing.
     */
    private fun handleFaceResult(intent: Intent) {
        val extras = intent.extras
        if (extras != null) {
            captureData = ""
            captureData = extras.getString("response", "")
            if (captureData.length == 0) {
                showMessage(this, "Empty data capture , please try again", R.drawable.nperror)
                return
            }
            val parsed = XmlParser.parse(captureData)
            if (parsed != null) {
                val resp = parsed.first
                val msg = parsed.second
                if ("0" == resp) {
                    // htmlEncode escapes markup characters. For example, <Resp errCode="0"/>
                    // becomes &lt;Resp errCode=&quot;0&quot;/&gt;, and Confirm trims this text and
                    // sends it as RDCI.
                    captureData = TextUtils.htmlEncode(captureData)
                    (findViewById<View>(R.id.buttoncustcap) as TextView).background =
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.np_edittext_greenbackground
                        )
                    showMessage(
                        this,
                        "Customer Face Data Access Successfully.",
                        R.drawable.npsuccess
                    )
                } else {
                    captureData = ""
                    showMessage(this, msg, R.drawable.nperror)
                }
            } else {
                captureData = ""
                showMessage(this, "Failed to parse XML Data", R.drawable.nperror)
            }
        }
    }

    /**
     * Takes a discovery result and, if the device is ready, starts a fingerprint capture on
     * rdServicePackage under the given request code. The caller's choice of request code decides
     * whether the result becomes customer or agent data. "NOTREADY" in RD_SERVICE_INFO shows the
     * status error, an empty service info shows the other status message, and a missing bundle
     * shows a toast.
     */
    private fun startRdServiceCapture(data: Intent, requestCode: Int) {
        val bundle = data.extras
        if (bundle != null) {
            var additionalInfo = ""
            // An absent RD_SERVICE_INFO comes back as the empty default. It passes the NOTREADY
            // test, then fails the emptiness check below and shows nprdservicestatusother.
            val serviceInfo = bundle.getString("RD_SERVICE_INFO", "")
            if (serviceInfo != null) {
                if (serviceInfo.contains("NOTREADY")) {
                    showMessage(this, getString(R.string.nprdservicestatus), R.drawable.nperror)
                } else {
                    val rdServiceInfo = bundle.getString("RD_SERVICE_INFO", "")
                    if (rdServiceInfo != null && rdServiceInfo != "" && rdServiceInfo.length != 0) {
                        try {
                            val captureIntent = Intent("in.gov.uidai.rdservice.fp.CAPTURE")
                            captureIntent.setPackage(rdServicePackage)
                            // Only the content of <additional_info> is passed on as custom options
                            try {
                                val deviceInfo: String = bundle.getString("DEVICE_INFO", "")
                                // Keeps only the text between the additional_info tags; 17 is the
                                // length of "<additional_info>". For example,
                                // <a><additional_info>X</additional_info></a> yields "X". If the
                                // closing tag is missing, the exception is caught by this inner
                                // try and only logged, and the capture still starts.
                                if (deviceInfo.contains("<additional_info>")) {
                                    additionalInfo = deviceInfo
                                    additionalInfo =
                                        additionalInfo.substring(additionalInfo.indexOf("<additional_info>") + 17)
                                    additionalInfo =
                                        additionalInfo.substring(0, additionalInfo.indexOf("</additional_info>"))
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            val posh = "UNKNOWN"

                            val pidOptions = StringBuilder()
                            pidOptions.append("<PidOptions ver=\"1.0\">")
                            // Requests one fingerprint with fType 2, no iris or face captures and
                            // a timeout of 50000 ms (50 seconds), with an empty wadh. The
                            // extracted additional info is passed as the CustOpts content.
                            pidOptions.append("<Opts fCount=\"1\" fType=\"2\" iCount=\"0\" iType=\"0\" pCount=\"0\" pType=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"50000\" otp=\"\" wadh=\"\" posh=\"$posh\"/>")
                            pidOptions.append("<CustOpts>$additionalInfo</CustOpts></PidOptions>")
                            captureIntent.putExtra("PID_OPTIONS", pidOptions.toString())
                            // The capture result returns to onActivityResult under requestCode.
                            // With fingerprintRequestCode it fills captureData; with
                            // agentFingerprintRequestCode it fills agentCaptureData.
                            startActivityForResult(Intent.createChooser(captureIntent, "Select app for fingerprint capture"), requestCode)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        showMessage(this, getString(R.string.nprdservicestatusother), R.drawable.nperror)
                    }
                }
            }
        } else {
            Toast.makeText(this, "b null ", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Configures the transaction section for a spinner position. Withdrawal shows the amount field
     * and quick-amount rows and sets method "2". Balance enquiry ("3") and mini statement ("4")
     * hide them and clear the amount field. Each of the three choices clears both captures and
     * repaints the capture button, so changing the type after a capture requires capturing again,
     * and then moves focus to the bank list. Positions that match none of the three indices return
     * before that focus step.
     */
    private fun applyTransactionType(position: Int) {
        if (position == withdrawIndex) {
            (findViewById<View>(R.id.txnaction) as TextView).text = "Cash Withdraw"
            amountInput.visibility = View.VISIBLE
            (findViewById<View>(R.id.trbankdetails) as TableRow).visibility = View.VISIBLE
            (findViewById<View>(R.id.bankList) as AutoCompleteTextView).visibility = View.VISIBLE
            transactionMethod = "2"

            // Switching transaction → clear previous captures and reset button color
            captureData = ""
            agentCaptureData = ""
            (findViewById<View>(R.id.buttoncustcap) as TextView).background =
                ContextCompat.getDrawable(this, R.drawable.np_edittext_background)

            (findViewById<View>(R.id.lltvamtref1) as LinearLayout).visibility = View.VISIBLE
            (findViewById<View>(R.id.lltvamtref2) as LinearLayout).visibility = View.VISIBLE
        } else if (position == balanceIndex) {
            (findViewById<View>(R.id.txnaction) as TextView).text = "Balance Enquiry"
            amountInput.visibility = View.GONE
            (findViewById<View>(R.id.trbankdetails) as TableRow).visibility = View.VISIBLE
            (findViewById<View>(R.id.bankList) as AutoCompleteTextView).visibility = View.VISIBLE
            transactionMethod = "3"
            (findViewById<View>(R.id.lltvamtref1) as LinearLayout).visibility = View.GONE
            (findViewById<View>(R.id.lltvamtref2) as LinearLayout).visibility = View.GONE

            // Switching transaction → clear previous captures and reset button color
            captureData = ""
            agentCaptureData = ""
            (findViewById<View>(R.id.buttoncustcap) as TextView).background =
                ContextCompat.getDrawable(this, R.drawable.np_edittext_background)
            amountInput.setText("")
        } else if (position == miniStatementIndex) {
            (findViewById<View>(R.id.txnaction) as TextView).text = "Mini Statement"
            amountInput.visibility = View.GONE
            (findViewById<View>(R.id.trbankdetails) as TableRow).visibility = View.VISIBLE
            (findViewById<View>(R.id.bankList) as AutoCompleteTextView).visibility = View.VISIBLE
            transactionMethod = "4"

            // Switching transaction → clear previous captures and reset button color
            captureData = ""
            agentCaptureData = ""
            (findViewById<View>(R.id.buttoncustcap) as TextView).background =
                ContextCompat.getDrawable(this, R.drawable.np_edittext_background)

            (findViewById<View>(R.id.lltvamtref1) as LinearLayout).visibility = View.GONE
            (findViewById<View>(R.id.lltvamtref2) as LinearLayout).visibility = View.GONE
            amountInput.setText("")
        } else {
            if (position == 0) {
                transactionMethod = "2"
                (findViewById<View>(R.id.npet_walletamount) as EditText).setText("")
                (findViewById<View>(R.id.sp_trntype) as Spinner).setSelection(0)
                findViewById<View>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
                (findViewById<View>(R.id.buttonConfirm) as Button).visibility = View.GONE
                (findViewById<View>(R.id.npet_uid) as NPCustomEditText).setText("")
                (findViewById<View>(R.id.npet_mobile) as NPCustomEditText).setText("")
                (findViewById<View>(R.id.bankList) as AutoCompleteTextView).setText("")
                bankName = ""
                bankIin = 0
                amount = 0

                // Clear previously used transaction biometrics
                captureData = ""
                agentCaptureData = ""
                (findViewById<View>(R.id.buttoncustcap) as TextView).background =
                    ContextCompat.getDrawable(this, R.drawable.np_edittext_background)

                // Reset mobile and service spinner
                (findViewById<View>(R.id.npet_mobile) as NPCustomEditText).setText("")
                (findViewById<View>(R.id.npserviceOption) as Spinner).setSelection(0)

                // Hide bank selection layout back to initial state
                (findViewById<View>(R.id.llbank) as LinearLayout).visibility = View.GONE

                // Set focus back to Aadhaar No field for next transaction
                (findViewById<View>(R.id.npet_uid) as NPCustomEditText).requestFocus()
            }
            return
        }
        (findViewById<View>(R.id.bankList) as AutoCompleteTextView).requestFocus()
    }

    /**
     * Posts a raw string body and expects a JSON array of objects with IIN and BankName. Each
     * entry is appended to bankList, and if any exist a BankAdapter built on bankList is attached
     * to the bank field. A reply that does not start with "[" is shown as an error. onCreate calls
     * this once with Method=1 and an empty body.
     */
    private fun loadBankList(params: String, body: String) {
        showProgressDialog(this)
        val request = AndroidNetworking.post("https://api.paygateway.example/NPWAPI/AEPS1Service.ashx?$params")
        request.setPriority(Priority.MEDIUM)
        request.addStringBody(body)
        request.build().getAsString(object : StringRequestListener {
            override fun onResponse(response: String) {
                if (response.startsWith("[")) {
                    val jSONArray = JSONArray(response)
                    val len = jSONArray.length()
                    for (i in 0 until len) {
                        val jSONObject = jSONArray.getJSONObject(i)
                        val bankItem = BankItem()
                        bankItem.iin = jSONObject.getLong("IIN")
                        bankItem.bankName = jSONObject.getString("BankName")
                        bankList.add(bankItem)
                    }
                    if (bankList.size > 0) {
                        bankAdapter = BankAdapter(this@NPAeps, R.layout.np_listview_raw, bankList)
                        (findViewById<View>(R.id.bankList) as AutoCompleteTextView).setAdapter(
                            bankAdapter
                        )
                    }
                } else {
                    showMessage(this@NPAeps, response, R.drawable.nperror)
                }
                hideProgressDialog()
            }

            override fun onError(aNError: ANError) {
                hideProgressDialog()
                showMessage(this@NPAeps, aNError.toString(), R.drawable.nperror)
            }
        })
    }

    /**
     * Always returns 8 digits. nextInt(90000000) yields 0 to 89999999, so the sum runs from
     * 10000000 to 99999999; for example, a draw of 42 gives "10000042". Each call creates a new
     * Random seeded from System.nanoTime().
     */
    fun generateTxnId(): String =
        (10000000 + Random(System.nanoTime())
            .nextInt(90000000)).toString()

    /**
     * Base64 of the SHA-256 digest of a fixed string, used as the wadh attribute of the face PID
     * options. NoSuchAlgorithmException is rethrown as an unchecked RuntimeException, so callers
     * need no throws clause.
     */
    fun getHashKey(): String =
        try {
            sha256Base64("1000PYNNN")
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        }

    @Throws(NoSuchAlgorithmException::class)
    private fun sha256Base64(value: String): String {
        val digest = MessageDigest.getInstance("SHA256")
        val bytes = value.toByteArray(Charsets.UTF_8)
        return Base64.encodeToString(digest.digest(bytes), Base64.NO_WRAP)
    }

    /**
     * Face PID options with purpose "auth" and the hash key as wadh. The capture button passes a
     * new generateTxnId value and the env it needs.
     */
    fun buildPidRequest(txnId: String, env: String): String =
        buildPidOptions(txnId, "auth", hashKey = getHashKey(), env)

    /**
     * Encodes the UTF-8 bytes of the text. For example, "{}" becomes "e30=" followed by the
     * newline that Base64.DEFAULT appends.
     */
    fun base64Encode(encodeMe: String): String? {
        val data = encodeMe.toByteArray(Charsets.UTF_8)
        // Base64.DEFAULT inserts a line break every 76 characters and ends with a newline. The
        // result is what postAepsTransaction sends as CData.
        return Base64.encodeToString(data, Base64.DEFAULT)
    }

    /**
     * Requests one stored transaction by id through the NPWA_AEPSTrnRecData method of the app
     * service. The request is a small tag string holding only the request type and the TID.
     */
    private fun fetchTransactionRecord(transactionId: String) {
        val request =
            "<REQTYPE>NPWAAEPSTRD</REQTYPE><TID>" + transactionId + "</TID>"
        callWebService(
            request,
            "NPWA_AEPSTrnRecData",
            "AppService.asmx",
            this,
            object : ResponseCallback {
                // The record reply is rendered and printed by printTransactionRecord when STMSG
                // holds an object.
                override fun onResponse(response: JSONObject) {
                    super.onResponse(response)
                    printTransactionRecord(response)
                }
            })
    }

    /**
     * Each known request code is checked in turn and the method returns once it is handled. A
     * successful result that arrives without an intent is ignored. An unknown request code is
     * ignored when the result is RESULT_OK, but gets the generic failure message otherwise.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Any result code other than RESULT_OK goes to the failure branch, including a user
        // cancel.
        if (resultCode == RESULT_OK) {
            // CUSTOMER FINGERPRINT
            if (requestCode == fingerprintRequestCode) {
                intent?.let { handleCustomerFingerprintResult(it) }
                return
            }

            // DISCOVERY for CUSTOMER FINGERPRINT
            if (requestCode == discoveryRequestCode) {
                // The discovery result starts the customer capture under fingerprintRequestCode,
                // so the next result arrives in the branch above and fills captureData.
                intent?.let { startRdServiceCapture(it, this@NPAeps.fingerprintRequestCode) }
                return
            }

            // AGENT FINGERPRINT
            if (requestCode == agentFingerprintRequestCode) {
                intent?.let { handleAgentFingerprintResult(it) }
                return
            }

            // DISCOVERY for AGENT FINGERPRINT
            if (requestCode == agentDiscoveryRequestCode) {
                // Discovery under agentDiscoveryRequestCode chains into a capture under
                // agentFingerprintRequestCode. That result fills agentCaptureData, not
                // captureData.
                intent?.let { startRdServiceCapture(it, this@NPAeps.agentFingerprintRequestCode) }
                return
            }

            // FACE
            if (requestCode == faceRequestCode) {
                // Face capture is a single step: the result carries the data itself and no
                // discovery step comes before it.
                intent?.let { handleFaceResult(it) }
            }
        } else {
            // CUSTOMER FINGERPRINT failure
            if (requestCode == fingerprintRequestCode) {
                showMessage(
                    this, "Fingerprint capture failed! , please try again", R.drawable.nperror)
                return
            }

            //DISCOVERY for customer fingerprint failure
            if (requestCode == discoveryRequestCode) {
                showMessage(
                    this, "Service Discovery Failed! , please try again", R.drawable.nperror)
                return
            }

            // AGENT FINGERPRINT failure
            if (requestCode == agentFingerprintRequestCode) {
                showMessage(
                    this, "Fingerprint capture failed! , please try again", R.drawable.nperror)
                return
            }

            //DISCOVERY for AGENT FINGERPRINT failure
            if (requestCode == agentDiscoveryRequestCode) {
                showMessage(
                    this, "Service Discovery Failed! , please try again", R.drawable.nperror)
                return
            }

            // FACE failure
            if (requestCode == faceRequestCode) {
                showMessage(
                    this, "Face capture failed! , please try again", R.drawable.nperror)
                return
            }

            showMessage(this, "Something went wrong! , please try again", R.drawable.nperror)
        }
    }

    /**
     * Reads PID_DATA from the capture result. A non-empty value is HTML-escaped into captureData
     * and the capture button turns green. An empty value leaves captureData empty, and Confirm
     * will refuse to proceed. Missing extras change nothing.
     */
    private fun handleCustomerFingerprintResult(intent: Intent) {
        val extras = intent.extras
        if (extras != null) {
            captureData = extras.getString("PID_DATA", "")
            if (captureData != "" && captureData.length != 0) {
                captureData = TextUtils.htmlEncode(captureData)
                (findViewById<View>(R.id.buttoncustcap) as TextView).background =
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.np_edittext_greenbackground
                    )
                showMessage(this, "Customer Finger Print Data Access Successfully.", R.drawable.npsuccess)
            } else {
                showMessage(this, "Empty data capture , please try again", R.drawable.nperror)
            }
        }
    }

    /**
     * Same steps as the customer handler, but the result goes into agentCaptureData and the
     * capture button's colour is not changed.
     */
    private fun handleAgentFingerprintResult(intent: Intent) {
        val extras = intent.extras
        if (extras != null) {
            agentCaptureData = extras.getString("PID_DATA", "")
            if (agentCaptureData != "" && agentCaptureData.length != 0) {
                agentCaptureData = TextUtils.htmlEncode(agentCaptureData)
                showMessage(this, "Customer Finger Print Data Access Successfully.", R.drawable.npsuccess)
            } else {
                showMessage(this, "Empty data capture , please try again", R.drawable.nperror)
            }
        }
    }

    /**
     * Dismisses only while the dialog is showing, so calling it twice is harmless. It needs
     * showProgressDialog to have run once, because progressDialog is lateinit.
     */
    override fun hideProgressDialog() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    /**
     * Creates a new ProgressDialog on every call, so hideProgressDialog can only reach the most
     * recent one. A ClassCastException during setup is logged and replaced by the generic error
     * message.
     */
    override fun showProgressDialog(context: Context) {
        try {
            progressDialog = ProgressDialog(context)
            progressDialog.show()
            // The transparent window background leaves only the custom npprogress_dialog layout
            // visible.
            if (progressDialog.window != null) {
                val window = progressDialog.window
                window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            // setContentView comes after show because showing builds the dialog's own layout,
            // which would replace any layout set earlier.
            progressDialog.setContentView(R.layout.npprogress_dialog)
            progressDialog.setIndeterminate(true)
            // Neither Back nor a touch outside can close it, so only hideProgressDialog removes
            // it.
            progressDialog.setCancelable(false)
            progressDialog.setCanceledOnTouchOutside(false)
        } catch (e: ClassCastException) {
            e.printStackTrace()
            showMessage(
                context,
                context.getResources().getString(R.string.nperror_occured),
                R.drawable.nperror
            )
        }
    }

    /**
     * With an active session and a non-empty service type, Back first closes the session through
     * NPWA_SessionClose and goes home from that call's onResponse. Otherwise it opens NPHomePage
     * directly with a slide animation and finishes.
     */
    override fun onBackPressed() {
        if (AppSession.isSessionActive() && AppSession.getServiceType() != "") {
            Log.e("TAG", "onBackPressed: Service Call")
            callWebService(
                "<REQTYPE>NPWASC</REQTYPE>",
                "NPWA_SessionClose",
                "AppService.asmx",
                this,
                object : ResponseCallback {
                    override fun onResponse(jSONObject: JSONObject) {
                        super.onResponse(jSONObject)
                        goHome()
                    }
                })
            return
        }
        Log.e("TAG", "onBackPressed: Service Failed")
        startActivity(Intent(this@NPAeps, NPHomePage::class.java))
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
        finish()
    }

    /**
     * Builds the whole screen. It themes the action bar, fills the device, transaction type and
     * KYC spinners from string arrays, attaches every button and selection listener, and starts
     * loading the bank list. The listeners share the activity fields, so amountInput and
     * kycSpinner are assigned here before any listener that reads them can run.
     */
    override fun onCreate(bundle: Bundle?) {
        val color: Int
        super.onCreate(bundle)
        setContentView(R.layout.np_aeps)
        // Color.parseColor throws IllegalArgumentException for text it cannot parse. For example,
        // "#1565C0" parses but "blue-ish" does not.
        color = Color.parseColor(AppSession.getThemeColor())
        val colorDrawable = ColorDrawable(color)
        // The !! needs the activity theme to provide a support action bar; without one this
        // throws.
        supportActionBar!!.setBackgroundDrawable(colorDrawable)
        val walletMobile = findViewById<EditText>(R.id.npet_walletmobile)
        amountInput = findViewById<EditText>(R.id.npet_walletamount)
        kycSpinner = findViewById<Spinner>(R.id.sp_np_kyc_type)
        val kycTypeTitles = resources.getStringArray(R.array.npkyctypeoption)
        val kycTypeNames = ArrayList(listOf(*kycTypeTitles))
        val kycIdArray = resources.getStringArray(R.array.npkyctypeid)
        kycIds = ArrayList(listOf(*kycIdArray))
        isBackIntent = intent.getBooleanExtra("isBack", false)
        val serviceMap = HashMap<String, String>()
        val serviceNames = resources.getStringArray(R.array.NPRDserviceType)
        val servicePkgs = resources.getStringArray(R.array.NPRDservicePackage)
        serviceTypes = ArrayList(listOf(*serviceNames))
        val transactionTypeArray = resources.getStringArray(R.array.np_statusttOption)
        val transactionTypes = ArrayList(listOf(*transactionTypeArray))

        // Removing "All Type" leaves the positions that withdrawIndex, balanceIndex and
        // miniStatementIndex refer to.
        transactionTypes.remove("All Type")
        // Maps each device name to the package at the same index. servicePkgs must have at least
        // as many entries as serviceNames.
        for (i in serviceNames.indices) {
            serviceMap[serviceNames[i]] = servicePkgs[i]
        }
        val serviceAdapter = StringListAdapter(this, R.layout.np_listview_raw, R.id.desc, serviceTypes)
        val serviceSpinner = findViewById<View>(R.id.npserviceOption) as Spinner
        serviceSpinner.setAdapter(serviceAdapter)
        val transactionTypeAdapter = StringListAdapter(this, R.layout.np_listview_raw, R.id.desc, transactionTypes)
        val transactionTypeSpinner = findViewById<View>(R.id.sp_trntype) as Spinner
        transactionTypeSpinner.setAdapter(transactionTypeAdapter)

        // Restores the last chosen device by selecting the position whose package equals the one
        // saved in preferences; if several match, the last one wins. rdServicePackage itself is
        // set by the npserviceOption listener, not by this loop.
        for (i in servicePkgs.indices) {
            if (getPreferences(MODE_PRIVATE).getString(getString(R.string.np_selectedservies), "")
                    .equals(servicePkgs[i].toString())
            ) {
                (findViewById<View>(R.id.npserviceOption) as Spinner).setSelection(i)
            }
        }
        val kycAdapter = StringListAdapter(this, R.layout.np_listview_raw, R.id.desc, kycTypeNames)
        kycSpinner!!.setAdapter(kycAdapter)
        kycSpinner!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val npServiceOption = findViewById<View>(R.id.npserviceOption) as Spinner
                // Position 0 keeps the device spinner visible and labels the capture button for
                // fingerprint. Every other position hides the device spinner and labels the button
                // for face, which matches the branch the capture button takes.
                if (position == 0) {
                    npServiceOption.setVisibility(View.VISIBLE)
                    (findViewById<View>(R.id.buttoncustcap) as TextView).setText(
                        this@NPAeps.resources.getString(
                            R.string.npbtn_cust
                        )
                    )
                    return
                }
                npServiceOption.setVisibility(View.GONE)
                (findViewById<View>(R.id.buttoncustcap) as TextView).setText(
                    this@NPAeps.resources.getString(
                        R.string.npbtn_cust_face
                    )
                )
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        })

        // Consent checkbox clicks show the consent text
        (findViewById<View>(R.id.chkAgentConsent) as AppCompatCheckBox).setOnClickListener {
            showConsent(getString(R.string.npagent_consnt)) }
        (findViewById<View>(R.id.chkCustomerConsent) as AppCompatCheckBox).setOnClickListener {
            showConsent(
                getString(R.string.npcust_consnt)
            )
        }
        (findViewById<View>(R.id.bankList) as AutoCompleteTextView).onItemClickListener =
            AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, i: Int, _: Long ->
                if (bankAdapter!!.count > 0) {
                    // A picked bank with a name sets bankIin and bankName and shows the name in
                    // both the bank field and txnbank. In every other case both texts are blanked,
                    // while bankIin and bankName keep their previous values.
                    val bankItem = bankAdapter!!.getItem(i)!!
                    if (bankItem.bankName != null) {
                        bankIin = bankItem.iin
                        bankName = bankItem.bankName
                        (findViewById<View>(R.id.bankList) as AutoCompleteTextView).setText(bankName)
                        (findViewById<View>(R.id.txnbank) as TextView).setText(bankName)
                        return@OnItemClickListener
                    }
                }
                (findViewById<View>(R.id.bankList) as AutoCompleteTextView).setText("")
                (findViewById<View>(R.id.txnbank) as TextView).setText("")
            }

        (findViewById<View>(R.id.npserviceOption) as Spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    selectedItemView: View?,
                    position: Int,
                    id: Long
                ) {
                    // Position 0 is the placeholder: it blanks txnbank and leaves rdServicePackage
                    // unchanged. Higher positions look up the package (the !! throws if the name
                    // is missing from serviceMap) and save it to preferences so it is preselected
                    // on the next launch.
                    if (position > 0) {
                        val serviceName: String
                        serviceName =
                            (findViewById<View>(R.id.npserviceOption) as Spinner).getSelectedItem().toString()
                        rdServicePackage = serviceMap[serviceName]!!
                        val preferences =
                            this@NPAeps.getPreferences(MODE_PRIVATE) ?: return
                        val edit = preferences.edit()
                        edit.putString(this@NPAeps.getString(R.string.np_selectedservies), rdServicePackage)
                        edit.apply()
                        return
                    }
                    (findViewById<View>(R.id.txnbank) as TextView).setText("")
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }

        // Transaction method Spinner selection handler
        (findViewById<View>(R.id.sp_trntype) as Spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    selectedItemView: View?,
                    position: Int,
                    id: Long
                ) {
                    // All transaction-type changes, whether made by the user or by setSelection
                    // calls in the reset blocks, go through applyTransactionType.
                    applyTransactionType(position)
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }

        // Capture button: fingerprint discovery or face capture, depending on the KYC type
        (findViewById<View>(R.id.buttoncustcap) as TextView).setOnClickListener {
            // The button turns yellow when a capture starts, green after a successful customer
            // capture, and back to the default background after a reset or a server reply. Any
            // exception while starting is only logged.
            try {
                // Button turns yellow while a capture is started
                (findViewById<View>(R.id.buttoncustcap) as TextView).background =
                    ContextCompat.getDrawable(this, R.drawable.np_edittext_yellbackground)
                // KYC position 0 starts fingerprint discovery, which first needs a device chosen
                // in the device spinner. Other positions launch the face RD app directly. Both
                // paths come back through onActivityResult.
                if (kycSpinner!!.getSelectedItemPosition() == 0) {
                    if ((findViewById<View>(R.id.npserviceOption) as Spinner).getSelectedItemPosition() ==0) {
                        showMessage(this, "Please Select Device Type", R.drawable.nperror)
                        (findViewById<View>(R.id.npserviceOption) as Spinner).requestFocus()
                    } else {
                        // Discovery uses the INFO action on the chosen package. Its result, under
                        // discoveryRequestCode, is what starts the actual capture in
                        // startRdServiceCapture.
                        val fpDiscoveryIntent = Intent("in.gov.uidai.rdservice.fp.INFO")
                        fpDiscoveryIntent.setPackage(rdServicePackage)
                        val fpDiscoveryChooser = Intent.createChooser(
                            fpDiscoveryIntent,
                            "Select app for fingerprint capture"
                        )
                        startActivityForResult(fpDiscoveryChooser, discoveryRequestCode)
                    }

                } else {
                    // The face capture targets a fixed package and passes its PID options in the
                    // "request" extra, with a new transaction id and env "P".
                    val faceCaptureIntent = Intent("in.gov.uidai.rdservice.face.CAPTURE")
                    faceCaptureIntent.setPackage("in.gov.uidai.facerd")
                    faceCaptureIntent.putExtra("request", buildPidRequest(generateTxnId(), "P"))
                    val faceCaptureChooser =
                        Intent.createChooser(faceCaptureIntent, "Select app for fingerprint capture")
                    startActivityForResult(faceCaptureChooser, faceRequestCode)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Confirm button: validates the input and asks for confirmation before posting
        (findViewById<View>(R.id.buttonConfirm) as Button).setOnClickListener {
            // Amount is parsed only when the field has text, so an empty field leaves amount at
            // its previous value. Typing "500" sets amount to 500.
            val amtLength = amountInput.getText().toString().length
            if (amtLength > 0) {
                amount = amountInput.getText().toString().toInt()
            }
            val uidLen = (findViewById<View>(R.id.npet_uid) as NPCustomEditText).getText()
                .toString().length
            if (uidLen == 0) {
                showMessage(this, resources.getString(R.string.plsenteraaharno), R.drawable.nperror)
                (findViewById<View>(R.id.npet_uid) as NPCustomEditText).requestFocus()
                return@setOnClickListener
            }
            val mobileStr =
                (findViewById<View>(R.id.npet_mobile) as NPCustomEditText).getText().toString()
            // Only exactly 10 characters pass; for example, a 9-digit entry is rejected and focus
            // returns to the mobile field.
            if (mobileStr.length == 0 || mobileStr.length != 10) {
                showMessage(this, resources.getString(R.string.plsentermobileno), R.drawable.nperror)
                (findViewById<View>(R.id.npet_mobile) as NPCustomEditText).requestFocus()
                return@setOnClickListener
            }
            // getSelectedItemPosition is negative only when the spinner has no selection at all.
            if ((findViewById<View>(R.id.sp_trntype) as Spinner).getSelectedItemPosition() < 0) {
                showMessage(this, "Please Select Action", R.drawable.nperror)
                return@setOnClickListener
            }
            if (!(findViewById<View>(R.id.chkAgentConsent) as AppCompatCheckBox).isChecked) {
                showMessage(this, "Please Accept Agent Consent.", R.drawable.nperror)
                return@setOnClickListener
            }
            if (!(findViewById<View>(R.id.chkCustomerConsent) as AppCompatCheckBox).isChecked) {
                showMessage(this, "Please Accept Customer Consent.", R.drawable.nperror)
                return@setOnClickListener
            }
            // The amount and bank checks apply only to withdrawal. An entry of "0" parses to 0 and
            // gets the "enter correct amount" message. Balance enquiry and mini statement go
            // straight on to the capture check.
            if ((findViewById<View>(R.id.sp_trntype) as Spinner).getSelectedItemPosition() == withdrawIndex) {
                if (amountInput.getText().toString().length == 0) {
                    showMessage(
                        this,
                        resources.getString(R.string.npplsenteramnt),
                        R.drawable.nperror
                    )
                    amountInput.requestFocus()
                    return@setOnClickListener
                } else if (amount <= 0) {
                    showMessage(
                        this,
                        resources.getString(R.string.npplsentercrectamnt),
                        R.drawable.nperror
                    )
                    amountInput.requestFocus()
                    return@setOnClickListener
                } else if (bankName == "" || bankIin == 0L) {
                    showMessage(this, "Please Select Bank", R.drawable.nperror)
                    (findViewById<View>(R.id.bankList) as AutoCompleteTextView).requestFocus()
                    return@setOnClickListener
                }
            }
            // A capture must exist for every submission. Server replies and transaction-type
            // changes clear it, so each transaction needs a new capture.
            if (captureData == "") {
                showMessage(this, "Invalid Captured Data, Please Try Again", R.drawable.nperror)
                (findViewById<View>(R.id.bankList) as AutoCompleteTextView).requestFocus()
                return@setOnClickListener
            }
            var msg = ""
            try {
                // The confirmation text lists the type label from txnaction and the bank name, and
                // adds the amount only for withdrawal.
                msg = "Please Confirm Transaction \n" +
                        "                Type : " + (findViewById<View>(R.id.txnaction) as TextView).getText() + "\n" +
                        "                Bank : " + bankName + "\n" +
                        "                 "

                if ((findViewById<View>(R.id.sp_trntype) as Spinner).getSelectedItemPosition() == withdrawIndex) {
                    msg = msg + "Amount : " + amount
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
                showMessage(
                    this,
                    resources.getString(R.string.nperror_occured),
                    R.drawable.nperror
                )
            }

            val dialogBuilder = DialogBuilderImpl(this)
            dialogBuilder.setTitle(AppSession.getAppTitle())
            dialogBuilder.setMessage(msg)
            dialogBuilder.setHeaderColor(R.color.dialogInfoBackgroundColor)
            dialogBuilder.setIconAndColor(R.drawable.ic_dialog_info, R.color.white)
            dialogBuilder.setCancelable(true)
            dialogBuilder.setPositiveButtonText(getString(R.string.dialog_ok_button))
            dialogBuilder.setPositiveButtonBackgroundColor(R.color.dialogInfoBackgroundColor)
            dialogBuilder.setPositiveButtonTextColor(R.color.white)
            // On OK, it packs the session id and access key, the method, the Aadhaar and mobile
            // inputs, the bank, the amount, TMD "31", the location, the KYC id and the trimmed
            // capture into JSON. If a put fails, the error is shown, and the partly filled object
            // is still encoded and posted.
            dialogBuilder.setPositiveButtonClick(DialogCallback {
                val fullData = JSONObject()
                try {
                    fullData.put("SSNID", AppSession.getSessionId())
                    fullData.put("ASKEY", AppSession.getAccessKey())
                    fullData.put("Method", transactionMethod)
                    fullData.put("UID", (findViewById<View>(R.id.npet_uid) as NPCustomEditText).getText())
                    fullData.put("CNO", (findViewById<View>(R.id.npet_mobile) as NPCustomEditText).getText())
                    fullData.put("BIN", bankIin)
                    fullData.put("BNM", bankName)
                    fullData.put("AMT", amount)
                    fullData.put("TMD", "31")
                    fullData.put("LAT", AppSession.getLatitude())
                    fullData.put("LNG", AppSession.getLongitude())
                    // Takes the KYC id at the same index as the selected KYC title, so npkyctypeid
                    // and npkyctypeoption must list their entries in the same order.
                    fullData.put("KYCTYP", kycIds.get(kycSpinner!!.getSelectedItemPosition()))
                    fullData.put("RDCI", captureData.trim())

                } catch (exp: Exception) {
                    showMessage(this, "Failed to parse JSON data :" + exp.message, R.drawable.nperror)
                    exp.printStackTrace()
                }
                val data = fullData.toString()
                val encoded = base64Encode(data)
                // Method is sent both in the query string and inside the encoded JSON; a
                // withdrawal, for example, posts "&Method=2".
                val params = "&Method=$transactionMethod"
                postAepsTransaction(params, encoded!!)
            })
            dialogBuilder.show()
        }

        // Single Reset button implementation — restores entire screen to initial state
        (findViewById<View>(R.id.buttonReset) as Button).setOnClickListener {
            // Transaction State
            transactionMethod = "2"

            // Top Inputs (Amount)
            (findViewById<View>(R.id.npet_walletamount) as EditText).setText("")

            // Transaction Mode Spinner (Cash Withdraw)
            (findViewById<View>(R.id.sp_trntype) as Spinner).setSelection(0)

            // Buttons visibility
            findViewById<View>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
            (findViewById<View>(R.id.buttonConfirm) as Button).visibility = View.GONE

            // Aadhaar No + Bank Selection
            (findViewById<View>(R.id.npet_uid) as NPCustomEditText).setText("")
            (findViewById<View>(R.id.bankList) as AutoCompleteTextView).setText("")
            // The Reset button returns the form to its state before Proceed: Proceed visible and
            // Confirm hidden, bank section hidden, consents ticked, spinners at position 0, amount
            // and bank cleared, and both captures emptied.
            bankName = ""
            bankIin = 0
            amount = 0

            // Clear previously used transaction biometrics
            captureData = ""
            agentCaptureData = ""
            (findViewById<View>(R.id.buttoncustcap) as TextView).background =
                ContextCompat.getDrawable(this, R.drawable.np_edittext_background)


            // Keep Agent/Customer consent ticked
            (findViewById<View>(R.id.chkAgentConsent) as AppCompatCheckBox).isChecked = true
            (findViewById<View>(R.id.chkCustomerConsent) as AppCompatCheckBox).isChecked = true

            // Reset mobile + service + bank selection to original state
            (findViewById<View>(R.id.npet_mobile) as NPCustomEditText).setText("")
            (findViewById<View>(R.id.npserviceOption) as Spinner).setSelection(0)
            (findViewById<View>(R.id.llbank) as LinearLayout).visibility = View.GONE

            // Focus back to beginning
            (findViewById<View>(R.id.npet_uid) as NPCustomEditText).requestFocus()

            // Marks that the form was reset; Proceed sets the flag back to false when it reveals
            // the transaction section.
            resetPending = true
        }

        // Quick Amount buttons
        (findViewById<View>(R.id.fivehundred) as TextView).setOnClickListener {
            // The quick-amount taps only fill amountInput; the amount field itself is parsed when
            // Confirm is pressed.
            amountInput.setText(resources.getString(R.string._500))
        }
        (findViewById<View>(R.id.thousand) as TextView).setOnClickListener {
            amountInput.setText(resources.getString(R.string._1500))
        }
        (findViewById<View>(R.id.hundred) as TextView).setOnClickListener {
            amountInput.setText(resources.getString(R.string._1000))
        }
        (findViewById<View>(R.id.txt_twothousand) as TextView).setOnClickListener {
            amountInput.setText(resources.getString(R.string._2000))
        }
        (findViewById<View>(R.id.txt_threethousand) as TextView).setOnClickListener {
            amountInput.setText(resources.getString(R.string._3000))
        }
        (findViewById<View>(R.id.txt_fivethousand) as TextView).setOnClickListener {
            amountInput.setText(resources.getString(R.string._5000))
        }
        // The bank list is requested once, when the screen is created. Proceed stays blocked with
        // a message until the list has at least one entry.
        loadBankList("Method=1", "")

        // Proceed button: validates Aadhaar and mobile, then shows the transaction section
        findViewById<View>(R.id.npaepsaddmoney_btn).setOnClickListener {
            // Proceed repeats the Aadhaar and mobile checks from Confirm and requires a loaded
            // bank list. The first time, while the bank section is still hidden, it swaps Proceed
            // for Confirm, shows the transaction spinner and bank section, and selects withdrawal.
            // Once the section is visible, further clicks do nothing.
            val uidLen = (findViewById<View>(R.id.npet_uid) as NPCustomEditText).getText()
                .toString().length
            if (uidLen == 0) {
                showMessage(this, resources.getString(R.string.plsenteraaharno), R.drawable.nperror)
                (findViewById<View>(R.id.npet_uid) as NPCustomEditText).requestFocus()
                return@setOnClickListener
            }
            val mobileStr =
                (findViewById<View>(R.id.npet_mobile) as NPCustomEditText).getText().toString()
            if (mobileStr.length == 0 || mobileStr.length != 10) {
                showMessage(this, resources.getString(R.string.plsentermobileno), R.drawable.nperror)
                (findViewById<View>(R.id.npet_mobile) as NPCustomEditText).requestFocus()
                return@setOnClickListener
            }
            if (bankList.size == 0) {
                showMessage(
                    this,
                    "Bank List is Not Found Please Try After Some time",
                    R.drawable.nperror
                )
                (findViewById<View>(R.id.npserviceOption) as Spinner).requestFocus()
                return@setOnClickListener
            } else {
                try {
                    if ((findViewById<View>(R.id.llbank) as LinearLayout).visibility == View.GONE && bankList.size > 0) {
                        findViewById<View>(R.id.npaepsaddmoney_btn).visibility = View.GONE
                        (findViewById<View>(R.id.buttonConfirm) as Button).visibility = View.VISIBLE
                        (findViewById<View>(R.id.sp_trntype) as Spinner).visibility = View.VISIBLE
                        (findViewById<View>(R.id.llbank) as LinearLayout).visibility = View.VISIBLE
                        (findViewById<View>(R.id.sp_trntype) as Spinner).setSelection(withdrawIndex)
                        // The withdrawal UI is also set directly here, because setSelection on the
                        // position that is already selected does not fire the spinner listener.
                        if ((findViewById<View>(R.id.sp_trntype) as Spinner).getSelectedItemPosition() == withdrawIndex) {
                            (findViewById<View>(R.id.txnaction) as TextView).text = "Cash Withdraw"
                            amountInput.visibility = View.VISIBLE
                            (findViewById<View>(R.id.lltvamtref1) as LinearLayout).visibility = View.VISIBLE
                            (findViewById<View>(R.id.lltvamtref2) as LinearLayout).visibility = View.VISIBLE
                            transactionMethod = "2"
                        }
                        resetPending = false
                        return@setOnClickListener
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@setOnClickListener
                }
            }
        }
    }

    fun setPending(pending: Boolean) {
    }

}
