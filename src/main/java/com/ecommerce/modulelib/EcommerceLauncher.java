/*
 * Opens EcommerceActivity on top of the given activity with a slide-in from the right. The caller
 * stays on the back stack, so leaving the shop returns to it.
 */
package com.ecommerce.modulelib;

import android.app.Activity;
import android.content.Intent;

/**
 * Entry of the e-commerce module from the home grid: opens the product list over the calling
 * screen, which stays underneath for the way back.
 */
public class EcommerceLauncher {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, EcommerceActivity.class));
        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }
}
