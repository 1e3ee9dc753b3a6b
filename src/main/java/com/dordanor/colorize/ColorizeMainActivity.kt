/*
 * Hosts the app's single screen. It builds a root FrameLayout, runs process-wide setup once, and
 * puts either the onboarding pager or the main fragment into it; onboarding is later swapped for
 * the main fragment through removeOverlayFragments and showMainScreen. Incoming intents flow from
 * onStart or onNewIntent into handleDeepLink, which opens web links or passes custom-scheme links
 * to handleSchemeLink, and most screens reached that way are shown by configuring the shared
 * homeFragment in openScreen. On a plain main launch, onStart calls showLaunchPopups, which picks
 * at most one prompt from stored preferences and clock values. Order matters: homeFragment,
 * rootContainer and the wake lock used by later callbacks are all created in initApp, and onStop
 * swaps the intent so the next onStart does not act on it again.
 */
package com.dordanor.colorize



import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.os.Handler
import android.os.Looper
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewbinding.ViewBindings
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.facebook.applinks.AppLinkData
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.installations.FirebaseInstallations
import com.dordanor.Core.Algo
import com.dordanor.Core.AlgoUtils
import com.dordanor.Core.AutoRotateCNN
import com.dordanor.Core.FileUtils
import com.dordanor.Utilities.StringsLocalizer
import com.dordanor.Views.StyleGuide
import com.dordanor.Views.StyleGuide.COLOR
import com.scottyab.rootbeer.RootBeer
import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Locale
import java.util.Random
import java.util.UUID
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.json.JSONObject
import timber.log.Timber
import unnamed.AccountDialogFragment
import unnamed.AccountView
import unnamed.AnalyticsReceiver
import unnamed.BaseActivity
import unnamed.BaseApplication
import unnamed.Checks
import unnamed.TermsPopupCloseListener
import unnamed.ReferenceDateClock
import unnamed.CloudUploader
import unnamed.CnnDecompressTask
import unnamed.ColorizeActivityAction
import unnamed.CouponFormBinding
import unnamed.DemoFragmentBase
import unnamed.EmailPromptDialog
import unnamed.EventLogger
import unnamed.ExceptionCallback
import unnamed.FieldBinding
import unnamed.GooglePhotos
import unnamed.IntercomLoginCallback
import unnamed.Links
import unnamed.LoggingTree
import unnamed.ThrowHelpers
import unnamed.MainFragment
import unnamed.OnBoardFragment
import unnamed.OnboardingDemoFragment
import unnamed.OnboardingViewModel
import unnamed.PopupDialogBinding
import unnamed.PopupFragment
import unnamed.Prefs
import unnamed.PromptUtils
import unnamed.QuadsDecompressTask
import unnamed.RunnableTask2
import unnamed.ScreenVariant
import unnamed.SideMenuFragment
import unnamed.TaskRunnable2
import unnamed.UiUtils

class ColorizeMainActivity : BaseActivity() {
    /**
     * Assigned from CloudUploader.instance in initApp; being lateinit, reading it before initApp
     * has run throws.
     */
    lateinit var userSession: CloudUploader
    @JvmField
    var termsPopupShown = false
    @JvmField
    var onboardingFragment: OnBoardFragment? = null
    @JvmField
    var demoFragment: DemoFragmentBase? = null
    @JvmField
    var homeFragment: AccountDialogFragment? = null
    @JvmField
    var rootContainer: FrameLayout? = null
    @JvmField
    var mainFragment: MainFragment? = null

    /** The onboarding pager is showing (its demo pages read it). */
    @JvmField
    var inOnboarding = false

    /** The camera mode the demo pages show. */
    @JvmField
    var processMode: AlgoUtils.PROCESS_MODE = AlgoUtils.PROCESS_MODE.COLORIZE

    /**
     * Seconds on the ReferenceDateClock scale of the last launch prompt. Starting at 0 lets the
     * first check in showLaunchPopups pass; after that, prompts are at least 20 seconds apart.
     */
    var lastPromptTime = 0.0

