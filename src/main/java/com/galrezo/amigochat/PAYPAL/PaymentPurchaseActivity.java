package com.galrezo.amigochat.PAYPAL;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galrezo.amigochat.R;

/**
 * The screen a user without a purchase lands on. Billing is not part of this app: no payment is
 * taken here and nothing marks anyone as paid.
 */
public class PaymentPurchaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_purchase);
    }
}
