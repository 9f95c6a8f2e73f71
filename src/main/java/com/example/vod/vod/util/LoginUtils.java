/*
 * Drives sign-in for one account slot: registering the device with the server, getting a sign-in
 * token and link, retrying token sign-in until the server activates it, phone-code sign-in,
 * logout, and loading account and base info. Each request goes through ApiRequestMessangerRx and
 * is added to a CompositeDisposable: the caller's, the one stored in the field, or the main
 * activity's. Most requests are skipped when no application activity exists. Token sign-in and
 * phone sign-in both send a PEM-encoded public key from preferences. On success, signInDone
 * decrypts the returned auth with the matching private key, installs it and registers the device
 * again. The signInToken, signInLink, compositeDisposable and deviceId fields and app preferences
 * carry state between calls, and token sign-in repeats through signInRunnable on
 * Utilities.coreQueue.
 */
package com.example.vod.vod.util;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.example.vod.ApplicationLoader;
import com.example.vod.CoreEncryptionHelperImpl;
import com.example.vod.controller.AccountController;
import com.example.vod.controller.AppPreferences;
import com.example.vod.controller.AppPrefrencesTemp;
import com.example.vod.controller.BaseController;
import com.example.vod.logger.MyLog;
import com.example.vod.utils.StartPopupDialog;
import com.example.vod.vod.ApiRequestMessangerRx;
import com.example.vod.vod.UserConfig;
import com.example.vod.vod.Utilities;
import com.example.vod.vod.domain.basemodel.MessangerOutput;
import com.example.vod.vod.domain.model.StartPopupObject;
import com.example.vod.vod.domain.model.UpdateObject;
import com.example.vod.vod.domain.model.input.GenerateSignInTokenInput;
import com.example.vod.vod.domain.model.input.GetAccountInfoInput;
import com.example.vod.vod.domain.model.input.GetBaseInfoInput;
import com.example.vod.vod.domain.model.input.RegisterDeviceInput;
import com.example.vod.vod.domain.model.input.SendCodeInput;
import com.example.vod.vod.domain.model.input.SignInByTokenInput;
import com.example.vod.vod.domain.model.input.SignInInput;
import com.example.vod.vod.domain.model.output.GenerateSignInTokenOutput;
import com.example.vod.vod.domain.model.output.GetAccountInfoOutput;
import com.example.vod.vod.domain.model.output.GetBaseInfoOutput;
import com.example.vod.vod.domain.model.output.RegisterDeviceOutput;
import com.example.vod.vod.domain.model.output.SendCodeOutput;
import com.example.vod.vod.domain.model.output.SignInByTokenOutput;
import com.example.vod.vod.domain.model.output.SignInOutput;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Locale;

/**
 * One instance exists per account index. It extends BaseController, which provides currentAccount,
 * getAppPreferences and getApiRequestMessangerRx, since these are used here without being
 * declared.
 */
public class LoginUtils extends BaseController {

    /**
     * Holds one lazily created instance per account index. The array length of 1 means getInstance
     * accepts only index 0; any other index throws ArrayIndexOutOfBoundsException.
     */
    public static final LoginUtils[] Instance = new LoginUtils[1];
    public String SALTCHARS = "abcdefghigklmnopqrstuvwxyz1234567890";
    /**
     * Blocks a second logout request while one is in flight. It is set just before the request and
     * cleared in both onNext and onError.
     */
    public boolean isLogoutLoading;
    /**
     * Token returned by generateSignInToken, with a copy kept in preferences. When it is null,
     * signInByToken reloads it from preferences before giving up.
     */
    public String signInToken;
    /**
     * Link for the user to open; it is posted to observers with tokenLinkChanged and cleared along
     * with the token when the server asks for a new one.
     */
    public String signInLink;

    /**
     * Disposable set stored by generateSignInLinkAndNotify. Token generation, token sign-in and
     * base-info requests use it in preference to the activity's main set.
     */
    public CompositeDisposable compositeDisposable;
    /**
     * Cache for generateDeviceIdentifier, so the identifier is computed once per instance.
     */
    public String deviceId;


    public LoginUtils(int num) {
        super(num);
    }

