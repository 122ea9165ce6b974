package com.norvalia.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common AppCompat base of the login screen and of every drawer page (BasePage). Pages are also
 * created with new (for their helper methods), so nothing here may need a Context before
 * onCreate.
 */
public class BaseActivity2 extends AppCompatActivity {
}
