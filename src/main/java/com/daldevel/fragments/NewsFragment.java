/*
 * Shows a news list. When the view is created and BasePage reports the network as connected, a
 * progress dialog is shown and NewsRequest is asked to load "GetNewsList". The callback dismisses
 * the progress dialog. On response status "0" it binds NewsRequest.newsList to the ListView
 * through NewsAdapter; otherwise it shows the session's response message in an error dialog.
 */
package com.daldevel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norvalia.BasePage;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.NewsRequest;
import com.crashlytics.android.Crashlytics;
import com.daldevel.R;
import com.daldevel.adapter.NewsAdapter;

public class NewsFragment extends Fragment  {

    /**
     * Gets an adapter only from a successful load, so it stays empty when offline or when the
     * request fails.
     */
    ListView newsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.profile_fregment, container, false);

        newsList = (ListView) root.findViewById(R.id.list_report);

        try {
            if (BasePage.isNetworkConnected(getContext())) {

                NewsRequest obj = new NewsRequest(getContext(), new StringResultCallback() {
                    @Override
                    public void onResult(String result) {
                        BasePage.dismissProgress();
                        // A reply that comes after the user left the tab has no screen to show on.
                        if (getActivity() == null) return;
                        // Status "0" means success; the rows come from NewsRequest's static list,
                        // not from the result string.
                        if (UserSession.getResponseStatus().equals("0")) {
                            NewsAdapter adapter = new NewsAdapter(getActivity(), R.layout.newsticker_list_item, NewsRequest.newsList);
                            newsList.setAdapter(adapter);
                        } else {
                            try {
                                BasePage.showErrorDialog(getContext(), UserSession.getResponseMessage(), R.drawable.error);

                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // Shown before load starts and dismissed first thing in the callback, so it covers
                // the whole wait for a reply.
                BasePage.showProgressDialog(getContext());
                obj.load("GetNewsList");
            }
        }catch (Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return root;
    }


}
