package com.dordanor.account;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StoreAccount;
import com.dordanor.colorize.AppLauncher;
import com.dordanor.colorize.ColorizeMainActivity;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScratchDebugTest {
    @Test
    public void a_restore() throws Exception {
        standin.CloudServer server = AppLauncher.startServer();
        PurchaseTest.newProcess();
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch("colorize://subscribe?TopCard");
        AccountView view = PurchaseTest.account(activity);
        PurchaseTest.await(() -> view.benefitsView.loadPending);
        PlanItem plan = (PlanItem) view.benefitsView.productDetails.get(view.benefitsView.skuIndex);
        Purchase owned = StoreAccount.get(activity).setOwnedPurchase(plan.productId);
        server.confirmStorePurchase(owned.getPurchaseToken(), plan.productId, 365);
        System.out.println("DBG A app=" + org.robolectric.RuntimeEnvironment.getApplication() + " store=" + StoreAccount.get(activity));
        view.benefitsView.confirmButton.performClick();
        AppLauncher.idle();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PURCHASE");
        dialog.getView().findViewById(com.dordanor.colorize.R.id.continueBtn).performClick();
        AppLauncher.idle();
        PurchaseTest.await(CloudUploader::isSubscribed);
    }

    @Test
    public void b_locked() throws Exception {
        PurchaseTest.newProcess();
        System.out.println("DBG B0 cloud=" + Prefs.get("Cloud").json + " dir=" + Prefs.instance.getDirectory());
        AppLauncher.finishOnboarding();
        ColorizeMainActivity activity = AppLauncher.launch(null);
        System.out.println("DBG B app=" + org.robolectric.RuntimeEnvironment.getApplication() + " store=" + StoreAccount.get(activity) + " sub=" + CloudUploader.isSubscribed());
        System.out.println("DBG B1 cloud=" + Prefs.get("Cloud").json + " frags=" + AppLauncher.fragments(activity));
        for (int i = 0; i < 40; i++) { AppLauncher.idle(); Thread.sleep(25); }
        System.out.println("DBG B2 cloud=" + Prefs.get("Cloud").json + " frags=" + AppLauncher.fragments(activity) + " events=" + EventLogger.events);
    }
}
