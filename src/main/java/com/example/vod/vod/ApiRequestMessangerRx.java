/*
 * Builds and sends the app's API calls as RxJava streams, one instance per account slot. Each
 * public call wraps its payload in a MessengerInput envelope that carries the method name and the
 * shared auth token. It sends the envelope through the Retrofit service and chains the same steps:
 * schedulers, retry with delays, an optional decryption step, then status checks. Calls to the
 * sign-in and registration endpoints encode their payload with makeDataV6 and post to the URL
 * returned by getMessengerUrl. Content calls use setVodInput or setIptvInput and fixed gateway
 * URLs. Request failures and non-OK statuses both go through increaseApiServerIfNeeded, which at
 * most once per 3 seconds advances the data-center counter and rebuilds restApiService.
 */
package com.example.vod.vod;

import android.text.TextUtils;
import android.widget.Toast;

import com.example.vod.ApplicationLoader;
import com.example.vod.controller.BaseController;
import com.example.vod.controller.DataCenterManager;
import com.example.vod.logger.MyLog;
import com.example.vod.vod.domain.basemodel.MessangerOutput;
import com.example.vod.vod.domain.basemodel.MessengerInput;
import com.example.vod.vod.domain.model.LinkObject;
import com.example.vod.vod.domain.model.input.ActionOnMediaInput;
import com.example.vod.vod.domain.model.input.GenerateSignInTokenInput;
import com.example.vod.vod.domain.model.input.GetAccountInfoInput;
import com.example.vod.vod.domain.model.input.GetBaseInfoInput;
import com.example.vod.vod.domain.model.input.GetCastDetailsInput;
import com.example.vod.vod.domain.model.input.GetCastMediasInput;
import com.example.vod.vod.domain.model.input.GetCustomMenuItemsInput;
import com.example.vod.vod.domain.model.input.GetLinkObjectInput;
import com.example.vod.vod.domain.model.input.GetListItemsInput;
import com.example.vod.vod.domain.model.input.GetListingInput;
import com.example.vod.vod.domain.model.input.GetMediaByShareStringInput;
import com.example.vod.vod.domain.model.input.GetMediaInput;
import com.example.vod.vod.domain.model.input.GetMediaListInput;
import com.example.vod.vod.domain.model.input.GetNextEpisodeInput;
import com.example.vod.vod.domain.model.input.GetNextMediaInfoInput;
import com.example.vod.vod.domain.model.input.GetPlayContentInfoInput;
import com.example.vod.vod.domain.model.input.GetPlayInfoInput;
import com.example.vod.vod.domain.model.input.GetPlaySuggestedEpisodeInput;
import com.example.vod.vod.domain.model.input.GetRelatedInput;
import com.example.vod.vod.domain.model.input.GetSeasonEpisodesInput;
import com.example.vod.vod.domain.model.input.LogoutInput;
import com.example.vod.vod.domain.model.input.RegisterDeviceInput;
import com.example.vod.vod.domain.model.input.SendCodeInput;
import com.example.vod.vod.domain.model.input.SetSessionPlayDurationInput;
import com.example.vod.vod.domain.model.input.SignInByTokenInput;
import com.example.vod.vod.domain.model.input.SignInInput;
import com.example.vod.vod.domain.model.input.SetCurrentPlayTimeInput;
import com.example.vod.vod.domain.model.output.GenerateSignInTokenOutput;
import com.example.vod.vod.domain.model.output.GetAccountInfoOutput;
import com.example.vod.vod.domain.model.output.GetBaseInfoOutput;
import com.example.vod.vod.domain.model.output.GetCastDetailsOutput;
import com.example.vod.vod.domain.model.output.GetCastMediasOutput;
import com.example.vod.vod.domain.model.output.GetCustomMenuItemsOutput;
import com.example.vod.vod.domain.model.output.GetDcsOutput;
import com.example.vod.vod.domain.model.output.GetLinkObjectOutput;
import com.example.vod.vod.domain.model.output.GetListItemsOutput;
import com.example.vod.vod.domain.model.output.GetListingOutput;
import com.example.vod.vod.domain.model.output.GetMediaListOutput;
import com.example.vod.vod.domain.model.output.GetNextEpisodeInfoOutput;
import com.example.vod.vod.domain.model.output.GetNextMediaInfoOutput;
import com.example.vod.vod.domain.model.output.GetPlayContentInfoOutput;
import com.example.vod.vod.domain.model.output.GetPlayInfoOutput;
import com.example.vod.vod.domain.model.output.GetPlaySuggestedEpisodeOutput;
import com.example.vod.vod.domain.model.output.GetRelatedOutput;
import com.example.vod.vod.domain.model.output.GetSeasonsEpisodesOutput;
import com.example.vod.vod.domain.model.output.RegisterDeviceOutput;
import com.example.vod.vod.domain.model.output.SendCodeOutput;
import com.example.vod.vod.domain.model.output.SignInByTokenOutput;
import com.example.vod.vod.domain.model.output.SignInOutput;
import com.example.vod.vod.domain.model.output.VodMediaEntityOutput;
import com.example.vod.vod.util.LoadListener;
import com.example.vod.vod.util.LoginUtils;
import com.example.vod.vod.util.UpdateUtils;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import ir.jallavan.vod.domain.model.input.ViewCommercialInput;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiRequestMessangerRx extends BaseController {
    /**
     * Shared by every instance and every call; it supplies the scheduler and retry transformers
     * that all request chains compose.
     */
    public static RxHelper rxHelper = new RxHelper();

    /**
     * Replaced each time setRestApiService runs, so a call made after a rotation uses the new
     * client, while streams built earlier keep the service they were created with.
     */
    public RestApiMessangerRx restApiService;
    public String messengerUrl;
    public Charset UTF8 = null;
    /**
     * Token copied into each new MessengerInput. getInstance reloads it from preferences whenever
     * it is null or empty.
     */
    public String auth = null;
    public long debugDelay = 3;
    /**
     * Time in milliseconds of the last rotation; increaseApiServerIfNeeded compares it with the
     * current time to throttle rotations.
     */
    public long lastTimeIncreased = 0;
    public Boolean isSignOk = null;
    public static int counter = 0;
    /**
     * Holds one slot, so getInstance only accepts accountNum 0; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final ApiRequestMessangerRx[] Instance = new ApiRequestMessangerRx[1];

    /**
     * Lazily creates the instance with double-checked locking on the class, so concurrent first
     * calls build only one. On every call, not just the first, it refills auth from app
     * preferences when it is null or empty, so clearing it with setAuth lasts only until the next
     * getInstance.
     */
    public static ApiRequestMessangerRx getInstance(int accountNum) {
        ApiRequestMessangerRx localInstance = Instance[accountNum];
        if (localInstance == null) {
            synchronized (ApiRequestMessangerRx.class) {
                localInstance = Instance[accountNum];
                if (localInstance == null) {
                    Instance[accountNum] = localInstance = new ApiRequestMessangerRx(accountNum);
                }
            }
        }
        if (localInstance.auth == null || localInstance.auth.length() == 0) {
            localInstance.auth = localInstance.getAppPreferences().getAuth();
        }
        return localInstance;
    }

    /**
     * Field initializers, including interceptor, have already run when this body starts, so
     * setRestApiService can add the interceptor to the OkHttp client it builds.
     */
    public ApiRequestMessangerRx(int num) {
        super(num);
        UTF8 = StandardCharsets.UTF_8;

        setRestApiService();
    }

    public static Set<String> showedClientMessagesIds = new HashSet<>();

    /**
     * Gives makeDataV5 the response type token and a key string for every emitted item that is a
     * MessangerOutput; other items pass through unchanged. The callers pass the temporary session
     * that was sent with the request, or the auth token in the case of registerDevice.
     */
    public <T> ObservableTransformer<T, T> addDecryptorV5(final TypeToken type, final String auth) {
        ObservableTransformer<T, T> t = new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.map(new Function<T, T>() {
                    @Override
                    public T apply(T t) throws Exception {
                        if (t instanceof MessangerOutput) {
                            ((MessangerOutput<?>) t).makeDataV5(type, auth);
                        }
                        return t;
                    }
                });
            }
        };
        return t;
    }

    /**
     * Runs on each HTTP request before the logging interceptor. It adds a JSON Content-Type header
     * and, when isSigntureOk is false, fails the request with a SocketTimeoutException before
     * anything is sent.
     */
    public Interceptor interceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder requestBuilder = request.newBuilder();

            requestBuilder.addHeader("Content-Type", "application/json");

            request = requestBuilder.build();
            final int flags = ApplicationLoader.applicationContext.getApplicationInfo().flags;

            if (!isSigntureOk()) {
                throw new SocketTimeoutException();
            }

            String app_ver = UpdateUtils.getAppVersion(ApplicationLoader.applicationContext);
            RequestBody requestBody = request.body();
            String body2 = null;
            // The body is copied into this buffer, and decoded as a string only when its media
            // subtype is json.
            Buffer buffer = new Buffer();

            if (requestBody != null) {
                request.body().writeTo(buffer);
            }
            MediaType mType = null;
            RequestBody requestBodyT = request.body();
            if (requestBodyT != null) {
                mType = request.body().contentType();
            }
            String date = request.url().toString();

            if (mType != null && mType.subtype() != null) {
                if (mType.subtype().equals("json")) {
                    // charset(UTF8) falls back to UTF-8 when the body's content type names no
                    // charset.
                    body2 = buffer.readString(mType.charset(UTF8));
                }
            }
            IOException requestError = null;

            Response response = null;
            // The IOException is caught instead of left to propagate so that the server rotation
            // below still runs; it is rethrown afterwards.
            try {
                response = chain.proceed(request);
            } catch (IOException e) {
                requestError = e;
            }
            // A null response here means proceed threw. Both that case and any non-2xx reply
            // rotate the API server. This is separate from handlingOnResponse, which checks
            // statuses inside the response body.
            if (response == null || !response.isSuccessful()) {
                // handling errors independent of handlingOnResponse;
                increaseApiServerIfNeeded();
            }

            if (requestError != null) {
                throw requestError;
            }
            return response;
        }
    };

    /**
     * Rebuilds the whole OkHttp and Retrofit stack and swaps restApiService. The base URL is only
     * a default: every call method passes its own full URL. The HTTP log level is BODY only when
     * MyLog.isDebugAble, and each line is tagged with the account number.
     */
    public void setRestApiService() {
        HttpLoggingMessanger loggingInterceptor = new HttpLoggingMessanger(currentAccount, new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                MyLog.e("LogAPIVod " + currentAccount, message);
            }
        });


        HttpLoggingInterceptor.Level selectedLevel;
        if (MyLog.isDebugAble) {
            selectedLevel = HttpLoggingInterceptor.Level.BODY;
        } else {
            selectedLevel = HttpLoggingInterceptor.Level.NONE;
        }
        loggingInterceptor.setLevel(selectedLevel);

        // interceptor is added before the logging interceptor, so the logged request already
        // carries the Content-Type header, and rotation also covers failures raised inside
        // logging.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(loggingInterceptor)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .writeTimeout(25, TimeUnit.SECONDS)
                .build();


        Retrofit retrofit;

        retrofit = new Retrofit.Builder()
                .baseUrl(AppFavorUtils.VOD_EXTERNAL_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        restApiService = retrofit.create(RestApiMessangerRx.class);
    }

    /**
     * Checks every MessangerOutput that reaches this step with handlingOnResponse. A non-OK status
     * makes map throw, so the stream ends with ApiServerException instead of emitting the item.
     */
    public <T> ObservableTransformer<T, T> addServerErrorHandler() {
        ObservableTransformer<T, T> t = new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.map(new Function<T, T>() {
                    @Override
                    public T apply(T t) throws Exception {
                        if (t instanceof MessangerOutput) {
                            handlingOnResponse((MessangerOutput<?>) t);
                        }
                        return t;
                    }
                });
            }
        };
        return t;
    }

    /**
     * Acts only on ERROR_ACTION. With detail NOT_REGISTERED it starts device registration; with
     * INVALID_AUTH it logs the account out. Every other status and detail is ignored here,
     * although handlingOnResponse still throws for them.
     */
    public void handleErrors(MessangerOutput data) {
        if (data == null) {
            return;
        }
        if (data.status == MessangerOutput.EnumStatus.ERROR_ACTION && data.status_det == MessangerOutput.EnumStatusDet.NOT_REGISTERED) {
            // NOT REGISTERED
            LoginUtils.getInstance(currentAccount).registerDevice();
        } else if (data.status == MessangerOutput.EnumStatus.ERROR_ACTION && data.status_det == MessangerOutput.EnumStatusDet.INVALID_AUTH) {
            LoginUtils.getInstance(currentAccount).onLogout();
        }
    }

    /**
     * Order matters: the client-message hook runs first, even on success. On a non-OK status the
     * server rotation and the registration or logout handling run before the exception is thrown,
     * so they happen even if the subscriber drops the error.
     */
    public final void handlingOnResponse(MessangerOutput data) throws ApiServerException {

        handleClientShowMessage(data);
        if (data == null || data.status != MessangerOutput.EnumStatus.OK) {
            increaseApiServerIfNeeded();

            handleErrors(data);


            throw new ApiServerException(data.status, data.status_det);
        }
    }

    public void handleClientShowMessage(MessangerOutput data) {
    }

    public void setAuth(String data) {
        auth = data;
    }

    /**
     * Throttles rotation to once per 3000 ms. For example, failures at t=10000 and t=11500 give
     * one rotation, at 10000; a failure at t=13001 rotates again. Each rotation advances
     * DataCenterManager's API counter and rebuilds the Retrofit client.
     */
    public final void increaseApiServerIfNeeded() {
        if (System.currentTimeMillis() - lastTimeIncreased > 3000) {
            lastTimeIncreased = System.currentTimeMillis();
            DataCenterManager.getInstance().increaseApiCounter();
            setRestApiService();
        }
    }

    /**
     * IPTV-style call to the gateway URL with an explicit list of retry delays, where most other
     * content calls use the regular retry policy.
     */
    public Observable<MessangerOutput<GetBaseInfoOutput>> getBaseInfo(GetBaseInfoInput data) {
        MessengerInput<GetBaseInfoInput> input = new MessengerInput<>(auth);
        input.method = "getBaseInfo";
        input.data = data;
        input.setIptvInput();
        return restApiService.getBaseInfo(AppFavorUtils.GATEWAY_URL, input).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRetryAndDelay(5, 5, 10, 15, 20, 20))
                .compose(addServerErrorHandler());
    }


    /**
     * Fetches the data-center list from its own URL with api_version "4". It subscribes on the io
     * scheduler directly instead of using applySchedulers, and its retry delay list starts at 0.
     */
    public Observable<MessangerOutput<GetDcsOutput>> getDcs() {
        MessengerInput<Void> input = new MessengerInput<>(auth);
        input.method = "getDCs";
        input.api_version = "4";
        return restApiService.getDcs(AppFavorUtils.GET_DC_MESS_URL, input)
                .subscribeOn(Schedulers.io())
                .compose(rxHelper.addRetryAndDelay(0, 2, 5, 5, 10, 15, 20, 20))
                .compose(addServerErrorHandler());
    }


    /**
     * Builds a 32-character random string from a 36-character alphabet using SecureRandom.
     * nextFloat is in [0,1), so the index spans 0 to 35; a draw of 0.5 gives index 18.
     */
    public String getTempSession() {
        StringBuilder builder = new StringBuilder();
        Random random = new SecureRandom();
        while (builder.length() < 32) { // length of the random string.
            int index = (int) (random.nextFloat() * "abcdefghigklmnopqrstuvwxyz1234567890".length());
            builder.append("abcdefghigklmnopqrstuvwxyz1234567890".charAt(index));
        }
        return builder.toString();
    }


    /**
     * The request carries no auth token, only a fresh temporary session. That same session string
     * is later passed to the decryptor for the reply.
     */
    public Observable<MessangerOutput<SendCodeOutput>> sendCode(SendCodeInput data) {
        final MessengerInput<SendCodeInput> input = new MessengerInput<>(null);
        input.tmp_session = getTempSession();
        input.method = "sendCode";
        input.data = data;
        input.auth = null;
        // The just(0).flatMap wrapper delays makeDataV6 and the getMessengerUrl lookup until
        // subscription. If the retry step resubscribes, each attempt encodes the payload again and
        // uses the current messenger URL.
        return Observable.just(0).flatMap(new Function<Integer, Observable<MessangerOutput<SendCodeOutput>>>() {
            @Override
            public Observable<MessangerOutput<SendCodeOutput>> apply(Integer integer) throws Exception {
                input.makeDataV6();
                return restApiService.sendCode(getMessengerUrl(), input);
            }
        }).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())

                .compose(addDecryptorV5(new TypeToken<DataOutputV5<SendCodeOutput>>() {
                }, input.tmp_session))
                .compose(addServerErrorHandler());
    }

    /**
     * Same messenger pattern as sendCode, but the envelope keeps the current auth token next to a
     * new temporary session.
     */
    public Observable<MessangerOutput<GenerateSignInTokenOutput>> generateSignInToken(GenerateSignInTokenInput data) {
        final MessengerInput<GenerateSignInTokenInput> input = new MessengerInput<>(auth);
        input.method = "generateSignInToken";
        input.data = data;
        input.tmp_session = getTempSession();
        return Observable.just(0).flatMap(new Function<Integer, Observable<MessangerOutput<GenerateSignInTokenOutput>>>() {
            @Override
            public Observable<MessangerOutput<GenerateSignInTokenOutput>> apply(Integer integer) throws Exception {
                input.makeDataV6();
                return restApiService.generateSignInToken(getMessengerUrl(), input);
            }
        }).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addDecryptorV5(new TypeToken<DataOutputV5<GenerateSignInTokenOutput>>() {
                }, input.tmp_session))
                .compose(addServerErrorHandler());
    }

    /**
     * Messenger pattern with auth and a new temporary session. Its reply is decoded with that
     * session.
     */
    public Observable<MessangerOutput<SignInByTokenOutput>> signInByToken(SignInByTokenInput data) {
        final MessengerInput<SignInByTokenInput> input = new MessengerInput<>(auth);
        input.method = "signInByToken";
        input.data = data;
        input.tmp_session = getTempSession();
        return Observable.just(0).flatMap(new Function<Integer, Observable<MessangerOutput<SignInByTokenOutput>>>() {
            @Override
            public Observable<MessangerOutput<SignInByTokenOutput>> apply(Integer integer) throws Exception {
                input.makeDataV6();
                return restApiService.signInByToken(getMessengerUrl(), input);
            }
        }).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addDecryptorV5(new TypeToken<DataOutputV5<SignInByTokenOutput>>() {
                }, input.tmp_session))
                .compose(addServerErrorHandler());
    }

    /**
     * Messenger pattern with auth and a new temporary session. Its reply is decoded with that
     * session.
     */
    public Observable<MessangerOutput<SignInOutput>> signIn(SignInInput data) {
        final MessengerInput<SignInInput> input = new MessengerInput<>(auth);
        input.method = "signIn";
        input.data = data;
        input.tmp_session = getTempSession();
        return Observable.just(0).flatMap(new Function<Integer, Observable<MessangerOutput<SignInOutput>>>() {
            @Override
            public Observable<MessangerOutput<SignInOutput>> apply(Integer integer) throws Exception {
                input.makeDataV6();
                return restApiService.signIn(getMessengerUrl(), input);
            }
        }).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addDecryptorV5(new TypeToken<DataOutputV5<SignInOutput>>() {
                }, input.tmp_session))
                .compose(addServerErrorHandler());
    }

    /**
     * Unlike the sign-in calls, it sets no temporary session, and the reply is decoded with the
     * envelope's auth token.
     */
    public Observable<MessangerOutput<RegisterDeviceOutput>> registerDevice(RegisterDeviceInput data) {
        MessengerInput<RegisterDeviceInput> input = new MessengerInput<>(auth);
        input.method = "registerDevice";
        input.data = data;
        return Observable.just(0).flatMap(new Function<Integer, Observable<MessangerOutput<RegisterDeviceOutput>>>() {
            @Override
            public Observable<MessangerOutput<RegisterDeviceOutput>> apply(Integer integer) throws Exception {
                input.makeDataV6();
                return restApiService.registerDevice(getMessengerUrl(), input);
            }
        }).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addDecryptorV5(new TypeToken<DataOutputV5<RegisterDeviceOutput>>() {
                }, input.auth))
                .compose(addServerErrorHandler());
    }

    /**
     * Messenger pattern with no decryption step: the raw MessangerOutput goes straight to the
     * status check.
     */
    public Observable<MessangerOutput> logout() {
        MessengerInput<LogoutInput> input = new MessengerInput<>(auth);
        input.method = "logout";
        input.data = new LogoutInput();
        return Observable.just(0).flatMap(new Function<Integer, Observable<MessangerOutput>>() {
            @Override
            public Observable<MessangerOutput> apply(Integer integer) throws Exception {
                input.makeDataV6();
                return restApiService.logout(getMessengerUrl(), input);
            }
        }).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addServerErrorHandler());
    }

    /**
     * Takes the API URL from the data center of UserConfig.selectedAccount, not from
     * currentAccount, and caches it in messengerUrl. When that URL is null, it stores and returns
     * AppFavorUtils.getDefaultMessengerUrl under a lock on this instance.
     */
    public final String getMessengerUrl() {
        String path = DataCenterManager.getInstance(UserConfig.selectedAccount).getApiUrl();
        messengerUrl = path;
        if (path == null) {
            synchronized (this) {
                path = messengerUrl;
                if (path == null) {
                    messengerUrl = path = AppFavorUtils.getDefaultMessengerUrl();
                }
            }
        }
        return path;
    }

    /**
     * Representative VOD content call: a VOD-flagged envelope goes to the fixed external URL with
     * the regular retry policy and no decryption. The similar calls below follow the same chain.
     */
    public Observable<MessangerOutput<VodMediaEntityOutput>> getMedia(GetMediaInput data) {
        MessengerInput<GetMediaInput> input = new MessengerInput<>(auth);
        input.method = "getMedia";
        input.data = data;
        input.setVodInput();
        return restApiService.getMedia(AppFavorUtils.VOD_EXTERNAL_URL, input).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addServerErrorHandler());
    }

    public Observable<MessangerOutput<GetAccountInfoOutput>> getAccountInfo(GetAccountInfoInput data) {
        MessengerInput<GetAccountInfoInput> input = new MessengerInput<>(auth);
        input.method = "getAccountInfo";
        input.data = data;
        input.setVodInput();
        return restApiService.getAccountInfo(AppFavorUtils.VOD_EXTERNAL_URL, input).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addServerErrorHandler());
    }

    public Observable<MessangerOutput<VodMediaEntityOutput>> getMediaByShareString(GetMediaByShareStringInput data) {
        MessengerInput<GetMediaByShareStringInput> input = new MessengerInput<>(auth);
        input.method = "getMediaByShareString";
        input.data = data;
        input.setVodInput();
        return restApiService.getMediaByShareString(AppFavorUtils.VOD_EXTERNAL_URL, input).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addServerErrorHandler());
    }

    /**
     * The public name differs from the wire method name "getSeasonEpisodes".
     */
    public Observable<MessangerOutput<GetSeasonsEpisodesOutput>> getEpisodes(GetSeasonEpisodesInput data) {
        MessengerInput<GetSeasonEpisodesInput> input = new MessengerInput<>(auth);
        input.method = "getSeasonEpisodes";
        input.data = data;
        input.setVodInput();

        return restApiService.getEpisodes(AppFavorUtils.VOD_EXTERNAL_URL, input).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addServerErrorHandler());

    }

    public Observable<MessangerOutput<GetRelatedOutput>> getRelated(GetRelatedInput data) {

        MessengerInput<GetRelatedInput> input = new MessengerInput<>(auth);
        input.method = "getRelated";
        input.data = data;
        input.setVodInput();

        return restApiService.getRelated(AppFavorUtils.VOD_EXTERNAL_URL, input).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addServerErrorHandler());

    }

    /**
     * The payload is dropped: each item that passes the status check maps to an empty Completable.
     * Server-error exceptions still end the Completable with an error.
     */
    public Completable actionOnMedia(ActionOnMediaInput data) {
        MessengerInput<ActionOnMediaInput> input = new MessengerInput<>(auth);
        input.method = "actionOnMedia";
        input.data = data;
        input.setVodInput();
        return restApiService.actionOnMedia(AppFavorUtils.VOD_EXTERNAL_URL, input).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addServerErrorHandler())
                .flatMapCompletable(new Function<MessangerOutput<Void>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(MessangerOutput<Void> voidMessangerOutput) throws Exception {
                        return Completable.complete();
                    }
                });
    }

    public Observable<MessangerOutput<GetCastMediasOutput>> getCastMedias(GetCastMediasInput data) {
        MessengerInput<GetCastMediasInput> input = new MessengerInput<>(auth);
        input.method = "getCastMedias";
        input.data = data;
        input.setVodInput();
        return restApiService.getCastMedias(AppFavorUtils.VOD_EXTERNAL_URL, input).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addServerErrorHandler());
    }

    public Observable<MessangerOutput<GetCastDetailsOutput>> getCastDetails(GetCastDetailsInput data) {
        MessengerInput<GetCastDetailsInput> input = new MessengerInput<>(auth);
        input.method = "getCastDetails";
        input.data = data;
        input.setVodInput();
        return restApiService.getCastDetails(AppFavorUtils.VOD_EXTERNAL_URL, input).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addServerErrorHandler());
    }

    public Observable<MessangerOutput<GetMediaListOutput>> getWishList(GetMediaListInput data) {
        MessengerInput<GetMediaListInput> input = new MessengerInput<>(auth);
        input.method = "getWishList";
        input.data = data;
        input.setVodInput();
        return restApiService.getWishList(AppFavorUtils.VOD_EXTERNAL_URL, input).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addServerErrorHandler());
    }

    /**
     * Same envelope type as getWishList; only the method string decides which list the server
     * returns.
     */
    public Observable<MessangerOutput<GetMediaListOutput>> search(GetMediaListInput data) {
        MessengerInput<GetMediaListInput> input = new MessengerInput<>(auth);
        input.method = "search";
        input.data = data;
        input.setVodInput();
        return restApiService.search(AppFavorUtils.VOD_EXTERNAL_URL, input).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addServerErrorHandler());
    }

    public Observable<MessangerOutput<GetCustomMenuItemsOutput>> getCustomMenuItems(GetCustomMenuItemsInput data) {
        MessengerInput<GetCustomMenuItemsInput> input = new MessengerInput<>(auth);
        input.method = "getCustomMenuItems";
        input.data = data;
        input.setVodInput();
        return restApiService.getCustomMenuItems(AppFavorUtils.VOD_EXTERNAL_URL, input).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addServerErrorHandler());
    }

    public Observable<MessangerOutput<GetListItemsOutput>> getListItems(GetListItemsInput data) {
        MessengerInput<GetListItemsInput> input = new MessengerInput<>(auth);
        input.method = "getListItems";
        input.data = data;
        input.setVodInput();
        return restApiService.getListItems(AppFavorUtils.VOD_EXTERNAL_URL, input).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addServerErrorHandler());
    }

    public Observable<MessangerOutput<GetListingOutput>> getListing(GetListingInput data) {
        MessengerInput<GetListingInput> input = new MessengerInput<>(auth);
        input.method = "getListing";
        input.data = data;
        input.setVodInput();
        return restApiService.getListing(AppFavorUtils.VOD_EXTERNAL_URL, input).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addServerErrorHandler());
    }

    public Observable<MessangerOutput<GetPlaySuggestedEpisodeOutput>> getPlaySuggestedEpisode(GetPlaySuggestedEpisodeInput data) {
        MessengerInput<GetPlaySuggestedEpisodeInput> input = new MessengerInput<>(auth);
        input.method = "getPlaySuggestedEpisode";
        input.data = data;
        input.setVodInput();
        return restApiService.getPlaySuggestedEpisode(AppFavorUtils.VOD_EXTERNAL_URL, input).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addServerErrorHandler());
    }

    public Observable<MessangerOutput<GetNextEpisodeInfoOutput>> getNextEpisodeInfo(GetNextEpisodeInput data) {
        MessengerInput<GetNextEpisodeInput> input = new MessengerInput<>(auth);
        input.method = "getNextEpisodeInfo";
        input.data = data;
        input.setVodInput();
        return restApiService.getNextEpisodeInfo(AppFavorUtils.VOD_EXTERNAL_URL, input).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addServerErrorHandler());
    }

    public Observable<MessangerOutput<GetNextMediaInfoOutput>> getNextMediaInfo(GetNextMediaInfoInput data) {
        MessengerInput<GetNextMediaInfoInput> input = new MessengerInput<>(auth);
        input.method = "getNextMediaInfo";
        input.data = data;
        input.setVodInput();
        return restApiService.getNextMediaInfo(AppFavorUtils.VOD_EXTERNAL_URL, input).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addServerErrorHandler());
    }

    public Observable<MessangerOutput<GetPlayInfoOutput>> getPlayInfo(GetPlayInfoInput data) {
        MessengerInput<GetPlayInfoInput> input = new MessengerInput<>(auth);
        input.method = "getPlayInfo";
        input.data = data;
        input.setVodInput();

        return restApiService.getPlayInfo(AppFavorUtils.VOD_EXTERNAL_URL, input).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addServerErrorHandler());
    }

    /**
     * Unlike the other VOD calls, it posts to a URL supplied by the caller rather than the fixed
     * external URL.
     */
    public Observable<MessangerOutput<GetPlayContentInfoOutput>> getPlayStreamInfo(String streamAddressIpTv, GetPlayContentInfoInput data) {
        MessengerInput<GetPlayContentInfoInput> input = new MessengerInput<>(auth);
        input.method = "getPlayStreamInfo";
        input.data = data;
        input.setVodInput();

        return restApiService.getPlayContentInfo(streamAddressIpTv, input).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addServerErrorHandler());
    }

    /**
     * Sends through the service method setPlayPosition. Like actionOnMedia, it discards the reply
     * and only reports completion or error.
     */
    public Completable setCurrentPlayTime(SetCurrentPlayTimeInput data) {
        MessengerInput<SetCurrentPlayTimeInput> input = new MessengerInput<>(auth);
        input.method = "setCurrentPlayTime";
        input.data = data;
        input.setVodInput();
        return restApiService.setPlayPosition(AppFavorUtils.VOD_EXTERNAL_URL, input).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addServerErrorHandler())
                .flatMapCompletable(new Function<MessangerOutput<Void>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(MessangerOutput<Void> voidMessangerOutput) throws Exception {
                        return Completable.complete();
                    }
                });
    }

    /**
     * Completable-only call: the reply is checked for status and then discarded.
     */
    public Completable setSessionPlayDuration(SetSessionPlayDurationInput data) {
        MessengerInput<SetSessionPlayDurationInput> input = new MessengerInput<>(auth);
        input.method = "setSessionPlayDuration";
        input.data = data;
        input.setVodInput();
        return restApiService.setSessionPlayDuration(AppFavorUtils.VOD_EXTERNAL_URL, input).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addServerErrorHandler())
                .flatMapCompletable(new Function<MessangerOutput<Void>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(MessangerOutput<Void> voidMessangerOutput) throws Exception {
                        return Completable.complete();
                    }
                });
    }

    /**
     * Completable-only call: the reply is checked for status and then discarded.
     */
    public Completable viewCommercial(ViewCommercialInput data) {
        MessengerInput<ViewCommercialInput> input = new MessengerInput<>(auth);
        input.method = "viewCommercial";
        input.data = data;
        input.setVodInput();
        return restApiService.viewCommercial(AppFavorUtils.VOD_EXTERNAL_URL, input).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addServerErrorHandler())
                .flatMapCompletable(new Function<MessangerOutput<Void>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(MessangerOutput<Void> voidMessangerOutput) throws Exception {
                        return Completable.complete();
                    }
                });
    }


    /**
     * Uses a separate path: the old base URL, credentials and token sent as a header map instead
     * of a MessengerInput, and IPTV-style status handling. It subscribes at once and reports
     * through the listener. A null value becomes an ERROR_TRY_AGAIN/SERVER_ERROR
     * ApiServerException, and stream errors are wrapped in a plain Exception.
     */
    public void getLinkObject(String shareString, final LoadListener<GetLinkObjectOutput> responseListener) {
        GetLinkObjectInput data = new GetLinkObjectInput();
        data.share_string = shareString;

        String url = AppFavorUtils.baseUrlOld + "/api/v3.0/getLinkObject";


        HashMap<String, String> map = new HashMap<>();
        map.put("username", "android");
        map.put("password", "YOUR_API_PASSWORD");
        map.put("Content-Type", "application/json");
        // The token header is added only when auth is non-empty, so the request can still go out
        // before sign-in.
        if (!TextUtils.isEmpty(auth)) {
            map.put("token", auth);
        }
        String app_ver = UpdateUtils.getAppVersion(ApplicationLoader.applicationContext);
        map.put("app_version", app_ver);

        DisposableObserver<GetLinkObjectOutput> disposable = restApiService.getLinkObject(url, map, data).compose(rxHelper.applySchedulers())
                .compose(rxHelper.addRegularRetryAndDelay())
                .compose(addServerErrorHandlerIptv())
                .subscribeWith(new DisposableObserver<GetLinkObjectOutput>() {
                    @Override
                    public void onNext(GetLinkObjectOutput value) {
                        if (value != null) {
                            responseListener.onDidLoad(value);
                        } else {
                            responseListener.onError(new ApiServerException(MessangerOutput.EnumStatus.ERROR_TRY_AGAIN, MessangerOutput.EnumStatusDet.SERVER_ERROR));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseListener.onError(new Exception(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // The subscription is tied to the current activity's composite disposable so it can be
        // disposed with that activity. When there is no activity it is not tracked and runs until
        // it finishes.
        if (ApplicationLoader.applicationActivity != null) {
            ApplicationLoader.applicationActivity.getMainCompositeDisposable().add(disposable);
        }
    }


    /**
     * IPTV counterpart of addServerErrorHandler: StatusOutput items are passed to
     * handlingOnResponseIptv, which never throws, so every item continues downstream whatever its
     * status.
     */
    public <T> ObservableTransformer<T, T> addServerErrorHandlerIptv() {
        ObservableTransformer<T, T> t = upstream -> upstream.map(t1 -> {
            if (t1 instanceof StatusOutput) {
                handlingOnResponseIptv((StatusOutput) t1);
            }
            return t1;
        });
        return t;
    }

    /**
     * Only the error status has a visible effect: a short Toast with the first error message,
     * shown when the list is non-empty, the message is non-null and an application context exists.
     * All other statuses pass without action.
     */
    public final void handlingOnResponseIptv(StatusOutput data) {
        switch (data.status) {
            case error:
                if (data.errors != null && data.errors.size() > 0 && data.errors.get(0).errorMessage != null && ApplicationLoader.applicationContext != null) {
                    Toast.makeText(ApplicationLoader.applicationContext, data.errors.get(0).errorMessage, Toast.LENGTH_SHORT).show();
                }
                break;
            case ok:
                break;
            case invalid_token:
                break;
            case invalid_username_or_pass:
                break;
            case invalid_header:
                break;
            case access_denied:
                break;
            case duplicate_request:
                break;
            case show_message:
                break;
        }
    }

    /**
     * The interceptor refuses every request whenever this returns false.
     */
    public final boolean isSigntureOk() {
        return true;
    }

    /**
     * Gson maps the JSON strings "0" to "7" to these constants through SerializedName; value keeps
     * the same number for code that needs it as an int.
     */
    public enum StatusEnum {
        @SerializedName("0")
        error(0),
        @SerializedName("1")
        ok(1),
        @SerializedName("2")
        invalid_token(2),
        @SerializedName("3")
        invalid_username_or_pass(3),
        @SerializedName("4")
        invalid_header(4),
        @SerializedName("5")
        access_denied(5),
        @SerializedName("6")
        duplicate_request(6),
        @SerializedName("7")
        show_message(7);

        public int value;

        StatusEnum(int value) {
            this.value = value;
        }

    }

    /**
     * Status wrapper read by the IPTV handler. status defaults to ok, so a reply with no status
     * field counts as success.
     */
    public static class StatusOutput {

        @SerializedName("status")
        public StatusEnum status = StatusEnum.ok;

        @SerializedName("status_message")
        public String status_message;

        @SerializedName("status_link")
        public LinkObject status_link;

        @SerializedName("errors")
        public ArrayList<Error> errors;

        /**
         * Only error_message is mapped; handlingOnResponseIptv reads it from the first entry of
         * errors.
         */
        public class Error {
            @SerializedName("error_message")
            public String errorMessage;


        }

    }
}
