/*
 * Routes link objects to in-app screens, the media player or outside URLs. onLinkClick posts to
 * the UI thread and tries up to three links in turn: the link's supported variant, the link
 * itself, then its unsupported fallback. Each try goes through onLinkClickInternal, which switches
 * on the link type. Playback goes through openPlayer, which asks the server for play info and then
 * opens the player fragment or shows an access or login dialog. getLinkByShareString resolves a
 * share string in the background and feeds the result back into onLinkClick. Nearly every path
 * depends on ApplicationLoader.applicationActivity being set.
 */
package com.example.vod.controller;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.rbmain.tv.R;

import com.example.vod.ApplicationLoader;
import com.example.vod.common.utils.LocaleController;
import com.example.vod.logger.MyLog;
import com.example.vod.pages.MediaDetailsFragment;
import com.example.vod.pages.category.GridFragment;
import com.example.vod.pages.main.MainActivity;
import com.example.vod.pages.player.PlaybackVideoFragment;
import com.example.vod.pages.wishlist.WishListFragment;
import com.example.vod.utils.AlertCreator;
import com.example.vod.utils.AndroidUtilities;
import com.example.vod.vod.ApiRequestMessangerRx;
import com.example.vod.vod.ApiServerException;
import com.example.vod.vod.UserConfig;
import com.example.vod.vod.Utilities;
import com.example.vod.vod.domain.basemodel.MessangerOutput;
import com.example.vod.vod.domain.model.LinkObject;
import com.example.vod.vod.domain.model.VodBriefMediaDataInLink;
import com.example.vod.vod.domain.model.input.GetPlayInfoInput;
import com.example.vod.vod.domain.model.output.GetLinkObjectOutput;
import com.example.vod.vod.domain.model.output.GetPlayInfoOutput;
import com.example.vod.vod.util.AlertDialog;
import com.example.vod.vod.util.LoadListener;

import io.reactivex.observers.DisposableObserver;

public class MainClickHandler extends BaseController {

