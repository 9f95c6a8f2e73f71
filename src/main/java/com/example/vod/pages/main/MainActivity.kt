/*
 * Runs the main TV screen: a side menu of fixed buttons and server-defined items, a content area
 * that shows one page fragment at a time, and a header with a backdrop image above the content.
 * Startup applies cached base info and cached menu data, starts the network requests, and then
 * rebuilds the menu when fresh menu data differs from the cache. Choosing a menu item schedules a
 * page switch 30 ms later. That switch goes through changeFragment, which resets the back stack.
 * When focus enters the menu or the content, the menu opens or closes by animating the content's
 * right margin. The activity also routes deep links, reacts to login and logout events, shows the
 * exit and update dialogs, and holds a wake lock for playback that is released after a delay.
 */
package com.example.vod.pages.main

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.leanback.widget.BrowseFrameLayout
import androidx.lifecycle.ViewModelProvider

import app.rbmain.tv.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.example.vod.ApplicationLoader
import com.example.vod.HeaderChangeListener
import com.example.vod.MoviesFragment
import com.example.vod.common.domain.model.BaseResponse
import com.example.vod.common.utils.LocaleController
import com.example.vod.controller.AccountController
import com.example.vod.controller.AppPreferences
import com.example.vod.controller.DataCenterManager
import com.example.vod.controller.MainClickHandler
import com.example.vod.logger.MyLog
import com.example.vod.pages.category.GridFragment
import com.example.vod.pages.login.LoginFragment
import com.example.vod.pages.profile.ProfileFragment
import com.example.vod.pages.search.SearchFragment
import com.example.vod.pages.wishlist.WishListFragment
import com.example.vod.presenters.views.HeaderDetailView
import com.example.vod.utils.AndroidUtilities
import com.example.vod.utils.GlideHelper
import com.example.vod.utils.LayoutHelper
import com.example.vod.vod.ApiRequestMessangerRx
import com.example.vod.vod.AppFavorUtils
import com.example.vod.vod.UserConfig
import com.example.vod.vod.domain.model.LinkItem
import com.example.vod.vod.domain.model.LinkObject
import com.example.vod.vod.domain.model.ListObject
import com.example.vod.vod.domain.model.ListingObject
import com.example.vod.vod.domain.model.SuggestedUrlsObject
import com.example.vod.vod.domain.model.UpdateObject
import com.example.vod.vod.domain.model.VodBriefMediaDataInLink
import com.example.vod.vod.domain.model.input.GetPlayInfoInput
import com.example.vod.vod.domain.model.output.GetBaseInfoOutput
import com.example.vod.vod.domain.model.output.GetCustomMenuItemsOutput
import com.example.vod.vod.domain.model.output.VodMediaEntity
import com.example.vod.vod.util.LoginUtils
import com.example.vod.vod.util.NotificationCenter
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.reactivex.disposables.CompositeDisposable

import java.util.Locale

class MainActivity : FragmentActivity() , View.OnKeyListener, NotificationCenter.NotificationCenterDelegate{



    /**
     * Only logs the save call; no state of this activity is written to the bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        MyLog.e("MyCreate", "HERE" + "Bundle: $this")
    }
    /**
     * The last exit dialog shown by showExitDialog, kept so other code can reach it.
     */
    var backAlert: AlertDialog? = null

