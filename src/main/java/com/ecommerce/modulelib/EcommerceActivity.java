/*
 * Loads the product list once when the screen opens and shows each product with an Order button.
 * Order opens a dialog that checks the quantity and address and then places the order.
 * loadProducts replaces the products field that ProductAdapter reads; askOrder runs only from a
 * row's button, and placeOrder only after the dialog's checks pass. A successful order stores the
 * reply's BALANCE in the session and calls BasePage.sendBalanceUpdate before showing the order id.
 * rowsOf is also used by EcommReportInput to turn STMSG into a list of rows.
 */
package com.ecommerce.modulelib;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daldevel.BaseActivity;
import com.norvalia.BasePage;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.ModuleRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The module's shop: the products from GetProductList (REQTYPE GPRL; rows PRODUCTID, PRODUCTNAME,
 * DESCRIPTION, PRICE), each with an Order button that asks quantity and delivery address and
 * sends PlaceProductOrder (REQTYPE PPO with PRODUCTID, QTY, ADDRESS). The order is paid from the
 * main wallet; the reply carries ORDERID and the new BALANCE. Order status is shown by
 * EcommReportInput.
 */
public class EcommerceActivity extends BaseActivity {

    RecyclerView productList;
    TextView noDataText;
    /**
     * Rows of the last product reply, read by position in ProductAdapter. Empty until the first
     * reply arrives.
     */
    ArrayList<JSONObject> products = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecomm_products);
        setupToolbar();
        showTitle(getResources().getString(R.string.ecommerce));
        productList = findViewById(R.id.ecomm_product_list);
        noDataText = findViewById(R.id.ecomm_nodata);
        productList.setLayoutManager(new LinearLayoutManager(this));
        productList.setAdapter(new ProductAdapter());
        // Products are loaded only here, so the list is fetched once each time the screen is
        // created and not again after an order.
        loadProducts();
    }

    private void loadProducts() {
        if (!BasePage.isNetworkConnected(this)) {
            BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            return;
        }
        new ModuleRequest(this, "GPRL", "", new ModuleRequest.ReplyListener() {
            @Override
            public void onReply(JSONObject mrResp, String statusCode) throws JSONException {
                // Status "0" fills the list from STMSG. Any other status empties it, and the label
                // then shows the session's status message.
                products = statusCode.equals("0") ? rowsOf(mrResp) : new ArrayList<JSONObject>();
                noDataText.setText(statusCode.equals("0") ? "" : UserSession.getStatusMessage());
                noDataText.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
                productList.getAdapter().notifyDataSetChanged();
            }
        }).load("GetProductList");
    }

    /**
     * Throws JSONException before any dialog is built when the product lacks PRODUCTID, PRICE or
     * PRODUCTNAME. The row's click handler catches and prints it, so nothing appears on screen.
     */
    private void askOrder(final JSONObject product) throws JSONException {
        View view = LayoutInflater.from(this).inflate(R.layout.ecomm_order_dialog, null);
        final EditText qtyEdit = view.findViewById(R.id.ecomm_qty);
        final EditText addressEdit = view.findViewById(R.id.ecomm_address);
        final String productId = product.getString("PRODUCTID");
        final String price = product.getString("PRICE");
        // The positive button gets no listener here because a builder listener would close the
        // dialog on every press. The real handler is attached in onShow, once the button exists,
        // so a failed check leaves the dialog open for another try.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(product.getString("PRODUCTNAME") + " (Rs " + price + ")")
                .setView(view)
                .setPositiveButton(getResources().getString(R.string.ecomm_order), null)
                .setNegativeButton(getResources().getString(R.string.mt_cancel), null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String qty = qtyEdit.getText().toString().trim();
                        String address = addressEdit.getText().toString().trim();
                        // Quantity must be one to three digits and above zero, so 1 to 999. "12"
                        // passes, "0" and "000" fail the second test, and "1000", "-1" and "1.5"
                        // fail the pattern. The pattern runs first, so parseInt only ever sees
                        // digits.
                        if (!qty.matches("[0-9]{1,3}") || Integer.parseInt(qty) <= 0) {
                            BasePage.showErrorDialog(EcommerceActivity.this,
                                    getResources().getString(R.string.ecomm_err_qty), R.drawable.error);
                        } else if (address.isEmpty()) {
                            BasePage.showErrorDialog(EcommerceActivity.this,
                                    getResources().getString(R.string.ecomm_err_address), R.drawable.error);
                        } else {
                            // The dialog closes before the request starts. A failed order
                            // therefore shows its error over the product list, and the dialog must
                            // be reopened to try again.
                            dialog.dismiss();
                            placeOrder(productId, qty, address);
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    private void placeOrder(String productId, String qty, String address) {
        if (!BasePage.isNetworkConnected(this)) {
            BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            return;
        }
        // The product id and the digit-only quantity go in as they are. The free-text address is
        // HTML-encoded, so characters such as < and & are sent as entities inside ADDRESS.
        String fields = "<PRODUCTID>" + productId + "</PRODUCTID><QTY>" + qty + "</QTY><ADDRESS>"
                + TextUtils.htmlEncode(address) + "</ADDRESS>";
        new ModuleRequest(this, "PPO", fields, new ModuleRequest.ReplyListener() {
            @Override
            public void onReply(JSONObject mrResp, String statusCode) throws JSONException {
                if (statusCode.equals("0")) {
                    // BALANCE is read with getString, so a success reply without it throws out of
                    // onReply before the balance update and the confirmation.
                    UserSession.setBalance(mrResp.getString("BALANCE"));
                    BasePage.sendBalanceUpdate(EcommerceActivity.this);
                    new AlertDialog.Builder(EcommerceActivity.this)
                            .setTitle(getResources().getString(R.string.ecommerce))
                            .setIcon(R.drawable.success)
                            .setMessage(mrResp.getString("STMSG") + "\nOrder ID : " + mrResp.getString("ORDERID"))
                            .setPositiveButton(getResources().getString(R.string.dialog_ok_button), null)
                            .show();
                } else {
                    BasePage.showErrorDialog(EcommerceActivity.this, UserSession.getStatusMessage(), R.drawable.error);
                }
            }
        }).load("PlaceProductOrder");
    }

    /** The rows of STMSG: an array, or one object. */
    static ArrayList<JSONObject> rowsOf(JSONObject mrResp) throws JSONException {
        // An object STMSG gives one row, and an array gives one row per element. Any other value,
        // such as a plain status text, gives an empty list. If STMSG is absent, get throws
        // JSONException.
        ArrayList<JSONObject> rows = new ArrayList<>();
        Object stMsg = mrResp.get("STMSG");
        if (stMsg instanceof JSONObject) {
            rows.add((JSONObject) stMsg);
        } else if (stMsg instanceof org.json.JSONArray) {
            for (int i = 0; i < ((org.json.JSONArray) stMsg).length(); i++) {
                rows.add(((org.json.JSONArray) stMsg).getJSONObject(i));
            }
        }
        return rows;
    }

    /**
     * Product rows. Each bind reattaches the Order listener, so a recycled row orders the product
     * now at its position rather than the one it showed before.
     */
    class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            TextView name, description, price;
            Button order;

            Holder(View view) {
                super(view);
                name = view.findViewById(R.id.ecomm_pname);
                description = view.findViewById(R.id.ecomm_pdesc);
                price = view.findViewById(R.id.ecomm_price);
                order = view.findViewById(R.id.ecomm_order);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ecomm_product_row, parent, false));
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            final JSONObject product = products.get(position);
            holder.name.setText(product.optString("PRODUCTNAME"));
            holder.description.setText(product.optString("DESCRIPTION"));
            // The price is shown with the same Rs prefix that the order dialog title uses.
            holder.price.setText("Rs " + product.optString("PRICE"));
            holder.order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        askOrder(product);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return products.size();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes back to the screen underneath, which EcommerceLauncher leaves on the stack. The
        // slide transition is set for this exit.
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
