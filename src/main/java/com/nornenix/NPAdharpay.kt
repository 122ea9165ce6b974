/*
 * Runs a biometric cash-transaction screen: the user enters an identity number, a ten-digit mobile
 * number and an amount, picks a bank from a list fetched at startup, then captures a fingerprint
 * or a face through an external RD service app. Confirm either sends a device-info query whose
 * result starts a fingerprint capture, or starts a face capture directly, and onActivityResult
 * routes each result by request code. A successful capture is confirmed in a dialog, packed with
 * session and form values into JSON, Base64-encoded and posted, and the response picks one of
 * several dialogs. A success can fetch a receipt that is rendered in an off-screen WebView and
 * sent to the print service. The fields bankIin, bankName, amount, rdData and transactionMethod
 * carry state between these steps, and the reset methods clear them once a response has been
 * handled.
 */
package com.nornenix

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
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat

import com.nornenix.customEditTextView.NPCustomEditText
import com.nornenix.adapter.BankListAdapter
import com.nornenix.adapter.StringListAdapter
import com.nornenix.dialog.DialogBuilderImpl
import com.nornenix.session.AppSession
import com.nornenix.model.BankInfo
import com.nornenix.callback.ResponseCallback

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.Locale
import java.util.Random

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Screen activity built on MainActivity, from which it takes showMessage, callWebService and
 * getResultMessage; it overrides the progress-dialog pair so that both network posts share one
 * dialog field.
 */
class NPAdharpay : MainActivity() {
    /**
     * Request codes passed to startActivityForResult; onActivityResult compares the returned
     * requestCode with these values and faceRequestCode to pick a result handler or an error text.
     */
    private val fingerprintRequestCode = 7000
    private val discoveryRequestCode = 7006
    /**
     * Sent twice with each transaction: as the Method value inside the encoded JSON and as the
     * Method query parameter. processSuccessDialog and resetFormOnError set it back to "5".
     */
    var transactionMethod: String = "5"

    /**
     * Assigned once in onCreate; reading it before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var amountEditText: EditText

    /**
     * Assigned by showProgressDialog and read by hideProgressDialog, so hideProgressDialog must
     * not run before the first showProgressDialog call, or the lateinit read throws.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * Parallel to the names shown in kycTypeSpinner: the submit methods index it with the
     * spinner's selectedItemPosition, so the npkyctypeid and npkyctypeoption arrays must match in
     * length and order.
     */
    private var kycTypeIds: ArrayList<String> = arrayListOf()

    /**
     * This IIN stays until a bank is picked, but Confirm needs a picked bank. The reset methods set
     * bankIin to 0, not back to this value.
     */
    var bankIin: Long = 608112
    /**
     * Set only by onBankSelected. While it is empty, onConfirmClick stops at "Please Select Bank",
     * whatever bankIin holds.
     */
    var bankName: String = ""
    /**
     * Holds the raw capture XML until the success check passes, then its HTML-encoded form, which
     * the submit methods trim and send as RDCI; the reset methods empty it.
     */
    var rdData: String = ""
    /**
     * Parsed from amountEditText each time Confirm is pressed with a non-empty field, and sent as
     * the AMT number.
     */
    var amount: Int = 0
    /**
     * Device service names shown in npserviceOption; the item at index i pairs with
     * NPRDservicePackage[i] through devicemap in onCreate.
     */
    private var serviceOptions: ArrayList<String> = arrayListOf()
    /**
     * Position 0 selects the fingerprint flow in onConfirmClick; any other position selects the
     * face flow.
     */
    private var kycTypeSpinner: Spinner? = null
    /**
     * Package of the chosen fingerprint RD service app. It is set by the device spinner listener
     * and saved to preferences, and setPackage on the INFO and CAPTURE intents limits the chooser
     * to that app.
     */
    var fingerprintPackage: String = ""

    /**
     * Keeps the receipt WebView referenced while its page loads; onPageFinished hands it to
     * printing and then drops the reference.
     */
    private var webView: WebView? = null

    /**
     * Appended to by fetchBankList, which onCreate calls once. onAddMoneyClick treats an empty
     * list as a failed load.
     */
    val banks: ArrayList<BankInfo> = ArrayList()

    /**
     * Null until the bank list arrives with at least one entry. onBankSelected dereferences it
     * with !!, and it only runs from the AutoCompleteTextView that gets this adapter.
     */
    var bankAdapter: BankListAdapter? = null
    private val faceRequestCode = 100
    private var bankListShown = false
    /**
     * Any result code other than RESULT_OK shows an error chosen by request code; for example, a
     * cancelled fingerprint capture returns with code 7000 and shows "Fingerprint capture
     * failed!". A RESULT_OK with null data or an unknown code does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == fingerprintRequestCode) {
                if (data != null) {
                    handleFingerprintResult(data)
                }
            } else if (requestCode == discoveryRequestCode) {
                if (data != null) {
                    handleServiceInfo(data)
                }
            } else if (requestCode == faceRequestCode) {
                if (data != null) {
                    handleFaceResult(data)
                }
            }
        } else {
            val errorMessage = when (requestCode) {
                fingerprintRequestCode -> "Fingerprint capture failed! , please try again"
                discoveryRequestCode -> "Service Discovery Failed! , please try again"
                faceRequestCode -> "Face capture failed! , please try again"
                else -> "Something went wrong! , please try again"
            }
            showMessage(this, errorMessage, R.drawable.nperror)
        }
    }
    /**
     * Handles the fingerprint CAPTURE result. Success is judged by a substring search of the
     * lowercased PID_DATA: `<Resp errCode="0" ...` becomes `<resp errcode="0"` and matches, while
     * errCode="1" does not. The match needs errcode to follow resp after exactly one space.
     */
    private fun handleFingerprintResult(data: Intent) {
        val result = data.extras
        if (result != null) {
            rdData = result.getString("PID_DATA", "")
            if (rdData != "" && rdData.isNotEmpty()) {
                val pidDataLower = rdData.lowercase(Locale.ROOT)
                if (pidDataLower.contains("resp errcode=\"0\"")) {
                    // If building the text throws a NullPointerException, an error message shows
                    // and the confirmation dialog still opens with an empty message.
                    val msg = try {
                        "Please Confirm Transaction \n                Amount : ${amountEditText.text}\n                Bank : $bankName\n                 "
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                        showMessage(this, resources.getString(R.string.nperror_occured), R.drawable.nperror)
                        ""
                    }
                    // Encoding runs after the errcode check: encoding first would turn the quotes
                    // into &quot; and the check could never match. The encoded text is what RDCI
                    // carries.
                    rdData = TextUtils.htmlEncode(rdData)
                    // Only the positive button submits. Cancelling the dialog leaves the encoded
                    // capture in rdData until the next capture or reset overwrites it.
                    DialogBuilderImpl(this)
                        .setTitle(AppSession.getAppTitle())
                        .setMessage(msg)
                        .setHeaderColor(R.color.dialogInfoBackgroundColor)
                        .setIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                        .setCancelable(true)
                        .setPositiveButtonText(getString(R.string.dialog_ok_button))
                        .setPositiveButtonBackgroundColor(R.color.dialogInfoBackgroundColor)
                        .setPositiveButtonTextColor(R.color.white)
                        .setPositiveButtonClick {
                            submitFingerprintData(this)
                        }
                        .show()
                } else {
                    showMessage(this, "Capture Failed", R.drawable.nperror)
                }
            } else {
                showMessage(this, "Empty data capture , please try again", R.drawable.nperror)
            }
        }
    }

