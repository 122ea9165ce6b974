/*
 * Shows the operators for one bill or recharge service in a two-column grid. The TAG extra picks
 * the service: it sets the title, a service id from string resources and a short service code, and
 * any tag that matches no branch falls back to DTH recharge. The id and code go to
 * loadOperatorServices, and the list it returns feeds an OperatorAdapter together with the code
 * and the tag. Storage permissions are requested along the way, but the grid is built without
 * waiting for them.
 */
package com.daldevel;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.model.OperatorItem;
import com.daldevel.adapter.OperatorAdapter;

import java.util.ArrayList;

public class OperatorGrid extends BaseActivity {

    /**
     * Back starts HomePage with CLEAR_TOP and backpage=home, then finishes this screen so it does
     * not stay underneath.
     */
    @Override
    public void onBackPressed() {
        Intent it_home = new Intent(this, HomePage.class);
        it_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it_home.putExtra("backpage", "home");
        startActivity(it_home);

        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }
    private RecyclerView operatorGrid;
    private OperatorAdapter operatorAdapter;
    private ArrayList<OperatorItem> operators;
    /**
     * serviceId comes from a per-service string resource; serviceCode is a short code passed to
     * both the operator loader and the adapter.
     */
    private String serviceId = "",
    serviceCode = "";
    TextView emptyView;
    /**
     * TAG extra from the launching intent, also handed to the adapter.
     */
    String tag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operator_list);
        setupToolbar();
        emptyView=(TextView)findViewById(R.id.none);
        operatorGrid = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager manager = new GridLayoutManager(this, 2);
        operatorGrid.setLayoutManager(manager);
        operatorGrid.setItemAnimator(new DefaultItemAnimator());
        LinearLayout prepaidview = (LinearLayout) findViewById(R.id.cust);

        Intent i = getIntent();
        // TAG must be supplied, because getStringExtra returns null when it is absent and the
        // first equalsIgnoreCase call would then throw.
        tag = i.getStringExtra("TAG");

        // Branches are tried in order with case-insensitive matching. Only prepaid is compared
        // with a literal; the rest are compared with string resources as resolved for the current
        // configuration, and the first match wins.
        if (tag
                .equalsIgnoreCase("prepaid")) {
            showTitle("Mobile Recharge");
            serviceId = getResources().getString(R.string.prepaidserviceid);
            serviceCode = "pr";


        } else if (tag
                .equalsIgnoreCase(getResources().getString(R.string.lbl_postpaid))) {
            showTitle(getResources().getString(R.string.lbl_postpaid));
            serviceId = getResources().getString(R.string.postpaidserviceid);
            serviceCode = "po";
        } else if (tag
                .equalsIgnoreCase(getResources().getString(R.string.lbl_electricity))) {
            showTitle("Electricity Bill");
            serviceId = getResources().getString(R.string.electricityserviceid);

            serviceCode = "ele";
        } else if (tag
                .equalsIgnoreCase(getResources().getString(R.string.lbl_gas))) {
            showTitle("Gas Bill");
            serviceId = getResources().getString(R.string.gasserviceid);
            serviceCode = "gas";
        } else if (tag
                .equalsIgnoreCase(getResources().getString(R.string.emicollection))) {

            showTitle("EMI Collection");
            serviceId = getResources().getString(R.string.emiserviceid);
            serviceCode = "emi";
        } else if (tag
                .equalsIgnoreCase(getResources().getString(R.string.lbl_insurance))) {

            showTitle("Insurance");
            serviceId = getResources().getString(R.string.insuranceserviceid);
            serviceCode = "ins";
        } else if (tag
                .equalsIgnoreCase(getResources().getString(R.string.lbl_landline))) {
            showTitle("Landline Bill");
            serviceId = getResources().getString(R.string.landserviceid);
            serviceCode = "land";
        } else if (tag
                .equalsIgnoreCase(getResources().getString(R.string.lbl_water))) {
            showTitle("Water Bill");
            serviceId = getResources().getString(R.string.waterserviceid);
            serviceCode = "wat";
        } else if (tag
                .equalsIgnoreCase(getResources().getString(R.string.lbl_internet))) {
            showTitle(getResources().getString(R.string.lbl_internet));
            serviceId = getResources().getString(R.string.internetserviceid);
            serviceCode = "int";
        } else if (tag
                .equalsIgnoreCase(getResources().getString(R.string.lbl_otherservice))) {
            showTitle(getResources().getString(R.string.lbl_otherservice));
            serviceId = getResources().getString(R.string.otherserviceid);
            serviceCode = "os";
        } else if (tag
                .equalsIgnoreCase(getResources().getString(R.string.lbl_otherutility))) {
            showTitle(getResources().getString(R.string.lbl_otherutility));
            serviceId = getResources().getString(R.string.otherutilityid);
            serviceCode = "ot";
        } else {

            // Any tag that matches none of the branches above is treated as DTH recharge.
            showTitle("DTH Recharge");
            serviceId = getResources().getString(R.string.dthserviceid);
            serviceCode = "d";
        }

        // Requests both storage permissions with request code 1 when BasePage.hasPermissions
        // reports them missing. The request is asynchronous, so loading continues before the user
        // answers.
        String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE ,
                Manifest.permission.READ_EXTERNAL_STORAGE  };
        if (!BasePage.hasPermissions(OperatorGrid.this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(OperatorGrid.this, PERMISSIONS, 1);
        }

        // The new list is replaced by the loader's result, which must not be null because its size
        // is read next.
        operators = new ArrayList<OperatorItem>();
        operators = loadOperatorServices(this, serviceId,
                serviceCode, "OperatorGrid");
        // With no operators the empty view is made visible, and the grid still gets an adapter
        // over the empty list.
        if(operators.size()==0)
        {
            emptyView.setVisibility(View.VISIBLE);
        }
        operatorAdapter = new OperatorAdapter(this, R.layout.gridview_operator_row, operators,
                serviceCode,tag);
        operatorAdapter.notifyDataSetChanged();
        operatorGrid.setAdapter(operatorAdapter);
    }

}
