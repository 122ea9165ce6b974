/*
 * Making an instance is its whole effect: the constructor nulls the four static service lists in
 * AppStrings, and the object keeps no state.
 */
package com.norvalia;

import android.content.Context;

/**
 * Started by the header's refresh: drops the home screen's service grids, so that the home tab
 * builds them again (HomeServiceListBuilder) from what the refresh brings.
 */
public class RefreshHelper {

    public RefreshHelper(Context context) {
        AppStrings.homeServiceList = null;
        AppStrings.bankingServiceList = null;
        AppStrings.otherServiceList = null;
        AppStrings.extraServiceList = null;
    }
}
