/*
 * Shows topup requests in an expandable list backed by TopupRequestLoader.topupRequests through
 * RequestListAdapter. The activity acts as a ResultCallback: showResult reports the outcome stored
 * in UserSession. The adapter is held in a static field so refreshAdapter can redraw the list from
 * outside. refreshAdapter works only after onCreate has assigned that field.
 */
package com.daldevel;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;

import com.norvalia.BasePage;
import com.norvalia.interfaces.ResultCallback;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.TopupRequestLoader;
import com.daldevel.adapter.RequestListAdapter;

public class TopupRequestList extends BaseActivity implements ResultCallback
{
    /**
     * Holds the adapter created by the most recent onCreate.
     */
    private static RequestListAdapter expandableAdapter;

    @Override
    public void onBackPressed() {
        // Finishes and returns to HomePage, clearing activities above it, with "backpage" set to
        // "home".
        finish();
        Intent i = new Intent(this, HomePage.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("backpage", "home");
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topuprequestlist);
        setupToolbar();
        showTitle(getResources().getString(R.string.topuprequestlist));

        ExpandableListView lvRequestList = (ExpandableListView) findViewById(R.id.exp_list);
        expandableAdapter = new RequestListAdapter(this, TopupRequestLoader.topupRequests);
        lvRequestList.setAdapter(expandableAdapter);
    }

    @Override
    public void showResult()
    {
        // Status "0" shows the server message in a dialog. Any other status shows it as an error.
        if (UserSession.getResponseStatus().equals("0")) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.app_name);
            dialog.setMessage(UserSession.getResponseMessage());
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // reloadRequests is called on a new adapter made with the no-argument
                    // constructor, not on expandableAdapter.
                    new RequestListAdapter().reloadRequests();

                }
            });
            dialog.show();
        }
        else {
            BasePage.showErrorDialog(this, UserSession.getResponseMessage(), R.drawable.error);
            return;
        }
    }

    public static void refreshAdapter() {
        // Tells the list its data changed so the rows are redrawn from the shared request list.
        expandableAdapter.notifyDataSetChanged();
    }
}