    /**
     * Registered at construction because the Activity Result API requires registration before the
     * activity is started; the result of the sign-in begun by GooglePhotos.requestSignIn for the
     * "googlephotos" link goes to GooglePhotos.handleLoginResult.
     */
    @JvmField
    val galleryLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> GooglePhotos.handleLoginResult(result) }

    /**
     * Used only to ask for the notification permission in showMainScreen; the callback is empty,
     * so the answer is not acted on here.
     */
    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    /**
     * super.onCreate is not called here directly; setupAndCheckUpgrade runs initApp, which makes
     * that call after enabling edge-to-edge.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setupAndCheckUpgrade(savedInstanceState)

        // A LoggingTree is planted only when PromptUtils reports a debuggable build.
        if (PromptUtils.isDebuggable()) {
            // Register the logging tree
            Timber.plant(LoggingTree())
        }
    }

    /**
     * Runs the app setup. Then, unless CloudUploader reports the app as upgraded, it asks a
     * receiver to check the upgrade status and answer through a pending result. The back-press
     * callback is registered last.
     */
    fun setupAndCheckUpgrade(savedInstanceState: Bundle?) {
        initApp(savedInstanceState)
        Log.w("MiniAppMainActivity", "Checking Lumio upgrade status isUpgraded=${CloudUploader.isUpgraded()}")
        if (!CloudUploader.isUpgraded()) {
            // Request code 1288 ties the answer to onActivityResult, which reads its "Upgraded"
            // extra and stores the flag; the empty Intent only serves as the template for the
            // returned result.
            val pendingIntent = createPendingResult(1288, Intent(), 0)
            val intent = Intent().apply {
                // With an explicit component, the broadcast goes only to that receiver class in
                // that package, with the pending result attached as the "pendingIntent" extra.
                component = ComponentName(
                    "com.dordanor",
                    "com.dordanor.CheckUpgradeReceiver"
                )
                putExtra("pendingIntent", pendingIntent)
            }
            sendBroadcast(intent)
        }

        // The callback is constructed disabled and its handler is empty, so registering it does
        // not change back handling unless something enables it.
        onBackPressedDispatcher.addCallback(backPressCallback)
    }

    /**
     * The bundle parameter is not read. super.onCreate gets null, so no saved instance state,
     * fragments included, is restored, and the fragments below are added fresh on every creation.
     */
    fun initApp(bundle: Bundle?) {
        UiUtils.enableEdgeToEdge(this)
        super.onCreate(null)
        // Read on every creation, so a changed system font scale reaches StyleGuide when the
        // activity is recreated.
        StyleGuide.fontScale = resources.configuration.fontScale
        rootContainer = FrameLayout(this)
        rootContainer!!.setBackgroundColor(getColor(R.color.background_light))
        rootContainer!!.id = View.generateViewId()
        // This FrameLayout is the whole content view; onboarding, the main fragment and the demo
        // overlay all live inside it.
        setContentView(rootContainer)
        Log.d("dana/noam", "Library path: " + Prefs.instance.getDirectory().absolutePath)
        // Process-wide setup runs only once
        if (!signatureLogged) {
            signatureLogged = true

            // Log the signing certificate hash
            try {
                val info =
                    packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                // Each signing certificate is hashed with MessageDigest "SHA" and Base64-encoded
                // with flags 0 (Base64.DEFAULT, which appends a line break). Any failure,
                // including a null signatures array, is swallowed so setup continues.
                for (signature in info.signatures!!) {
                    val md = MessageDigest.getInstance("SHA")
                    md.update(signature.toByteArray())

                    val key = String(Base64.encode(md.digest(), 0))
                    Log.d("noam", "printHashKey() Hash Key: $key")
                }
            } catch (e: Exception) {
            }

            // The Facebook SDK gets its application id from resources after requireNotEmpty checks
            // it, and is initialized under a lock on the FacebookSdk class.
            val key = getString(R.string.fb_app_id)
            Checks.requireNotEmpty(key, "applicationId")
            FacebookSdk.setApplicationId(key)
            val appContext = applicationContext
            synchronized(FacebookSdk::class.java) {
                FacebookSdk.sdkInitialize(appContext)
            }

            // App events are activated only when the enable_analytics resource flag is true.
            if (BaseApplication.instance.resources.getBoolean(R.bool.enable_analytics)) {
                AppEventsLogger.activateApp(BaseApplication.instance, null)
            }

            // Generating and saving a 4-version UUID per installation
            val client: File = File(Prefs.instance.getDirectory(), ".DeviceId")
            val clientToken: String? = FileUtils.loadString(client)
            if (clientToken != null && runCatching { UUID.fromString(clientToken).version() == 4 }.getOrDefault(false)) {
                EventLogger.deviceId = clientToken
            } else {
                EventLogger.deviceId = UUID.randomUUID().toString()
                FileUtils.storeString(EventLogger.deviceId, client)
            }
            try {
                // If the package lookup throws, appVersion is not assigned here, and the
                // AppVersion log line below is skipped when it is null.
                val pInfo = packageManager.getPackageInfo(packageName, 0)
                EventLogger.appVersion = pInfo.versionName
            } catch (e: Exception) {
            }

            // Setting Analytics events path
            val pendingEventsFolder = File(filesDir, "PendingEvents")
            // mkdirs returns false when the folder already exists; that result is ignored. The
            // path is handed to EventLogger before rotateFile and flushToFirebase are called.
            pendingEventsFolder.mkdirs()
            EventLogger.logDirectory = pendingEventsFolder.absolutePath
            EventLogger.rotateFile()

            // The device id becomes both a custom key and a log line, and the app version a log
            // line, each only when non-null; the locale key is always set.
            val bugsnagDiag: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
            if (EventLogger.deviceId != null) {
                bugsnagDiag.log("DeviceId: " + EventLogger.deviceId)
                val deviceId = EventLogger.deviceId
                bugsnagDiag.setCustomKey("DeviceId", deviceId)
            }
            if (EventLogger.appVersion != null) {
                bugsnagDiag.log("AppVersion: " + EventLogger.appVersion)
            }
            val locale = Locale.getDefault().toString()
            bugsnagDiag.setCustomKey("Locale", locale)

            // Sending any previous leftover Analytics events
            EventLogger.flushToFirebase()

            // One partial wake lock is created per process and kept in the companion object. With
            // reference counting off, a single release frees it however many times it was
            // acquired.
            syncWakeLock =
                (BaseApplication.instance
                    .getSystemService(POWER_SERVICE) as PowerManager).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lumio:SyncWakeLock")
            syncWakeLock!!.setReferenceCounted(false)

            // Model decompression runs on named background threads that are given this activity.
            // Two threads always start; the third starts only when AutoRotateCNN.isSupported, and
            // otherwise the skip is logged with Runtime.maxMemory in bytes.
            Thread(
                null,
                QuadsDecompressTask(this),
                "QuadsCNNDecompress"
            ).start()
            Thread(
                null,
                CnnDecompressTask(this, 0),
                "TintCNNDecompress"
            ).start()

            if (AutoRotateCNN.isSupported()) {
                Thread(
                    null,
                    CnnDecompressTask(this, 1),
                    "AutorotateCNNDecompress"
                ).start()
            } else {
                Log.i("dana", "AUTOROTATE_DISABLED")
                EventLogger.logEvent(
                    "AUTOROTATE_DISABLED",
                    *arrayOf(
                        "MaxMemory",
                        Runtime.getRuntime().maxMemory() as Any
                    )
                )
            }
        }

        // Listens for four CloudUploader actions through LocalBroadcastManager. This runs on every
        // creation and is undone in onDestroy.
        val intentFilter = IntentFilter()
        intentFilter.addAction("CloudUploader.UPLOAD_DONE")
        intentFilter.addAction("CloudUploader.UPLOAD_PROGRESS")
        intentFilter.addAction("CloudUploader.AFTER_GOT_NEW_CREDENTIALS")
        intentFilter.addAction("CloudUploader.SUCCESSFUL_EXPORT")
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, intentFilter)

        userSession = CloudUploader.instance
        EventLogger.logEvent("APP_LAUNCH")

        // Set global Algo settings
        Algo.setNoAutoFilter(Prefs.get(null).getInt(0, "NoAutoFilter") == 1)
        // homeFragment is rebuilt on each initApp, so account screens opened later are configured
        // on this instance.
        homeFragment = AccountDialogFragment(this)

        val settings = Prefs.get(null)
        // The default is written only when the key is absent, so a stored false is kept.
        if (!settings.contains("FancyAnim")) {
            settings.putBoolean("FancyAnim", true)
        }

        // If first launch may display the onboarding screen
        var displayPromo = !Prefs.get(null).getBoolean("FinishedOnBoarding", false)
        if (CloudUploader.isSubscribed()) {
            displayPromo = false
        }

        // Show onboarding again after three days without launches and without albums
        if (!displayPromo) {
            try {
                // nowUnixTime is in milliseconds while LastLaunchDate is read as seconds, hence
                // the multiplication by 1000; the current time is passed as the fallback, so a
                // missing key gives a gap of 0. The threshold is 259,200,000 ms, so a last launch
                // four days ago (345,600,000 ms) re-shows onboarding when there are no albums and
                // no subscription. Any exception leaves displayPromo false.
                val nowUnixTime = System.currentTimeMillis() - 978307200000L
                val lastLaunchDate = Prefs.get(null).getDouble((nowUnixTime / 1000L).toDouble(), "LastLaunchDate").toLong()
                if ((nowUnixTime - lastLaunchDate * 1000L) > 3L * 24 * 60 * 60 * 1000 && Prefs.instance.listAlbums(false)
                        .isEmpty() && !CloudUploader.isSubscribed()
                ) {
                    EventLogger.logEvent("ONBOARD_SHOW_AGAIN")
                    displayPromo = true
                }
            } catch (e: Exception) {
            }
        }

        // PromptUtils.loginIntercomUser runs only when no onboarding will be shown.
        if (!displayPromo) {
            PromptUtils.loginIntercomUser()
        }

        // The main fragment is loaded only after onboarding finished, if shown
        if (displayPromo) {
            // The onboarding view model is scoped to this activity, and benefitsShown is reset to
            // false first. When its finished value becomes true, removeOverlayFragments swaps
            // onboarding for the main screen.
            val vm = ViewModelProvider(this).get(OnboardingViewModel::class.java)
            vm.benefitsShown.value = java.lang.Boolean.FALSE
            vm.finished.observe(this, Observer { done -> if (done == true) removeOverlayFragments() })
            onboardingFragment = OnBoardFragment()
            inOnboarding = true
            // Make the status bar and nav bar vanish
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val vic = WindowInsetsControllerCompat(window, window.decorView)
            vic.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            // On a swipe, the hidden bars come back only transiently. They stay that way until
            // showMainScreen restores decor fitting and shows them again.
            vic.hide(2)
            val ft = supportFragmentManager.beginTransaction()
            ft.add(rootContainer!!.id, onboardingFragment!!)
            // commitNow adds onboarding synchronously; the main fragment is not added on this path
            // but later, by showMainScreen.
            ft.commitNow()
        } else {
            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            val id = rootContainer!!.id
            if (mainFragment == null) mainFragment = MainFragment()
            ft.add(id, mainFragment!!, "MAIN_FRAGMENT")
            // commit is asynchronous, so the main fragment is attached after this method returns.
            ft.commit()
        }
        // Deferred app-link data is requested from the Facebook SDK with IntercomLoginCallback(5);
        // failures are only logged.
        try {
            val callback = IntercomLoginCallback(5)
            val applicationId = FacebookSdk.getApplicationId()
            val appContext = applicationContext
            AppLinkData.fetchDeferredAppLinkData(appContext, applicationId, callback)
        } catch (e: Exception) {
            Log.d("noam", e.toString())
        }
    }

    /**
     * Show popups and prompt dialogs on launch
     */
    fun showLaunchPopups() {
        // All times here are seconds on the ReferenceDateClock scale. hrsPerYearVartiable is the
        // number of hours since first launch, and a missing FirstLaunchDate falls back to now,
        // giving 0. For example, a first launch 30 minutes ago gives 0.5, above the 0.25 needed
        // for force login but below the 2.0 needed for the terms popup.
        val cloudDiag = Prefs.get(null)
        val nowUnixTime: Double = ReferenceDateClock.now()
        val firstLaunch: Double = cloudDiag.getDouble(nowUnixTime, "FirstLaunchDate")
        val hrsPerYearVartiable: Double = (nowUnixTime - firstLaunch) / 3600.0
        // Benefits are suppressed when NoShowBenefits is 1 or when the app is upgraded.
        var noShowBenefits: Boolean = cloudDiag.getInt(0, "NoShowBenefits") == 1
        if (CloudUploader.isUpgraded()) {
            noShowBenefits = true
        }

        // Check for dialogs if not opened onboarding
        if (onboardingFragment == null) {
            // Don't show anything while a dialog is open
            for (frag in supportFragmentManager.fragments) {
                // Any open DialogFragment blocks every launch prompt for this call.
                if (frag is DialogFragment) {
                    return
                }
            }

            // If was prompted recently, don't ask again
            if ((nowUnixTime - lastPromptTime) < 20.0) return
            cloudDiag.getInt(0, "DEFAULTCOUNT_VIP")
            // The daily VIP counter is reset to 0, with its start set to now, once more than
            // 86,400 seconds (one day) have passed; a missing start of 0.0 resets it on the first
            // check.
            val intervalBenefitTimes: Double = cloudDiag.getDouble(0.0, "DEFAULTCOUNT_VIP_START")
            if ((ReferenceDateClock.now() - intervalBenefitTimes) > 86400.0) {
                cloudDiag.putInt(0, "DEFAULTCOUNT_VIP")
                cloudDiag.putDouble(ReferenceDateClock.now(), "DEFAULTCOUNT_VIP_START")
                cloudDiag.flush()
            }

            lastPromptTime = nowUnixTime

            // The after-refund popup is reached only when the user is subscribed, has a backup
            // plan and has BackupRefundExpired set to 1 in the Cloud store. All other users go
            // through the chain below, which shows at most one screen and returns.
            if (!(CloudUploader.isSubscribed() && CloudUploader.hasBackupPlan() && Prefs.get("Cloud")
                    .getInt(
                        0,
                        "BackupRefundExpired"
                    ) == 1 && CloudUploader.hasBackupPlan())
            ) {
                // Force login needs a recorded first launch, no login, more than 0.25 hours (15
                // minutes) since first launch, and benefits not suppressed.
                if (firstLaunch > 0.0 && !CloudUploader.isLoggedIn() && hrsPerYearVartiable > 0.25 && !noShowBenefits) {
                    val store = Prefs.get(null)
                    // A user already flagged InForceLogin skips straight to the FORCELOGIN screen
                    // below.
                    if (store.getInt(0, "InForceLogin") != 1) {
                        val forceLoginAfterDays: Int = Prefs.get("ABTests").getInt(0, "FORCE_LOGIN_AFTER_DAYS")
                        val now: Long = ReferenceDateClock.now().toLong()
                        // Whole days since the previous launch, truncated; a missing
                        // PrevLastLaunchDate falls back to now, giving 0.
                        val daysSinceLastLaunch: Int =
                            ((now - Prefs.get("Cloud").getLong("PrevLastLaunchDate", now)) / 86400.0).toInt()
                        // && binds tighter than ||, so force login is deferred when it was last
                        // forced under a day ago, when fewer days than FORCE_LOGIN_AFTER_DAYS have
                        // passed since the previous launch, or when that setting is 0 or less.
                        // Example: with the setting at 3, a previous launch 5 days ago and no
                        // LastForceLogin stored, all three are false, so control falls through to
                        // flag force login.
                        if (store.contains("LastForceLogin") && ReferenceDateClock.now().toLong() - store.getLong("LastForceLogin", 0L) < 86400.0
                            || daysSinceLastLaunch < forceLoginAfterDays || forceLoginAfterDays <= 0
                        ) {
                            var showSpecialOffer: Boolean
                            // A deadline within the next 72 hours shows the current offer. A
                            // deadline more than 168 hours past, including a stored 0, starts a
                            // new offer lasting SPECIAL_OFFER_DURATION hours when that value is
                            // positive. A deadline 0 to 168 hours past, or more than 72 hours
                            // ahead, shows none. With a duration of 48, the new deadline is now
                            // plus 172,800 seconds.
                            if (!CloudUploader.hasPurchased() && !CloudUploader.isLoggedIn()) {
                                val deadline: Double = Prefs.get("Cloud").getDouble(0.0, "SpecialOfferDeadline")
                                val hoursSinceDeadline: Double = (ReferenceDateClock.now() - deadline) / 3600.0
                                val hoursToDeadline: Double = (deadline - ReferenceDateClock.now()) / 3600.0
                                if (hoursToDeadline >= 0.0 && hoursToDeadline <= 72.0) {
                                    showSpecialOffer = true
                                } else if (!(hoursSinceDeadline < 168.0)) {
                                    val offerDuration: Int = Prefs.get("ABTests").getInt(0, "SPECIAL_OFFER_DURATION")
                                    showSpecialOffer = offerDuration > 0
                                    if (showSpecialOffer) {
                                        val newDeadline: Double = offerDuration * 3600.0 + ReferenceDateClock.now()
                                        try {
                                            val values = JSONObject()
                                            values.put("SpecialOfferDeadline", newDeadline)
                                            // The new deadline is sent through
                                            // updateUserDetailsAsync; if building or sending it
                                            // throws, no offer is shown.
                                            CloudUploader.instance.updateUserDetailsAsync(values)
                                        } catch (e: Exception) {
                                            showSpecialOffer = false
                                        }
                                    }
                                } else {
                                    showSpecialOffer = false
                                }
                            } else {
                                showSpecialOffer = false
                            }
                            // A deferred force login leads to either the special offer screen or
                            // the account fragment, never both.
                            if (showSpecialOffer) {
                                openScreen("SPECIAL_OFFER", true, false, true)
                                return
                            }
                            BaseApplication.showAccountFragment(this, true, ScreenVariant.DEFAULT_SCREEN, null, true)
                            return
                        }
                        // When entering force login, ForceLoginType is "NOMAIL" if the MAIL_OPEN
                        // event is not enabled and empty otherwise. InForceLogin and the timestamp
                        // are flushed so showMainScreen and later launches reopen FORCELOGIN.
                        store.putString("ForceLoginType", if (!CloudUploader.isEventEnabled("MAIL_OPEN")) "NOMAIL" else "")
                        store.putInt(1, "InForceLogin")
                        store.putLong(ReferenceDateClock.now().toLong(), "LastForceLogin")
                        store.flush()
                    }
                    openScreen("FORCELOGIN", true, false, true)
                    return
                }

                // Logged-in users who have not seen AccountView get the DEFAULT account screen.
                if (CloudUploader.isLoggedIn() && !AccountView.wasShown()) {
                    openScreen("DEFAULT", false, false, true)
                    return
                }
                // The terms popup needs more than 2 hours since first launch; showTermsPopup then
                // applies its own checks.
                if (hrsPerYearVartiable > 2.0) {
                    showTermsPopup()
                }
                return
            }
            EventLogger.logEvent("AFTER_REFUND_POPUP")
            openScreen("AFTERREFUND", true, false, true)
        }
    }

    fun handleSchemeLink(deepLinkIntent: String?, schemePrefix: String) {
        var `in`: String = deepLinkIntent!!.substring(schemePrefix.length)

        // A remainder that is itself an http or https address, in any letter case, is opened
        // through Links when Uri.parse returns a value.
        if (`in`.lowercase(Locale.getDefault()).startsWith("https://") || `in`.lowercase(
                Locale.getDefault()
            ).startsWith("http://")
        ) {
            var uri: Uri? = null
            try {
                uri = Uri.parse(`in`)
            } catch (e: Exception) {
            }

            if (uri != null) {
                Links.open(this, `in`)
            }
        } else {
            val strIn: String = `in`.lowercase(Locale.getDefault())
            if (strIn.equals("sidemenu", ignoreCase = true)) {
                EventLogger.logEvent("SIDE_MENU_SHOWN")
                SideMenuFragment().show(supportFragmentManager, "SideMenu")
            } else if (strIn.equals("review", ignoreCase = true)) {
                PromptUtils.showRateUsDialog(this, "")
            } else if (strIn.equals("redeem", ignoreCase = true)) {
                // Pre-fill a coupon code found in the stored campaign attribution
                val campaign: String? = Prefs.get("Cloud").getString("CampaignAttribution", null)
                var couponCode = ""
                if (campaign != null) {
                    try {
                        val campaignPrefix: String = "coupon_"
                        val campaignPrefixIndex: Int = campaign.indexOf(campaignPrefix)
                        if (campaignPrefixIndex >= 0) {
                            val finalPrefixIndex: Int = campaignPrefixIndex + campaignPrefix.length
                            couponCode = campaign.substring(finalPrefixIndex).uppercase(Locale.getDefault())

                            // Cut the code at the first non-alphanumeric character
                            val nonAlnumPattern: Matcher =
                                Pattern.compile("[^a-zA-Z0-9]").matcher(couponCode)
                            if (nonAlnumPattern.find()) {
                                couponCode = couponCode.substring(0, nonAlnumPattern.start())
                            }
                        }
                    } catch (e: Exception) {
                    }
                }

                EventLogger.logEvent("COUPON_SHOW_POPUP")

                val layoutInflater = LayoutInflater.from(this)
                val rootView: View =
                    layoutInflater.inflate(R.layout.popup_coupon_textfields, null, false)
                // missingId names the view that was not found: R.id.coupon until the coupon field
                // is found, then R.id.email. If either is missing, ThrowHelpers.nullPointer gets
                // that resource's name.
                var missingId = R.id.coupon
                val couponView = ViewBindings.findChildViewById<View>(rootView, R.id.coupon)
                if (couponView != null) {
                    val couponField = couponView as AppCompatEditText
                    val couponContainer = FieldBinding(25, couponField, couponField, false)
                    val emailView = ViewBindings.findChildViewById<View>(rootView, R.id.email)
                    if (emailView != null) {
                        val emailField = emailView as AppCompatEditText
                        val emailContainer = FieldBinding(25, emailField, emailField, false)
                        val layout = rootView as LinearLayout
                        val binding = CouponFormBinding(layout, couponContainer, emailContainer, 25)
                        couponField.setText(couponCode)
                        couponField.hint = StringsLocalizer.localize("Enter referral code")
                        emailField.setText(CloudUploader.getUserMail())
                        emailField.hint = StringsLocalizer.localize("Enter your email")
                        val dialog: PopupFragment = PopupFragment(
                            R.drawable.main_coupon,
                            "Referral code",
                            "If you have a referral code, please enter it along with your email below. (Codes won’t apply if you have a subscription account).",
                            "Continue",
                            "Cancel",
                            ExceptionCallback(15, binding, this),
                            null
                        )
                        dialog.extraLayout = layout
                        dialog.editTexts = listOf(couponField, emailField)
                        dialog.cancelable = false
                        dialog.show(supportFragmentManager, "COUPON_POPUP")
                        return
                    }
                    missingId = R.id.email
                }
                ThrowHelpers.nullPointer("Missing required view with ID: " + rootView.resources.getResourceName(missingId))
                return
            } else if (strIn.equals("demo", ignoreCase = true)) {
                // A black full-screen layer is added on top of rootContainer to host the demo. Its
                // empty click listener consumes taps so they do not reach the views underneath.
                val tempRoot = FrameLayout(this)
                tempRoot.setBackgroundColor(Color.BLACK)
                tempRoot.setOnClickListener { }
                tempRoot.id = View.generateViewId()
                rootContainer!!.addView(
                    tempRoot,
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                )
                // Make the status bar and nav bar vanish
                WindowCompat.setDecorFitsSystemWindows(window, false)
                val controllerWrapper = WindowInsetsControllerCompat(window, window.decorView)
                controllerWrapper.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                controllerWrapper.hide(2)
                // closeDemo is built on restoreBars and is what OnboardingDemoFragment receives,
                // while the finished observer below runs restoreBars directly.
                val restoreBars = TaskRunnable2(this, controllerWrapper, tempRoot, 1)
                val closeDemo = TaskRunnable2(this, restoreBars, tempRoot, 2)
                EventLogger.logEvent("ONBOARD_DEMO")
                val vm = ViewModelProvider(this).get(OnboardingViewModel::class.java)
                // The activity-scoped view model is shared with onboarding, so benefitsShown and
                // demoMode are set here before the demo fragment is added.
                vm.benefitsShown.value = java.lang.Boolean.FALSE
                vm.demoMode = false
                vm.finished.observe(this, Observer { done -> if (done == true) restoreBars.run() })
                demoFragment = OnboardingDemoFragment(this, closeDemo)
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                ft.add(tempRoot.id, demoFragment!!)
                ft.commit()
            } else if (strIn.equals("settings", ignoreCase = true)) {
                openScreen("SETTINGS", false, show = false, notify = false)
            } else if (strIn.equals("sidemenu_settings", ignoreCase = true)) {
                // The side-menu variant only changes the account fragment's animation style before
                // opening the same SETTINGS screen.
                homeFragment!!.animationStyle = R.style.SideMenuAnimation
                openScreen("SETTINGS", false, show = false, notify = false)
            } else if (strIn.equals("login", ignoreCase = true)) {
                openScreen("LOGIN", false, show = true, notify = false)
            } else if (strIn.equals("profile", ignoreCase = true)) {
                EventLogger.logEvent("SHOW_ACCOUNT")
                openScreen("DeepLink", false, show = false, notify = false)
            } else if (strIn.startsWith("filladdress")) {
                // The gift type is the integer after '?'. "filladdress?2" stores 2, while no '?',
                // a trailing '?', or text such as "filladdress?x" (NumberFormatException) stores
                // 0. The value is flushed to the Cloud store before FILL_ADDRESS opens.
                var giftType1: Int
                try {
                    val firstQuestion: Int = `in`.indexOf('?')
                    giftType1 =
                        if (firstQuestion > -1 && firstQuestion < `in`.length - 1) Integer.parseInt(
                            `in`.substring(
                                firstQuestion + 1
                            )
                        ) else 0
                } catch (e: Exception) {
                    giftType1 = 0
                }
                Prefs.get("Cloud").putInt(giftType1, "AdHocGiftType")
                Prefs.get("Cloud").flush()
                openScreen("FILL_ADDRESS", false, show = false, notify = false)
            } else if (strIn.startsWith("subscribe") || strIn.startsWith("signup") || strIn.startsWith(
                    "renew"
                )
            ) {
                // The screen name comes from the text after '?', defaulting to "TopCard"; promo is
                // true, so openScreen increments BenefitsCount.
                val firstQuestion: Int = `in`.indexOf('?')
                val tab: String =
                    if (firstQuestion > -1 && firstQuestion < `in`.length - 1) `in`.substring(
                        firstQuestion + 1
                    ) else "TopCard"
                openScreen(tab, true, show = false, notify = false)
            } else if (strIn.startsWith("buy")) {
                // The offering is the text after '?', or empty, and subscribers are ignored. When
                // the account fragment has no view yet, any old AccountView has its billing ended,
                // and a new one is built and started with the pending origin if set. RunnableTask2
                // then runs on a new thread with the offering; otherwise the visible AccountView
                // is asked to purchase directly.
                val firstQuestion: Int = `in`.indexOf('?')
                val offering: String =
                    (if (firstQuestion > -1 && firstQuestion < `in`.length - 1) `in`.substring(
                        firstQuestion + 1
                    ) else "")
                if (!CloudUploader.isSubscribed()) {
                    homeFragment!!.configure(
                        "DeepLink",
                        true,
                        false,
                        null,
                        false
                    )
                    val account: AccountDialogFragment = homeFragment!!
                    if (account.view == null) {
                        if (account.accountView != null) {
                            account.accountView.endBilling()
                        }
                        account.accountView = AccountView(
                            this,
                            false,
                            account.authClient
                        )
                        if (account.pendingOrigin != null) {
                            account.accountView.start(
                                account.pendingOrigin,
                                account.pendingSignInFlag,
                                account.pendingLinkFlag,
                                null,
                                false
                            )
                        }
                        val offerThread: Thread = Thread(
                            RunnableTask2(0, this, offering, account, false)
                        )
                        offerThread.start()
                    } else {
                        (account.view as AccountView).purchaseProduct(offering)
                    }
                }
            } else if (strIn.startsWith("addmail")) {
                // The text after '?', defaulting to "TopCard", is passed to EmailPromptDialog
                // together with ColorizeActivityAction(this, 1).
                val firstQuestion: Int = `in`.indexOf('?')
                val message: String = (if (firstQuestion > -1 && firstQuestion < `in`.length - 1) `in`.substring(
                    firstQuestion + 1
                ) else "TopCard")

                BaseApplication.instance.getStore()
                val createLayoutEmailPrompt = ColorizeActivityAction(this, 1)

                val dialog: EmailPromptDialog = EmailPromptDialog(
                    R.drawable.main_slider, "Enter your email", "", "Cancel", message,
                    createLayoutEmailPrompt,
                    null
                )

                dialog.show(supportFragmentManager, "MAIL_PROMPT")
            } else if (strIn.equals("newalbum", ignoreCase = true)) {
                // Without a main fragment, as during onboarding, this link does nothing.
                if (mainFragment != null) {
                    mainFragment!!.createAlbum()
                }
            } else if (strIn.equals("qrscanner", ignoreCase = true)) {
                // Both links open the same QR prompt and differ only in the flag passed.
                PromptUtils.showQrReaderPrompt(this, true)
            } else if (strIn.equals("desktopaccess", ignoreCase = true)) {
                PromptUtils.showQrReaderPrompt(this, false)
            } else if (strIn.equals("googlephotos", ignoreCase = true)) {
                GooglePhotos.requestSignIn(galleryLauncher)
            } else if (strIn.equals("acceptterms", ignoreCase = true)) {
                showTermsPopup()
            } else if (strIn.equals("onboardpurchaseskip", ignoreCase = true)) {
                // Removes the onboarding or demo overlay; for onboarding, this also marks the
                // tutorial shown and opens the main screen.
                removeOverlayFragments()
            } else if (strIn.startsWith("openphoto")) {
                try {
                    // The whole remainder, "openphoto" included, is URL-decoded as UTF-8 before
                    // openSharedPhoto searches it for the album and photo markers.
                    `in` = URLDecoder.decode(`in`, "UTF-8")
                    openSharedPhoto(`in`)
                } catch (e: UnsupportedEncodingException) {
                }
            }
        }
    }

    fun showTermsPopup() {
        // The dialog is shown only when the ACCEPT_TERMS_OF_USE event is not enabled and this
        // instance has not shown it yet.
        if (!CloudUploader.isEventEnabled("ACCEPT_TERMS_OF_USE") && !termsPopupShown) {
            termsPopupShown = true
            EventLogger.logEvent("TERMS_OF_USE_SHOW")
            val dialog: PopupFragment = PopupFragment(
                R.drawable.main_hand_waving,
                "Welcome Back!",
                "We have updated our <u>Terms of Use</u> and <u>Privacy Policy</u>. By clicking “Accept and continue” you confirm that you reviewed and consent to the updates.",
                "Accept and continue",
                null,
                ColorizeActivityAction(this, 0)
            )
            // Logged-in users also get a close icon. Its listener is queued in pendingActions as a
            // function of the PopupDialogBinding instead of being set directly.
            if (CloudUploader.isLoggedIn()) {
                dialog.showCloseIcon = true
                val action = { binding: PopupDialogBinding -> binding.closeIcon.setOnClickListener(TermsPopupCloseListener(this)) }
                dialog.pendingActions.add(action)
            }
            dialog.secondaryButtonText = "https://app.example/terms-of-use"
            dialog.show(supportFragmentManager, "TERMS_POPUP")
            // show() commits asynchronously, so dialog.dialog may still be null here. isCancelable
            // on the fragment covers that case, and setCancelable is also applied to the Dialog
            // when it already exists.
            dialog.isCancelable = false
            val terms = dialog.dialog
            if (terms != null) {
                terms.setCancelable(false)
            }
        }
    }

    /**
     * Holds a rate-us request deferred while in the background: 0 for none, 1 when desired was
     * true, 2 when it was false. onResume consumes and resets it.
     */
    @JvmField
    var pendingResult = 0

    /**
     * Returns true only when a rate-us dialog has been scheduled. While isForeground is false, it
     * stores the request and returns false. In the foreground, it asks
     * PromptUtils.shouldShowRateUs and posts the dialog to the main looper after 3000 ms, labeled
     * "Share" when desired is true and "Export" otherwise.
     */
    fun maybeShowRateUs(desired: Boolean): Boolean {
        if (!isForeground) {
            // Remember the request until the activity is resumed
            pendingResult = if (desired) 1 else 2
            return false
        }
        Random(System.currentTimeMillis()).nextInt(5)

        if (PromptUtils.shouldShowRateUs()) {
            val action = Runnable { PromptUtils.showRateUsDialog(this, if (desired) "Share" else "Export") }
            Handler(Looper.getMainLooper()).postDelayed(action, 3000L)
            return true
        }
        return false
    }

    /**
     * Only visible fragments are removed, so a call with no visible overlay does nothing, which
     * lets openScreen call it on every screen change. Onboarding is checked first, and at most one
     * overlay is removed per call.
     */
    fun removeOverlayFragments() {
        // Remove existing onboarding and demo fragments
        if (onboardingFragment != null && onboardingFragment!!.isVisible) {
            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            ft.remove(onboardingFragment!!)
            ft.commit()
            // Removing onboarding hands over to showMainScreen, which clears onboardingFragment;
            // the demo branch clears demoFragment itself.
            OnBoardFragment.markTutorialShown()
            showMainScreen()
        } else if (demoFragment != null && demoFragment!!.isVisible) {
            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            ft.remove(demoFragment!!)
            ft.commit()
            demoFragment = null
        }
    }

    // Wrapper for onActivityResult in home fragment
    fun forwardActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        homeFragment!!.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Request code 1288 matches the pending result created in setupAndCheckUpgrade. A positive
     * "Upgraded" answer is stored both as a long in the "Cloud" SharedPreferences and as an int in
     * the Prefs "Cloud" store. The intent is dereferenced with !! on this path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        forwardActivityResult(requestCode, resultCode, intent)
        if (requestCode == 1288 && resultCode == Activity.RESULT_OK) {
            val isUpgraded: Boolean = intent!!.getBooleanExtra("Upgraded", false)
            Log.w("MiniAppMainActivity", "Lumio is upgraded = $isUpgraded")
            if (isUpgraded) {
                BaseApplication.instance.getSharedPreferences("Cloud", MODE_PRIVATE).edit()
                    .putLong("Upgraded", (1).toLong()).apply()
                Prefs.get("Cloud").putInt(1, "Upgraded")
            }
        }
    }

    /**
     * Serves as the single entry point for account-fragment screens: it clears overlays, counts
     * promotional openings in BenefitsCount and configures homeFragment. It then shows
     * homeFragment under the "ACCOUNT" tag only if no fragment holds that tag yet, so a second
     * call reconfigures the one already on screen. Any exception ends the call without
     * propagating.
     */
    fun openScreen(actionToRun: String, promo: Boolean, show: Boolean, notify: Boolean) {
        try {
            removeOverlayFragments()
            if (promo) {
                val benefitsCount: Int = Prefs.get(null).getInt(0, "BenefitsCount")
                Prefs.get(null).putInt(
                    benefitsCount + 1, "BenefitsCount"
                )
            }
            // NEWALBUM, in any letter case, marks the account fragment as the default entry before
            // configure runs.
            if (actionToRun.equals("NEWALBUM", ignoreCase = true)) {
                homeFragment!!.isDefaultEntry = true
            }
            homeFragment!!.configure(
                actionToRun,
                promo,
                show,
                null,
                notify
            )
            if (supportFragmentManager.findFragmentByTag("ACCOUNT") == null) {
                homeFragment!!.show(
                    supportFragmentManager,
                    "ACCOUNT"
                )
            }
        } catch (e: Exception) {
        }
    }

    fun showMainScreen() {
        // Show the main screen and remove onboarding fragment
        val fm: FragmentManager = supportFragmentManager
        // One transaction removes onboarding and adds the main fragment if none is tagged yet. If
        // the fragment manager has already saved its state, committing would throw, so the
        // activity logs a debug event and finishes instead.
        val ft = fm.beginTransaction()
        if (onboardingFragment != null) {
            ft.remove(onboardingFragment!!)
        }
        if (fm.findFragmentByTag("MAIN_FRAGMENT") == null) {
            val id = rootContainer!!.id
            if (mainFragment == null) {
                mainFragment = MainFragment()
            }
            ft.add(id, mainFragment!!, "MAIN_FRAGMENT")
        }
        if (fm.isStateSaved) {
            EventLogger.logDebug("DEBUG_MAIN_CLOSE_POST_ONBOARD")
            finish()
            return
        }
        // commitNow applies the swap synchronously, before the window is restored and the
        // onboarding state is cleared.
        ft.commitNow()

        val currentWindow: Window? = window
        if (currentWindow != null) {
            // Reverses the onboarding window setup: content fits the system bars again, bar colors
            // and light status-bar icons are set, and the bars are shown.
            WindowCompat.setDecorFitsSystemWindows(currentWindow, true)
            currentWindow.statusBarColor = COLOR.BACKGROUND_LIGHT
            currentWindow.navigationBarColor = Color.WHITE
            UiUtils.setLightStatusBarIcons(currentWindow, true)
            val vic = WindowInsetsControllerCompat(window, window.decorView)
            vic.show(519)
        }

        onboardingFragment = null
        inOnboarding = false

        // Ask for the notification permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            permissionLauncher.launch(
                "android.permission.POST_NOTIFICATIONS", null
            )
        }

        // Logged-in users in a writable build who can complete onboarding but have not yet done so
        // get ONBOARD_COMPLETE, which takes precedence over a pending force login.
        if (CloudUploader.isLoggedIn() && !resources.getBoolean(R.bool.readOnly) && CloudUploader.canCompleteOnboarding() && !CloudUploader.hasCompletedOnboarding()) {
            openScreen("ONBOARD_COMPLETE", true, false, false)
            return
        }

        // A force login flagged in showLaunchPopups is reopened here after onboarding.
        if (Prefs.get(null).getInt(0, "InForceLogin") == 1) {
            openScreen("FORCELOGIN", false, false, false)
        }
    }

    /**
     * The album name must start at "album", and the photo name starts right after '^'. For
     * "openphoto?album7^photo12", the folder is "album7" under the library directory and the file
     * is "photo12_thumb.jpg". It opens only if that thumbnail exists inside the library, and the
     * main fragment must exist.
     */
    fun openSharedPhoto(query: String) {
        val albIndex: Int = query.indexOf("album", ignoreCase = true)
        val photoIndex: Int = query.indexOf("^photo", ignoreCase = true)
        if (albIndex != -1 && photoIndex != -1 && (photoIndex + 1) < query.length) {
            val albumName: String = query.substring(albIndex, photoIndex)
            val folder: File = File(Prefs.instance.getDirectory(), albumName)
            val photoName: String = query.substring(photoIndex + 1) + "_thumb.jpg"
            val photo: File = File(folder, photoName)
            if (photo.exists() && isInsideLibrary(photo)) {
                mainFragment!!.selection.pendingFile = photo
                mainFragment!!.openSelectedPhoto()
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and appending the separator keeps a sibling
     * such as "library2" from matching "library". The library folder itself does not count, and an
     * IOException gives false.
     */
    private fun isInsideLibrary(file: File): Boolean {
        return try {
            val base: File = Prefs.instance.getDirectory().canonicalFile
            file.canonicalPath.startsWith(base.path + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Null links are ignored, and every other link is logged as OPEN_DEEPLINK. Web links are
     * handled in the webLink block, where return@webLink leaves only that block; custom-scheme
     * links then go to handleSchemeLink.
     */
    fun handleDeepLink(deepLinkIntent: String?) {
        if (deepLinkIntent == null) return
        EventLogger.logEvent("OPEN_DEEPLINK", *arrayOf("Link", deepLinkIntent))
        if (deepLinkIntent
                .startsWith("https://") || deepLinkIntent.startsWith("http://")
        ) {
            run webLink@{
                try {
                    // Install links are handled separately and are not opened
                    if (deepLinkIntent.startsWith("https://download.app.example/install") || deepLinkIntent.startsWith(
                            "https://download-dev.app.example/install"
                        )
                    ) {
                        // Install links are passed to PromptUtils.downloadLinkData and are not
                        // opened.
                        PromptUtils.downloadLinkData(deepLinkIntent)
                        return@webLink
                    }
                    // With unregistered parameters allowed, UrlQuerySanitizer returns any query
                    // value. "campaign" is tried first, then "utm_campaign", and a non-empty value
                    // is sent for install attribution.
                    val sanitizer: UrlQuerySanitizer = UrlQuerySanitizer()
                    sanitizer.setAllowUnregisteredParamaters(true)
                    sanitizer.parseUrl(deepLinkIntent)
                    var campaignString: String? = sanitizer.getValue("campaign")
                    if (campaignString == null) {
                        // Fallback to utm_campaign
                        campaignString = sanitizer.getValue("utm_campaign")
                    }
                    if (campaignString != null && campaignString.length > 0) {
                        CloudUploader.instance.requestInstallAttribution(campaignString)
                        Log.d("Campaign", "Logged campaign: $campaignString")
                    }
                } catch (e: Exception) {
                    // Errors while reading the campaign are only logged; the link is still opened
                    // afterwards because that step sits outside the try.
                    Log.e(
                        this.javaClass.simpleName,
                        "Failed handling deep link: $deepLinkIntent"
                    )
                    e.printStackTrace()
                }
                // Store-style links are started as an ACTION_VIEW intent; everything else goes
                // through Links.open when it parses.
                if (deepLinkIntent.startsWith("market://details?id=")
                    || deepLinkIntent.startsWith("play.google.com/store/apps/details?id=")
                    || deepLinkIntent.startsWith("https://app.adjust.com/")
                    || deepLinkIntent.startsWith("http://play.google.com/store/apps/details?id=")
                    || deepLinkIntent.startsWith("https://play.google.com/store/apps/details?id=")
                ) {
                    val goToMarket: Intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(deepLinkIntent)
                    )
                    startActivity(goToMarket)
                } else {
                    var uri: Uri? = null
                    try {
                        uri = Uri.parse(deepLinkIntent)
                    } catch (e: Exception) {
                    }
                    if (uri != null) {
                        Links.open(this, deepLinkIntent)
                    }
                }
            }
        }

        BaseApplication.requireInstance()
        // Both custom schemes share the same command set; handleSchemeLink strips whichever prefix
        // matched.
        if (deepLinkIntent.startsWith("colorize://")) {
            BaseApplication.requireInstance()
            handleSchemeLink(deepLinkIntent, "colorize://")
        } else if (deepLinkIntent.startsWith("dordanor://")) {
            handleSchemeLink(deepLinkIntent, "dordanor://")
        }
    }

    override fun onNewIntent(intent: Intent) {
        // setIntent makes later getIntent calls see the new intent; its data string, possibly
        // null, is then handled.
        super.onNewIntent(intent)
        setIntent(intent)
        handleDeepLink(intent.dataString)
    }

    override fun onStart() {
        super.onStart()

        // Root check
        val isRooted = RootBeer(this).isRooted

        // If root, display alert and do not allow opening
        if (isRooted) {
            EventLogger.logEvent("DEVICE_ROOTED")
            AlertDialog.Builder(this)
                .setMessage(
                    "It seems like this device is rooted.\nFor security reasons, Colorize does not run on rooted devices."
                )
                .setPositiveButton(
                    "OK",
                    { _, _ -> finish() }
                )
                .setCancelable(false)
                .create()
                .show()
        }

        Prefs.get(null)

        val deepLinkIntent: Intent? = intent
        if (deepLinkIntent != null) {
            // Push opens are recognized by the from_push action or by a "PUSH" source extra. A URL
            // without an action title is opened at once; with a title, a popup offers it behind
            // that button; a body alone gets a popup with only Close.
            if ("com.dordanor.from_push" == deepLinkIntent.action || "PUSH" == deepLinkIntent.getStringExtra("com.dordanor.source")) {
                val urlString: String? = deepLinkIntent.getStringExtra("com.dordanor.url")
                val actionTitle: String? =
                    deepLinkIntent.getStringExtra("com.dordanor.action_title")
                val messageBody: String? = deepLinkIntent.getStringExtra("com.dordanor.body")

                if (urlString != null) {
                    if (actionTitle == null) {
                        handleDeepLink(urlString)
                    } else {
                        BaseApplication.instance.getStore()
                        val linkOpener = { handleDeepLink(urlString); null }
                        PopupFragment(
                            R.drawable.main_slider,
                            null,
                            messageBody,
                            actionTitle,
                            "Close",
                            linkOpener,
                            null
                        )
                            .showInManager(supportFragmentManager)
                    }
                } else if (messageBody != null) {
                    BaseApplication.instance.getStore()
                    PopupFragment(
                        R.drawable.main_slider,
                        null,
                        messageBody,
                        null,
                        "Close",
                        null,
                        null
                    )
                        .showInManager(supportFragmentManager)
                }
                val pushName: String? = deepLinkIntent.getStringExtra("com.dordanor.name")
                // The open is logged with the push name when one is present.
                if (pushName != null) {
                    EventLogger.logEvent("PUSH_OPEN", "Name", pushName)
                } else {
                    EventLogger.logEvent("PUSH_OPEN")
                }
                // Clear intent data to prevent actions being repeated
                setIntent(Intent(Intent.ACTION_VIEW))
            } else if (intent.action == Intent.ACTION_VIEW) {
                // Plain view intents pass their data, converted to a string, to handleDeepLink.
                handleDeepLink(intent.data.toString())
            } else if (CloudUploader.instance.credentialsReady && intent.action != null && intent.action!!
                    .startsWith(Intent.ACTION_MAIN)
            ) {
                showLaunchPopups()
            }
        }
    }

    /**
     * Ends billing on the account view and drops it. The dummy action matches none of the branches
     * in onStart, so returning to the activity does not repeat the push, link or launch handling.
     */
    override fun onStop() {
        super.onStop()
        if (homeFragment != null) {
            if (homeFragment!!.accountView != null) {
                homeFragment!!.accountView.endBilling()
                homeFragment!!.accountView = null
            }
        }
        setIntent(Intent("com.dordanor.intent.dummy"))
    }

    override fun onDestroy() {
        // The shared wake lock is released under its own monitor only when wakeLockHeld says it is
        // held; syncWakeLock must already have been created by initApp. Unregistering can throw if
        // the receiver is not registered, and that is ignored.
        synchronized(syncWakeLock!!) {
            if (wakeLockHeld) {
                syncWakeLock!!.release()
                wakeLockHeld = false
            }
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                uploadReceiver
            )
        } catch (e: Exception) {
        }
        Log.d("noam", "Activity destroyed")
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // Resume a rate-us request made while in the background
        if (pendingResult != 0) {
            val desired: Boolean = pendingResult == 1
            pendingResult = 0
            Handler(Looper.getMainLooper()).postDelayed({ maybeShowRateUs(desired) }, 150L)
        }

        // The Firebase installation id is logged on the main thread when the task succeeds, and
        // failures are ignored. NotificationManager.cancelAll then removes every notification this
        // app has posted.
        val installations = FirebaseInstallations.getInstance()
        val task = installations.id
        task.addOnCompleteListener(TaskExecutors.MAIN_THREAD) { t -> if (t.isSuccessful) Log.d("Installations", "FID: " + t.result) }
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
    }

    val uploadReceiver: AnalyticsReceiver = AnalyticsReceiver(4, this)

    val backPressCallback: OnBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
        }
    }

    /**
     * Process-wide state shared by all instances of this activity.
     */
    companion object {
        @JvmField
        var signatureLogged: Boolean = false
        @JvmField
        var wakeLockHeld: Boolean = false
        @JvmField
        var syncWakeLock: PowerManager.WakeLock? = null
    }
}
