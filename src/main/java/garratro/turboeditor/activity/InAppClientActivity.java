/*
 * Base activity that reads in-app purchase state and saves it as the pro flag in preferences.
 * onCreate creates the billing processor and loads owned purchases. When billing reports it is
 * ready, the user counts as pro if any listed product is owned, and a new purchase sets the flag
 * directly. The processor sees activity results first and is released in onDestroy.
 */
package garratro.turboeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import garratro.turboeditor.preferences.PreferenceHelper;
import garratro.turboeditor.util.ToastUtils;

public abstract class InAppClientActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    /**
     * Products that each unlock pro; owning any one of them is enough.
     */
    private static final String[] producIds = {
            "turboclient.unlock",
            "premium.xl",
            "premium.l",
    };

    private BillingProcessor bp;

    public void showAd() {
    }

    private void setIsPro(boolean isPro) {
        PreferenceHelper.setIsPro(this, isPro);
    }

    private void requestNewInterstitial() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bp = new BillingProcessor(this, "YOUR_LICENSE_KEY", this);
        bp.loadOwnedPurchasesFromGoogle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the billing processor handles stop here; all others go to the normal handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Any purchased product sets pro, whatever its id.
        setIsPro(true);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        ToastUtils.showShort(this, "billing error: " + Integer.toString(errorCode));
    }

    @Override
    public void onBillingInitialized() {
        boolean pro = false;
        for (String producId : producIds) {
            if (bp.isPurchased(producId)) {
                pro = true;
                break;
            }
        }
        setIsPro(pro);
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    protected void purchasePro() {
        bp.purchase(this, "turboclient.unlock");
    }
}
