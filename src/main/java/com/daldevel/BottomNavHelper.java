/*
 * Turns off the shifting animation of a BottomNavigationView by writing false into the private
 * mShiftingMode field of its menu view through reflection. It then re-applies each item's current
 * checked state so the items redraw under the new mode. A missing field or blocked access is only
 * logged, and the view keeps its shifting behavior.
 */
package com.daldevel;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;

import java.lang.reflect.Field;

class BottomNavHelper {
    @SuppressLint("RestrictedApi")
    static void disableShiftMode(BottomNavigationView view) {

        // Precondition: child 0 must be the menu view; any other type throws ClassCastException,
        // which neither catch block handles.
        ViewGroup menuView = (BottomNavigationMenuView)view.getChildAt(0);   //assuming we have only one child
        try {

            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);

            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView)menuView.getChildAt(i);

                boolean isChecked = item.getItemData().isChecked();
                item.setChecked(isChecked);
            }

        } catch (NoSuchFieldException e) {
            Log.e("ERROR NO SUCH FIELD", "Unable to get shift mode field");
        } catch (IllegalAccessException e) {
            Log.e("ERROR ILLEGAL ALG", "Unable to change value of shift mode");
        }
    }
}