    /**
     * Builds the transaction JSON from the session, the form and the shared fields. All puts share
     * one try, so an exception at any put skips the rest, and the object built so far is still
     * encoded and posted.
     */
    private fun submitFingerprintData(activity: NPAdharpay) {
        val requestJson = JSONObject().apply {
            try {
                put("SSNID", AppSession.getSessionId())
                put("ASKEY", AppSession.getAccessKey())
                put("Method", activity.transactionMethod)
                // UID and CNO receive the Editable itself; JSONObject serialization writes its
                // toString, the typed text, as a JSON string.
                put("UID", findViewById<NPCustomEditText>(R.id.npet_uid).text)
                put("CNO", findViewById<NPCustomEditText>(R.id.npet_mobile).text)
                // BIN and AMT go out as JSON numbers, a Long and an Int, not as strings.
                put("BIN", activity.bankIin)
                put("BNM", activity.bankName)
                put("AMT", activity.amount)
                put("TMD", "31")
                put("LAT", AppSession.getLatitude())
                put("LNG", AppSession.getLongitude())
                put("RDCI", activity.rdData.trim())
                // The KYC type ID is taken from kycTypeIds at the spinner's current position, so
                // changing the spinner after capture changes the value sent.
                put("KYCTYP", activity.kycTypeIds[activity.kycTypeSpinner!!.selectedItemPosition])
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.toString()

        // The whole JSON text becomes one Base64 string, with the line breaks that Base64.DEFAULT
        // inserts, which postTransaction sends as the CData form field.
        val encodedRequest = activity.base64Encode(requestJson)
        // Method goes both in the query string and inside the encoded payload. Both come from
        // transactionMethod, which every path here leaves at "5".
        val param = "&Method=${activity.transactionMethod}"
        activity.postTransaction(param, encodedRequest)
    }
    /**
     * Handles the face CAPTURE result from the "response" extra. XmlParser.parse gives a pair
     * whose first value is compared with "0" as the error code and whose second is shown as the
     * error text. Unlike the fingerprint path, every failure here also empties rdData.
     */
    private fun handleFaceResult(data: Intent) {
        val result = data.extras
        if (result != null) {
            rdData = ""
            rdData = result.getString("response", "")
            if (rdData.isEmpty()) {
                showMessage(this, "Empty data capture , please try again", R.drawable.nperror)
                return
            }

            // A null result means the XML could not be parsed, which is handled separately from a
            // parsed non-zero code.
            val parsedData = XmlParser.parse(rdData)

            if (parsedData != null) {
                val (errorCode, errorMessage) = parsedData.first to parsedData.second
                if ("0" == errorCode) {
                    val msg = try {
                        "Please Confirm Transaction \n                Amount : ${amountEditText.text}\n                Bank : $bankName\n                 "
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                        showMessage(this, resources.getString(R.string.nperror_occured), R.drawable.nperror)
                        ""
                    }
                    // As in the fingerprint path, encoding follows the success check, and the
                    // encoded form is what submitFaceData sends.
                    rdData = TextUtils.htmlEncode(rdData)
                    DialogBuilderImpl(this)
                        .setTitle(AppSession.getAppTitle())
                        .setMessage(msg)
                        .setHeaderColor(R.color.dialogInfoBackgroundColor)
                        .setIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                        .setCancelable(true)
                        .setPositiveButtonText(getString(R.string.dialog_ok_button))
                        .setPositiveButtonBackgroundColor(R.color.dialogInfoBackgroundColor)
                        .setPositiveButtonTextColor(R.color.white)
                        .setPositiveButtonClick {
                            submitFaceData(this)
                        }
                        .show()
                } else {
                    rdData = ""
                    showMessage(this, errorMessage, R.drawable.nperror)
                }
            } else {
                rdData = ""
                showMessage(this, "Failed to parse XML Data", R.drawable.nperror)
            }
        }
    }

    /**
     * Builds the same JSON as submitFingerprintData; the two differ only in which capture produced
     * rdData. The same rule about a throwing put applies.
     */
    private fun submitFaceData(activity: NPAdharpay) {
        val requestJson = JSONObject().apply {
            try {
                put("SSNID", AppSession.getSessionId())
                put("ASKEY", AppSession.getAccessKey())
                put("Method", activity.transactionMethod)
                put("UID", findViewById<NPCustomEditText>(R.id.npet_uid).text)
                put("CNO", findViewById<NPCustomEditText>(R.id.npet_mobile).text)
                put("BIN", activity.bankIin)
                put("BNM", activity.bankName)
                put("AMT", activity.amount)
                put("TMD", "31")
                put("LAT", AppSession.getLatitude())
                put("LNG", AppSession.getLongitude())
                put("RDCI", activity.rdData.trim())
                put("KYCTYP", activity.kycTypeIds[activity.kycTypeSpinner!!.selectedItemPosition])
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.toString()

        val encodedRequest = activity.base64Encode(requestJson)
        val param = "&Method=${activity.transactionMethod}"
        activity.postTransaction(param, encodedRequest)
    }


    /**
     * With an active session and a non-empty service type, the screen closes only inside the
     * NPWA_SessionClose callback, so it stays open until that response arrives. Otherwise it opens
     * NPHomePage with a slide animation and finishes at once.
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
                    override fun onResponse(response: JSONObject) {
                        super.onResponse(response)
                        finishWithResult()
                    }
                })
        } else {
            Log.e("TAG", "onBackPressed: Service Failed")
            startActivity(Intent(this, NPHomePage::class.java))
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
            finish()
        }
    }
    /**
     * For service type "6" no result is set, so the caller receives the default RESULT_CANCELED
     * with no data; any other type returns RESULT_OK with the result message and the service type.
     */
    private fun finishWithResult() {
        if (AppSession.getServiceType() != "6") {
            val returnIntent = Intent().apply {
                putExtra("msg", getResultMessage())
                putExtra("Sertype", AppSession.getServiceType())
            }
            setResult(RESULT_OK, returnIntent)
        }
        finish()
    }
    /**
     * Wires the screen in order: layout and theme colour, the KYC and device spinners, the saved
     * device choice, the button listeners, and finally the bank-list fetch. Color.parseColor
     * throws IllegalArgumentException if the session theme colour is not a colour string such as
     * "#1A2B3C".
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.np_aeps)
        val colorCode = Color.parseColor(AppSession.getThemeColor())
        val colorDrawable = ColorDrawable(colorCode)
        supportActionBar!!.setBackgroundDrawable(colorDrawable)
        val walletmobileText = findViewById<EditText>(R.id.npet_walletmobile)
        amountEditText = findViewById<EditText>(R.id.npet_walletamount)

        kycTypeSpinner = findViewById<Spinner>(R.id.sp_np_kyc_type)

        val pagenm = intent.getStringExtra("pagenm")

        val adapter: StringListAdapter
        // Names and IDs come from two separate resource arrays; the spinner shows the names and
        // the submit methods send kycTypeIds at the same index.
        val kycTypeOptions = resources.getStringArray(R.array.npkyctypeoption)
        val kycTypeNames = ArrayList(Arrays.asList(*kycTypeOptions))
        val kycTypeIdOption = resources.getStringArray(R.array.npkyctypeid)
        kycTypeIds = ArrayList(Arrays.asList(*kycTypeIdOption))
        adapter = StringListAdapter(
            this,
            R.layout.np_listview_raw,
            R.id.desc,
            kycTypeNames
        )

        kycTypeSpinner!!.adapter = adapter

        // Position 0 shows the device spinner and the fingerprint caption; any other position
        // hides the device spinner and switches to the face caption. The spinner reports its
        // initial selection after layout, so this state is set even before the user touches it.
        kycTypeSpinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val spinner = findViewById<Spinner>(R.id.npserviceOption)
                if (position == 0) {
                    spinner.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.buttoncustcap).text = resources.getString(R.string.npbtn_cust)
                } else {
                    spinner.visibility = View.GONE
                    findViewById<TextView>(R.id.buttoncustcap).text = resources.getString(R.string.npbtn_cust_face)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Maps each device service name to its package by index, so NPRDserviceType and
        // NPRDservicePackage must have matching order. If the package array is shorter, the loop
        // throws ArrayIndexOutOfBoundsException.
        val devicemap = HashMap<String, String>()
        val serviceTypes = resources.getStringArray(R.array.NPRDserviceType)
        val packageTypes = resources.getStringArray(R.array.NPRDservicePackage)
        val serviceTypeList = Arrays.asList(*serviceTypes)
        serviceOptions = ArrayList(serviceTypeList)
        val transactionTypeArray = resources.getStringArray(R.array.np_statusttOption)
        val transactionTypeList = Arrays.asList(*transactionTypeArray)
        val transactionTypes = ArrayList(transactionTypeList)
        transactionTypes.remove("All Type")
        val serviceCount = serviceTypes.size
        for (i in 0..<serviceCount) {
            devicemap[serviceTypes[i]] = packageTypes[i]
        }
        val serviceAdapter = StringListAdapter(
            this,
            R.layout.np_listview_raw,
            R.id.desc,
            serviceOptions
        )
        val serviceSpinner = findViewById<Spinner>(R.id.npserviceOption)
        serviceSpinner.adapter = serviceAdapter

        // Hides the transaction-type spinner, the second card table and the capture caption for
        // this screen.
        findViewById<Spinner>(R.id.sp_trntype).visibility = View.GONE
        findViewById<TableLayout>(R.id.cardTable2).visibility = View.GONE
        findViewById<TextView>(R.id.buttoncustcap).visibility = View.GONE


        // Spinner positions equal packageTypes indices, so a saved package found at index i
        // selects item i. An empty or unmatched preference leaves the spinner at position 0.
        val packageCount = packageTypes.size
        for (i in 0..<packageCount) {
            // restore the device service saved by the selection listener below
            val sharedPref = getPreferences(Context.MODE_PRIVATE)
            if (sharedPref.getString(getString(R.string.np_selectedservies), "") == packageTypes[i]) {
                findViewById<Spinner>(R.id.npserviceOption).setSelection(i)
            }
        }
        // Captured so the listeners below can pass the activity explicitly to the handler methods.
        val activity = this

        (findViewById<AutoCompleteTextView>(R.id.bankList)).onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                onBankSelected(activity, parent, view, position, id)
            }
        // Position 0 is treated as "no device", and choosing it clears the txnbank text. Any other
        // position looks up the package with !!, which throws if the name is missing from
        // devicemap, and saves it. Because the selection is reported after layout, a position
        // restored above also reaches this listener and fills fingerprintPackage.
        findViewById<Spinner>(R.id.npserviceOption).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    if (position > 0) {
                        val serviceName =
                            (findViewById<Spinner>(R.id.npserviceOption)).selectedItem.toString()
                        fingerprintPackage = devicemap[serviceName]!!
                        val sharedPref = getPreferences(MODE_PRIVATE) ?: return
                        with(sharedPref.edit()) {
                            putString(getString(R.string.np_selectedservies), fingerprintPackage)
                            apply()
                        }
                    } else {
                        findViewById<TextView>(R.id.txnbank).text = ""
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }

        // Confirm is the second stage of the form; onAddMoneyClick makes it visible only after the
        // first checks pass.
        findViewById<Button>(R.id.buttonConfirm).setOnClickListener { view: View? ->
            run {
                onConfirmClick(activity, view)
            }
        }
        // Each quick-amount view only writes a string resource into amountEditText; amount itself
        // is parsed from that text when Confirm is pressed.
        findViewById<TextView>(R.id.fivehundred).setOnClickListener { view: View? ->
            run {
                onFiveHundredClick(activity, view)
            }
        }
        findViewById<TextView>(R.id.thousand).setOnClickListener { view: View? ->
            run { onThousandClick(activity, view) }
        }

        findViewById<TextView>(R.id.hundred).setOnClickListener { view: View? ->
            run { onHundredClick(activity, view) }
        }

        findViewById<TextView>(R.id.txt_twothousand).setOnClickListener { view: View? ->
            run { onTwoThousandClick(activity, view) }
        }

        findViewById<TextView>(R.id.txt_threethousand).setOnClickListener { view: View? ->
            run { onThreeThousandClick(activity, view) }
        }

        findViewById<TextView>(R.id.txt_fivethousand).setOnClickListener { view: View? ->
            run { onFiveThousandClick(activity, view) }
        }
        // Runs last and asynchronously with an empty body. Until the response arrives, banks is
        // empty and bankAdapter is null.
        fetchBankList("&Method=1", "")
        // The add-money button runs the first-stage checks and reveals the bank section and
        // Confirm.
        findViewById<Button>(R.id.npaepsaddmoney_btn).setOnClickListener { view: View? ->
            run { onAddMoneyClick(activity, view) }
        }
    }



    /**
     * Second step of the fingerprint flow: the INFO result is checked for "NOTREADY" before a
     * CAPTURE intent is built. The fingerprint path only reaches here after a device position
     * above 0 was chosen, so fingerprintPackage is set.
     */
    private fun handleServiceInfo(data: Intent) {
        val result = data.extras
        if (result != null) {
            val rdServiceInfo = result.getString("RD_SERVICE_INFO", "")
            if (rdServiceInfo != null) {
                if (rdServiceInfo.contains("NOTREADY")) {
                    showMessage(this, getString(R.string.nprdservicestatus), R.drawable.nperror)
                } else {
                    val serviceInfo = result.getString("RD_SERVICE_INFO", "")
                    if (serviceInfo != null && serviceInfo != "" && serviceInfo.isNotEmpty()) {
                        try {
                            val intentFinger = Intent(
                                "in.gov.uidai.rdservice.fp.CAPTURE"
                            )

                            intentFinger.setPackage(fingerprintPackage)

                            var additionalInfo = ""
                            try{
                                // 17 is the length of "<additional_info>". For DEVICE_INFO
                                // "...<additional_info><Param/></additional_info>..." the two
                                // substrings leave "<Param/>", which goes into CustOpts below.
                                val deviceInfo = result.getString("DEVICE_INFO","")
                                if (deviceInfo.contains("<additional_info>")) {
                                    additionalInfo = deviceInfo.substring(deviceInfo.indexOf("<additional_info>")+17)
                                    additionalInfo = additionalInfo.substring(0,additionalInfo.indexOf("</additional_info>"))
                                }

                            }catch (ex:Exception){ex.printStackTrace()}




                            // The capture options ask for one fingerprint with PID version 2.0 and
                            // pass the device's additional info back inside CustOpts.
                            val options = "<PidOptions ver=\"1.0\"><Opts " +
                                    "fCount=\"1\" fType=\"2\" iCount=\"0\" iType=\"0\" pCount=\"0\" pType=\"0\" format=\"0\" " +
                                    "pidVer=\"2.0\" timeout=\"20000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/><CustOpts>$additionalInfo</CustOpts></PidOptions>"
                            intentFinger.putExtra("PID_OPTIONS", options)

                            // The capture result returns with fingerprintRequestCode and is
                            // handled in handleFingerprintResult.
                            startActivityForResult(
                                Intent.createChooser(intentFinger, "Select app for fingerprint capture"),
                                fingerprintRequestCode
                            )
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
     * Builds the receipt HTML by plain string interpolation. processTransactionStatus HTML-encodes
     * every argument first, so values containing <, > or & do not change the markup. Each call
     * creates a new WebView, which prints itself once its page finishes loading.
     */
    private fun showReceipt(
        member: String?,
        transactionID: String?,
        transactionType: String?,
        transTime: String?,
        bankeNameStr: String?,
        mobileNo: String?,
        aadharNo: String?,
        bankRefNo: String?,
        status: String?,
        amount: String,
        scharge: String,
        total: String, availablebalance: String
    )
    {
        val webView = WebView(this)
        this.webView = webView

        // onPageFinished starts printing and then drops the field reference; returning false from
        // shouldOverrideUrlLoading lets the WebView load any navigation itself.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                printWebView(view)
                this@NPAdharpay.webView = null
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }
        }

        val html = "<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>AEPS</title><style type=\"text/css\">body {font-family: 'Gill Sans', 'Gill Sans MT', Calibri, 'Trebuchet MS', sans-serif;}.auto-style2 {text-align: justify;}.auto-style4 {text-align: right;height: 2px;margin-top: 0px;}tr {border-bottom: 1px solid black;border-collapse: collapse;}\u200b.newStyle1 {font-family: Georgia, \"Times New Roman\", Times, serif;}.newStyle2 {border-collapse: collapse;}</style></head><body ><table style=\"width: 500px; margin: 0px auto auto auto; border: none; height: 100px;\"><tr><td style=\"border-bottom: none\"><table ><tr><td class=\"auto-style2\">&nbsp;</td><td class=\"auto-style2\" id=\"baLogo\" style=\"text-align:center;\"><img alt=\"logo\" longdesc=\"logo comp\" src=\"file:///android_asset/images/aeps_logo.png\" style=\"height:70px;width:auto;\" /></td></tr></table></td></tr><tr><td><table style=\"width: 100%; padding: 3px 3px 3px 3px; border-top: none;margin-bottom: auto; border-radius: 10px 10px; height: 100px; align:center;\"><tr><td colspan=\"4\"><hr style=\"height:-12px\"/></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Member</td><td class=\"auto-style2\">:</td><td id=\"txtMember\" colspan=\"1\">$member</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction ID</td><td class=\"auto-style2\">:</td><td id=\"txtTrnID\" colspan=\"1\">$transactionID</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction Type</td><td class=\"auto-style2\">:</td><td id=\"txtTrnType\">$transactionType</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Transaction Date</td><td class=\"auto-style2\">:</td><td id=\"txtTrnDate\">$transTime</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank Name</td><td class=\"auto-style2\">:</td><td id=\"txtBankName\" colspan=\"1\">$bankeNameStr</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Customer No</td><td class=\"auto-style2\">:</td >" + "<td id=\"txtMobileNo\" colspan=\"1\">$mobileNo</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Aadhaar No</td><td class=\"auto-style2\">:</td><td id=\"txtAadhaarNo\" colspan=\"1\">$aadharNo</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Bank Ref No</td><td class=\"auto-style2\">:</td><td id=\"txtBankRefNo\" colspan=\"1\">$bankRefNo</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Available Balance</td><td class=\"auto-style2\">:</td><td id=\"txtBankRefNo\" colspan=\"1\">$availablebalance</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Status</td><td class=\"auto-style2\">:</td><td id=\"txtStatus\">$status</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Amount</td>" + "<td class=\"auto-style2\">:</td><td id=\"txtAmount\">$amount</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Customer Convenience Fees</td><td class=\"auto-style2\">:</td><td id=\"txtSCharge\">$scharge</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr><tr><td class=\"newStyle2\" colspan=\"1\" style=\"font-family:5px;\">Total amount</td><td class=\"auto-style2\">:</td><td id=\"txtTotalAmount\">$total</td></tr><tr><td colspan=\"4\"><hr style=\"height: -12px\" /></td></tr></table></td></tr><tr><td style=\"text-align: center\" id=\"txtFooter\"><font name=\"Times new Roman\"> <span class=\"newStyle1\">Thanks for your Business !</span> </font></td></tr></table></body></html>"

        webView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null)
    }

    /**
     * Uses the system PrintManager with a print adapter taken from the WebView and default print
     * attributes, naming the job "Document".
     */
    private fun printWebView(webView: WebView) {
        val printManager: PrintManager? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getSystemService(PRINT_SERVICE) as PrintManager // Direct cast
        } else {
            null
        }

        val printAdapter: PrintDocumentAdapter? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.createPrintDocumentAdapter("Document")
        } else {
            null
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            printManager!!.print("Document", printAdapter!!, PrintAttributes.Builder().build())
        }
    }

    /**
     * position indexes the adapter's current items, so getItem returns the bank that was tapped
     * even when the list is filtered. A bank with a null name clears both views but leaves bankIin
     * and bankName at their previous values.
     */
    private fun onBankSelected(activity: NPAdharpay, parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (activity.bankAdapter!!.count > 0) {
            val selectedBank = activity.bankAdapter!!.getItem(position)
            if (selectedBank!!.getBankName() != null) {
                activity.bankIin = selectedBank.getBankIin()
                activity.bankName = selectedBank.getBankName()!!
                (activity.findViewById<AutoCompleteTextView>(R.id.bankList)).setText(activity.bankName)
                (activity.findViewById<TextView>(R.id.txnbank)).setText(activity.bankName)
            } else {
                (activity.findViewById<AutoCompleteTextView>(R.id.bankList)).setText("")
                (activity.findViewById<TextView>(R.id.txnbank)).setText("")
            }
        } else {
            (activity.findViewById<AutoCompleteTextView>(R.id.bankList)).setText("")
            (activity.findViewById<TextView>(R.id.txnbank)).setText("")
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows a message, focuses the field and
     * returns: identity number non-empty, mobile exactly 10 characters, both consents, amount
     * non-empty, bank chosen. For example, the mobile "98765" has 5 characters and stops at the
     * mobile message. amount is parsed before these checks, so a failed check still leaves the new
     * amount stored.
     */
    private fun onConfirmClick(activity: NPAdharpay, view: View?) {
        if (activity.amountEditText.text.toString().length > 0){
            activity.amount = (activity.amountEditText.text.toString()).toInt()
        }

        if (activity.findViewById<NPCustomEditText>(R.id.npet_uid).text.toString()
                .isEmpty()
        ) {
            activity.showMessage(
                activity,
                activity.resources.getString(R.string.plsenteraaharno),
                R.drawable.nperror
            )
            activity.findViewById<NPCustomEditText>(R.id.npet_uid).requestFocus()
            return
        } else if (activity.findViewById<NPCustomEditText>(R.id.npet_mobile).text.toString().length != 10) {
            activity.showMessage(
                activity,
                activity.resources.getString(R.string.plsentermobileno),
                R.drawable.nperror
            )
            activity.findViewById<NPCustomEditText>(R.id.npet_mobile).requestFocus()
            return
        } else {
            if (!activity.findViewById<AppCompatCheckBox>(R.id.chkAgentConsent).isChecked) {
                activity.showMessage(activity, "Please Accept Agent Consent.", R.drawable.nperror)
                return
            } else if (!activity.findViewById<AppCompatCheckBox>(R.id.chkCustomerConsent).isChecked) {
                activity.showMessage(activity, "Please Accept Customer Consent.", R.drawable.nperror)
                return
            } else if (activity.amountEditText.text.toString().isEmpty()) {
                activity.showMessage(activity, activity.resources.getString(R.string.npplsenteramnt), R.drawable.nperror)
                activity.amountEditText.requestFocus()
                return
            } else if (activity.bankName == "" || activity.bankIin == 0L) {
                activity.showMessage(activity, "Please Select Bank", R.drawable.nperror)
                activity.findViewById<AutoCompleteTextView>(R.id.bankList).requestFocus()
                return
            } else {

                try {


                    activity.findViewById<TextView>(R.id.buttoncustcap)
                        .background =
                        ContextCompat.getDrawable(activity, R.drawable.np_edittext_yellbackground)
                    // Fingerprint capture is two steps: this INFO query goes to the chosen
                    // package, and its result in handleServiceInfo starts the actual CAPTURE.
                    if (activity.kycTypeSpinner!!.selectedItemPosition == 0) {
                        if (activity.findViewById<Spinner>(R.id.npserviceOption).selectedItemPosition == 0) {
                            activity.showMessage(
                                activity,
                                "Please Select Device Type",
                                R.drawable.nperror
                            )
                            activity.findViewById<Spinner>(R.id.npserviceOption).requestFocus()
                            return
                        }
                        val intent = Intent(
                            "in.gov.uidai.rdservice.fp.INFO"
                        )
                        intent.setPackage(activity.fingerprintPackage)
                        startActivityForResult(
                            Intent.createChooser(intent,  "Select app for fingerprint capture"),
                            activity.discoveryRequestCode
                        )
                    } else {
                        // The face flow targets a fixed package and sends a PID request with a new
                        // random transaction ID; its result goes to handleFaceResult.
                        val intent = Intent(
                            "in.gov.uidai.rdservice.face.CAPTURE"
                        )
                        intent.setPackage("in.gov.uidai.facerd")
                        intent.putExtra("request", activity.createPidRequest(activity.generateTxnId(), "P"))
                        startActivityForResult(
                            Intent.createChooser(intent,  "Select app for face capture"),
                            activity.faceRequestCode
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Quick-amount handler: it only replaces the amount text, which Confirm parses later.
     */
    private fun onFiveHundredClick(activity: NPAdharpay, view: View?) {
        activity.amountEditText.setText(activity.resources.getString(R.string._500))

    }

    private fun onThousandClick(activity: NPAdharpay, view: View?) {
        activity.amountEditText.setText(activity.resources.getString(R.string._1500))
    }

    private fun onHundredClick(activity: NPAdharpay, view: View?) {
        activity.amountEditText.setText(activity.resources.getString(R.string._1000))
    }

    private fun onTwoThousandClick(activity: NPAdharpay, view: View?) {
        activity.amountEditText.setText(activity.resources.getString(R.string._2000))
    }

    private fun onThreeThousandClick(activity: NPAdharpay, view: View?) {
        activity.amountEditText.setText(activity.resources.getString(R.string._3000))
    }

    private fun onFiveThousandClick(activity: NPAdharpay, view: View?) {
        activity.amountEditText.setText(activity.resources.getString(R.string._5000))
    }

    /**
     * First stage of the form: it checks the identity number, the 10-character mobile and a loaded
     * bank list, then swaps the add-money button for Confirm and shows the bank section. It only
     * acts while the bank section is GONE; the reset methods restore that state.
     */
    private fun onAddMoneyClick(activity: NPAdharpay, view: View?) {
        if (activity.findViewById<NPCustomEditText>(R.id.npet_uid).text.toString().isEmpty()) {
            activity.showMessage(
                activity,
                activity.resources.getString(R.string.plsenteraaharno),
                R.drawable.nperror
            )
            activity.findViewById<NPCustomEditText>(R.id.npet_uid).requestFocus()
            return
        } else {
            if (activity.findViewById<NPCustomEditText>(R.id.npet_mobile).text.toString().length == 10) {
                if (activity.banks.size == 0) {
                    activity.showMessage(
                        activity,
                        "Bank List is Not Found Please Try After Some time",
                        R.drawable.nperror
                    )
                    activity.findViewById<Spinner>(R.id.npserviceOption).requestFocus()
                    return
                } else {
                    try {
                        if (activity.findViewById<LinearLayout>(R.id.llbank)
                                .visibility == View.GONE
                        ) {

                            if (activity.banks.size > 0) {
                                activity.findViewById<Button>(R.id.npaepsaddmoney_btn).visibility =
                                    View.GONE
                                activity.findViewById<Button>(R.id.buttonConfirm).visibility =
                                    View.VISIBLE

                                activity.findViewById<LinearLayout>(R.id.llbank).visibility =
                                    View.VISIBLE
                                activity.bankListShown = false
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return
                }
            } else {
                activity.showMessage(
                    activity,
                    activity.resources.getString(R.string.plsentermobileno),
                    R.drawable.nperror
                )
                activity.findViewById<NPCustomEditText>(R.id.npet_mobile).requestFocus()
                return
            }
        }
    }

    /**
     * STCODE 0 with an object STMSG leads to a printed receipt; any other STCODE, or a string
     * STMSG, is shown as a message. A missing key throws JSONException, which the catch prints, so
     * no receipt appears.
     */
    private fun processTransactionStatus(trnStatus: JSONObject) {
        try {
            if (trnStatus.getInt("STCODE") == 0) {
                if (trnStatus.get("STMSG") is JSONObject) {
                    val json = trnStatus.getJSONObject("STMSG")
                    // The total is summed as doubles and printed with Double.toString: AMT "1000"
                    // and CCF "10.5" give "1010.5", and AMT "1000" with CCF "0" gives "1000.0".
                    val amt = json.getString("AMT").toDouble()
                    val ccf = json.getString("CCF").toDouble()
                    val total = amt + ccf
                    val frnm = json.getString("FRNM").trim()
                    val transID = json.getString("TRNID").trim()
                    // The receipt's transaction line joins TRNID and ARNO with " | ".
                    val tid = transID + " | " + json.getString("ARNO").trim()
                    val trntyp = json.getString("TRNTYP").trim()
                    val brno = json.getString("BRNO").trim()
                    val bknm = json.getString("BKNM").trim()
                    val abl = json.getString("ABL").trim()
                    val mobno = json.getString("CMOBNO").trim()
                    val uidno = json.getString("UIDVID").trim()
                    val status = json.getString("STATUS").trim()
                    val trndate = json.getString("TRNDATE").trim()
                    val amount = json.getString("AMT").trim()
                    val scharge = json.getString("CCF").trim()
                    val totalAmt = total.toString()
                    showReceipt(
                        TextUtils.htmlEncode(frnm), TextUtils.htmlEncode(tid),
                        TextUtils.htmlEncode(trntyp), TextUtils.htmlEncode(trndate),
                        TextUtils.htmlEncode(bknm), TextUtils.htmlEncode(mobno),
                        TextUtils.htmlEncode(uidno), TextUtils.htmlEncode(brno),
                        TextUtils.htmlEncode(status), TextUtils.htmlEncode(amount),
                        TextUtils.htmlEncode(scharge), TextUtils.htmlEncode(totalAmt),
                        TextUtils.htmlEncode(abl)
                    )
                } else {
                    showMessage(this, trnStatus.getString("STMSG"), R.drawable.nperror)
                }
            } else {
                showMessage(this, trnStatus.getString("STMSG"), R.drawable.nperror)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Requests the stored record for a transaction ID; the ID is placed between TID tags
     * unescaped, and the reply goes to processTransactionStatus.
     */
    private fun fetchReceipt(id: String) {
        val param =
            "<REQTYPE>NPWAAEPSTRD</REQTYPE><TID>$id</TID>"
        callWebService(
            param,
            "NPWA_AEPSTrnRecData",
            "AppService.asmx",
            this,
            object : ResponseCallback {
                override fun onResponse(response: JSONObject) {
                    super.onResponse(response)
                    processTransactionStatus(response)
                }
            })
    }


    /**
     * Shows the progress dialog and posts for the bank list. A reply starting with "[" is read as
     * an array of objects with IIN and BankName; any other reply text is shown as an error. The
     * adapter is attached only when at least one bank was added.
     */
    private fun fetchBankList(param: String, cData: String) {
        showProgressDialog(this)
        val request = AndroidNetworking.post("https://api.service.example/NPWAPI/AEPS1Service.ashx?$param")
        request.setPriority(Priority.MEDIUM)
        request.addStringBody(cData)
        request.build().getAsString(object : StringRequestListener {
            override fun onResponse(json: String) {
                if (json.startsWith("[")) {
                    val data = JSONArray(json)
                    val len = data.length()
                    for (i in 0 until len) {
                        val jsonObject = data.getJSONObject(i)
                        val bank = BankInfo()
                        bank.setBankIin(jsonObject.getLong("IIN"))
                        bank.setBankName(jsonObject.getString("BankName"))
                        banks.add(bank)
                    }
                    if (banks.size > 0) {
                        bankAdapter =
                            BankListAdapter(
                                this@NPAdharpay,
                                R.layout.np_listview_raw,
                                banks
                            )
                        findViewById<AutoCompleteTextView>(R.id.bankList)
                            .setAdapter(
                                bankAdapter
                            )
                    }
                } else {
                    showMessage(this@NPAdharpay, json, R.drawable.nperror)
                }
                hideProgressDialog()
            }

            override fun onError(error: ANError) {
                hideProgressDialog()
                showMessage(this@NPAdharpay, error.toString(), R.drawable.nperror)
            }
        })
    }

    /**
     * Creates a new dialog on each call and replaces the field. show() runs before setContentView
     * because the dialog builds its default views while it is being shown, and setting the custom
     * layout afterwards replaces them.
     */
    override fun showProgressDialog(context: Context) {
        try {
            progressDialog = ProgressDialog(context)
            progressDialog.show()
            val window = progressDialog.window
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            progressDialog.setContentView(R.layout.npprogress_dialog)
            progressDialog.isIndeterminate = true
            progressDialog.setCancelable(false)
            progressDialog.setCanceledOnTouchOutside(false)
        } catch (e: ClassCastException) {
            e.printStackTrace()
            showMessage(
                context,
                context.resources.getString(R.string.nperror_occured),
                R.drawable.nperror
            )
        }
    }

    /**
     * Dismisses only the dialog currently held in progressDialog, and only if it is showing.
     */
    override fun hideProgressDialog() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    /**
     * Posts the encoded transaction as the CData form field with the method in the query string. A
     * reply starting with "{" is read as JSON and any other reply is shown as plain text; each
     * branch hides the progress dialog first.
     */
    private fun postTransaction(param: String, cData: String){
        showProgressDialog(this)
        val request = AndroidNetworking.post("https://api.service.example/NPWAPIWH/AEPS1Service.ashx?$param")
        request.setPriority(Priority.MEDIUM)
        request.setContentType("application/text")
        request.addBodyParameter("CData", cData)

        request.build().getAsString(object : StringRequestListener {
            override fun onResponse(json: String) {
                if (json.startsWith("{")) {
                    hideProgressDialog()
                    val jsonObject = try {
                        JSONObject(json)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        showMessage(this@NPAdharpay, getString(R.string.nperror_occured), R.drawable.nperror)
                        return
                    }
                    // getString returns the text "null" for a JSON null, so comparing with "null"
                    // treats a null Success or Error as absent. If Success is null and Error is
                    // missing or null, no dialog appears and the form is not reset.
                    if (jsonObject.has("Success")) {
                        if (jsonObject.getString("Success") != "null") {
                            DialogBuilderImpl(this@NPAdharpay)
                                .setTitle(AppSession.getAppTitle())
                                .setMessage(
                                    jsonObject.getString("Success") +
                                            "\n DO you want receipt ?"
                                )
                                .setHeaderColor(R.color.dialogSuccessBackgroundColor)
                                .setIconAndColor(R.drawable.succes, R.color.white)
                                .setCancelable(true)
                                .setPositiveButtonText(getString(R.string.dialog_yes_button))
                                .setNegativeButtonText(getString(R.string.dialog_no_button))
                                .setNegativeButtonBackgroundColor(R.color.dialogInfoBackgroundColor)
                                .setPositiveButtonBackgroundColor(R.color.dialogInfoBackgroundColor)
                                .setPositiveButtonTextColor(R.color.white)
                                .setNegativeButtonTextColor(R.color.white)
                                .setPositiveButtonClick {
                                    // Choosing Yes fetches the receipt and resets the form;
                                    // choosing No only resets.
                                    processSuccessDialog(jsonObject, this@NPAdharpay)
                                }
                                .setNegativeButtonClick {
                                    resetFormAfterCancel(this@NPAdharpay)
                                }
                                .show()
                        } else {
                            if (jsonObject.has("Error")) {
                                if (jsonObject.getString("Error") != "null") {
                                    DialogBuilderImpl(this@NPAdharpay)
                                        .setTitle(AppSession.getAppTitle())
                                        .setMessage(jsonObject.getString("Error"))
                                        .setHeaderColor(R.color.dialogErrorBackgroundColor)
                                        .setIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                                        .setCancelable(true)
                                        .setPositiveButtonText(getString(R.string.dialog_ok_button))
                                        .setPositiveButtonBackgroundColor(R.color.dialogErrorBackgroundColor)
                                        .setPositiveButtonTextColor(R.color.white)
                                        .setPositiveButtonClick {
                                            resetFormOnError(this@NPAdharpay)
                                        }
                                        .show()
                                }
                            }
                        }
                    } else if (jsonObject.has("Error")) {
                        if (jsonObject.getString("Error") != "null") {
                            DialogBuilderImpl(this@NPAdharpay)
                                .setTitle(AppSession.getAppTitle())
                                .setMessage(jsonObject.getString("Error"))
                                .setHeaderColor(R.color.dialogErrorBackgroundColor)
                                .setIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                                .setCancelable(true)
                                .setPositiveButtonText(getString(R.string.dialog_ok_button))
                                .setPositiveButtonBackgroundColor(R.color.dialogErrorBackgroundColor)
                                .setPositiveButtonTextColor(R.color.white)
                                .setPositiveButtonClick {
                                    resetFormAfterMessage(this@NPAdharpay)
                                }
                                .show()
                        }
                    } else {
                        // Neither key is present, so the raw reply is shown with every brace
                        // removed: {"Msg":"Done"} shows as "Msg":"Done".
                        val jsonData = json.replace("{", "").replace("}", "")
                        DialogBuilderImpl(this@NPAdharpay)
                            .setTitle(AppSession.getAppTitle())
                            .setMessage(jsonData)
                            .setHeaderColor(R.color.dialogInfoBackgroundColor)
                            .setIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                            .setCancelable(true)
                            .setPositiveButtonText(getString(R.string.dialog_ok_button))
                            .setPositiveButtonBackgroundColor(R.color.dialogInfoBackgroundColor)
                            .setPositiveButtonTextColor(R.color.white)
                            .setPositiveButtonClick {
                                resetFormAfterMessage(this@NPAdharpay)
                            }
                            .show()
                    }
                } else {
                    hideProgressDialog()
                    DialogBuilderImpl(this@NPAdharpay)
                        .setTitle(AppSession.getAppTitle())
                        .setMessage(json)
                        .setHeaderColor(R.color.dialogInfoBackgroundColor)
                        .setIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                        .setCancelable(true)
                        .setPositiveButtonText(getString(R.string.dialog_ok_button))
                        .setPositiveButtonBackgroundColor(R.color.dialogInfoBackgroundColor)
                        .setPositiveButtonTextColor(R.color.white)
                        .setPositiveButtonClick {
                            resetFormAfterMessage(this@NPAdharpay)
                        }
                        .show()
                }
            }

            // A network or HTTP failure hides the dialog and shows the library's error detail; the
            // form is left as it was.
            override fun onError(error: ANError) {
                hideProgressDialog()
                showMessage(this@NPAdharpay, "Anerror" + error.getErrorDetail(), R.drawable.nperror)
            }
        })
    }
    /**
     * Starts the receipt fetch when TrnID is present, then resets the form at once without
     * waiting; the receipt arrives and prints later. After the reset, bankIin is 0 and both
     * consent boxes are ticked, so a bank must be chosen again before the next Confirm.
     */
    private fun processSuccessDialog(jsonObject: JSONObject, activity: NPAdharpay) {
        jsonObject.let {
            if (it.has("TrnID")) {
                fetchReceipt(it.getString("TrnID"))
            }
        }
        activity.apply {
            transactionMethod = "5"
            amountEditText.setText("")
            findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
            findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
            findViewById<NPCustomEditText>(R.id.npet_uid).setText("")
            findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
            bankName = ""
            bankIin = 0L
            amount = 0
            rdData = ""
            findViewById<AppCompatCheckBox>(R.id.chkAgentConsent).isChecked = true
            findViewById<AppCompatCheckBox>(R.id.chkCustomerConsent).isChecked = true
            findViewById<NPCustomEditText>(R.id.npet_mobile).setText("")
            findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
            findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
            findViewById<NPCustomEditText>(R.id.npet_uid).requestFocus()
        }
        activity.resetForm(true)
    }

    /**
     * Same reset as after a success, without the receipt fetch and without touching
     * transactionMethod.
     */
    private fun resetFormAfterCancel(activity: NPAdharpay) {
        activity.apply {
            amountEditText.setText("")
            findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
            findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
            findViewById<NPCustomEditText>(R.id.npet_uid).setText("")
            findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
            bankName = ""
            bankIin = 0L
            amount = 0
            rdData = ""
            findViewById<AppCompatCheckBox>(R.id.chkAgentConsent).isChecked = true
            findViewById<AppCompatCheckBox>(R.id.chkCustomerConsent).isChecked = true
            findViewById<NPCustomEditText>(R.id.npet_mobile).setText("")
            findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
            findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
            findViewById<NPCustomEditText>(R.id.npet_uid).requestFocus()
        }
        activity.resetForm(true)
    }
    /**
     * Also resets transactionMethod, but leaves both consent boxes as they were.
     */
    private fun resetFormOnError(activity: NPAdharpay) {
        activity.apply {
            transactionMethod = "5"
            amountEditText.setText("")
            findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
            findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
            findViewById<NPCustomEditText>(R.id.npet_uid).setText("")
            findViewById<NPCustomEditText>(R.id.npet_mobile).setText("")
            findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
            bankName = ""
            bankIin = 0L
            amount = 0
            rdData = ""
            findViewById<NPCustomEditText>(R.id.npet_mobile).setText("")
            findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
            findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
            findViewById<NPCustomEditText>(R.id.npet_uid).requestFocus()
        }
        activity.resetForm(true)
    }

    /**
     * Same as resetFormOnError except that transactionMethod is left unchanged.
     */
    private fun resetFormAfterMessage(activity: NPAdharpay) {
        activity.apply {
            amountEditText.setText("")
            findViewById<Button>(R.id.npaepsaddmoney_btn).visibility = View.VISIBLE
            findViewById<Button>(R.id.buttonConfirm).visibility = View.GONE
            findViewById<NPCustomEditText>(R.id.npet_uid).setText("")
            findViewById<NPCustomEditText>(R.id.npet_mobile).setText("")
            findViewById<AutoCompleteTextView>(R.id.bankList).setText("")
            bankName = ""
            bankIin = 0L
            amount = 0
            rdData = ""
            findViewById<NPCustomEditText>(R.id.npet_mobile).setText("")
            findViewById<Spinner>(R.id.npserviceOption).setSelection(0)
            findViewById<LinearLayout>(R.id.llbank).visibility = View.GONE
            findViewById<NPCustomEditText>(R.id.npet_uid).requestFocus()
        }
        activity.resetForm(true)
    }

    /**
     * nextInt(90000000) yields 0 to 89999999, and adding 10000000 gives 10000000 to 99999999, so
     * the ID always has 8 digits. A new Random seeded with nanoTime is made on each call.
     */
    fun generateTxnId(): String {
        return (Random(System.nanoTime()).nextInt(90000000) + 10000000).toString()
    }

    /**
     * Builds the face PID request with purpose "auth" and getHashKey as wadh; env is passed
     * through unchanged.
     */
    fun createPidRequest(txnId: String, env: String): String {
        return buildPidOptions(txnId, "auth", getHashKey(), env)
    }

    /**
     * Hashes a fixed string with SHA-256 into 32 bytes, which Base64 turns into 44 characters
     * ending in one "=". NoSuchAlgorithmException is rethrown unchecked.
     */
    fun getHashKey(): String {
        try {
            return sha256Base64("1000PYNNN")
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        }
    }

    /**
     * Only env, pidVer and wadh are filled in Opts, and the other attributes are left empty;
     * CustOpts carries txnId, purpose and language "en". The values are interpolated without
     * escaping; here they are digits, a fixed word and Base64 text, and none of those characters
     * needs XML escaping.
     */
    private fun buildPidOptions(txnId: String, purpose: String, wadh: String, env: String): String {
        return "<PidOptions ver=\"1.0\" env=\"$env\">" +
                "<Opts fCount=\"\" fType=\"\" iCount=\"\" iType=\"\" pCount=\"\" pType=\"\" " +
                "format=\"\" pidVer=\"2.0\" timeout=\"\" otp=\"\" wadh=\"$wadh\" posh=\"\" />" +
                "<CustOpts><Param name=\"txnId\" value=\"$txnId\"/><Param name=\"purpose\" value=\"$purpose\"/><Param name=\"language\" value=\"en\"/>" +
                "</CustOpts></PidOptions>"
    }
    /**
     * NO_WRAP gives one line with no trailing newline, unlike base64Encode.
     */
    @Throws(NoSuchAlgorithmException::class)
    private fun sha256Base64(value: String): String {
        val digest = MessageDigest.getInstance("SHA256")
        val hash = digest.digest(value.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(hash, Base64.NO_WRAP)
    }
    /**
     * Base64.DEFAULT inserts a newline after every 76 output characters and one at the end; "abc"
     * encodes to "YWJj" followed by a newline.
     */
    fun base64Encode(encodeMe: String): String {
        return Base64.encodeToString(encodeMe.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
    }

    fun resetForm(clear: Boolean) {

    }
}
