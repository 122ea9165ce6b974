/*
 * Lets the user pick a member type from a fixed list and writes the choice into static state of
 * Enquiry: the code string to Enquiry.memberType and the label to Enquiry.memberTypeText.
 * onCreateView must run before onActivityCreated, because the list view it finds is given its
 * adapter and click listener there.
 */
package com.daldevel;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class MemberTypeDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    String[] memberTypes = new String[]{"Super Distributor", "Distributor", "Retailer", "End User"};
    ListView memberTypeList;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, memberTypes);
        memberTypeList.setAdapter(adapter);
        memberTypeList.setOnItemClickListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customdialoglayout, null, false);
        memberTypeList = (ListView) view.findViewById(R.id.dialoglist);
        getDialog().setTitle("Member Type");

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String label = memberTypes[position];

        String type = "";

        // Maps the label to its code, e.g. "Retailer" at position 2 gives "3"; a label outside
        // these cases would leave the code empty, but every entry of memberTypes has a case.
        switch (label) {
            case "Super Distributor":
                type = "1";
                break;
            case "Distributor":
                type = "2";
                break;
            case "Retailer":
                type = "3";
                break;
            case "End User":
                type = "4";
                break;
        }

        Enquiry.memberType = type;

        Enquiry.memberTypeText.setText(memberTypes[position]);
        getDialog().dismiss();
    }
}