    /**
     * The array has a single slot, so only index 0 works in getInstance; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static volatile MainClickHandler[] Instance = new MainClickHandler[1];

    /**
     * Lazily creates the handler for the index. The second read inside the lock stops two threads
     * that both saw null from each creating a handler.
     */
    public static MainClickHandler getInstance(int num) {
        MainClickHandler localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (MainClickHandler.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new MainClickHandler(num);
                }
            }
        }
        return localInstance;
    }

    public MainClickHandler(int num) {
        super(num);
        currentAccount = num;
    }

    /**
     * A null activity makes onLinkClickInternal fall back to
     * ApplicationLoader.applicationActivity.
     */
    public void onLinkClick(LinkObject link){
        onLinkClick(null,link);
    }
    public void onLinkClick(MainActivity activity,LinkObject link){
        if (link == null){
            return;
        }
        try {
            AndroidUtilities.runOnUIThread(() -> {
                // Example: a link with both a supported and an unsupported variant first tries the
                // supported one with no toast. If that fails, it tries the link itself, still with
                // no toast because a fallback exists. Only the final fallback try may show the
                // update toast.
                if (link.getIf_supported_link()!=null || link.getNot_supported_link()!=null) {
                    boolean handled =false;
                    if (link.getIf_supported_link()!=null) {
                        handled = onLinkClickInternal(activity, link.getIf_supported_link(), false);
                    }
                    if (!handled) {
                        handled = onLinkClickInternal(activity, link, link.getNot_supported_link() == null);
                    }
                    if (!handled && link.getNot_supported_link()!=null){
                        onLinkClickInternal(activity,link.getNot_supported_link(),true);
                    }
                } else {
                    onLinkClickInternal(activity,link,true);
                }
            });
        }catch (Exception e){
            MyLog.handleException(e);
        }

    }

    /**
     * Returns true when the link counts as handled, which tells onLinkClick to stop trying
     * fallbacks. A null link returns false. A link of type none returns true without doing
     * anything. A known type whose data object is null also returns true.
     */
    public final boolean onLinkClickInternal(MainActivity activity, LinkObject link, boolean show_toast){
        boolean setChanged = false;


        // With no application activity there is nothing to navigate in, so the link is reported as
        // handled and no fallback runs.
        if (ApplicationLoader.applicationActivity==null){
            return true;
        }
        if (activity==null){
            activity = ApplicationLoader.applicationActivity;
        }
        try {
            if (link!=null){
                setChanged = true;
                if (link.getType()== LinkObject.TypeEnum.url){
                    openUrl(link.getLink_url(),true);
                } else if (link.getType()== LinkObject.TypeEnum.vod_play_media){
                    if (link.getVod_play_media_data()!=null){
                        openPlayer(link.getVod_play_media_data().getMedia_id(),link.getVod_play_media_data().getType(),null,null,false,true,null,null);
                    }
                } else if (link.getType()== LinkObject.TypeEnum.vod_list){
                    if (link.getVod_list_data() != null) {
                        changeFragment(ApplicationLoader.applicationActivity,GridFragment.Companion.newInstance(link.getVod_list_data()));
                    }
                } else if (link.getType()== LinkObject.TypeEnum.vod_main_media){
                    if (link.getVod_main_media_data() != null) {
                        if (link.getVod_main_media_data().getData_type() == VodBriefMediaDataInLink.VodBriefMediaDataTypeEnum.ID && link.getVod_main_media_data().getMedia_id()!=null) {
                            changeFragment(activity,MediaDetailsFragment.Companion.newInstance(link.getVod_main_media_data().getMedia_id(),null,null));
                        } else if(link.getVod_main_media_data().getData_type() == VodBriefMediaDataInLink.VodBriefMediaDataTypeEnum.ShareString && link.getVod_main_media_data().getShare_string()!=null){
                            changeFragment(activity,MediaDetailsFragment.Companion.newInstance(null,link.getVod_main_media_data().getShare_string(),null));
                        }
                    }
                } else if (link.getType() == LinkObject.TypeEnum.vod_wishlist){
                    changeFragment(activity,new WishListFragment());
                } else if (link.getType()!=LinkObject.TypeEnum.none){
                    setChanged = false;
                }

                if (!setChanged){
                    if (show_toast) {
                        Toast.makeText(activity, "لطفا برای دسترسی به این قسمت به روز رسانی کنید", Toast.LENGTH_SHORT).show();
                    }
                    return false;
                }
            }
        }catch (Exception e){
            // Any exception counts as not handled, so the caller goes on to the next fallback
            // link.
            MyLog.handleException(e);
            return false;
        }
        return setChanged;
    }

    /**
     * Does nothing when either argument is null, so callers can pass a possibly missing activity.
     */
    public static void changeFragment(MainActivity act, Fragment f){

        if (act!=null && f!=null){
            act.changeFragment(f,false,false);
        }
    }

    /**
     * Fetches play info for the media and then opens the player, shows the no-access dialog, or
     * asks the user to log in. If req is given, slot 0 receives the subscribed observer so the
     * caller can dispose of it. When no dialog is passed and showToast is true, a loading dialog
     * is created here.
     */
    public static void openPlayer(String mediaId, GetPlayInfoInput.TypeEnum type, String trackId, AlertDialog loadingDialog, boolean canPreview, boolean showToast, DisposableObserver[] req, VodPlayerDelegate delegate ){
        // On early exit a caller-supplied dialog is still dismissed on the UI thread, so it does
        // not stay on screen.
        if (mediaId==null || TextUtils.isEmpty(mediaId) || ApplicationLoader.applicationActivity==null ){
            if (loadingDialog!=null) {
                AndroidUtilities.runOnUIThread(() -> {
                    try {
                        loadingDialog.dismiss();
                    }catch (Exception e){}
                });
            }
            return;
        }
        AlertDialog lld = loadingDialog;
        if (loadingDialog == null && showToast){

            lld = new AlertDialog(ApplicationLoader.applicationActivity,3);

        }
        // The lambdas below need an effectively final reference, so lld is copied into finalLld.
        AlertDialog finalLld = lld;
        AndroidUtilities.runOnUIThread(()->{

            if (finalLld!=null){
                try {
                    finalLld.show();
                }catch (Exception e){

                }

            }

            // Dialog handling and the subscription both run inside the UI runnable. Each callback
            // posts its dismiss back to the UI thread because the thread the callbacks arrive on
            // is decided by getPlayInfo.
            DisposableObserver<MessangerOutput<GetPlayInfoOutput>> request = ApiRequestMessangerRx.getInstance(UserConfig.selectedAccount).getPlayInfo(new GetPlayInfoInput(mediaId,type,trackId))
                    .subscribeWith(new DisposableObserver<MessangerOutput<GetPlayInfoOutput>>() {
                        @Override
                        public void onNext(MessangerOutput<GetPlayInfoOutput> data) {
                            if (finalLld!=null){
                                AndroidUtilities.runOnUIThread(()->{
                                    try {
                                        finalLld.dismiss();
                                    }catch (Exception e){

                                    }
                                });
                            }
                            // If the response carries no data, the only effect is that the dialog
                            // is dismissed.
                            if (data.data!=null){
                                if (data.data.getHasAccess()) {
                                    changeFragment(ApplicationLoader.applicationActivity, PlaybackVideoFragment.Companion.newInstance(data.data.getMedia(), data.data, null ));
                                } else {
                                    showNoAccessMediaDialog(data.data);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (finalLld!=null){
                                AndroidUtilities.runOnUIThread(()->{
                                    try {
                                        finalLld.dismiss();
                                    }catch (Exception e2){

                                    }
                                });
                            }
                            // Only a server exception with status INVALID_INPUT leads to the login
                            // prompt. Other errors just close the dialog.
                            if (e instanceof ApiServerException) {
                                if (((ApiServerException) e).status_det== MessangerOutput.EnumStatusDet.INVALID_INPUT){
                                    showLoginDialog();
                                }
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

            if (req!=null) {
                req[0] = request;
            }

            // Dismissing the dialog, whether by the user or from onNext or onError, disposes the
            // request, so closing the loader cancels a call still in flight. Without a dialog,
            // only the req slot allows cancelling.
            if (finalLld!=null) {
                finalLld.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        request.dispose();
                    }
                });
            }
        });


    }

    /**
     * Does nothing when the output or the application activity is null.
     */
    public static void showNoAccessMediaDialog(GetPlayInfoOutput output) {
        if (output!=null && ApplicationLoader.applicationActivity!=null) {
            AlertCreator.showNotAccessDialog(ApplicationLoader.applicationActivity,output.getAccessMessageText(),output.getAccessMessageUrl(), output.getAccessMessageLink());
        }
    }

    public static void showLoginDialog() {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ApplicationLoader.applicationActivity);
        builder.setTitle(LocaleController.getString(R.string.app_name));

        builder.setMessage("جهت مشاهده ابتدا لاگین کنید.");
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The activity is checked again at click time because it may have gone away while
                // the dialog was open.
                if (ApplicationLoader.applicationActivity == null) {
                    return;
                }
                ApplicationLoader.applicationActivity.presentProfile();
            }
        });
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        builder.show();
    }

    public interface VodPlayerDelegate{



    }

    /**
     * Opens a route either inside this app or in an outside viewer. It returns true only when the
     * route was sent to this app's MainActivity.
     */
    public boolean openUrl(String route,boolean useCustomSchemaForTelegram){

        String url = route;

        try {
            if (!url.startsWith("http") && !url.contains("://")) {
                url = "http://" + url;
            }
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = (uri.getHost() != null ? uri.getHost().toLowerCase() : null);
            String lowerScheme = (scheme != null ? scheme.toLowerCase() : null);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));

            // An intent: URI replaces the plain view intent with the full intent parsed from the
            // URI string.
            if (lowerScheme != null && lowerScheme.equals("intent")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            }

            // Routes internally when the scheme equals the app's own scheme string resource. It
            // also routes internally for http or https links whose host equals the app's host
            // string resource. In both cases the component is pinned to MainActivity in this
            // package.
            if (ApplicationLoader.applicationActivity != null && (lowerScheme != null && lowerScheme.equals(LocaleController.getString(R.string.appIntentSchem)) || host != null && lowerScheme != null && (lowerScheme.equals("http") || lowerScheme.equals("https")) &&
                    host.equals(LocaleController.getString(R.string.appIntentGo)))
            ){
                intent.setComponent(new ComponentName(ApplicationLoader.applicationContext.getPackageName(), MainActivity.class.getName()));
                ApplicationLoader.applicationActivity.startActivity(intent);
                return true;
            }


            // Every other route uses a fresh ACTION_VIEW intent on the URL. A failure to start it
            // is logged. This path returns false even when the activity starts.
            try {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ApplicationLoader.applicationActivity.startActivity(viewIntent);
            } catch (Exception e) {
                MyLog.handleException(e);
            }
        }catch (Exception e){
            MyLog.handleException(e);
        }
        return false;
    }

    /**
     * Runs the lookup on the core queue and hops to the UI thread with the result. It dispatches
     * through onLinkClick only when the link exists and is non-null. Errors are ignored.
     */
    public void getLinkByShareString(String shareString){

        Utilities.coreQueue.postRunnable(()->{
            getApiRequestMessangerRx().getLinkObject(shareString, new LoadListener<GetLinkObjectOutput>() {
                @Override
                public void onDidLoad(GetLinkObjectOutput result) {
                    AndroidUtilities.runOnUIThread(
                            ()->{
                                if (result.exist && result.link!=null) {
                                    onLinkClick(result.link);
                                }
                            }
                    );

                }

                @Override
                public void onError(Exception ex) {

                }
            });
        });
    }
}
