package com.dordanor.colorize



import com.dordanor.Utilities.StringsLocalizer
import androidx.viewbinding.ViewBindings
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
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.a
import androidx.fragment.app.i
import com.google.firebase.installations.FirebaseInstallations
import com.dordanor.Core.Algo
import com.dordanor.Core.AutoRotateCNN
import com.dordanor.Core.FileUtils
import com.dordanor.Views.StyleGuide.COLOR
import com.scottyab.rootbeer.RootBeerNative
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Arrays
import java.util.HashMap
import java.util.Locale
import java.util.NoSuchElementException
import java.util.Random
import java.util.Scanner
import java.util.UUID
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.json.JSONObject
import unnamed.AccountDialog
import unnamed.EventLogger
import unnamed.App
import unnamed.AppActions
import unnamed.AuthToken
import unnamed.BackCallback
import unnamed.BaseActivity
import unnamed.Checks
import unnamed.ClassRefs
import unnamed.Clock2
import unnamed.CloseClickListener
import unnamed.Prefs
import unnamed.CnnDecompressTask
import unnamed.CompositeTask
import unnamed.ConsumeClickListener
import unnamed.CouponBinding
import unnamed.CrashReporter
import unnamed.DeferredTask
import unnamed.DemoFragment
import unnamed.DialogAction
import unnamed.DisplayConfig
import unnamed.EdgeToEdge
import unnamed.EmailPromptDialog
import unnamed.Logger2
import unnamed.FieldBinding
import unnamed.InsetsController
import unnamed.InsetsControllerApi20
import unnamed.InsetsControllerApi30
import unnamed.InsetsControllerApi35
import unnamed.InsetsControllerWrapper
import unnamed.InstallationsApi
import unnamed.Joiner
import unnamed.KeyboardController
import unnamed.Links
import unnamed.Lists
import unnamed.LogSettings
import unnamed.LogTree
import unnamed.LogTrees
import unnamed.LoggingListener
import unnamed.LoggingTree
import unnamed.LoginResultHandler
import unnamed.LoginScreen
import unnamed.MainFragment
import unnamed.MainThread
import unnamed.Managers
import unnamed.NotificationHelper
import unnamed.OnboardingFragment
import unnamed.OnboardingObserver
import unnamed.OnboardingViewModel
import unnamed.OpenLinkAction
import unnamed.OverlayFragment
import unnamed.PermissionCallback
import unnamed.PhotoImport
import unnamed.PhotosPickerCallback
import unnamed.PopupAction
import unnamed.PopupCallback
import unnamed.PopupDialog
import unnamed.PurchaseView
import unnamed.QuadsDecompressTask
import unnamed.RateUsTask
import unnamed.ResultContract
import unnamed.RootConstants
import unnamed.RootDetector
import unnamed.RootLog
import unnamed.SerialExecutor
import unnamed.ServiceRegistry
import unnamed.Shortcuts
import unnamed.SideMenuFragment
import unnamed.SocialSdk
import unnamed.Startup
import unnamed.TaskExecutors
import unnamed.Texts
import unnamed.Tracking
import unnamed.UploadReceiver
import unnamed.UserSession
import unnamed.ViewModelLookup
import unnamed.WindowStyler

class ColorizeMainActivity : BaseActivity() {
    lateinit var userSession: UserSession
    var termsPopupShown = false
    var onboardingFragment: OnboardingFragment? = null
    var demoFragment: OverlayFragment? = null
    var homeFragment: AccountDialog? = null
    var rootContainer: FrameLayout? = null
    var mainFragment: MainFragment? = null

    var lastPromptTime = 0.0

    val galleryLauncher = registerForActivityResult(ResultContract(4), PhotosPickerCallback(15, this))

    val permissionLauncher = registerForActivityResult(ResultContract(3), PermissionCallback(0))

    override fun onCreate(savedInstanceState: Bundle?) {
        setupAndCheckUpgrade(savedInstanceState)
        Startup.run()

        if (AppActions.checkEnvironment()) {
            // Register the logging tree
            val forest: Any = LogTrees.forest
            val tree = LoggingTree()
            if (tree !== forest) {
                val trees = LogTrees.trees
                synchronized(trees) {
                    trees.add(tree)
                    LogTrees.treeArray = trees.toArray(arrayOfNulls<LogTree>(0))
                }
                return
            }
            Logger2.illegalArgument("Cannot plant Timber into itself.")
        }
    }

    fun setupAndCheckUpgrade(savedInstanceState: Bundle?) {
        initApp(savedInstanceState)
        Log.w("MiniAppMainActivity", "Checking Lumio upgrade status isUpgraded=${UserSession.isUpgraded()}")
        if (!UserSession.isUpgraded()) {
            val pendingIntent = createPendingResult(1288, Intent(), 0)
            val intent = Intent().apply {
                component = ComponentName(
                    "com.dordanor",
                    "com.dordanor.CheckUpgradeReceiver"
                )
                putExtra("pendingIntent", pendingIntent)
            }
            sendBroadcast(intent)
        }

        onBackPressedDispatcher.addCallback(backPressCallback)
    }

