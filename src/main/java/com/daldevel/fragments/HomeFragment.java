/*
 * Builds the home screen: a six-slide banner slider and four service grids. onCreateView inflates
 * the layout and fills the report and other lists through the two build methods, which append to
 * the fields and return them. It then compares AppStrings.memberType with
 * AppStrings.baseMemberType to decide whether the banking grid and the message text are shown. The
 * home and banking grids take shared lists from AppStrings, and HomeServiceListBuilder loads them
 * first when a needed list is null. A click on the notification view opens NotificationList with a
 * slide transition.
 */
package com.daldevel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.AppStrings;
import com.norvalia.HomeServiceListBuilder;
import com.norvalia.bannerslider.Slider;
import com.norvalia.bannerslider.adapter.SliderAdapter;
import com.norvalia.bannerslider.viewholder.ImageSlideViewHolder;
import com.norvalia.model.ServiceItem;
import com.norvalia.model.UserSession;
import com.daldevel.BannerImageLoader;
import com.daldevel.NotificationList;
import com.daldevel.R;
import com.daldevel.adapter.ServiceAdapter;

import java.util.ArrayList;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Report grid entries, recreated in onCreateView before buildReportItems appends to them.
     */
    ArrayList<ServiceItem> reportItems;
    /**
     * Grid entries for the other-services section, recreated in onCreateView before
     * buildOtherItems appends to them.
     */
    ArrayList<ServiceItem> otherItems;
    /**
     * Scratch reference shared by both build methods; after a build it holds only the last entry
     * added.
     */
    ServiceItem currentItem;
    /**
     * Container of the banking section, hidden below the base member type.
     */
    LinearLayout bankingLayout;
    /**
     * Message text whose visibility onCreateView sets once, at the end, from the tier check.
     */
    TextView messageView;

    /**
     * Banner adapter with a fixed slide count, binding each slide to an image address chosen by
     * its position.
     */
    public class HomeBannerAdapter extends SliderAdapter {
        @Override
        public int getItemCount() {
            // Must match the cases in onBindSlide, where positions 0 to 5 each have an address.
            return 6;
        }

        @Override
        public void onBindSlide(int position, ImageSlideViewHolder imageSlide) {

            // Stays empty only for positions that the default branch returns on, so bindImage
            // never receives it.
            String imageUrl = "";


            switch (position) {

                case 0:
                    imageUrl = "https://www.mobiletopup.example/Admin/Images/Front/slider/1/011.jpg";
                    break;

                case 1:
                    imageUrl = "https://www.mobiletopup.example/Admin/Images/Front/slider/1/012.jpg";
                    break;

                case 2:
                    imageUrl = "https://www.mobiletopup.example/Admin/Images/Front/slider/1/013.jpg";
                    break;

                case 3:
                    imageUrl = "https://www.mobiletopup.example/Admin/Images/Front/slider/1/014.jpg";
                    break;

                case 4:
                    imageUrl = "https://www.mobiletopup.example/Admin/Images/Front/slider/1/015.jpg";
                    break;

                case 5:
                    imageUrl = "https://www.mobiletopup.example/Admin/Images/Front/slider/1/016.jpg";
                    break;

                // A position outside 0 to 5 leaves the slide unbound instead of loading an empty
                // address.
                default:
                    return;

            }

            // Both extra arguments of bindImage get the same imagenotavailable drawable.
            imageSlide.bindImage(imageUrl, R.drawable.imagenotavailable,R.drawable.imagenotavailable);

        }
    }



    /**
     * Appends to the otherItems field and returns that same list, so the field must be initialised
     * first. Each call adds eight more entries.
     */
    private ArrayList<ServiceItem> buildOtherItems() {

        // Each entry gets a fresh ServiceItem; reusing one object would make every list slot refer
        // to the same entry.
        currentItem = new ServiceItem();
        currentItem.setTitle(getResources().getString(R.string.topuprequest));
        currentItem.setIcon(R.drawable.ic_topuprequest);
        // Insertion order is display order, so in the four-column grid these eight entries fill
        // exactly two rows.
        otherItems.add(currentItem);

        currentItem = new ServiceItem();
        currentItem.setTitle(getResources().getString(R.string.kyc_upload));
        currentItem.setIcon(R.drawable.ic_kyc);
        otherItems.add(currentItem);

        currentItem = new ServiceItem();
        currentItem.setTitle(getResources().getString(R.string.ministatement));
        currentItem.setIcon(R.drawable.ic_lastrecharge);
        otherItems.add(currentItem);


        currentItem = new ServiceItem();
        currentItem.setTitle(getResources().getString(R.string.notification_txt));
        currentItem.setIcon(R.drawable.ic_notification);
        otherItems.add(currentItem);

        // Redeem Discount, Bank Details, DTH Activation and Offline Services have their click
        // branches in ServiceAdapter.
        currentItem = new ServiceItem();
        currentItem.setTitle(getResources().getString(R.string.redeem));
        currentItem.setIcon(R.drawable.ic_discountledger);
        otherItems.add(currentItem);

        currentItem = new ServiceItem();
        currentItem.setTitle(getResources().getString(R.string.bankdetails));
        currentItem.setIcon(R.drawable.ic_bank);
        otherItems.add(currentItem);

        currentItem = new ServiceItem();
        currentItem.setTitle(getResources().getString(R.string.dth_activation));
        currentItem.setIcon(R.drawable.ic_dth);
        otherItems.add(currentItem);

        currentItem = new ServiceItem();
        currentItem.setTitle(getResources().getString(R.string.offlineservices));
        currentItem.setIcon(R.drawable.ic_collection);
        otherItems.add(currentItem);




        return otherItems;
    }

    /**
     * Appends to the reportItems field, which must be initialised first, and returns that same
     * list. From the base member type upward it adds 9 entries; below it, it adds 10.
     */
    private ArrayList<ServiceItem> buildReportItems() {


        // These static fields are set from the session in ReportFragment.onCreateView; this method
        // reads whatever values they hold at call time.
        if (AppStrings.memberType >= AppStrings.baseMemberType) {


            // Higher tiers get nine entries, which fill exactly three rows of the three-column
            // report grid.
            currentItem = new ServiceItem();
            currentItem.setTitle(getResources().getString(R.string.transactionstatus));
            currentItem.setIcon(R.drawable.ic_trnstatus);
            reportItems.add(currentItem);


            currentItem = new ServiceItem();
            currentItem.setTitle(getResources().getString(R.string.lbl_myledger));
            currentItem.setIcon(R.drawable.ic_lastrecharge);
            reportItems.add(currentItem);


            currentItem = new ServiceItem();
            currentItem.setTitle(getResources().getString(R.string.trnreport));
            currentItem.setIcon(R.drawable.ic_reports);
            reportItems.add(currentItem);


            currentItem = new ServiceItem();
            currentItem.setTitle(getResources().getString(R.string.topuprcv));
            currentItem.setIcon(R.drawable.ic_topupre);
            reportItems.add(currentItem);


            currentItem = new ServiceItem();
            currentItem.setTitle(getResources().getString(R.string.prod_ord_status));
            currentItem.setIcon(R.drawable.ic_ecommerce);
            reportItems.add(currentItem);


            currentItem = new ServiceItem();
            currentItem.setTitle(getResources().getString(R.string.lbl_memberdiscledger));
            currentItem.setIcon(R.drawable.ic_discountledger);
            reportItems.add(currentItem);

            currentItem = new ServiceItem();
            currentItem.setTitle(getResources().getString(R.string.discount_matrix));
            currentItem.setIcon(R.drawable.ic_discountmatrix);
            reportItems.add(currentItem);


            currentItem = new ServiceItem();
            currentItem.setTitle(getResources().getString(R.string.otherpurreport));
            currentItem.setIcon(R.drawable.ic_lastrecharge);
            reportItems.add(currentItem);

            currentItem = new ServiceItem();
            currentItem.setTitle(getResources().getString(R.string.utility_service_report));
            currentItem.setIcon(R.drawable.ic_reports);
            reportItems.add(currentItem);


        } else {



            // Below the base type there are ten entries, and three of their titles depend on the
            // session member type string.
            currentItem = new ServiceItem();
            currentItem.setTitle(getResources().getString(R.string.lbl_myledger));
            currentItem.setIcon(R.drawable.ic_myledger);
            reportItems.add(currentItem);


            currentItem = new ServiceItem();
            currentItem.setTitle(getResources().getString(R.string.transactionstatus));
            currentItem.setIcon(R.drawable.ic_trnstatus);
            reportItems.add(currentItem);

            currentItem = new ServiceItem();
            currentItem.setTitle(getResources().getString(R.string.topuprcv));
            currentItem.setIcon(R.drawable.ic_topupre);
            reportItems.add(currentItem);

            currentItem = new ServiceItem();

            // Member types "1" and "2" each get their own label and any other value gets the
            // generic one; for example, "2" yields lbl_memberlederrt here and lbl_memberlstrt and
            // lbl_moutstandingrt in the next two entries.
            if (UserSession.getMemberType().equals("1"))
                currentItem.setTitle(getResources().getString(R.string.lbl_sdmemberlederrt));
            else if (UserSession.getMemberType().equals("2"))
                currentItem.setTitle(getResources().getString(R.string.lbl_memberlederrt));
            else
                currentItem.setTitle(getResources().getString(R.string.lbl_memberledger));

            // The icon does not depend on which title branch was taken.
            currentItem.setIcon(R.drawable.ic_discountledger);
            reportItems.add(currentItem);

            currentItem = new ServiceItem();
            // Same three-way choice as above, applied to the member list title.
            if (UserSession.getMemberType().equals("1"))
                currentItem.setTitle(getResources().getString(R.string.lbl_sdmemberlstrt));
            else if (UserSession.getMemberType().equals("2"))
                currentItem.setTitle(getResources().getString(R.string.lbl_memberlstrt));
            else
                currentItem.setTitle(getResources().getString(R.string.lbl_memberlst));

            currentItem.setIcon(R.drawable.ic_memberlist);
            reportItems.add(currentItem);


            currentItem = new ServiceItem();
            // Same three-way choice, applied to the outstanding report title.
            if (UserSession.getMemberType().equals("1"))
                currentItem.setTitle(getResources().getString(R.string.lbl_sdmoutstandingrt));
            else if (UserSession.getMemberType().equals("2"))
                currentItem.setTitle(getResources().getString(R.string.lbl_moutstandingrt));
            else
                currentItem.setTitle(getResources().getString(R.string.moutstanding));
            currentItem.setIcon(R.drawable.ic_list_outstanding);
            reportItems.add(currentItem);

            currentItem = new ServiceItem();
            currentItem.setTitle(getResources().getString(R.string.topuplist));
            currentItem.setIcon(R.drawable.ic_list);
            reportItems.add(currentItem);


            currentItem = new ServiceItem();
            currentItem.setTitle(getResources().getString(R.string.discount_matrix));
            currentItem.setIcon(R.drawable.ic_discountmatrix);
            reportItems.add(currentItem);


            currentItem = new ServiceItem();
            currentItem.setTitle(getResources().getString(R.string.selfbamk));
            currentItem.setIcon(R.drawable.ic_bank);
            reportItems.add(currentItem);


            currentItem = new ServiceItem();
            currentItem.setTitle(getResources().getString(R.string.othersalereport));
            currentItem.setIcon(R.drawable.ic_lastrecharge);
            reportItems.add(currentItem);


        }




        return reportItems;
    }


    @Override
    public void onClick(View v) {

        // Only the notification view is handled; any other id does nothing.
        int id = v.getId();

        if (id == R.id.notification) {
            Intent intent = new Intent(getActivity(), NotificationList.class);
            startActivity(intent);
            // Called right after startActivity so that this pull-in and push-out animation applies
            // to the new screen's entrance.
            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Starts visible and is switched to GONE only in the lower-tier branch, then applied once
        // near the end.
        int messageVisibility = View.VISIBLE;
        // Inflated without attaching to the container, because the fragment framework attaches the
        // returned root itself.
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar();

        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.home_recycler_view);
        RecyclerView bankingrecyclerView = (RecyclerView) root.findViewById(R.id.banking_recycler_view);
        RecyclerView reportRecyclerView = (RecyclerView) root.findViewById(R.id.report_recycler_view);
        RecyclerView otherRecyclerView = (RecyclerView) root.findViewById(R.id.other_recycler_view);

        bankingLayout = (LinearLayout) root.findViewById(R.id.ly_banking);


        messageView = (TextView) root.findViewById(R.id.text);

        // Initialises the slider library with an image loader before the slider in this layout
        // gets its adapter.
        Slider.init(new BannerImageLoader(getContext()));
        Slider slider = (Slider) root.findViewById(R.id.banner_slider1);
        slider.setIndicatorStyle(2);
        slider.setAdapter(new HomeBannerAdapter());
        // Opens on the first of the six banner slides.
        slider.setSelectedSlide(0);

        // A new list on every view creation, because buildReportItems appends to the field;
        // reusing the old list would repeat every entry when the view is recreated.
        reportItems = new ArrayList<>();
        // The method returns the same list, so this assignment leaves the field pointing at the
        // filled list.
        reportItems = buildReportItems();

        ServiceAdapter reportAdapter = new ServiceAdapter(getContext(), reportItems);
        // Three columns, so nine entries make three rows and ten make four (3, 3, 3, 1).
        RecyclerView.LayoutManager reportLayoutManager = new GridLayoutManager(getContext(), 3);
        reportRecyclerView.setLayoutManager(reportLayoutManager);
        reportRecyclerView.setItemAnimator(new DefaultItemAnimator());
        reportRecyclerView.setAdapter(reportAdapter);

        // Reset for the same reason as reportItems: buildOtherItems appends to whatever list the
        // field holds.
        otherItems = new ArrayList<>();
        otherItems = buildOtherItems();

        ServiceAdapter otherAdapter = new ServiceAdapter(getContext(), otherItems);
        // Four columns, so the eight other-service entries form two full rows.
        RecyclerView.LayoutManager otherLayoutManager = new GridLayoutManager(getContext(), 4);
        otherRecyclerView.setLayoutManager(otherLayoutManager);
        otherRecyclerView.setItemAnimator(new DefaultItemAnimator());
        otherRecyclerView.setAdapter(otherAdapter);

        // the banking section and the message are shown only from the base member type upward
        if (AppStrings.memberType >= AppStrings.baseMemberType)
        {
            // Upper tiers read both the banking and home lists, so if any of the four shared lists
            // is null, both builder methods run before any of them is read.
            if(AppStrings.homeServiceList==null || AppStrings.bankingServiceList==null || AppStrings.otherServiceList==null || AppStrings.extraServiceList==null)
            {
                HomeServiceListBuilder.loadServices();
                HomeServiceListBuilder.loadServiceGroups();
            }

            // Reads bankingServiceList only after the null check above has had its chance to load
            // it.
            ServiceAdapter bankingAdapter = new ServiceAdapter(getContext(), AppStrings.bankingServiceList);
            RecyclerView.LayoutManager bankingLayoutManager = new GridLayoutManager(getContext(), 4);
            bankingrecyclerView.setLayoutManager(bankingLayoutManager);
            bankingrecyclerView.setItemAnimator(new DefaultItemAnimator());
            bankingrecyclerView.setAdapter(bankingAdapter);



        }
        else
        {
            // Lower tiers hide the message and the whole banking section, and the banking grid
            // never gets an adapter.
            messageVisibility = View.GONE;
            bankingLayout.setVisibility(View.GONE);

            // Only homeServiceList is checked here, because it is the only shared list this branch
            // goes on to read.
            if(AppStrings.homeServiceList==null )
            {
                HomeServiceListBuilder.loadServices();
                HomeServiceListBuilder.loadServiceGroups();
            }

        }


        messageView.setVisibility(messageVisibility);

        // Both tiers reach this point having just checked homeServiceList for null, so the home
        // grid reads it after any load.
        ServiceAdapter homeAdapter = new ServiceAdapter(getContext(), AppStrings.homeServiceList);
        RecyclerView.LayoutManager homeLayoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(homeLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(homeAdapter);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