    /**
     * The menu item whose page is current; onItemClicked sets it and marks it activated. Focus
     * redirects and back handling return focus to it.
     */
    var selectedMenu: MenuItemView? = null
    private var playerWakeLock: PowerManager.WakeLock? = null
    /**
     * Creates the full wake lock on the first call and returns the same instance until the delayed
     * release runnable or onDestroy drops the reference.
     */
    fun getPlayerWakeLock(): PowerManager.WakeLock? {
        if (playerWakeLock == null) {
            val powerManager = ApplicationLoader.applicationContext.getSystemService(
                Context.POWER_SERVICE
            ) as PowerManager
            playerWakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK,
                ":live_lock"
            )
        }
        return playerWakeLock
    }

    lateinit var headerView : HeaderDetailView
    lateinit var fragmentContainer : BrowseFrameLayout
    lateinit var menuItemsContainer : LinearLayout
    lateinit var rootContainer : FrameLayout
    lateinit var rootFrameLayout : CustomBrowseFrameLayout
    lateinit var navBar : BrowseFrameLayout
    lateinit var retryLayout: LinearLayout
    lateinit var progressBar: ProgressBar
    lateinit var dateTv: TextView

    lateinit var retryDescription: TextView
    lateinit var retryTv: TextView
    /**
     * Replaced with a new instance in onResume once onPause has disposed it, because a disposed
     * CompositeDisposable disposes anything added to it later.
     */
    var mainCompositeDisposable = CompositeDisposable()
    lateinit var screenSaverFl : FrameLayout
    lateinit var screenSaverImage : ImageView
    lateinit var timeTv: TextView
    lateinit var nameTv: TextView



    /**
     * Shows the retry row with an optional description, and wires the retry button to the given
     * callback. A null description hides the description line.
     */
    fun showRetryTextView(
        description : String? = null,
        clickCallback: () -> Unit
    ){
        // This must run first, because showProgressbar calls hideRetryTextView; calling it after
        // the layout became visible would hide the retry row again.
        showProgressbar(false)
        if (description != null){
            retryDescription.visibility = View.VISIBLE
            retryDescription.text = description
        }
        else{
            retryDescription.visibility = View.GONE
            retryDescription.text = null
        }
        retryLayout.visibility = View.VISIBLE

        // Each call replaces the previous listener, so only the latest callback runs on click.
        retryTv.setOnClickListener {
            clickCallback()
        }
    }

    /**
     * If the retry button has focus, focus goes back to the selected menu item before the row is
     * hidden, so focus does not land on a view that is gone.
     */
    fun hideRetryTextView(){
        if (retryTv.hasFocus()){
            selectedMenu?.requestFocus()
        }
        retryLayout.visibility = View.GONE
    }

    /**
     * Also hides the retry row, so the spinner and the retry row are never both visible through
     * this call.
     */
    fun showProgressbar(show : Boolean){
        hideRetryTextView()
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }



    /**
     * A repeated launch of the running activity arrives here. It is treated as a new link to open,
     * and base info is requested again after a forced update.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (isLastForceUpdate){
            LoginUtils.getInstance(UserConfig.selectedAccount).getBaseInfo()
        }
        handleIntent(intent, true, false)
    }

    /**
     * Opens share links from ACTION_VIEW intents by passing the path, with every slash removed, to
     * MainClickHandler.getLinkByShareString. For example, a path of "/abc/" becomes "abc". The
     * restore flag is true when onCreate runs with a saved state.
     */
    fun handleIntent(intent: Intent, isNew: Boolean, restore: Boolean) {
        // Intents relaunched from recent tasks, and restores after recreation, are ignored so an
        // old link does not open a second time.
        if (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != 0 ||  restore) {
            return
        }
        if (intent.action != null && Intent.ACTION_VIEW == intent.action) {
            val data = intent.data ?: return
            val scheme = data.scheme?.lowercase(Locale.getDefault())
            var host = data.host?.lowercase(Locale.getDefault())
            val path = data.path
            if (scheme == "https" || scheme == "http") {
                if (host != null) {
                    host = host.lowercase(Locale.getDefault())
                    // Web links count only when the host starts with "go."; any other http or
                    // https host is ignored.
                    if (host.startsWith("go.") && path != null) {
                        MainClickHandler.getInstance(UserConfig.selectedAccount).getLinkByShareString(path.replace("/",""))
                    }
                }
            } else if (scheme == LocaleController.getString(R.string.appIntentSchem)) {
                // The app's own scheme, read from a string resource, needs a host that starts with
                // "o." and a non-null path.
                if (host != null && host.startsWith("o.") && path != null) {
                    val url: String = path.replace("/","")
                    MainClickHandler.getInstance(UserConfig.selectedAccount).getLinkByShareString(url)
                }
            }
        }
    }

    /**
     * Tears down what this activity started: the backdrop image load, any pending page switch, the
     * login and logout observers, and a held wake lock. Each try block swallows its exception so
     * the remaining steps still run.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            Glide.with(this).clear(mainImageTarget)
        }catch (e : Exception){

        }
        try {
            lastChangeRequest?.let {
                AndroidUtilities.cancelRunOnUIThread(it)
                lastChangeRequest = null
            }
        }catch (e : Exception){

        }
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(this, NotificationCenter.login)
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(this, NotificationCenter.logout)
        // Released only when held; the reference is then dropped so a later getPlayerWakeLock call
        // creates a fresh lock.
        if (getPlayerWakeLock()?.isHeld == true) {
            getPlayerWakeLock()?.release()
            playerWakeLock = null
        }
    }

    val handler = Handler()

    /**
     * The key listener for every menu item. It returns true to consume the key and false to let
     * normal focus handling run.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // DOWN on the profile or login entry is swallowed, so focus cannot move below it.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (btnProfileOrLogin.hasFocus()) {
                return true
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // LEFT on a menu item that is not yet selected selects it and schedules its page. LEFT
            // on the selected item is not consumed.
            if (v != selectedMenu) {
                return onItemClicked(v)
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER){
            // onItemClicked returns true for any MenuItemView. The content therefore gets focus
            // only when v is not a MenuItemView, the bar is visible and it holds focus.
            if (!onItemClicked(v) && navBar.visibility == View.VISIBLE && navBar.hasFocus()){
                return fragmentContainer.requestFocus()
            }
        }

        return false
    }


    val minBackgroundImageTranslationX = AndroidUtilities.dp(-56).toFloat()
    /**
     * Marks the activity as in the background, so changeFragment drops page switches until
     * onResume. Running Rx work is cancelled by disposing the shared container.
     */
    override fun onPause() {
        super.onPause()
        isInBackGround = true
        mainCompositeDisposable.dispose()
    }

    /**
     * Tags crash reports with this screen's name, clears the background flag and swaps in a usable
     * disposable container.
     */
    override fun onResume() {
        super.onResume()
        FirebaseCrashlytics.getInstance().setCustomKey("fragmentName","MainActivity")
        isInBackGround = false
        if (mainCompositeDisposable.isDisposed){
            mainCompositeDisposable = CompositeDisposable()
        }
    }

    /**
     * Binds all views, sets the menu labels and fonts for the current login state, and installs
     * the key, focus-search and child-focus listeners that move focus between the menu and the
     * content. onCreate calls it after setContentView.
     */
    fun initViews() {
        headerView = findViewById(R.id.headerView)
        headerView.setShowImage(false)
        fragmentContainer = findViewById(R.id.container)
        menuItemsContainer = findViewById(R.id.menuItemsContainer)
        rootContainer = findViewById(R.id.rootContainer)
        rootFrameLayout = findViewById(R.id.rootFrameLayout)
        navBar = findViewById(R.id.blfNavBar)
        screenSaverImage = findViewById(R.id.screen_saver_img)
        screenSaverFl = findViewById(R.id.screen_saver_fl)
        dateTv = findViewById(R.id.dateTv)
        timeTv = findViewById(R.id.hourTv)
        nameTv = findViewById(R.id.titleTv)
        retryLayout = findViewById(R.id.retry_layout)
        retryTv = findViewById(R.id.retry_textview)
        retryDescription = findViewById(R.id.retry_description_textview)
        progressBar = findViewById(R.id.loading_view)
        // The retry button takes focus while the content is showing an error; gaining focus closes
        // the menu and losing it opens the menu again.
        retryTv.isFocusable = true
        retryTv.isFocusableInTouchMode = true
        retryTv.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (view == retryTv) {
                    if (hasFocus) {
                        closeMenu()
                    } else {
                        openMenu()
                    }
                }
            }
        bgImageView = findViewById(R.id.bgImage)
        effectImageView = findViewById(R.id.effectImageView)
        btnSearch = findViewById(R.id.btn_search)
        btnTest = findViewById(R.id.btn_test)
        btnHome = findViewById(R.id.btn_home)
        btnCategory = findViewById(R.id.btn_category)
        btnFavorites = findViewById(R.id.btn_favorites)
        btnProfileOrLogin = findViewById(R.id.btn_profile)
        // The profile button label and the favorites entry follow the login state;
        // didReceivedNotification keeps them in step later.
        if (AccountController.getInstance(UserConfig.selectedAccount).isLogin()) {
            btnProfileOrLogin.text = "حساب کاربری"
            btnFavorites.visibility = View.VISIBLE
        } else {
            btnProfileOrLogin.text = "ورود"
            btnFavorites.visibility = View.GONE
        }
        btnSearch.setTypeface(AndroidUtilities.getTypeface("fonts/iranyekanwebregular.ttf"))
        btnHome.setTypeface(AndroidUtilities.getTypeface("fonts/iranyekanwebregular.ttf"))
        btnCategory.setTypeface(AndroidUtilities.getTypeface("fonts/iranyekanwebregular.ttf"))
        btnFavorites.setTypeface(AndroidUtilities.getTypeface("fonts/iranyekanwebregular.ttf"))
        btnProfileOrLogin.setTypeface(AndroidUtilities.getTypeface("fonts/iranyekanwebregular.ttf"))
        dateTv.setTypeface(AndroidUtilities.getTypeface("fonts/iranyekanwebregular.ttf"))
        timeTv.setTypeface(AndroidUtilities.getTypeface("fonts/iranyekanwebregular.ttf"))
        nameTv.setTypeface(AndroidUtilities.getTypeface("fonts/iranyekanwebregular.ttf"))
        // The test entry appears only in debug builds. onItemClicked turns it into a fixed play
        // link.
        if (MyLog.isDebugAble){
            btnTest.visibility = View.VISIBLE
        }
        else{
            btnTest.visibility = View.GONE
        }
        btnTest.setOnKeyListener(this)
        btnSearch.setOnKeyListener(this)
        btnHome.setOnKeyListener(this)
        btnCategory.setOnKeyListener(this)
        btnFavorites.setOnKeyListener(this)
        btnProfileOrLogin.setOnKeyListener(this)
        makeClickable(btnTest)
        makeClickable(btnSearch)
        makeClickable(btnHome)
        makeClickable(btnCategory)
        makeClickable(btnFavorites)
        makeClickable(btnProfileOrLogin)
        // Redirects focus searches in the root layout; a non-null return replaces the view focus
        // would move to.
        rootFrameLayout.setOnFocusSearchListener (object :CustomBrowseFrameLayout.OnFocusSearchListener{
            override fun onFocusSearch(focused: View, direction: Int, default: View?): View? {
                val isMenuContext = (focused is MenuItemView)
                // When focus leaves the content toward a menu item other than the selected one, it
                // lands on the selected item, so entering the menu always starts at the current
                // page.
                if (!isMenuContext){
                    if (default is MenuItemView && (navBar.visibility == View.VISIBLE && default != selectedMenu)){
                        return selectedMenu
                    }
                }
                // While the retry row is visible, a focus search from the menu goes to the retry
                // row.
                if (isMenuContext){
                    if (retryLayout.visibility == View.VISIBLE){
                        return retryLayout
                    }
                }
                return null
            }

            override fun requestedFocus(focused: View?, direction: Int, default: View?): Boolean {
                // Keeps vertical focus moves from the content out of the side menu
                if ((direction == View.FOCUS_UP || direction == View.FOCUS_DOWN) && (fragmentContainer.hasFocus()) && (default is MenuItemView)){
                    return false
                }
                return true
            }
        })
        // Focus arriving in the bar from outside opens the side menu. Returning false from
        // onRequestFocusInDescendants keeps the default descendant focus behaviour.
        navBar.setOnChildFocusListener(object : BrowseFrameLayout.OnChildFocusListener{
            override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
                return false
            }

            override fun onRequestChildFocus(child: View?, focused: View?) {
                if (!navBar.hasFocus()){
                    openMenu()
                    return
                }
            }
        })

        // The mirror of the bar listener: focus arriving in the content from outside closes the
        // side menu.
        fragmentContainer.setOnChildFocusListener(object : BrowseFrameLayout.OnChildFocusListener{
            override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
                return false
            }

            override fun onRequestChildFocus(child: View?, focused: View?) {
                if (!fragmentContainer.hasFocus()){
                    closeMenu()
                    return
                }
            }
        })
    }

    /**
     * Back first pops inner pages. On the last page it moves focus from the content to the menu,
     * and from the menu it asks to exit.
     */
    override fun onBackPressed() {
        // changeFragment with isInHome leaves exactly one entry, so a count of 1 means the root
        // page of the current menu item is showing.
        if (supportFragmentManager.backStackEntryCount > 1){
            supportFragmentManager.popBackStack();
        }else{
            // The menu opens and the selected item regains focus, so back from the content returns
            // to the menu instead of exiting at once.
            if (navBar.visibility == View.VISIBLE && !navBar.hasFocus()){
                openMenu();selectedMenu?.requestFocus()
            }else{
                showExitDialog {
                    finishAffinity()
                }
            }
        }
    }

    /**
     * Builds a confirm dialog that colors both buttons red and focuses the confirm button. The
     * callback runs only when the user confirms.
     */
    private fun showExitDialog(onConfirm: () -> Unit) {
        val alertDialog = AlertDialog.Builder(
                this,
                R.style.Theme_AppCompat_Dialog_MinWidth
        )
            .setMessage("آیا می خواهید از برنامه خارج شوید؟")
            .setPositiveButton("بله"){ dialog, _ ->
                dialog.dismiss()
                onConfirm()
            }.setNegativeButton("انصراف", null).show()
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
            ContextCompat.getColor(this, R.color.redPrimary))
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
            ContextCompat.getColor(this, R.color.redPrimary))
        // On a remote, focus decides which button OK presses, so the confirm button gets it
        // explicitly.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)?.requestFocus()
        backAlert = alertDialog
    }


    /**
     * The update dialog currently showing; a new call dismisses it before showing another.
     */
    var updateAlert : android.app.AlertDialog? = null
    /**
     * Shows an update prompt for the given update info; null input shows nothing. The update
     * button appears only when store_landing is set, and it opens that link through
     * MainClickHandler.
     */
    public fun createUpdateAlert(updateObj : UpdateObject?) {
        if (updateObj == null) {
            return
        }
        if (updateAlert != null) {
            updateAlert?.dismiss()
        }
        val builder = android.app.AlertDialog.Builder(this)
        builder.setTitle("")
        var messageText = "لطفا از طریق لینک زیر برنامه را به روز رسانی کنید"
        if (updateObj.store_landing != null){
            if (!updateObj.store_landing?.link_url.isNullOrEmpty()) {
                // trimIndent drops the blank first and last lines and the 16-space indent, so the
                // text gains a newline and then the bare URL. For example, the fixed message is
                // followed by "\nURL".
                messageText = "لطفا از طریق لینک زیر برنامه را به روز رسانی کنید" + ("\n\n" + "                " + updateObj.store_landing?.link_url + "\n                ").trimIndent()
            }
            builder.setPositiveButton(
                "به روز رسانی"
            ) { dialog, which ->
                MainClickHandler.getInstance(UserConfig.selectedAccount).onLinkClick(updateObj.store_landing)
            }
        }

        builder.setMessage(messageText)
        builder.setNegativeButton("بعدا", null)
        val alertDialog = builder.show()
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
            ContextCompat.getColor(this, R.color.redPrimary))
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
            ContextCompat.getColor(this, R.color.redPrimary))
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)?.requestFocus()
        updateAlert = alertDialog
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }
    /**
     * Tracks the menu state for openMenu and closeMenu, so each one animates only when the state
     * actually changes.
     */
    var isSideMenuOpened = false

    /**
     * Animates the content's right margin over 200 ms between 50 dp and 150 dp. Passing false
     * grows it from 50 dp to 150 dp, as openMenu does. Passing true shrinks it from 150 dp to 50
     * dp, as closeMenu does.
     */
    fun startMenuAnimation(open : Boolean){
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                var value = animation.animatedValue as Float
                // At an animated value of 0.25, passing true gives 1 − 0.25 = 0.75, so the margin
                // is dp(50 + 75) = 125 dp.
                if (open) {
                    value = 1 - value
                }

                (rootContainer.layoutParams as FrameLayout.LayoutParams).rightMargin = AndroidUtilities.dp(50 + value * 100)
                rootContainer.requestLayout()
            }
        })
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            // Sets the final margin on end and on cancel, so an interrupted animation still leaves
            // the layout at its end width.
            override fun onAnimationEnd(animation: Animator) {
                (rootContainer.layoutParams as FrameLayout.LayoutParams).rightMargin =  AndroidUtilities.dp(50 + (if(open) 0 else 1) * 100)
            }

            override fun onAnimationCancel(animation: Animator) {
                (rootContainer.layoutParams as FrameLayout.LayoutParams).rightMargin = AndroidUtilities.dp(50 + (if(open) 0 else 1) * 100)
            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        valueAnimator.duration = 200
        valueAnimator.start()
    }
    /**
     * Widens the margin to 150 dp; it does nothing if the menu is already open.
     */
    fun openMenu(){
        if (isSideMenuOpened){
            return
        }
        startMenuAnimation(false)
        isSideMenuOpened = true
    }
    /**
     * Narrows the margin back to 50 dp; it does nothing if the menu is already closed.
     */
    fun closeMenu(){
        if (!isSideMenuOpened){
            return
        }
        startMenuAnimation(true)
        isSideMenuOpened = false;
    }

    /**
     * The page switch scheduled by onItemClicked and not yet run; a new selection and onDestroy
     * cancel it.
     */
    var lastChangeRequest : Runnable? = null

    /**
     * Selects a menu item and switches the page 30 ms later, so fast moves through the menu cancel
     * the earlier switches and only the last one runs. It returns true for any MenuItemView, even
     * an already selected one, and false for any other view.
     */
    private fun onItemClicked(view: View?): Boolean {
        val itemView = view as? MenuItemView
        if (itemView != null) {
            // Reselecting the current item neither changes the selection nor reloads its page.
            if (selectedMenu != itemView) {
                selectedMenu?.isActivated = false
                itemView.isActivated = true
                selectedMenu = itemView
                lastChangeRequest?.let {
                    AndroidUtilities.cancelRunOnUIThread(it)
                }
                // The page depends on the item's view id. The fixed buttons map to their own
                // pages. Server items open a grid for a List item and a movie listing for a
                // Listing item. Any other item type opens nothing.
                val changePageAction = Runnable {
                    // In debug builds the test entry plays a fixed media id instead of switching
                    // pages.
                    if (MyLog.isDebugAble && itemView.id == R.id.btn_test){
                        val link = LinkObject()
                        link.type = LinkObject.TypeEnum.vod_play_media
                        link.vod_play_media_data = VodBriefMediaDataInLink()
                        link.vod_play_media_data?.media_id = "223808"
                        link.vod_play_media_data?.type = GetPlayInfoInput.TypeEnum.Main
                        link.vod_play_media_data?.data_type = VodBriefMediaDataInLink.VodBriefMediaDataTypeEnum.ID
                        MainClickHandler.getInstance(UserConfig.selectedAccount).onLinkClick(this@MainActivity, link)
                    }
                    else
                        if (itemView.id == R.id.btn_profile) {
                            // Login is checked when the switch runs, not when the item was
                            // focused.
                            if (AccountController.getInstance(UserConfig.selectedAccount).isLogin()) {
                                changeFragment(ProfileFragment(), true)
                            } else {
                                changeFragment(LoginFragment(), true)
                            }
                        } else if (itemView.id == R.id.btn_search) {
                            changeFragment(SearchFragment(), true)
                        } else if (itemView.id == R.id.btn_favorites) {
                            changeFragment(WishListFragment(), true)
                        } else if (itemView.id == R.id.btn_category) {
                            val tempItem = ListObject("category", "دسته بندی ها", ListObject.ListObjectType.LinkItem, null, null, "")
                            changeFragment(GridFragment.newInstance(tempItem), true)
                        } else if (itemView.id == R.id.btn_home) {
                            val tempItem = ListingObject("home", "خانه", "home")
                            changeFragment(MoviesFragment.newInstance(tempItem).apply { onHeaderChange = onHeaderChangeListener }, true)
                        } else {
                            // selectedMenu still equals itemView here, because any later selection
                            // would have cancelled this runnable.
                            when (selectedMenu!!.item.type) {
                                LinkItem.LinkItemType.List -> {
                                    val tempItem = selectedMenu!!.item.list
                                    if (tempItem != null) {
                                        changeFragment(GridFragment.newInstance(tempItem), true)
                                    }
                                }
                                LinkItem.LinkItemType.Listing -> {
                                    val tempItem = selectedMenu!!.item.listing
                                    if (tempItem != null) {
                                        changeFragment(MoviesFragment.newInstance(tempItem).apply { onHeaderChange = onHeaderChangeListener }, true)
                                    }
                                }
                                else -> {
                                }
                            }
                        }
                }
                // Stored before scheduling so that the next selection or onDestroy can cancel it.
                lastChangeRequest = changePageAction
                AndroidUtilities.runOnUIThread(changePageAction, 30)

            }
            return true
        }
        return false
    }

    /**
     * Replaces the content page and adds the replacement to the back stack. When isInHome is set,
     * the pop of the whole stack is queued before the commit, so the stack ends with only this
     * page. popLast pops just the top entry first. The header is cleared and the retry row and
     * spinner are hidden before the swap.
     */
    fun changeFragment(fragment: Fragment, isInHome: Boolean = false, popLast : Boolean = false) {
        // While paused, finishing or destroyed, the request is dropped, not queued.
        if (isInBackGround  || isFinishing || isDestroyed){
            return;
        }
        hideRetryTextView()
        changeHeaderData(null)
        showProgressbar(false)
        if (popLast){
            supportFragmentManager.popBackStack()
        }
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.container,
                fragment
            )
            .apply {
                addToBackStack(null)
                if (isInHome){
                    supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
            }.commit()
    }

    /**
     * Showing the header also shows the backdrop images and pushes the content down 240 dp below
     * them; hiding it moves the content back to the top.
     */
    fun checkHeader(isShown : Boolean) {
        if (isShown){
            headerView.visibility = View.VISIBLE
            effectImageView.visibility = View.VISIBLE
            bgImageView.visibility = View.VISIBLE
            (fragmentContainer.layoutParams as FrameLayout.LayoutParams).topMargin = AndroidUtilities.dp(240)
        }
        else{
            headerView.visibility = View.GONE
            effectImageView.visibility = View.GONE
            bgImageView.visibility = View.GONE
            (fragmentContainer.layoutParams as FrameLayout.LayoutParams).topMargin = AndroidUtilities.dp(0)
        }
    }

    var showNavbar = true
    /**
     * Does nothing when the state is unchanged. Showing the bar sets the content's right margin to
     * NAV_BAR_WIDTH (50 dp), and hiding it sets the margin to 0.
     */
    fun checkNavbar(isShown : Boolean) {
        if (isShown == showNavbar){
            return
        }
        showNavbar = isShown;
        if (isShown){
            navBar.visibility = View.VISIBLE
            (rootContainer.layoutParams as FrameLayout.LayoutParams).rightMargin = NAV_BAR_WIDTH
        }
        else{
            navBar.visibility = View.GONE
            (rootContainer.layoutParams as FrameLayout.LayoutParams).rightMargin = 0
        }
    }
    /**
     * Sends digit keys to a visible login page before normal dispatch, so focus position does not
     * matter while entering a code.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only key-down events are checked. Only the last fragment in the manager's list is
        // tested.
        if (event.action == KeyEvent.ACTION_DOWN && supportFragmentManager.fragments.count() > 0) {
            val lastFragment = supportFragmentManager.fragments.get(supportFragmentManager.fragments.count() - 1)
            if (lastFragment is LoginFragment) {
                if (lastFragment.view != null) {
                    val keyCode = event.keyCode
                    // Number keys (0-9) go straight to the login form
                    if (keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9) {
                        lastFragment.handleKeyPress(keyCode)
                        return true
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }
    /**
     * Gives the display width in pixels minus the menu bar when it is visible. For example, 1920
     * px minus 100 px at a density of 2 gives 1820 px.
     */
    fun provideScreenWidth() : Int{
        var screenSize = DisplayMetrics()
        ApplicationLoader.applicationActivity.windowManager.defaultDisplay.getMetrics(screenSize)
        return screenSize.widthPixels - if (navBar.visibility == View.VISIBLE) NAV_BAR_WIDTH else 0
    }
    /**
     * A single listener shared by every movie listing page, so header changes from any listing
     * update the backdrop and header here.
     */
    val onHeaderChangeListener: HeaderChangeListener by lazy {
        object : HeaderChangeListener{
            override fun onHeaderChange(media: VodMediaEntity) {
                changeHeaderData(media)
            }
        }
    }

    /**
     * Only moves focus to the profile or login entry; the page does not change until that entry is
     * selected by key.
     */
    fun presentProfile() {
        btnProfileOrLogin.requestFocus()
    }

    /**
     * Set in onPause and cleared in onResume; changeFragment reads it.
     */
    var isInBackGround = false

    /**
     * Created on first use through its factory, and scoped to this activity by ViewModelProvider.
     */
    private val customMenuViewModel: VodGetCustomMenuViewModel by lazy {
        ViewModelProvider(this, VodGetCustomMenuViewModel.VodGetCustomMenuViewModelFactory()).get(
            VodGetCustomMenuViewModel::class.java)
    }

    var customMenuData: GetCustomMenuItemsOutput? = null
    var isLastForceUpdate = false
    private val preferences = AppPreferences.getInstance(UserConfig.selectedAccount)
    /**
     * Builds the menu from the JSON stored by getMenuItems, so items appear before the network
     * answers. An empty cache or a parse failure leaves the menu untouched.
     */
    private fun prepareMenuItems() {
        var lastMenuData = preferences.getString(AppPreferences.Key.customMenuData)
        if (!lastMenuData.isNullOrEmpty()) {
            try {
                val vodMenuItems = ApplicationLoader.gson.fromJson(
                        lastMenuData,
                        GetCustomMenuItemsOutput::class.java
                )

                if (vodMenuItems != null) {
                    this.customMenuData = vodMenuItems
                    processCustomMenuData(this.customMenuData!!)
                }
            }catch (e : Exception){

            }
        }

    }

    /**
     * Returns 0 while the side menu is open and 100 dp while it is closed.
     */
    fun getCurrentNavBarMargin() : Int{
        return if (isSideMenuOpened) 0 else AndroidUtilities.dp(100)
    }

    /**
     * Observes the menu request with the app's current activity as lifecycle owner. Loading and
     * error states change nothing.
     */
    private fun getMenuItems() {
        customMenuViewModel.useCaseGetCustomMenu.liveData.observe(ApplicationLoader.applicationActivity) {
            when (it.peekContent()) {
                is BaseResponse.Loading, is BaseResponse.Error -> {
                }
                is BaseResponse.Success -> {
                    val result = (it.peekContent() as BaseResponse.Success<GetCustomMenuItemsOutput>).data
                    try {
                        var lastMenuData = preferences.getString(AppPreferences.Key.customMenuData)
                        val newMenuData = ApplicationLoader.gson.toJson(result)
                        // The menu is rebuilt only when the new JSON differs from the cached copy,
                        // so an unchanged answer does not reset the selection or focus.
                        if (lastMenuData != newMenuData){
                            preferences.setString(AppPreferences.Key.customMenuData, newMenuData)
                            this.customMenuData = result
                            processCustomMenuData(result)
                        }
                    }
                    catch (e : Exception){
                        // If caching fails, the result is still applied, but customMenuData keeps
                        // its previous value.
                        processCustomMenuData(result)
                    }


                }
                else -> {
                }
            }
        }
    }

    /**
     * Rebuilds the server-defined menu items, then selects and focuses a default entry. That
     * selection starts its page switch. The category button is always hidden here, and the home
     * button is shown unless a listing replaces it.
     */
    private fun processCustomMenuData(result : GetCustomMenuItemsOutput) {
        btnCategory.visibility = View.GONE
        btnHome.visibility = View.VISIBLE
        menuItemsContainer.removeAllViews()
        // The view to select first: the fixed home button, unless the menu brings its own home listing
        var lastView: View = btnHome
        // A null item list leaves only the fixed buttons, and the home button is then selected. If
        // several listings have the home id, the last one becomes the default.
        result.linkItems?.forEach {
            val menuItemView = MenuItemView(this)
            if (it.type == LinkItem.LinkItemType.Listing && it.listing != null) {
                val listing = it.listing
                if (listing?.id_name == "home") {
                    btnHome.visibility = View.GONE
                    lastView = menuItemView
                }
            }
            menuItemView.item = it
            menuItemView.setOnKeyListener(this@MainActivity)
            makeClickable(menuItemView)
            menuItemsContainer.addView(menuItemView,LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,45f,Gravity.RIGHT or Gravity.CENTER_VERTICAL))
        }
        onItemClicked(lastView)
        lastView.requestFocus()
    }

    private fun makeClickable(view: View) {
        view.isClickable = true
    }


    lateinit var effectImageView: ImageView
    /**
     * A single Glide target for the backdrop, so clearing it cancels an earlier load whose cover
     * would otherwise replace a newer one.
     */
    private val mainImageTarget = object : SimpleTarget<Drawable>() {
        override fun onResourceReady(resource: Drawable, glideAnimation: Transition<in Drawable>?) {
            bgImageView.setImageDrawable(resource)
        }
    }

    /**
     * Shows the header for the given media and loads its cover into the backdrop; null clears both
     * to black. Nothing happens while the app's current activity is missing, finishing or
     * destroyed.
     */
    fun changeHeaderData(media : VodMediaEntity?){
        if (ApplicationLoader.applicationActivity == null || ApplicationLoader.applicationActivity.isFinishing  || ApplicationLoader.applicationActivity.isDestroyed){
            return
        }
        // The backdrop turns black at once, so the previous cover is not shown while the new one
        // loads.
        bgImageView.setImageDrawable(ColorDrawable(Color.BLACK))
        headerView.setData(media, false,null, false)
        Glide.with(ApplicationLoader.applicationActivity).clear(mainImageTarget)
        var glideSubmit : Any? = if (media != null) Glide.with(ApplicationLoader.applicationActivity).asDrawable().centerCrop().load(media.coverString).into(mainImageTarget) else null
        // Glide's into returns a non-null target, so this branch runs only when media is null.
        if (glideSubmit == null){
            GlideHelper.load(ApplicationLoader.applicationActivity,bgImageView,null, android.R.color.black)
        }
    }

    /**
     * Switches the VOD API base URL to the server's suggestion and rebuilds the REST service. This
     * is skipped in debug builds, for null input, and for values that do not start with "http".
     */
    public fun setBaseUrls(obj: SuggestedUrlsObject?){
        if (obj != null && !MyLog.isDebugAble) {
            val vod = obj.suggested_vod
            if (vod != null && vod.startsWith("http")){
                AppFavorUtils.VOD_EXTERNAL_URL = obj.suggested_vod
                ApiRequestMessangerRx.getInstance(UserConfig.selectedAccount).setRestApiService()
            }
        }
    }

    /**
     * Startup order: register this activity as the app's current one, apply the cached base URLs
     * before any request, start the base-info, data-center and device registration calls,
     * subscribe to login events, build the views and menu, and finally handle the launch intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyLog.e("MyCreate", "HERE" + ": $this")
        // Set first, because changeHeaderData and the menu observer use the app's current
        // activity.
        ApplicationLoader.applicationActivity = this

        // The cached base info, written elsewhere, lets the suggested URLs take effect before the
        // new base info request returns.
        var lastBaseInfo = AppPreferences.getInstance(UserConfig.selectedAccount).getString(AppPreferences.Key.baseInfoObject, null)
        if (!lastBaseInfo.isNullOrEmpty()) {
            try {
                var baseInfoObj : GetBaseInfoOutput? = ApplicationLoader.gson.fromJson(lastBaseInfo, GetBaseInfoOutput::class.java)
                if (baseInfoObj != null) {
                    setBaseUrls(baseInfoObj.suggested_urls)
                }
            }
            catch (e : Exception){
            }
        }

        LoginUtils.getInstance(UserConfig.selectedAccount).getBaseInfo()
        DataCenterManager.getInstance(UserConfig.selectedAccount).reloadDcs()
        LoginUtils.getInstance(UserConfig.selectedAccount).registerDeviceIfNeeded()
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.login)
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.logout)
        setContentView(R.layout.activity_main)
        initViews()
        prepareMenuItems()
        getMenuItems()
        // A link that starts the app opens after the menu's 30 ms switch to the home page, so its page ends up on top.
        AndroidUtilities.runOnUIThread({ handleIntent(intent, false, savedInstanceState != null) }, 30)

    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    lateinit var btnHome: MenuItemView
    lateinit var btnCategory: MenuItemView
    lateinit var btnSearch: MenuItemView
    lateinit var btnFavorites: MenuItemView
    lateinit var btnProfileOrLogin: MenuItemView
    lateinit var btnTest: MenuItemView
    lateinit var bgImageView: ImageView
    /**
     * Keeps the menu in step with the login state: it swaps the profile label and the favorites
     * entry. If the profile or login entry is the selected page, it replaces that page to match.
     */
    override fun didReceivedNotification(
            id: Int,
            account: Int,
            vararg args: Any?
    ) {
        if (id == NotificationCenter.login) {
            btnProfileOrLogin.text = "حساب کاربری"
            // The selection is read before favorites appears and then given focus again.
            val lastSelectedMenu = selectedMenu
            btnFavorites.visibility = View.VISIBLE
            lastSelectedMenu?.requestFocus()
            // The state is checked again when the event is handled, so the page is switched only
            // if the login state still holds.
            if (selectedMenu == btnProfileOrLogin && AccountController.getInstance(UserConfig.selectedAccount).isLogin()){
                changeFragment(ProfileFragment(), true)
            }
        } else if (id == NotificationCenter.logout) {
            btnProfileOrLogin.text = "ورود"
            btnFavorites.visibility = View.GONE
            if (selectedMenu == btnProfileOrLogin && !AccountController.getInstance(UserConfig.selectedAccount).isLogin()){
                changeFragment(LoginFragment(), true)
            }
        }
    }

    /**
     * Pops one page; unlike onBackPressed it does not check how many entries remain.
     */
    fun closeLastFragment(){
        supportFragmentManager.popBackStack()
    }

    companion object{
        /**
         * The bar width in pixels, taken once when the class loads from the display density at
         * that time.
         */
        val NAV_BAR_WIDTH = AndroidUtilities.dp(50f);
    }

    /**
     * Schedules the wake lock release 20 s (20000 ms) later, so a short pause between playbacks
     * keeps the screen on. cancelReleasePlayerWakeLock removes the pending release.
     */
    fun releasePlayerWakeLock(){
        if (getPlayerWakeLock() != null) {
            AndroidUtilities.runOnUIThread(releaseWakeLockRunnable, 20000)
        }
    }

    fun cancelReleasePlayerWakeLock(){
        AndroidUtilities.cancelRunOnUIThread(releaseWakeLockRunnable)
    }

    /**
     * Releases the lock only if it is held and always drops the reference, so the next playback
     * gets a new lock from getPlayerWakeLock.
     */
    private val releaseWakeLockRunnable = Runnable {
        val wakeLock = getPlayerWakeLock()
        if (wakeLock?.isHeld == true) {
            wakeLock.release()
        }
        playerWakeLock = null
    }

}
