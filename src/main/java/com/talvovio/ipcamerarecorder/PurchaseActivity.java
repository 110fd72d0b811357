/*
 * Runs the subscription screen. onCreate builds the views with both buy buttons disabled, connects
 * the ProductStore and, once connected, asks for the details of "premium" and "premium_1y" through
 * SubscriptionDetailsCallback. A button click calls buy, which copies the currency, makes a
 * PremiumPurchaseFragment that becomes the store's purchase callback, shows a blocking spinner and
 * queries that one product again through SubscriptionPurchaseCallback. A connection error shows
 * its response code in a toast and closes the screen. onDestroy dismisses the spinner and closes
 * the Session, which disconnects the store when it has a billing client.
 */
package com.talvovio.ipcamerarecorder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingResult;
import com.talvovio.cameracloud.R;

import java.util.Arrays;
import java.util.Collections;

// The premium subscription screen: shows the monthly and annual prices from the store and buys one
public class PurchaseActivity extends AppCompatActivity {

    /**
     * Details of the purchase under way; currency stays null until buy copies it from priceInfo.
     */
    public static class PurchaseData {
        public Session session;
        public String currency;
        // Where the screen was opened from (extra SOURCE)
        public int source;
    }

    /**
     * The string prices are shown as they are, and a non-null string is what enables its button;
     * the double values are what buy passes on, and they read 0 until something sets them.
     */
    public static class PriceInfo {
        public String monthlyPrice;
        public String annualPrice;
        public String annualPricePerMonth;
        public String currencyCode;
        public double monthlyPriceValue;
        public double annualPriceValue;
    }

    public static class ProgressPanel {
        public ProgressDialog spinner;
    }

    // The store connection of this purchase; closing it ends the connection
    public class Session {
        /**
         * Does nothing when store.billingClient is null, so onDestroy can call it whatever state
         * the connection reached.
         */
        public void close() {
            if (store.billingClient != null) {
                store.disconnect();
            }
        }
    }

    public final PurchaseData purchaseData = new PurchaseData();
    public final PriceInfo priceInfo = new PriceInfo();
    public final ProgressPanel progressPanel = new ProgressPanel();
    public final ProductStore store = new ProductStore();
    public Button monthlyButton;
    public Button annualButton;
    public TextView annualPerMonthTextView;

    /**
     * The SOURCE extra records where the screen was opened from; open and launch below only call
     * this.
     */
    public static void start(Context context, int source) {
        Intent intent = new Intent(context, PurchaseActivity.class);
        intent.putExtra("SOURCE", source);
        context.startActivity(intent);
    }

    public static void open(Context context, int source) {
        start(context, source);
    }

    public static void launch(Context context, int source) {
        start(context, source);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IpCameraRecorderApp.applyLanguage(this);
        setContentView(R.layout.activity_purchase);
        setTitle(R.string.purchase_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing SOURCE extra reads as 0.
        purchaseData.source = getIntent().getIntExtra("SOURCE", 0);
        purchaseData.session = new Session();
        IpCameraRecorderApp.log(Log.DEBUG, "PurchaseActivity", "onCreate: source: " + purchaseData.source);

        // setCancelable(false) stops the back key from closing the spinner while a purchase is
        // running.
        progressPanel.spinner = new ProgressDialog(this);
        progressPanel.spinner.setMessage(getString(R.string.purchase_in_progress));
        progressPanel.spinner.setCancelable(false);

        monthlyButton = (Button) findViewById(R.id.monthlyButton);
        annualButton = (Button) findViewById(R.id.annualButton);
        annualPerMonthTextView = (TextView) findViewById(R.id.annualPerMonthTextView);
        // Each button reads priceInfo when clicked, not when the listener is made, so it sends
        // whatever value is stored at that moment.
        monthlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buy("premium", priceInfo.monthlyPriceValue);
            }
        });
        annualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buy("premium_1y", priceInfo.annualPriceValue);
            }
        });
        // At this point every price is still null, so both buttons start disabled and keep their
        // layout text.
        updatePrices();

        // Restore a subscription bought before
        ProductStore.verifySubscriptions();

        // Prices are queried only in onConnected, so no query runs before the store connection is
        // up.
        store.connect(new ProductStore.BillingConnectionListener() {
            @Override
            public void onConnected() {
                store.querySubscriptionSkuDetails(new SubscriptionDetailsCallback(PurchaseActivity.this),
                        Arrays.asList("premium", "premium_1y"));
            }

            @Override
            public void onError(BillingResult error) {
                // The response code is formatted into the error text; finish then leads to
                // onDestroy, which closes the session.
                ToastUtils.show(PurchaseActivity.this, getString(R.string.purchase_error, error.getResponseCode()), Toast.LENGTH_LONG);
                finish();
            }

            @Override
            public void onDisconnected() {
                IpCameraRecorderApp.log(Log.DEBUG, "PurchaseActivity", "store disconnected");
            }
        });
    }

    /**
     * Setting store.purchaseCallback before the query means that a second click replaces the
     * fragment made by the first.
     */
    public final void buy(String sku, double price) {
        purchaseData.currency = priceInfo.currencyCode;
        PremiumPurchaseFragment purchase = new PremiumPurchaseFragment(this, price);
        store.purchaseCallback = purchase;
        progressPanel.spinner.show();
        store.querySubscriptionSkuDetails(new SubscriptionPurchaseCallback(store, this, purchase),
                Collections.singletonList(sku));
    }

    // Shows the prices known so far; a product can be bought once its price is known
    public final void updatePrices() {
        // A null price leaves its button disabled with its earlier text. The per-month line
        // changes only once its value is known and otherwise keeps its layout text.
        monthlyButton.setEnabled(priceInfo.monthlyPrice != null);
        if (priceInfo.monthlyPrice != null) {
            monthlyButton.setText(getString(R.string.purchase_monthly, priceInfo.monthlyPrice));
        }
        annualButton.setEnabled(priceInfo.annualPrice != null);
        if (priceInfo.annualPrice != null) {
            annualButton.setText(getString(R.string.purchase_annual, priceInfo.annualPrice));
        }
        if (priceInfo.annualPricePerMonth != null) {
            annualPerMonthTextView.setText(getString(R.string.purchase_annual_per_month, priceInfo.annualPricePerMonth));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onDestroy() {
        // The dialog belongs to this activity's window, so it is dismissed before the activity
        // goes away, and the store connection is closed after it.
        progressPanel.spinner.dismiss();
        purchaseData.session.close();
        super.onDestroy();
    }
}
