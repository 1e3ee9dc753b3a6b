package com.dordanor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dordanor.Account.AccountController;
import com.dordanor.Account.BenefitsScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Application base of the scanner apps of the other versions (the mini apps): one instance per
 * process, reached through get(), answering the app-specific questions of the shared code.
 */
public abstract class Application extends android.app.Application implements DordanorApplicationInterface {

    private static Application sInstance;

    public Application() {
        sInstance = this;
    }

    public static Application get() {
        return sInstance;
    }

    @Override
    public Context getContext() {
        return this;
    }

    public boolean isMiniApp() {
        return false;
    }

    /** The viewer build of a shared family library shows photos but makes none. */
    public boolean isReadOnly() {
        return false;
    }

    public boolean supportsFamilyShare() {
        return true;
    }

    public boolean appHasAmazonLink() {
        return false;
    }

    public boolean appHasVideoEffects() {
        return true;
    }

    @Override
    public String getAppName(boolean shortName) {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    /** The app's name as written in its manifest, not translated: folder names. */
    public String getUnLocalizedName() {
        CharSequence label = getApplicationInfo().nonLocalizedLabel;
        return label != null ? label.toString() : getAppName(false);
    }

    /** The folder under Pictures that saved photos go to. */
    public String getSaveFolderName() {
        return getUnLocalizedName();
    }

    /** The app's link scheme: the last part of its package name ("colorize://"). */
    public static String getDeeplinkScheme() {
        String packageName = get().getPackageName();
        return packageName.substring(packageName.lastIndexOf('.') + 1) + "://";
    }

    /** The name the app gives the server. */
    public static String getInternalAppName() {
        return get().getUnLocalizedName() + " Android";
    }

    public static int getDimension(int id) {
        return (int) get().getResources().getDimension(id);
    }

    public static void gc() {
        System.gc();
    }

    /** Opens the link in this app (its main activity handles it). */
    public void startDeepLink(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setPackage(getPackageName());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public List<String> getQuadFileList(String quadFileName) {
        return DordanorApplicationInterface.getBaseQuadFileList(quadFileName);
    }

    /** An app without camera tips shows none and answers false. */
    @Override
    public boolean showCameraBlockerTips(AppCompatActivity activity, DialogInterface.OnDismissListener onDismiss) {
        return false;
    }

    /** The same, asked from a menu: an app without camera tips shows none either way. */
    public boolean showCameraBlockerTips(AppCompatActivity activity, DialogInterface.OnDismissListener onDismiss, boolean fromMenu) {
        return showCameraBlockerTips(activity, onDismiss);
    }

    /** A string resource in the current language. */
    public String getLocalizedString(int id) {
        return getString(id);
    }

    /** An app without a surprise button in the camera gives none. */
    @Override
    public View getCameraSurpriseButton(FragmentActivity activity) {
        return null;
    }

    /** An app that checks no media type has no receiver for it. */
    @Override
    public BroadcastReceiver getWrongMediaBroadcastReceiver(AppCompatActivity activity) {
        return null;
    }

    @Override
    public void runBakumIfNeeded(File file) {
    }

    /**
     * Fills skus with the products the account screen offers for the origin and returns the index
     * of the preselected one.
     */
    public abstract int fillSKUsList(String origin, boolean onBoardMode, ArrayList<String> skus);

    /** The one-time product offered for the origin. */
    public abstract String onetimeProductSKU(String origin, boolean onBoardMode);

    /** The attribution event token of a subscription purchase. */
    public abstract String getAdjustSubscribeEventToken();

    /**
     * Shows the account dialog for the origin (reusing one already shown), on its benefits page
     * when asked; later runs when the user chooses "later".
     */
    public static void showAccountController(FragmentActivity activity, boolean startWithBenefits, BenefitsScreen.ORIGIN_STRINGS origin, Runnable later) {
        showAccountController(activity, startWithBenefits, origin.name(), later);
    }

    public static void showAccountController(FragmentActivity activity, boolean startWithBenefits, String origin, Runnable later) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment existing = manager.findFragmentByTag(AccountController.ACCOUNT_FRAGMENT_TAG);
        AccountController controller = existing instanceof AccountController ? (AccountController) existing : new AccountController(activity);
        controller.setOrigin(origin, startWithBenefits, false, later);
        if (existing == null && !activity.isFinishing() && !activity.isDestroyed()) {
            controller.show(manager, AccountController.ACCOUNT_FRAGMENT_TAG);
        }
    }

    /** The account dialog on its benefits page (the upgrade offer) for the origin. */
    public static void showBenefits(FragmentActivity activity, BenefitsScreen.ORIGIN_STRINGS origin, Runnable later) {
        showAccountController(activity, true, origin, later);
    }
}
