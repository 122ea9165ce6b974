/*
 * Keeps screen measurements in static fields: screenSize, filled in pixels by loadScreenSize when
 * the class loads, and a navigation-bar height that getNavBarHeight reads from a view's window
 * insets. The static initializer runs before any use, so AppController.getInstance() must already
 * return a live instance then. Errors in either reading are printed and sent to Crashlytics rather
 * than thrown, so screenSize keeps its earlier value and getNavBarHeight returns 0.
 */
package com.daldevel;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.norvalia.AppController;
import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Field;

public class DisplayUtil {

    /**
     * Never assigned in this class; getNavBarHeight returns its value rather than storing it here.
     */
    public static int navBarHeight;

    public static Point screenSize = new Point();

    public static void loadScreenSize() {

        try {
            WindowManager windowmanager = (WindowManager) AppController.getInstance().getSystemService(Context.WINDOW_SERVICE);
            if (windowmanager != null) {
                Display display;
                display = windowmanager.getDefaultDisplay();
                if (display != null) {
                    int sdk = Build.VERSION.SDK_INT;
                    // Devices below API 13 lack Display.getSize, so the older getWidth and
                    // getHeight calls fill the point there.
                    if (sdk < Build.VERSION_CODES.HONEYCOMB_MR2)
                        screenSize.set(display.getWidth(), display.getHeight());
                    else
                        display.getSize(screenSize);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    public static int getNavBarHeight(View element) {

        int navigationBarHeight = 0;
        if (element != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // Reads hidden fields through reflection and takes the bottom stable inset as
                    // the bar height; a view not yet attached has no attach info and yields 0.
                    Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
                    attachInfoField.setAccessible(true);
                    Object attachInfo = attachInfoField.get(element);
                    if (attachInfo != null) {
                        Field stableInsetsField = attachInfo.getClass().getDeclaredField("mStableInsets");
                        stableInsetsField.setAccessible(true);
                        Rect stableInsets = (Rect) stableInsetsField.get(attachInfo);
                        navigationBarHeight = stableInsets.bottom;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }
        return navigationBarHeight;
    }

    static {
        float density = AppController.getInstance().getResources().getDisplayMetrics().density;
        loadScreenSize();
    }
}
