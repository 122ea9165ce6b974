/*
 * Builds the home screen's service lists in AppStrings. buildList turns parallel label, icon and
 * code arrays into ServiceItems and keeps only the entries whose code the user has. loadServices
 * must run first to fill otherServiceList. loadServiceGroups then fills the other lists and merges
 * them into homeServiceList. Both use the Application as the context, so they need it to have been
 * created.
 */
package com.norvalia;

import android.content.Context;

import com.norvalia.model.ServiceItem;
import com.norvalia.model.UserSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fills the service grids of the home screen in AppStrings from BasePage's label, icon and code
 * tables. otherServiceList holds the bill and recharge services whose code is among the user's
 * service codes, bankingServiceList the top menu, extraServiceList the member menu (for member
 * types "1" and "2"), and homeServiceList the services followed by the member menu.
 */
public class HomeServiceListBuilder {

    static ArrayList<ServiceItem> buildList(String[] labels, int[] icons, String[] codes) {
        // The allowed list comes from UserSession on every call, so a list built earlier does not
        // change when the codes change.
        List<String> allowed = Arrays.asList(UserSession.getServiceCodes());
        ArrayList<ServiceItem> items = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            // Labels set the loop length, and icons and codes must be at least as long. With
            // labels A,B,C, codes "5","7","9" and allowed "7", only B is kept; null codes keep
            // every entry.
            if (codes == null || allowed.contains(codes[i])) {
                ServiceItem item = new ServiceItem();
                item.setTitle(labels[i]);
                item.setIcon(icons[i]);
                items.add(item);
            }
        }
        return items;
    }

    public static void loadServices() {
        Context context = AppController.getInstance();
        // Only the utility entries are filtered by code; the other groups pass null and keep every
        // entry.
        AppStrings.otherServiceList = buildList(BasePage.loadUtilityLabels(context), BasePage.getUtilityIcons(), BasePage.getUtilityCodes());
    }

    /**
     * Runs after loadServices, whose list it extends with the member menu.
     */
    public static void loadServiceGroups() {
        Context context = AppController.getInstance();
        AppStrings.bankingServiceList = buildList(BasePage.loadTopMenuLabels(context), BasePage.getTopMenuIcons(), null);
        // Member types "1" and "2" get the member menu; any other type gets an empty list, so
        // homeServiceList then holds only the services.
        if (UserSession.getMemberType().equals("1") || UserSession.getMemberType().equals("2")) {
            AppStrings.extraServiceList = buildList(BasePage.loadMemberMenuLabels(context), BasePage.getMemberMenuIcons(), null);
        } else {
            AppStrings.extraServiceList = new ArrayList<>();
        }
        AppStrings.homeServiceList = new ArrayList<>();
        // If loadServices has not run, the list is null and homeServiceList holds only the member
        // menu.
        if (AppStrings.otherServiceList != null) {
            AppStrings.homeServiceList.addAll(AppStrings.otherServiceList);
        }
        AppStrings.homeServiceList.addAll(AppStrings.extraServiceList);
    }
}
