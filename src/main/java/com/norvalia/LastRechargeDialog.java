/*
 * Dialog fragment that lists recharges already held in the static LastRechargeLoader.resultList;
 * it loads nothing itself, so that list must be filled before it is shown.
 */
package com.norvalia;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.adapter.LastRechargeAdapter;
import com.norvalia.receipt.LastRechargeLoader;

/**
 * The last recharges that BasePage.fetchLastRecharge loaded (LastRechargeLoader.resultList).
 * Shown not cancelable, so Close is the way out.
 */
public class LastRechargeDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lastrecharge_dialog, container, false);
        // The title goes on the dialog window, because this fragment's layout has no heading of
        // its own.
        getDialog().setTitle(R.string.lastrecharge_title);
        RecyclerView rechargeList = (RecyclerView) view.findViewById(R.id.lastrecharge_list);
        rechargeList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the static list as it stands when the view is created, and each row is
        // drawn with the lastthreerecharge_custom layout.
        rechargeList.setAdapter(new LastRechargeAdapter(getActivity(), LastRechargeLoader.resultList, R.layout.lastthreerecharge_custom));
        ((Button) view.findViewById(R.id.btn_lr_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
