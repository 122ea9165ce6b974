/*
 * Shows the contact details and turns each into an action. Phone and e-mail come from the layout's
 * own text. The WhatsApp number is taken from the session, and the website from BASE_URL. Each tap
 * builds an intent and hands it to whichever installed app handles it.
 */
package com.daldevel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvalia.model.UserSession;

/**
 * The company's contact details: phone (dials), e-mail (writes a mail), WhatsApp (as the drawer's
 * WhatsApp item) and the website (as the login footer).
 */
public class ContactUs extends BaseActivity {

    TextView phoneText, emailText, whatsappText, websiteText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactus);
        setupToolbar();
        showTitle(getResources().getString(R.string.contactus));

        phoneText = (TextView) findViewById(R.id.cu_phone);
        emailText = (TextView) findViewById(R.id.cu_email);
        whatsappText = (TextView) findViewById(R.id.cu_whatsapp);
        websiteText = (TextView) findViewById(R.id.cu_website);
        // Shown exactly as stored. The click handler adds a fixed prefix before building the link.
        whatsappText.setText(UserSession.getWhatsappNumber());
        websiteText.setText(BASE_URL);

        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed. The text is trimmed so stray spaces do not
                // reach the URI.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneText.getText().toString().trim())));
            }
        });
        emailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the choice to e-mail apps, with the
                // trimmed address as recipient.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailText.getText().toString().trim())));
            }
        });
        whatsappText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/91" + UserSession.getWhatsappNumber())));
            }
        });
        websiteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BASE_URL)));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always goes to HomePage with backpage "home", and this screen finishes.
        Intent i = new Intent(ContactUs.this, HomePage.class);
        i.putExtra("backpage", "home");
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }
}
