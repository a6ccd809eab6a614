/*
 * Screen that sells the premium item. Each onStart builds a fresh billing helper and starts its
 * setup. The buy button launches the purchase flow for SKU_PREMIUM through that helper. A
 * successful result switches ads off through PreferenceHandler and closes the screen, and onStop
 * disposes the helper, so the button relies on onStart having run before it is clicked.
 */
package de.bridarix.vierhinweiseeinort;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;

/**
 * Offers the ad-free purchase. A paid purchase switches ads off and closes the screen.
 */
public class PremiumActivity extends Activity {

	static final String SKU_PREMIUM = "premium";

	/**
	 * Recreated in every onStart and disposed in every onStop, so it is usable only while the
	 * activity is started.
	 */
	private IabHelper in_app_billing_helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_premium);
		findViewById(R.id.buyPremiumButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 10001 is the request code for this purchase flow.
				in_app_billing_helper.launchPurchaseFlow(PremiumActivity.this, SKU_PREMIUM, 10001,
						new IabHelper.OnIabPurchaseFinishedListener() {
							@Override
							public void onIabPurchaseFinished(IabResult result, Purchase info) {
								if (result.isFailure())
									return;
								// Reached only on success; a cancelled or failed purchase returns
								// above and leaves both the ads and the screen as they were.
								PreferenceHandler.enableAds(PremiumActivity.this, false);
								finish();
							}
						}, null);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		in_app_billing_helper = new IabHelper(this, getResources().getString(R.string.private_key));
		in_app_billing_helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// A failed setup is only logged; the buy button stays enabled.
				if (!result.isSuccess())
					Log.d(getResources().getString(R.string.app_name), "Problem setting up In-app Billing: " + result);
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		in_app_billing_helper.dispose();
	}
}
