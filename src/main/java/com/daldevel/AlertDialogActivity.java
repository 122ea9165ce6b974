/*
 * Bare activity: it only runs the base AppCompatActivity setup and sets no layout.
 */
package com.daldevel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AlertDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