    /**
     * Double-checked creation: the second read inside the synchronized block stops two threads
     * that both saw null from each creating an instance.
     */
    public static LoginUtils getInstance(int num) {
        LoginUtils localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (LoginUtils.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new LoginUtils(num);
                }
            }
        }
        return localInstance;
    }

    /**
     * Runs only for a logged-in account. It registers when the stored lastVersion differs from the
     * installed version (for example "" on first run against "1.2.0") or always when
     * MyLog.isDebugAble is set. lastVersion is written only after a server response, so a failed
     * attempt is repeated on the next call.
     */
    public void registerDeviceIfNeeded() {
        if (AccountController.getInstance(currentAccount).isLogin()) {
            String lastVesion = getAppPreferences().getString(AppPreferences.Key.lastVersion, "");
            String currentVesion = UpdateUtils.getAppVersion(ApplicationLoader.applicationContext);
            if (!currentVesion.equals(lastVesion) || MyLog.isDebugAble) {
                registerDevice();
            }
        }
    }

    public void registerDevice() {
        String device_model;
        String lang_code;
        String system_version;
        // Any exception here, including one from getPackageInfo (whose result is not used),
        // replaces all three values with fixed fallbacks.
        try {
            device_model = Build.MANUFACTURER + Build.MODEL;
            ApplicationLoader.applicationContext.getPackageManager().getPackageInfo(ApplicationLoader.applicationContext.getPackageName(), 0);
            system_version = "SDK " + Build.VERSION.SDK_INT;
            lang_code = Locale.getDefault().getLanguage();
        } catch (Exception e) {
            system_version = "SDK " + Build.VERSION.SDK_INT;
            device_model = "Android unknown";
            lang_code = "en";
        }

        // Blank values are also replaced; for example, a default locale with an empty language
        // code sends "en".
        if (lang_code.trim().length() == 0)
            lang_code = "en";
        if (device_model.trim().length() == 0)
            device_model = "Android unknown";
        if (system_version.trim().length() == 0)
            system_version = "SDK Unknown";

        RegisterDeviceInput input = new RegisterDeviceInput();

        // The version is sent with a "TA_" prefix. device_hash comes from the cached
        // generateDeviceIdentifier.
        input.app_version = "TA_" + UpdateUtils.getAppVersion(ApplicationLoader.applicationContext);
        input.device_model = device_model;
        input.lang_code = lang_code;
        input.system_version = system_version;
        input.device_hash = generateDeviceIdentifier();


        // With no activity attached no request is sent and lastVersion stays unchanged, so
        // registerDeviceIfNeeded will try again later.
        if (ApplicationLoader.applicationActivity != null)
            ApplicationLoader.applicationActivity.getMainCompositeDisposable().add(getApiRequestMessangerRx().registerDevice(input).subscribeWith(new DisposableObserver<MessangerOutput<RegisterDeviceOutput>>() {
                @Override
                public void onNext(MessangerOutput<RegisterDeviceOutput> registerDeviceOutputMessangerOutput) {
                    String currentVesion = UpdateUtils.getAppVersion(ApplicationLoader.applicationContext);
                    // Storing the version only after a response is what lets
                    // registerDeviceIfNeeded skip later calls for the same version.
                    getAppPreferences().setString(AppPreferences.Key.lastVersion, currentVesion + "");
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            }));
    }

    /**
     * A single runnable object is shared so that stopSignInRunnable cancels the same instance that
     * retrySignIn posted; each run makes one signInByToken attempt.
     */
    public Runnable signInRunnable = new Runnable() {
        @Override
        public void run() {
            signInByToken();
        }
    };

    public void stopSignInRunnable() {
        Utilities.coreQueue.cancelRunnable(signInRunnable);
    }

    /**
     * Stores the caller's disposable set for the requests that follow, then gets or creates the
     * link. It posts the link on the UI thread and schedules the first token sign-in 5000 ms
     * later. On error nothing is posted and no retry is scheduled.
     */
    public void generateSignInLinkAndNotify(CompositeDisposable compositeDisposable) {
        this.compositeDisposable = compositeDisposable;
        generateSignInLinkIfNeeded(new LoadListener<String>() {
            @Override
            public void onDidLoad(String signInLink) {
                NotificationCenter.getInstance(currentAccount).postNotificationNameOnUIThread(NotificationCenter.tokenLinkChanged, signInLink);
                retrySignIn(5000);
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Looks up the link in three places: the field, then preferences (which also reload
     * signInToken), then a server request. A null listener always falls through to
     * generateSignInToken, even when a link already exists.
     */
    public final void generateSignInLinkIfNeeded(LoadListener<String> loadListener) {
        if (signInLink != null && !signInLink.isEmpty() && loadListener != null) {
            loadListener.onDidLoad(signInLink);
        } else {
            // Both values are read together, so a stored link comes with the token that
            // signInByToken will send.
            signInLink = getAppPreferences().getString(AppPreferences.Key.signInLink);
            signInToken = getAppPreferences().getString(AppPreferences.Key.signInToken, null);
            if (signInLink != null && !signInLink.isEmpty() && loadListener != null) {
                loadListener.onDidLoad(signInLink);
            } else {
                generateSignInToken(loadListener);
            }
        }
    }

    /**
     * Builds the same device description as registerDevice, with the same fallbacks for exceptions
     * and blank values.
     */
    public final void generateSignInToken(LoadListener<String> loadListener) {
        String device_model;
        String lang_code;
        String system_version;
        try {
            device_model = Build.MANUFACTURER + Build.MODEL;
            ApplicationLoader.applicationContext.getPackageManager().getPackageInfo(ApplicationLoader.applicationContext.getPackageName(), 0);
            system_version = "SDK " + Build.VERSION.SDK_INT;
            lang_code = Locale.getDefault().getLanguage();
        } catch (Exception e) {
            system_version = "SDK " + Build.VERSION.SDK_INT;
            device_model = "Android unknown";
            lang_code = "en";
        }

        if (lang_code.trim().length() == 0)
            lang_code = "en";
        if (device_model.trim().length() == 0)
            device_model = "Android unknown";
        if (system_version.trim().length() == 0)
            system_version = "SDK Unknown";

        GenerateSignInTokenInput input = new GenerateSignInTokenInput();


        input.app_version = "TA_" + UpdateUtils.getAppVersion(ApplicationLoader.applicationContext);
        input.device_model = device_model;
        input.lang_code = lang_code;
        input.system_version = system_version;
        input.device_hash = generateDeviceIdentifier();


        if (ApplicationLoader.applicationActivity != null) {
            // Prefers the set stored by generateSignInLinkAndNotify and falls back to the
            // activity's main set.
            CompositeDisposable compositeDisposable = this.compositeDisposable != null ? this.compositeDisposable : ApplicationLoader.applicationActivity.getMainCompositeDisposable();
            compositeDisposable.add(getApiRequestMessangerRx().generateSignInToken(input).subscribeWith(new DisposableObserver<MessangerOutput<GenerateSignInTokenOutput>>() {
                @Override
                public void onNext(MessangerOutput<GenerateSignInTokenOutput> generateSignInTokenOutputMessangerOutput) {
                    // The fields and their preference copies are updated before the listener runs,
                    // so a later generateSignInLinkIfNeeded finds the link in memory.
                    signInToken = generateSignInTokenOutputMessangerOutput.data.getToken();
                    signInLink = generateSignInTokenOutputMessangerOutput.data.getSignInLink();
                    getAppPreferences().setString(AppPreferences.Key.signInToken, generateSignInTokenOutputMessangerOutput.data.getToken());
                    getAppPreferences().setString(AppPreferences.Key.signInLink, generateSignInTokenOutputMessangerOutput.data.getSignInLink());
                    if (loadListener != null)
                        loadListener.onDidLoad(signInLink);
                }

                @Override
                public void onError(Throwable e) {
                    if (loadListener != null)
                        loadListener.onError(new Exception(e));
                }

                @Override
                public void onComplete() {

                }
            }));
        } else {
            // Without an activity the listener still gets an error, as an Exception with no cause.
            if (loadListener != null)
                loadListener.onError(new Exception());
        }
    }

    /**
     * A null argument falls back to the activity's main set; nothing is sent when no activity is
     * attached.
     */
    public void getAccountInfo(CompositeDisposable compositeDisposable) {
        GetAccountInfoInput input = new GetAccountInfoInput();
        if (ApplicationLoader.applicationActivity != null) {
            compositeDisposable = compositeDisposable != null ? compositeDisposable : ApplicationLoader.applicationActivity.getMainCompositeDisposable();
            compositeDisposable.add(getApiRequestMessangerRx().getAccountInfo(input).subscribeWith(new DisposableObserver<MessangerOutput<GetAccountInfoOutput>>() {
                @Override
                public void onNext(MessangerOutput<GetAccountInfoOutput> getAccountInfoOutputMessangerOutput) {
                    // User info is written to preferences before accountInfoDidLoad is posted with
                    // the whole output, so observers can read either one.
                    getAppPreferences().setUserObject(getAccountInfoOutputMessangerOutput.data.getUserInfo());
                    NotificationCenter.getInstance(currentAccount).postNotificationNameOnUIThread(NotificationCenter.accountInfoDidLoad, getAccountInfoOutputMessangerOutput.data);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            }));
        }
    }

    /**
     * One token sign-in attempt. It returns without scheduling anything when there is no token in
     * memory or in preferences, makes sure a key pair exists, sends the public key with the token,
     * and branches on the returned status.
     */
    public final void signInByToken() {
        if (signInToken == null)
            signInToken = getAppPreferences().getString(AppPreferences.Key.signInToken, null);
        if (signInToken == null)
            return;
        // The private key is cleared first because generateKeyIfNeeded checks only the private
        // key. A missing public key therefore leads to a fresh, matching pair.
        if (getPublicKey() == null) {
            getAppPreferences().setPrivateKey(null);
            generateKeyIfNeeded();
        }
        String strPublicKey = CoreEncryptionHelperImpl.encodeChars(CoreEncryptionHelperImpl.toPemString(getPublicKey()));
        // If encoding gives null, the method returns without scheduling a retry, so attempts stop
        // here.
        if (strPublicKey == null)
            return;
        SignInByTokenInput input = new SignInByTokenInput(signInToken, strPublicKey);
        if (ApplicationLoader.applicationActivity != null) {
            CompositeDisposable compositeDisposable = this.compositeDisposable != null ? this.compositeDisposable : ApplicationLoader.applicationActivity.getMainCompositeDisposable();
            compositeDisposable.add(ApiRequestMessangerRx.getInstance(currentAccount).signInByToken(input).subscribeWith(new DisposableObserver<MessangerOutput<SignInByTokenOutput>>() {
                @Override
                public void onNext(MessangerOutput<SignInByTokenOutput> signInByTokenOutputMessangerOutput) {
                    switch (signInByTokenOutputMessangerOutput.data.getStatus()) {
                        // OK: signInDone decrypts the auth with the private key and cancels any
                        // pending signInRunnable.
                        case OK:
                            signInDone(signInByTokenOutputMessangerOutput.data.getAuth());
                            break;
                        // RegenerateToken: the token and link are wiped in memory and in
                        // preferences, so generateSignInLinkIfNeeded has to request new ones. The
                        // notify path then posts the new link and schedules the next attempt.
                        case RegenerateToken:
                            signInToken = null;
                            signInLink = null;
                            getAppPreferences().setString(AppPreferences.Key.signInToken, null);
                            getAppPreferences().setString(AppPreferences.Key.signInLink, null);
                            generateSignInLinkAndNotify(LoginUtils.this.compositeDisposable);
                            break;
                        // NotYetActivated: tries again in 5000 ms. A status not matched here
                        // schedules nothing.
                        case NotYetActivated:
                            retrySignIn(5000);
                            break;
                    }

                }

                @Override
                public void onError(Throwable e) {
                    // Both keys are cleared so the next attempt builds a new pair, and another
                    // attempt follows 5000 ms later.
                    getAppPreferences().setPublicKey(null);
                    getAppPreferences().setPrivateKey(null);
                    retrySignIn(5000);
                }

                @Override
                public void onComplete() {

                }
            }));
        }
    }

    public final void retrySignIn(long ms) {
        // Schedules signInRunnable after the given delay; its run calls signInByToken.
        Utilities.coreQueue.postRunnable(signInRunnable, ms);
    }

    /**
     * Sends a server logout and then does the local cleanup, whether the request succeeds or
     * fails. With no activity nothing happens and isLogoutLoading stays false.
     */
    public void logout() {
        if (isLogoutLoading)
            return;
        if (ApplicationLoader.applicationActivity != null) {
            isLogoutLoading = true;

            ApplicationLoader.applicationActivity.getMainCompositeDisposable().add(ApiRequestMessangerRx.getInstance(currentAccount).logout().subscribeWith(new DisposableObserver<MessangerOutput>() {
                @Override
                public void onNext(MessangerOutput messangerOutput) {
                    isLogoutLoading = false;
                    onLogout();
                }

                @Override
                public void onError(Throwable e) {
                    isLogoutLoading = false;
                    onLogout();
                }

                @Override
                public void onComplete() {

                }
            }));
        }
    }

    /**
     * Clears the local account, removes the auth from the API client and posts logout on the UI
     * thread, in that order.
     */
    public void onLogout() {
        AccountController.getInstance(currentAccount).localLogout();
        ApiRequestMessangerRx.getInstance(currentAccount).setAuth(null);
        NotificationCenter.getInstance(currentAccount).postNotificationNameOnUIThread(NotificationCenter.logout);
    }


    public PrivateKey getPrivateKey() {
        return getAppPreferences().getPrivateKey();
    }

    public PublicKey getPublicKey() {
        return getAppPreferences().getPublicKey();
    }

    /**
     * Only the private key is checked. A stored private key with no public key keeps the pair
     * unchanged, which is why callers clear the private key first.
     */
    public final void generateKeyIfNeeded() {
        if (getPrivateKey() == null) {
            KeyPair keyPair = CoreEncryptionHelperImpl.generateKey();
            this.getAppPreferences().setPublicKey(keyPair.getPublic());
            this.getAppPreferences().setPrivateKey(keyPair.getPrivate());
        }
    }


    /**
     * Returns the cached id. Otherwise it uses ANDROID_ID when an activity is attached and the
     * lookup succeeds, and if not, an upper-case hex digest of build properties. It never returns
     * null or an empty string.
     */
    public final String generateDeviceIdentifier() {
        if (this.deviceId == null) {
            try {
                if (ApplicationLoader.applicationActivity != null)
                    this.deviceId = Settings.Secure.getString(ApplicationLoader.applicationActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                this.deviceId = null;
            }
            if (TextUtils.isEmpty(this.deviceId)) {
                this.deviceId = null;

                // Fall back to an MD5 hash of the build properties
                try {
                    // Each property is followed by a space, giving a string like "board brand abi
                    // device display maker model product ".
                    String buildInfo = "";
                    buildInfo += Build.BOARD + " ";
                    buildInfo += Build.BRAND + " ";
                    buildInfo += Build.CPU_ABI + " ";
                    buildInfo += Build.DEVICE + " ";
                    buildInfo += Build.DISPLAY + " ";
                    buildInfo += Build.MANUFACTURER + " ";
                    buildInfo += Build.MODEL + " ";
                    buildInfo += Build.PRODUCT + " ";
                    MessageDigest mDigest = MessageDigest.getInstance("MD5");
                    mDigest.update(buildInfo.getBytes(), 0, buildInfo.length());
                    byte[] digest = mDigest.digest();
                    String hex = "";
                    for (byte digestByte : digest) {
                        // Masking gives 0..255 with no sign. Values up to 0xf get a leading zero
                        // so each byte becomes two hex digits: 10 becomes "0a" and 171 becomes
                        // "ab". The 16 digest bytes give 32 characters.
                        int bt = digestByte & 0xff;
                        if (bt <= 0xf) {
                            hex = hex + "0";
                        }
                        hex = hex + Integer.toHexString(bt);
                    }
                    buildInfo = hex;
                    buildInfo = buildInfo.toUpperCase();
                    this.deviceId = buildInfo;
                } catch (Exception e) {
                    // A fixed identifier is used when the digest cannot be computed.
                    this.deviceId = "00000000000000000000000000000000";
                }
            }

        }
        // Final guard so callers always get a non-empty identifier, whichever path set it.
        if (TextUtils.isEmpty(deviceId))
            this.deviceId = "00000000000000000000000000000000";
        return this.deviceId;
    }

    /**
     * Stops any pending token retry first. It clears the public key, so the next sign-in clears
     * the private key and builds a new pair. If decryption throws, no auth is installed and no
     * login notification is posted.
     */
    public void signInDone(String auth) {
        stopSignInRunnable();
        getAppPreferences().setPublicKey(null);
        try {
            String decryptedAuth = CoreEncryptionHelperImpl.decryptRSA(auth, getPrivateKey());
            // The decrypted auth is set on the API client and saved in preferences before login is
            // posted and the device is registered again.
            ApiRequestMessangerRx.getInstance(currentAccount).setAuth(decryptedAuth);
            getAppPreferences().setAuth(decryptedAuth);
            NotificationCenter.getInstance(currentAccount).postNotificationNameOnUIThread(NotificationCenter.login);
            registerDevice();
        } catch (IOException | GeneralSecurityException e) {
        }
    }

    /**
     * Phone-code sign-in, with the same key-pair preparation as signInByToken. It returns without
     * calling the listener when key encoding gives null or no activity is attached.
     */
    public void signIn(CompositeDisposable compositeDisposable, String phone, String phoneCodeHash, String phoneCode, final LoadListener<String> loadListener) {

        if (getPublicKey() == null) {
            getAppPreferences().setPrivateKey(null);
            generateKeyIfNeeded();
        }


        String strPublicKey = CoreEncryptionHelperImpl.encodeChars(CoreEncryptionHelperImpl.toPemString(getPublicKey()));
        if (strPublicKey == null)
            return;


        SignInInput input = new SignInInput(phone, phoneCodeHash, phoneCode, strPublicKey);
        if (ApplicationLoader.applicationActivity != null) {
            // A null argument falls back to the activity's main set.
            compositeDisposable = compositeDisposable != null ? compositeDisposable : ApplicationLoader.applicationActivity.getMainCompositeDisposable();
            compositeDisposable.add(ApiRequestMessangerRx.getInstance(currentAccount).signIn(input).subscribeWith(new DisposableObserver<MessangerOutput<SignInOutput>>() {
                @Override
                public void onNext(MessangerOutput<SignInOutput> signInOutputMessangerOutput) {
                    // Only an OK status completes the sign-in; the listener gets its auth, or null
                    // for any other status.
                    boolean ok = signInOutputMessangerOutput.data.getStatus() == SignInOutput.Status.OK;
                    if (ok) {
                        signInDone(signInOutputMessangerOutput.data.getAuth());
                    }
                    if (loadListener != null)
                        loadListener.onDidLoad(ok ? signInOutputMessangerOutput.data.getAuth() : null);
                }

                @Override
                public void onError(Throwable e) {
                    if (loadListener != null)
                        loadListener.onError(new Exception(e));
                }

                @Override
                public void onComplete() {

                }
            }));
        }
    }


    /**
     * Loads base info and decides whether to show a start popup or an update alert. It also
     * applies the suggested URLs and caches the response as JSON in preferences.
     */
    public void getBaseInfo() {
        GetBaseInfoInput getBaseInfoInput = new GetBaseInfoInput();
        if (ApplicationLoader.applicationActivity != null) {
            CompositeDisposable compositeDisposable = this.compositeDisposable != null ? this.compositeDisposable : ApplicationLoader.applicationActivity.getMainCompositeDisposable();
            compositeDisposable.add(getApiRequestMessangerRx().getBaseInfo(getBaseInfoInput).subscribeWith(new DisposableObserver<MessangerOutput<GetBaseInfoOutput>>() {
                @Override
                public void onNext(MessangerOutput<GetBaseInfoOutput> getBaseInfoOutputMessangerOutput) {
                    // The activity may have gone away before the response arrives; in that case
                    // nothing is applied.
                    if (ApplicationLoader.applicationActivity == null)
                        return;
                    if (getBaseInfoOutputMessangerOutput != null && getBaseInfoOutputMessangerOutput.data != null) {
                        GetBaseInfoOutput getBaseInfoOutput = getBaseInfoOutputMessangerOutput.data;
                        UpdateObject update = getBaseInfoOutputMessangerOutput.data.getUpdate();
                        String appVersion = UpdateUtils.getAppVersion(ApplicationLoader.applicationActivity);
                        // Popups and update alerts are considered only when the response includes
                        // an update object. Suggested URLs and the cached JSON are stored either
                        // way.
                        if (update != null) {
                            try {
                                // A High priority popup is shown while its stored show count is
                                // below count_show, so count_show 3 shows it on three responses.
                                // It takes precedence over the update alert and does not depend on
                                // the background check.
                                if (getBaseInfoOutput.getStart_popup() != null && getBaseInfoOutput.getStart_popup().getPriority() == StartPopupObject.Priority.High && AppPrefrencesTemp.getInstance().getStartPopupShowedTime(getBaseInfoOutput.getStart_popup().getId()) < getBaseInfoOutput.getStart_popup().getCount_show()) {
                                    StartPopupDialog dialog = new StartPopupDialog(ApplicationLoader.applicationActivity, getBaseInfoOutput.getStart_popup());
                                    dialog.show();
                                    if (getBaseInfoOutput.getStart_popup() != null) {
                                        AppPrefrencesTemp.getInstance().increaseStartPopupShowedTime(getBaseInfoOutput.getStart_popup().getId());
                                    }
                                } else if (!ApplicationLoader.applicationActivity.isInBackGround() && update.getLatest_version() != null) {
                                    // A negative comparison means the installed version is older.
                                    // The force flag is stored before the alert is created.
                                    if (UpdateUtils.versionCompare(appVersion, update.getLatest_version()) < 0) {
                                        ApplicationLoader.applicationActivity.setLastForceUpdate(update.getForce_update());
                                        ApplicationLoader.applicationActivity.createUpdateAlert(getBaseInfoOutputMessangerOutput.data.getUpdate());
                                    } else if (getBaseInfoOutput.getStart_popup() != null) {
                                        // A Low priority popup appears only when the app is in the
                                        // foreground and up to date, under the same show-count
                                        // rule.
                                        if (getBaseInfoOutput.getStart_popup().getPriority() == StartPopupObject.Priority.Low && AppPrefrencesTemp.getInstance().getStartPopupShowedTime(getBaseInfoOutput.getStart_popup().getId()) < getBaseInfoOutput.getStart_popup().getCount_show()) {
                                            StartPopupDialog dialog = new StartPopupDialog(ApplicationLoader.applicationActivity, getBaseInfoOutput.getStart_popup());
                                            dialog.show();
                                            AppPrefrencesTemp.getInstance().increaseStartPopupShowedTime(getBaseInfoOutput.getStart_popup().getId());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Runs for every response that has data, with or without an update object.
                        ApplicationLoader.applicationActivity.setBaseUrls(getBaseInfoOutput.getSuggested_urls());
                        try {
                            String baseInfoString = ApplicationLoader.getGson().toJson(getBaseInfoOutput);
                            getAppPreferences().setString(AppPreferences.Key.baseInfoObject, baseInfoString);

                        } catch (Exception e) {
                            MyLog.handleException(e);
                        }
                    }

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            }));
        }
    }

    /**
     * Requests an SMS code. It needs a non-null disposable set and otherwise returns without
     * calling the listener. It uses the API client of UserConfig.selectedAccount rather than
     * currentAccount, and hands the listener the data part of the response.
     */
    public void sendCode(CompositeDisposable compositeDisposable, String phone, String passKey, final LoadListener<SendCodeOutput> loadListener) {

        if (compositeDisposable == null)
            return;

        SendCodeInput input = new SendCodeInput(phone, SendCodeInput.SendType.SMS, passKey);
        compositeDisposable.add(ApiRequestMessangerRx.getInstance(UserConfig.selectedAccount).sendCode(input).subscribeWith(new DisposableObserver<MessangerOutput<SendCodeOutput>>() {
            @Override
            public void onNext(MessangerOutput<SendCodeOutput> sendCodeOutputMessangerOutput) {
                if (loadListener != null)
                    loadListener.onDidLoad(sendCodeOutputMessangerOutput.data);
            }

            @Override
            public void onError(Throwable e) {
                if (loadListener != null)
                    loadListener.onError(new Exception(e));
            }

            @Override
            public void onComplete() {

            }
        }));
    }
}
