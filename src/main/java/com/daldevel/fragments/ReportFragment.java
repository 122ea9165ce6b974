/*
 * Shows a report menu (prepaid, DTH, postpaid, helpline, WhatsApp) and opens an operator help
 * dialog when ReportAdapter reports a selected type. onCreateView copies the session member types
 * into the static AppStrings fields, builds the five entries and gives the adapter a listener that
 * calls showHelpDialog. showHelpDialog loads the operators for the chosen type through BasePage
 * and lists them with OperatorHelpAdapter. It also passes that adapter a service-type code chosen
 * from the type number.
 */
package com.daldevel.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.AppStrings;
import com.norvalia.BasePage;
import com.norvalia.listener.ItemTypeListener;
import com.norvalia.model.OperatorItem;
import com.norvalia.model.UserSession;
import com.crashlytics.android.Crashlytics;
import com.daldevel.R;
import com.daldevel.adapter.ReportAdapter;
import com.daldevel.model.MenuEntry;

import java.util.ArrayList;

public class ReportFragment extends Fragment implements ItemTypeListener {

    RecyclerView recyclerView;

    /**
     * Rebuilt on each onCreateView, so a recreated view does not repeat entries.
     */
    ArrayList<MenuEntry> menuEntries;
    /**
     * Replaced each time the dialog opens, so it holds the operators of the last type shown.
     */
    ArrayList<OperatorItem> helpItems;
    /**
     * Resource labels read in onCreateView before the entries that use them are built.
     */
    String prepaidLabel, postpaidLabel, dthLabel, helplineLabel, whatsappLabel;

    /**
     * Helper instance used here only for loadOperatorServices.
     */
    BasePage basePage = new BasePage();

    @Override
    public void onItemSelected(int type) {

        showHelpDialog(type);

    }

    @Override
    public void onCancel() {

    }


    // type => Prepaid - 1, Dth - 2, Post - 3
    void showHelpDialog(int type) {

        final Dialog dialog = new Dialog(getContext(), R.style.DialogSlideAnim);
        // FEATURE_NO_TITLE must be requested before setContentView, otherwise the window rejects
        // it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cushelp);
        // A back press can close the dialog; nothing else here dismisses it.
        dialog.setCancelable(true);

        RecyclerView lvOperator = (RecyclerView) dialog.findViewById(R.id.report_helplist);

        helpItems = new ArrayList<>();


        // Loads the operators for this type, passing the number as text, so type 2 is sent as "2".
        helpItems = basePage.loadOperatorServices(getContext(), String.valueOf(type), "", "OperatorGrid");

        // Stays empty for any type other than 1, 2 or 3, and is passed to the adapter in that
        // form.
        String servicetype = "";

        if (type == 1)
            servicetype = "pr";
        else if (type == 2)
            servicetype = "d";
        else if (type == 3)
            servicetype = "po";


        // Rows use the opr_helplist layout and the service code; for example, type 3 gives "po".
        OperatorHelpAdapter adapter = new OperatorHelpAdapter(getContext(),
                R.layout.opr_helplist, helpItems, servicetype);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        lvOperator.setLayoutManager(mLayoutManager);
        lvOperator.setItemAnimator(new DefaultItemAnimator());
        lvOperator.setAdapter(adapter);

        dialog.show();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_report, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar();

        recyclerView = (RecyclerView) root.findViewById(R.id.report_recycler_view);

        menuEntries = new ArrayList<>();

        prepaidLabel = getActivity().getResources().getString(R.string.lbl_prepaid);
        postpaidLabel = getActivity().getResources().getString(R.string.lbl_postpaid);
        dthLabel = getActivity().getResources().getString(R.string.lbl_dth);
        helplineLabel = getActivity().getResources().getString(R.string.lbl_ichelpline);
        whatsappLabel = getActivity().getResources().getString(R.string.whatsapp);


        try {
            // Parses only when both session values are non-empty. Parsing stops at the first
            // non-numeric value, so memberType may already be updated when baseMemberType fails,
            // and the error is logged to Crashlytics.
            if (!(UserSession.getMemberType().equalsIgnoreCase("")) && !(UserSession.getBaseMemberType().equalsIgnoreCase(""))) {
                // These static fields are also read by HomeFragment to choose its tier layout.
                AppStrings.memberType = Integer.parseInt(UserSession.getMemberType());
                AppStrings.baseMemberType = Integer.parseInt(UserSession.getBaseMemberType());
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }

            // Both branches add the same five entries in the same order, so with the current
            // entries the tier test does not change this list.
            if (AppStrings.memberType >= AppStrings.baseMemberType) {

                // The constructor's title is empty and is replaced by setTitle; the icon is stored
                // as a drawable name string.
                MenuEntry prepaid = new MenuEntry(0, "");
                prepaid.setTitle(prepaidLabel);
                prepaid.setIcon("ic_prepaid");
                menuEntries.add(prepaid);


                MenuEntry dth = new MenuEntry(0, "");
                dth.setTitle(dthLabel);
                dth.setIcon("ic_dth");
                menuEntries.add(dth);


                MenuEntry postpaid = new MenuEntry(0, "");
                postpaid.setTitle(postpaidLabel);
                postpaid.setIcon("ic_postpaid");
                menuEntries.add(postpaid);

                MenuEntry helpline = new MenuEntry(0, "");
                helpline.setTitle(helplineLabel);
                helpline.setIcon("ic_call");
                menuEntries.add(helpline);


                MenuEntry whatsapp = new MenuEntry(0, "");
                whatsapp.setTitle(whatsappLabel);
                whatsapp.setIcon("ic_whatsapp");
                menuEntries.add(whatsapp);

            } else {

                MenuEntry prepaid = new MenuEntry(0, "");
                prepaid.setTitle(prepaidLabel);
                prepaid.setIcon("ic_prepaid");
                menuEntries.add(prepaid);

                MenuEntry dth = new MenuEntry(0, "");
                dth.setTitle(dthLabel);
                dth.setIcon("ic_dth");
                menuEntries.add(dth);


                MenuEntry postpaid = new MenuEntry(0, "");
                postpaid.setTitle(postpaidLabel);
                postpaid.setIcon("ic_postpaid");
                menuEntries.add(postpaid);

                MenuEntry helpline = new MenuEntry(0, "");
                helpline.setTitle(helplineLabel);
                helpline.setIcon("ic_call");
                menuEntries.add(helpline);

                MenuEntry whatsapp = new MenuEntry(0, "");
                whatsapp.setTitle(whatsappLabel);
                whatsapp.setIcon("ic_whatsapp");
                menuEntries.add(whatsapp);

            }


        // The adapter gets its own listener instead of this fragment, and it routes the selection
        // to showHelpDialog the same way.
        ReportAdapter adapter = new ReportAdapter(getContext(), menuEntries, new ItemTypeListener() {
            @Override
            public void onItemSelected(int type) {
                showHelpDialog(type);
            }

            @Override
            public void onCancel() {

            }
        });
        // A single vertical list, unlike the grids on the home screen.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);


        return root;
    }


}