    fun initApp(bundle: Bundle?) {
        WindowStyler.applyTheme(this)
        super.onCreate(null)
        DisplayConfig.fontScale = resources.configuration.fontScale
        rootContainer = FrameLayout(this)
        rootContainer!!.setBackgroundColor(getColor(R.color.background_light))
        rootContainer!!.id = View.generateViewId()
        setContentView(rootContainer)
        Log.d("dana/noam", "Library path: " + Prefs.instance.getDirectory().absolutePath)
        // Process-wide setup runs only once
        if (!signatureLogged) {
            signatureLogged = true

            // Log the signing certificate hash
            try {
                val info =
                    packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                for (signature in info.signatures!!) {
                    val md = MessageDigest.getInstance("SHA")
                    md.update(signature.toByteArray())

                    val key = String(Base64.encode(md.digest(), 0))
                    Log.d("noam", "printHashKey() Hash Key: $key")
                }
            } catch (e: Exception) {
            }

            val key = getString(R.string.fb_app_id)
            val appToken = Texts.builderOf(key, "|").append(getString(R.string.fb_app_secret)).toString()
            Checks.requireNotEmpty(key, "applicationId")
            SocialSdk.currentAppId = key
            val appContext = applicationContext
            synchronized(SocialSdk::class.java) {
                SocialSdk.initialize(appContext)
            }
            val token = AuthToken(
                appToken,
                SocialSdk.getApplicationId(),
                "0",
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                "facebook"
            )
            Managers.tokens.getInstance().setCurrent(token, true)

            if (App.instance.resources.getBoolean(R.bool.enable_analytics)) {
                Tracking.start(App.instance, null)
            }

            // Generating and saving a 4-version UUID per installation
            val client: File = File(Prefs.instance.getDirectory(), ".DeviceId")
            val clientToken: String? = FileUtils.loadString(client)
            if (clientToken != null && UUID.fromString(clientToken).version() == 4) {
                EventLogger.deviceId = clientToken
            } else {
                EventLogger.deviceId = UUID.randomUUID().toString()
                FileUtils.storeString(EventLogger.deviceId, client)
            }
            try {
                val pInfo = packageManager.getPackageInfo(packageName, 0)
                EventLogger.appVersion = pInfo.versionName
            } catch (e: Exception) {
            }

            // Setting Analytics events path
            val pendingEventsFolder = File(filesDir, "PendingEvents")
            pendingEventsFolder.mkdirs()
            EventLogger.logDirectory = pendingEventsFolder.absolutePath
            Analytics.loadPendingEvents()

            val bugsnagDiag: CrashReporter = CrashReporter.getInstance()
            if (EventLogger.deviceId != null) {
                bugsnagDiag.log("DeviceId: " + EventLogger.deviceId)
                val deviceId = EventLogger.deviceId
                val core = bugsnagDiag.core
                (core.workers.common as SerialExecutor).submit(CompositeTask(core, "DeviceId", deviceId))
            }
            if (EventLogger.appVersion != null) {
                bugsnagDiag.log("AppVersion: " + EventLogger.appVersion)
            }
            val locale = Locale.getDefault().toString()
            val core = bugsnagDiag.core
            (core.workers.common as SerialExecutor).submit(CompositeTask(core, "Locale", locale))

            // Sending any previous leftover Analytics events
            Analytics.flush()

            syncWakeLock =
                (App.instance
                    .getSystemService(POWER_SERVICE) as PowerManager).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Lumio:SyncWakeLock")
            syncWakeLock!!.setReferenceCounted(false)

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

        val intentFilter = IntentFilter()
        intentFilter.addAction("CloudUploader.UPLOAD_DONE")
        intentFilter.addAction("CloudUploader.UPLOAD_PROGRESS")
        intentFilter.addAction("CloudUploader.AFTER_GOT_NEW_CREDENTIALS")
        intentFilter.addAction("CloudUploader.SUCCESSFUL_EXPORT")
        Managers.broadcasts(this).register(uploadReceiver, intentFilter)

        userSession = UserSession.current
        EventLogger.logEvent("APP_LAUNCH")

        // Set global Algo settings
        Algo.setNoAutoFilter(Prefs.get(null).getInt(0, "NoAutoFilter") == 1)
        homeFragment = AccountDialog(this)

        val settings = Prefs.get(null)
        if (!settings.contains("FancyAnim")) {
            settings.putBoolean("FancyAnim", true)
        }

        // If first launch may display the onboarding screen
        var displayPromo = !Prefs.get(null).getBoolean("FinishedOnBoarding", false)
        if (UserSession.isSubscriber()) {
            displayPromo = false
        }

        // Show onboarding again after three days without launches and without albums
        if (!displayPromo) {
            try {
                val nowUnixTime = System.currentTimeMillis() - 978307200000L
                val lastLaunchDate = Prefs.get(null).getDouble((nowUnixTime / 1000L).toDouble(), "LastLaunchDate").toLong()
                if ((nowUnixTime - lastLaunchDate * 1000L) > 3L * 24 * 60 * 60 * 1000 && Prefs.instance.listAlbums(false)
                        .isEmpty() && !UserSession.isSubscriber()
                ) {
                    EventLogger.logEvent("ONBOARD_SHOW_AGAIN")
                    displayPromo = true
                }
            } catch (e: Exception) {
            }
        }

        if (!displayPromo) {
            AppActions.checkEnvironment()
        }

        // The main fragment is loaded only after onboarding finished, if shown
        if (displayPromo) {
            val vm = ViewModelLookup(this).get(
                ClassRefs.of(
                    OnboardingViewModel::class.java
                )
            ) as OnboardingViewModel
            vm.benefitsShown.update(java.lang.Boolean.FALSE)
            vm.finished.observe(this, OnboardingObserver(this, vm, 1))
            onboardingFragment = OnboardingFragment()
            // Make the status bar and nav bar vanish
            EdgeToEdge.setDecorFits(window, false)
            val insetsWindow = window
            val keyboard = KeyboardController(window.decorView)
            val sdk = Build.VERSION.SDK_INT
            val vic: InsetsController = if (sdk >= 35) {
                InsetsControllerApi35(insetsWindow, keyboard)
            } else if (sdk >= 30) {
                InsetsControllerApi30(insetsWindow, keyboard)
            } else {
                InsetsControllerApi20(insetsWindow, keyboard)
            }
            vic.enableTransientBars()
            vic.hide(2)
            val ft = a(supportFragmentManager)
            ft.c(rootContainer!!.id, onboardingFragment!!, null, 1)
            ft.j()
        } else {
            val fm = supportFragmentManager
            val ft = Shortcuts.beginTransaction(fm, fm)
            val id = rootContainer!!.id
            if (mainFragment == null) mainFragment = MainFragment()
            ft.c(id, mainFragment!!, "MAIN_FRAGMENT", 1)
            ft.h()
        }
        try {
            val callback = RootDetector(this)
            val applicationId = SocialSdk.getApplicationId()
            val appContext = applicationContext
            SocialSdk.getExecutor().execute(DeferredTask(6, appContext, applicationId, callback, false))
        } catch (e: Exception) {
            Log.d("noam", e.toString())
        }
    }

    /**
     * Show popups and prompt dialogs on launch
     */
    fun showLaunchPopups() {
        val cloudDiag = Prefs.get(null)
        val nowUnixTime: Double = Clock2.now()
        val firstLaunch: Double = cloudDiag.getDouble(nowUnixTime, "FirstLaunchDate")
        val hrsPerYearVartiable: Double = (nowUnixTime - firstLaunch) / 3600.0
        var noShowBenefits: Boolean = cloudDiag.getInt(0, "NoShowBenefits") == 1
        if (UserSession.isUpgraded()) {
            noShowBenefits = true
        }

        // Check for dialogs if not opened onboarding
        if (onboardingFragment == null) {
            // Don't show anything while a dialog is open
            for (frag in supportFragmentManager.fragments) {
                if (frag is i) {
                    return
                }
            }

            // If was prompted recently, don't ask again
            if ((nowUnixTime - lastPromptTime) < 20.0) return
            cloudDiag.getInt(0, "DEFAULTCOUNT_VIP")
            val intervalBenefitTimes: Double = cloudDiag.getDouble(0.0, "DEFAULTCOUNT_VIP_START")
            if ((Clock2.now() - intervalBenefitTimes) > 86400.0) {
                cloudDiag.putInt(0, "DEFAULTCOUNT_VIP")
                cloudDiag.putDouble(Clock2.now(), "DEFAULTCOUNT_VIP_START")
                cloudDiag.flush()
            }

            lastPromptTime = nowUnixTime

            if (!(UserSession.isSubscriber() && UserSession.hasBackupPlan() && Prefs.get("Cloud")
                    .getInt(
                        0,
                        "BackupRefundExpired"
                    ) == 1 && UserSession.hasBackupPlan())
            ) {
                if (firstLaunch > 0.0 && !UserSession.isLoggedIn() && hrsPerYearVartiable > 0.25 && !noShowBenefits) {
                    val store = Prefs.get(null)
                    if (store.getInt(0, "InForceLogin") != 1) {
                        val forceLoginAfterDays: Int = Prefs.get("ABTests").getInt(0, "FORCE_LOGIN_AFTER_DAYS")
                        val now: Long = Clock2.now().toLong()
                        val daysSinceLastLaunch: Int =
                            ((now - Prefs.get("Cloud").getLong("PrevLastLaunchDate", now)) / 86400.0).toInt()
                        if (store.contains("LastForceLogin") && Clock2.now().toLong() - store.getLong("LastForceLogin", 0L) < 86400.0
                            || daysSinceLastLaunch < forceLoginAfterDays || forceLoginAfterDays <= 0
                        ) {
                            var showSpecialOffer: Boolean
                            if (!UserSession.hasPurchased() && !UserSession.isLoggedIn()) {
                                val deadline: Double = Prefs.get("Cloud").getDouble(0.0, "SpecialOfferDeadline")
                                val hoursSinceDeadline: Double = (Clock2.now() - deadline) / 3600.0
                                val hoursToDeadline: Double = (deadline - Clock2.now()) / 3600.0
                                if (hoursToDeadline >= 0.0 && hoursToDeadline <= 72.0) {
                                    showSpecialOffer = true
                                } else if (!(hoursSinceDeadline < 168.0)) {
                                    val offerDuration: Int = Prefs.get("ABTests").getInt(0, "SPECIAL_OFFER_DURATION")
                                    showSpecialOffer = offerDuration > 0
                                    if (showSpecialOffer) {
                                        val newDeadline: Double = offerDuration * 3600.0 + Clock2.now()
                                        try {
                                            val values = JSONObject()
                                            values.put("SpecialOfferDeadline", newDeadline)
                                            UserSession.current.updateValues(values)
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
                            if (showSpecialOffer) {
                                openScreen("SPECIAL_OFFER", true, false, true)
                                return
                            }
                            App.startLogin(this, true, LoginScreen.DEFAULT_SCREEN, LoginResultHandler(9), true)
                            return
                        }
                        store.putString("ForceLoginType", if (!UserSession.isFlagSet("MAIL_OPEN")) "NOMAIL" else "")
                        store.putInt(1, "InForceLogin")
                        store.putLong(Clock2.now().toLong(), "LastForceLogin")
                        store.flush()
                    }
                    openScreen("FORCELOGIN", true, false, true)
                    return
                }

                if (UserSession.isLoggedIn() && !PurchaseView.wasShown()) {
                    openScreen("DEFAULT", false, false, true)
                    return
                }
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
                AppActions.openReview(this, "")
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
                var missingId = R.id.coupon
                val couponView = ViewBindings.findChildViewById(rootView, R.id.coupon)
                if (couponView != null) {
                    val couponField = couponView as AppCompatEditText
                    val couponContainer = FieldBinding(25, couponField, couponField, false)
                    val emailView = ViewBindings.findChildViewById(rootView, R.id.email)
                    if (emailView != null) {
                        val emailField = emailView as AppCompatEditText
                        val emailContainer = FieldBinding(25, emailField, emailField, false)
                        val layout = rootView as LinearLayout
                        val binding = CouponBinding(layout, couponContainer, emailContainer, 25)
                        couponField.setText(couponCode)
                        couponField.hint = StringsLocalizer.localize("Enter referral code")
                        emailField.setText(UserSession.getEmail())
                        emailField.hint = StringsLocalizer.localize("Enter your email")
                        val dialog: PopupDialog = PopupDialog(
                            R.drawable.main_coupon,
                            "Referral code",
                            "If you have a referral code, please enter it along with your email below. (Codes won’t apply if you have a subscription account).",
                            "Continue",
                            "Cancel",
                            PopupAction(15, binding, this),
                            null
                        )
                        dialog.customView = layout
                        dialog.focusViews = Lists.of(couponField, emailField)
                        dialog.dismissOnAction = false
                        dialog.show(supportFragmentManager, "COUPON_POPUP")
                        return
                    }
                    missingId = R.id.email
                }
                Logger2.nullPointer("Missing required view with ID: " + rootView.resources.getResourceName(missingId))
                return
            } else if (strIn.equals("demo", ignoreCase = true)) {
                val tempRoot = FrameLayout(this)
                tempRoot.setBackgroundColor(Color.BLACK)
                tempRoot.setOnClickListener(ConsumeClickListener(0))
                tempRoot.id = View.generateViewId()
                rootContainer!!.addView(
                    tempRoot,
                    FrameLayout.LayoutParams(-1, -1)
                )
                // Make the status bar and nav bar vanish
                EdgeToEdge.setDecorFits(window, false)
                val controllerWrapper = InsetsControllerWrapper(
                    window.decorView, window
                )
                val vic = controllerWrapper.impl as InsetsController
                vic.enableTransientBars()
                vic.hide(2)
                val restoreBars = CompositeTask(this, controllerWrapper, tempRoot, 1)
                val closeDemo = CompositeTask(this, restoreBars, tempRoot, 2)
                EventLogger.logEvent("ONBOARD_DEMO")
                val vm = ViewModelLookup(this).get(
                    ClassRefs.of(
                        OnboardingViewModel::class.java
                    )
                ) as OnboardingViewModel
                vm.benefitsShown.update(java.lang.Boolean.FALSE)
                vm.demoMode = false
                vm.finished.observe(this, OnboardingObserver(vm, restoreBars))
                demoFragment = DemoFragment(this, closeDemo)
                val fm = supportFragmentManager
                val ft = Shortcuts.beginTransaction(fm, fm)
                ft.c(tempRoot.id, demoFragment!!, null, 1)
                ft.h()
            } else if (strIn.equals("settings", ignoreCase = true)) {
                openScreen("SETTINGS", false, show = false, notify = false)
            } else if (strIn.equals("sidemenu_settings", ignoreCase = true)) {
                homeFragment!!.animationStyle = R.style.SideMenuAnimation
                openScreen("SETTINGS", false, show = false, notify = false)
            } else if (strIn.equals("login", ignoreCase = true)) {
                openScreen("LOGIN", false, show = true, notify = false)
            } else if (strIn.equals("profile", ignoreCase = true)) {
                EventLogger.logEvent("SHOW_ACCOUNT")
                openScreen("DeepLink", false, show = false, notify = false)
            } else if (strIn.startsWith("filladdress")) {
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
                val firstQuestion: Int = `in`.indexOf('?')
                val tab: String =
                    if (firstQuestion > -1 && firstQuestion < `in`.length - 1) `in`.substring(
                        firstQuestion + 1
                    ) else "TopCard"
                openScreen(tab, true, show = false, notify = false)
            } else if (strIn.startsWith("buy")) {
                val firstQuestion: Int = `in`.indexOf('?')
                val offering: String =
                    (if (firstQuestion > -1 && firstQuestion < `in`.length - 1) `in`.substring(
                        firstQuestion + 1
                    ) else "")
                if (!UserSession.isSubscriber()) {
                    homeFragment!!.setScreen(
                        "DeepLink",
                        true,
                        false,
                        null,
                        false
                    )
                    val account: AccountDialog = homeFragment!!
                    if (account.view == null) {
                        if (account.purchaseView != null) {
                            account.purchaseView.release()
                        }
                        account.purchaseView = PurchaseView(
                            this,
                            false,
                            account.purchaseListener
                        )
                        if (account.pendingAction != null) {
                            account.purchaseView.setScreen(
                                account.pendingAction,
                                account.pendingPromo,
                                account.pendingShow,
                                null,
                                false
                            )
                        }
                        val offerThread: Thread = Thread(
                            DeferredTask(account, this, offering, 0)
                        )
                        offerThread.start()
                    } else {
                        (account.view as PurchaseView).purchase(offering)
                    }
                }
            } else if (strIn.startsWith("addmail")) {
                val firstQuestion: Int = `in`.indexOf('?')
                val message: String = (if (firstQuestion > -1 && firstQuestion < `in`.length - 1) `in`.substring(
                    firstQuestion + 1
                ) else "TopCard")

                App.instance.config()
                val createLayoutEmailPrompt = PopupCallback(this, 1)

                val dialog: EmailPromptDialog = EmailPromptDialog(
                    R.drawable.main_slider, "Enter your email", "", "Cancel", message,
                    createLayoutEmailPrompt,
                    null
                )

                dialog.show(supportFragmentManager, "MAIL_PROMPT")
            } else if (strIn.equals("newalbum", ignoreCase = true)) {
                if (mainFragment != null) {
                    mainFragment!!.createAlbum()
                }
            } else if (strIn.equals("qrscanner", ignoreCase = true)) {
                AppActions.openScanner(this, true)
            } else if (strIn.equals("desktopaccess", ignoreCase = true)) {
                AppActions.openScanner(this, false)
            } else if (strIn.equals("googlephotos", ignoreCase = true)) {
                PhotoImport.launch(galleryLauncher)
            } else if (strIn.equals("acceptterms", ignoreCase = true)) {
                showTermsPopup()
            } else if (strIn.startsWith("openphoto")) {
                try {
                    `in` = URLDecoder.decode(strIn, "UTF-8")
                    openSharedPhoto(`in`)
                } catch (e: UnsupportedEncodingException) {
                }
            }
        }
    }

    fun showTermsPopup() {
        if (!UserSession.isFlagSet("ACCEPT_TERMS_OF_USE") && !termsPopupShown) {
            termsPopupShown = true
            EventLogger.logEvent("TERMS_OF_USE_SHOW")
            val dialog: PopupDialog = PopupDialog(
                R.drawable.main_hand_waving,
                "Welcome Back!",
                "We have updated our <u>Terms of Use</u> and <u>Privacy Policy</u>. By clicking “Accept and continue” you confirm that you reviewed and consent to the updates.",
                "Accept and continue",
                null,
                PopupCallback(this, 0)
            )
            if (UserSession.isLoggedIn()) {
                dialog.showLegalLinks = true
                val action: DialogAction = DialogAction(2, this)
                dialog.acceptActions.add(action)
            }
            dialog.linkUrl = "https://app.example/terms-of-use"
            dialog.show(supportFragmentManager, "TERMS_POPUP")
            dialog.g = false
            val terms = dialog.k0
            if (terms != null) {
                terms.setCancelable(false)
            }
        }
    }

    var pendingResult = 0

    fun maybeShowRateUs(desired: Boolean): Boolean {
        if (!isForeground) {
            // Remember the request until the activity is resumed
            pendingResult = if (desired) 1 else 2
            return false
        }
        Random(System.currentTimeMillis()).nextInt(5)

        if (AppActions.shouldShowRateUs()) {
            val action = RateUsTask(this, desired, 0)
            MainThread.postDelayed(action, 3000L)
            return true
        }
        return false
    }

    fun removeOverlayFragments() {
        // Remove existing onboarding and demo fragments
        if (onboardingFragment != null && onboardingFragment!!.isVisible) {
            val fm = supportFragmentManager
            val ft = Shortcuts.beginTransaction(fm, fm)
            ft.l(onboardingFragment!!)
            ft.h()
            OnboardingFragment.onRemoved()
            showMainScreen()
        } else if (demoFragment != null && demoFragment!!.isVisible) {
            val fm = supportFragmentManager
            val ft = Shortcuts.beginTransaction(fm, fm)
            ft.l(demoFragment!!)
            ft.h()
            demoFragment = null
        }
    }

    // Wrapper for onActivityResult in home fragment
    fun forwardActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        homeFragment!!.onActivityResult(requestCode, resultCode, data)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        forwardActivityResult(requestCode, resultCode, intent)
        if (requestCode == 1288 && resultCode == Activity.RESULT_OK) {
            val isUpgraded: Boolean = intent!!.getBooleanExtra("Upgraded", false)
            Log.w("MiniAppMainActivity", "Lumio is upgraded = $isUpgraded")
            if (isUpgraded) {
                App.instance.getSharedPreferences("Cloud", MODE_PRIVATE).edit()
                    .putLong("Upgraded", (1).toLong()).apply()
                Prefs.get("Cloud").putInt(1, "Upgraded")
            }
        }
    }

    fun openScreen(actionToRun: String, promo: Boolean, show: Boolean, notify: Boolean) {
        try {
            removeOverlayFragments()
            if (promo) {
                val benefitsCount: Int = Prefs.get(null).getInt(0, "BenefitsCount")
                Prefs.get(null).putInt(
                    benefitsCount + 1, "BenefitsCount"
                )
            }
            if (actionToRun.equals("NEWALBUM", ignoreCase = true)) {
                homeFragment!!.newAlbumRequested = true
            }
            homeFragment!!.setScreen(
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
        val ft = Shortcuts.beginTransaction(fm, fm)
        if (onboardingFragment != null) {
            ft.l(onboardingFragment!!)
        }
        if (fm.findFragmentByTag("MAIN_FRAGMENT") == null) {
            val id = rootContainer!!.id
            if (mainFragment == null) {
                mainFragment = MainFragment()
            }
            ft.c(id, mainFragment!!, "MAIN_FRAGMENT", 1)
        }
        if (fm.isStateSaved) {
            EventLogger.logDebug("DEBUG_MAIN_CLOSE_POST_ONBOARD")
            finish()
            return
        }
        ft.j()

        val currentWindow: Window? = window
        if (currentWindow != null) {
            EdgeToEdge.setDecorFits(currentWindow, true)
            currentWindow.statusBarColor = COLOR.BACKGROUND_LIGHT
            currentWindow.navigationBarColor = -1
            WindowStyler.setLightBars(currentWindow, true)
            val insetsWindow = window
            val keyboard = KeyboardController(window.decorView)
            val sdk = Build.VERSION.SDK_INT
            val vic: InsetsController = if (sdk >= 35) {
                InsetsControllerApi35(insetsWindow, keyboard)
            } else if (sdk >= 30) {
                InsetsControllerApi30(insetsWindow, keyboard)
            } else {
                InsetsControllerApi20(insetsWindow, keyboard)
            }
            vic.show(519)
        }

        onboardingFragment = null

        // Ask for the notification permission
        if (Build.VERSION.SDK_INT >= 33 && !NotificationHelper(this).manager.areNotificationsEnabled()) {
            permissionLauncher.launch(
                "android.permission.POST_NOTIFICATIONS", null
            )
        }

        if (UserSession.isLoggedIn() && !resources.getBoolean(R.bool.readOnly) && UserSession.canCompleteOnboarding() && !UserSession.hasCompletedOnboarding()) {
            openScreen("ONBOARD_COMPLETE", true, false, false)
            return
        }

        if (Prefs.get(null).getInt(0, "InForceLogin") == 1) {
            openScreen("FORCELOGIN", false, false, false)
        }
    }

    fun openSharedPhoto(query: String) {
        val albIndex: Int = query.indexOf("album")
        val photoIndex: Int = query.indexOf("^photo")
        if (albIndex != -1 && photoIndex != -1 && (photoIndex + 1) < query.length) {
            val albumName: String = query.substring(albIndex, photoIndex)
            val folder: File = File(Prefs.instance.getDirectory(), albumName)
            val photoName: String = query.substring(photoIndex + 1) + "_thumb.jpg"
            val photo: File = File(folder, photoName)
            if (photo.exists() && isInsideLibrary(photo)) {
                mainFragment!!.selection.file = photo
                mainFragment!!.openSelectedPhoto()
            }
        }
    }

    private fun isInsideLibrary(file: File): Boolean {
        return try {
            val base: File = Prefs.instance.getDirectory().canonicalFile
            file.canonicalPath.startsWith(base.path + File.separator)
        } catch (e: IOException) {
            false
        }
    }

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
                        AppActions.handleInstallLink(deepLinkIntent)
                        return@webLink
                    }
                    val sanitizer: UrlQuerySanitizer = UrlQuerySanitizer()
                    sanitizer.setAllowUnregisteredParamaters(true)
                    sanitizer.parseUrl(deepLinkIntent)
                    var campaignString: String? = sanitizer.getValue("campaign")
                    if (campaignString == null) {
                        // Fallback to utm_campaign
                        campaignString = sanitizer.getValue("utm_campaign")
                    }
                    if (campaignString != null && campaignString.length > 0) {
                        UserSession.current.logCampaign(campaignString)
                        Log.d("Campaign", "Logged campaign: $campaignString")
                    }
                } catch (e: Exception) {
                    Log.e(
                        this.javaClass.simpleName,
                        "Failed handling deep link: $deepLinkIntent"
                    )
                    e.printStackTrace()
                }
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

        App.ensureReady()
        if (deepLinkIntent.startsWith("colorize://")) {
            App.ensureReady()
            handleSchemeLink(deepLinkIntent, "colorize://")
        } else if (deepLinkIntent.startsWith("dordanor://")) {
            handleSchemeLink(deepLinkIntent, "dordanor://")
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleDeepLink(intent.dataString)
    }

    override fun onStart() {
        super.onStart()

        // Root check
        val checkManager: RootDetector = RootDetector(this)
        var isRooted = true
        if (!checkManager.isAnyPackageInstalled(ArrayList(Arrays.asList(*RootConstants.rootAppPackages)))) {
            val dangerousApps = ArrayList<String>()
            dangerousApps.addAll(Arrays.asList(*RootConstants.dangerousAppPackages))
            if (!checkManager.isAnyPackageInstalled(dangerousApps) && !RootDetector.hasBinary("su")) {
                // Look for dangerous system properties
                val dangerousProps = HashMap<String, String>()
                dangerousProps["ro.debuggable"] = "1"
                dangerousProps["ro.secure"] = "0"
                var props: Array<String>? = null
                try {
                    val inputStream: InputStream? = Runtime.getRuntime().exec("getprop").inputStream
                    props = if (inputStream != null) {
                        Scanner(inputStream).useDelimiter("\\A").next().split("\n")
                            .dropLastWhile { it.isEmpty() }.toTypedArray()
                    } else {
                        null
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    props = null
                } catch (e: NoSuchElementException) {
                    e.printStackTrace()
                    props = null
                }
                var foundDangerousProp = false
                if (props != null) {
                    for (line in props) {
                        for (key in dangerousProps.keys) {
                            if (line.contains(key)) {
                                val badValue = Texts.concat("[", dangerousProps[key], "]")
                                if (line.contains(badValue)) {
                                    val message = Joiner.join(key, " = ", badValue, " detected!")
                                    Log.v("RootBeer", RootLog.prefix() + message)
                                    foundDangerousProp = true
                                }
                            }
                        }
                    }
                }
                if (!foundDangerousProp) {
                    // Look for system paths mounted read-write
                    var mounts: Array<String>? = null
                    try {
                        val inputStream: InputStream? = Runtime.getRuntime().exec("mount").inputStream
                        mounts = if (inputStream != null) {
                            Scanner(inputStream).useDelimiter("\\A").next().split("\n")
                                .dropLastWhile { it.isEmpty() }.toTypedArray()
                        } else {
                            null
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        mounts = null
                    } catch (e: NoSuchElementException) {
                        e.printStackTrace()
                        mounts = null
                    }
                    var foundRwPath = false
                    if (mounts != null) {
                        for (line in mounts) {
                            val parts = line.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
                            if (parts.size < 6) {
                                RootLog.error("Error formatting mount line: $line")
                            } else {
                                val mountPoint = parts[2]
                                var mountOptions = parts[5]
                                for (index in 0 until 7) {
                                    val path = RootConstants.readOnlyPaths[index]
                                    if (mountPoint.equals(path, ignoreCase = true)) {
                                        mountOptions = mountOptions.replace("(", "").replace(")", "")
                                        val options = mountOptions.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                                        for (option in options) {
                                            if (option.equals("rw", ignoreCase = true)) {
                                                val message = Texts.join(path, " path is mounted with rw permissions! ", line)
                                                Log.v("RootBeer", RootLog.prefix() + message)
                                                foundRwPath = true
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (!foundRwPath) {
                        // Test if ROM was packaged with test keys
                        val tags = Build.TAGS
                        if (!(tags != null && tags.contains("test-keys"))) {
                            var process: Process? = null
                            var suFound = false
                            try {
                                process = Runtime.getRuntime().exec(arrayOf("which", "su"))
                                val inputStream = process!!.inputStream
                                val reader = InputStreamReader(inputStream)
                                suFound = BufferedReader(reader).readLine() != null
                            } catch (e: Throwable) {
                                process?.destroy()
                                process = null
                                suFound = false
                            }
                            process?.destroy()
                            if (!suFound) {
                                var nativeRootFound: Boolean
                                if (!RootBeerNative.a) {
                                    RootLog.error("We could not load the native library to test for root")
                                    nativeRootFound = false
                                } else {
                                    val paths = RootConstants.suPaths()
                                    val suPaths = arrayOfNulls<String>(paths.size)
                                    for (index in paths.indices) {
                                        suPaths[index] = Shortcuts.buildString(StringBuilder(), paths[index], "su")
                                    }
                                    val rootBeerNative = RootBeerNative()
                                    nativeRootFound = try {
                                        rootBeerNative.setLogDebugMessages(true)
                                        rootBeerNative.checkForRoot(suPaths) > 0
                                    } catch (e: UnsatisfiedLinkError) {
                                        false
                                    }
                                }
                                if (!nativeRootFound && !RootDetector.hasBinary("magisk")) {
                                    isRooted = false
                                }
                            }
                        }
                    }
                }
            }
        }

        // If root, display alert and do not allow opening
        if (isRooted) {
            EventLogger.logEvent("DEVICE_ROOTED")
            AlertDialog.Builder(this)
                .setMessage(
                    "It seems like this device is rooted.\nFor security reasons, Colorize does not run on rooted devices."
                )
                .setPositiveButton(
                    "OK",
                    CloseClickListener(this, 0)
                )
                .setCancelable(false)
                .create()
                .show()
        }

        Prefs.get(null)

        val deepLinkIntent: Intent? = intent
        if (deepLinkIntent != null) {
            if ("com.dordanor.from_push" == deepLinkIntent.action || "PUSH" == deepLinkIntent.getStringExtra("com.dordanor.source")) {
                val urlString: String? = deepLinkIntent.getStringExtra("com.dordanor.url")
                val actionTitle: String? =
                    deepLinkIntent.getStringExtra("com.dordanor.action_title")
                val messageBody: String? = deepLinkIntent.getStringExtra("com.dordanor.body")

                if (urlString != null) {
                    if (actionTitle == null) {
                        handleDeepLink(urlString)
                    } else {
                        App.instance.config()
                        val linkOpener = OpenLinkAction(this, urlString)
                        PopupDialog(
                            R.drawable.main_slider,
                            null,
                            messageBody,
                            actionTitle,
                            "Close",
                            linkOpener,
                            null
                        )
                            .present(supportFragmentManager)
                    }
                } else if (messageBody != null) {
                    App.instance.config()
                    PopupDialog(
                        R.drawable.main_slider,
                        null,
                        messageBody,
                        null,
                        "Close",
                        null,
                        null
                    )
                        .present(supportFragmentManager)
                }
                val pushName: String? = deepLinkIntent.getStringExtra("com.dordanor.name")
                if (pushName != null) {
                    EventLogger.logEvent("PUSH_OPEN", "Name", pushName)
                } else {
                    EventLogger.logEvent("PUSH_OPEN")
                }
                // Clear intent data to prevent actions being repeated
                setIntent(Intent(Intent.ACTION_VIEW))
            } else if (intent.action == Intent.ACTION_VIEW) {
                handleDeepLink(intent.data.toString())
            } else if (UserSession.current.initialized && intent.action != null && intent.action!!
                    .startsWith(Intent.ACTION_MAIN)
            ) {
                showLaunchPopups()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (homeFragment != null) {
            if (homeFragment!!.purchaseView != null) {
                homeFragment!!.purchaseView.release()
                homeFragment!!.purchaseView = null
            }
        }
        setIntent(Intent("com.dordanor.intent.dummy"))
    }

    override fun onDestroy() {
        synchronized(syncWakeLock!!) {
            if (wakeLockHeld) {
                syncWakeLock!!.release()
                wakeLockHeld = false
            }
        }
        try {
            Managers.broadcasts(this).unregister(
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
            MainThread.postDelayed(RateUsTask(this, desired, 1), 150L)
        }
        LogSettings.apply()

        val installations = ServiceRegistry.getInstance().get(InstallationsApi::class.java) as FirebaseInstallations
        val task = installations.d()
        task.addListener(TaskExecutors.main, LoggingListener(6))
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
    }

    val uploadReceiver: UploadReceiver = UploadReceiver(4, this)

    val backPressCallback: BackCallback = BackCallback(3, this, false)

    companion object {
        @JvmField
        var signatureLogged: Boolean = false
        @JvmField
        var wakeLockHeld: Boolean = false
        @JvmField
        var syncWakeLock: PowerManager.WakeLock? = null
    }
}
