/*
 * Shows the bank account details kept in the session: onCreate reads the JSON saved under
 * PREF_KEY_CURRENT_LOG, takes MRRESP.BDETAILS and turns each entry into an ItemInfo for
 * BankDetailsAdapter. BDETAILS is handled as an array of entries, as a single entry, or, for any
 * other value, as a message shown in an error dialog. ItemInfo's general-purpose fields carry the
 * bank data, and the adapter reads them back with the same mapping, so the two places must change
 * together. A progress dialog is shown before parsing and dismissed on the success, message and
 * JSONException paths.
 */
package com.daldevel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.SessionManage;
import com.daldevel.crash.CrashHandler;
import com.daldevel.model.ItemInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankDetailsActivity extends BaseActivity {

    private TextView emptyView;

    private RecyclerView reportList;

    @Override
    public void onBackPressed() {
        // Returns to HomePage with CLEAR_TOP and the "backpage" extra, then finishes so this
        // screen is removed even when HomePage was not below it in the task.
        Intent i = new Intent(BankDetailsActivity.this, HomePage.class);
        i.putExtra("backpage", "home");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_list_dialog);
        // Installs the crash handler only when a CrashHandler is not already the default, so
        // reopening this screen keeps the one already installed.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        setupToolbar();
        showTitle(getResources().getString(R.string.bankdetails));


        reportList = (RecyclerView) findViewById(R.id.report_list);
        emptyView = (TextView) findViewById(R.id.txtNodata);
        SessionManage session = new SessionManage(this);
        BasePage.showProgressDialog(this);
        String logData = session.getPreference("PREF_KEY_CURRENT_LOG");
        try {
            JSONObject jsonRootObject = new JSONObject(logData);
            JSONObject MRObject = jsonRootObject.getJSONObject("MRRESP");
            // BDETAILS may hold a list, a single entry or an error message
            Object bankDetails = MRObject.get("BDETAILS");
            ArrayList<ItemInfo> banks = new ArrayList<ItemInfo>();
            // The instanceof check picks the branch; the value is then fetched again with the
            // typed getter.
            if (bankDetails instanceof JSONArray) {

                JSONArray blockArray = MRObject.getJSONArray("BDETAILS");

                for (int i = 0; i < blockArray.length(); i++) {
                    JSONObject bankObject = blockArray.getJSONObject(i);

                    ItemInfo bank = new ItemInfo();
                    // Field mapping: title = BNAME, label = ANAME, code = ANO, type = BRNAME, icon
                    // = IFSC, value = ACTYPE; getString throws if any key is missing, which
                    // abandons every row parsed so far through the catch below.
                    bank.setTitle(bankObject.getString("BNAME"));
                    bank.setLabel(bankObject.getString("ANAME"));
                    bank.setCode(bankObject.getString("ANO"));
                    bank.setType(bankObject.getString("BRNAME"));
                    bank.setIcon(bankObject.getString("IFSC"));
                    bank.setValue(bankObject.getString("ACTYPE"));
                    banks.add(bank);
                }

            } else if (bankDetails instanceof JSONObject) {
                JSONObject bankObject = MRObject.getJSONObject("BDETAILS");

                ItemInfo bank = new ItemInfo();
                bank.setTitle(bankObject.getString("BNAME"));
                bank.setLabel(bankObject.getString("ANAME"));
                bank.setCode(bankObject.getString("ANO"));
                bank.setType(bankObject.getString("BRNAME"));
                bank.setIcon(bankObject.getString("IFSC"));
                bank.setValue(bankObject.getString("ACTYPE"));

                banks.add(bank);

            } else {
                // Any other value, such as a plain string, is read as text and shown as the error
                // message; returning here skips the list setup.
                BasePage.dismissProgress();
                BasePage.showErrorDialog(BankDetailsActivity.this, MRObject.getString("BDETAILS"), R.drawable.error);
                return;
            }

            // An empty BDETAILS array arrives here with no rows and shows the no-data view instead
            // of the list.
            if (banks.size() > 0) {
                BankDetailsAdapter mAdapter = new BankDetailsAdapter(banks, BankDetailsActivity.this);
                reportList.setLayoutManager(new LinearLayoutManager(BankDetailsActivity.this));
                reportList.setItemAnimator(new DefaultItemAnimator());
                reportList.setAdapter(mAdapter);

                emptyView.setVisibility(View.GONE);
                reportList.setVisibility(View.VISIBLE);

            } else {
                reportList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            BasePage.dismissProgress();

        } catch (JSONException e) {
            // A malformed log or a missing key ends here: the progress dialog closes, but neither
            // the list nor the empty view is touched, so the layout's initial state stays on
            // screen.
            e.printStackTrace();
            BasePage.dismissProgress();
        }
    }

    /**
     * Binds each parsed ItemInfo to a bank_list_row, reading the fields back in the mapping used
     * during parsing.
     */
    public class BankDetailsAdapter extends RecyclerView.Adapter<BankDetailsActivity.BankDetailsAdapter.BankViewHolder> {
        private ArrayList<ItemInfo> banks;

        public BankDetailsAdapter(ArrayList<ItemInfo> banks, Context mContext) {
            this.banks = banks;
        }

        @Override
        public int getItemCount() {
            return banks.size();
        }

        @Override
        public void onBindViewHolder(BankViewHolder holder, int position) {

            ItemInfo bank = banks.get(position);

            holder.bankName.setText(bank.getTitle());
            holder.accountName.setText(bank.getLabel());
            holder.accountNumber.setText(bank.getCode());
            holder.branch.setText(bank.getType());
            holder.ifsc.setText(bank.getIcon());
            holder.accountType.setText(bank.getValue());
        }

        @Override
        public BankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // still passed so the row gets its layout parameters.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bank_list_row, parent, false);

            return new BankViewHolder(itemView);
        }

        /**
         * Looks up the six text views once per inflated row, so binding only has to set their
         * text.
         */
        class BankViewHolder extends RecyclerView.ViewHolder {
            private TextView bankName;
            private TextView accountName;
            private TextView accountNumber;
            private TextView branch;
            private TextView ifsc;
            private TextView accountType;

            BankViewHolder(View view) {
                super(view);
                bankName = (TextView) view.findViewById(R.id.b_name);
                accountName = (TextView) view.findViewById(R.id.ac_name);
                accountNumber = (TextView) view.findViewById(R.id.ac_number);
                branch = (TextView) view.findViewById(R.id.branch);
                ifsc = (TextView) view.findViewById(R.id.ifsc);
                accountType = (TextView) view.findViewById(R.id.ac_type);

            }
        }
    }
}
