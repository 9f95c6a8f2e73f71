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

    public static volatile MainClickHandler[] Instance = new MainClickHandler[1];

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

    public void onLinkClick(LinkObject link){
        onLinkClick(null,link);
    }
    public void onLinkClick(MainActivity th,LinkObject lo){
        if (lo == null){
            return;
        }
        try {
            AndroidUtilities.runOnUIThread(() -> {
                if (lo.getIf_supported_link()!=null || lo.getNot_supported_link()!=null) {
                    boolean l =false;
                    if (lo.getIf_supported_link()!=null) {
                        l = onLinkClickInternal(th, lo.getIf_supported_link(), false);
                    }
                    if (!l) {
                        l = onLinkClickInternal(th, lo, lo.getNot_supported_link() == null);
                    }
                    if (!l && lo.getNot_supported_link()!=null){
                        onLinkClickInternal(th,lo.getNot_supported_link(),true);
                    }
                } else {
                    onLinkClickInternal(th,lo,true);
                }
            });
        }catch (Exception e){
            MyLog.handleException(e);
        }

    }

    public final boolean onLinkClickInternal(MainActivity th, LinkObject lo, boolean show_toast){
        boolean setChanged = false;


        if (ApplicationLoader.applicationActivity==null){
            return true;
        }
        if (th==null){
            th = ApplicationLoader.applicationActivity;
        }
        try {
            if (lo!=null){
                setChanged = true;
                if (lo.getType()== LinkObject.TypeEnum.url){
                    openUrl(lo.getLink_url(),true);
                } else if (lo.getType()== LinkObject.TypeEnum.vod_play_media){
                    if (lo.getVod_play_media_data()!=null){
                        openPlayer(lo.getVod_play_media_data().getMedia_id(),lo.getVod_play_media_data().getType(),null,null,false,true,null,null);
                    }
                } else if (lo.getType()== LinkObject.TypeEnum.vod_list){
                    if (lo.getVod_list_data() != null) {
                        changeFragment(ApplicationLoader.applicationActivity,GridFragment.Companion.newInstance(lo.getVod_list_data()));
                    }
                } else if (lo.getType()== LinkObject.TypeEnum.vod_main_media){
                    if (lo.getVod_main_media_data() != null) {
                        if (lo.getVod_main_media_data().getData_type() == VodBriefMediaDataInLink.VodBriefMediaDataTypeEnum.ID && lo.getVod_main_media_data().getMedia_id()!=null) {
                            changeFragment(th,MediaDetailsFragment.Companion.newInstance(lo.getVod_main_media_data().getMedia_id(),null,null));
                        } else if(lo.getVod_main_media_data().getData_type() == VodBriefMediaDataInLink.VodBriefMediaDataTypeEnum.ShareString && lo.getVod_main_media_data().getShare_string()!=null){
                            changeFragment(th,MediaDetailsFragment.Companion.newInstance(null,lo.getVod_main_media_data().getShare_string(),null));
                        }
                    }
                } else if (lo.getType() == LinkObject.TypeEnum.vod_wishlist){
                    changeFragment(th,new WishListFragment());
                } else if (lo.getType()!=LinkObject.TypeEnum.none){
                    setChanged = false;
                }

                if (!setChanged){
                    if (show_toast) {
                        Toast.makeText(th, "لطفا برای دسترسی به این قسمت به روز رسانی کنید", Toast.LENGTH_SHORT).show();
                    }
                    return false;
                }
            }
        }catch (Exception e){
            MyLog.handleException(e);
            return false;
        }
        return setChanged;
    }

    public static void changeFragment(MainActivity act, Fragment f){

        if (act!=null && f!=null){
            act.changeFragment(f,false,false);
        }
    }

    public static void openPlayer(String media_id, GetPlayInfoInput.TypeEnum type, String affiliate_user, AlertDialog loadingDialog, boolean canPreview, boolean showToast, DisposableObserver[] req, VodPlayerDelegate delegate ){
        if (media_id==null || TextUtils.isEmpty(media_id) || ApplicationLoader.applicationActivity==null ){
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
        AlertDialog finalLld = lld;
        AndroidUtilities.runOnUIThread(()->{

            if (finalLld!=null){
                try {
                    finalLld.show();
                }catch (Exception e){

                }

            }

            DisposableObserver<MessangerOutput<GetPlayInfoOutput>> d = ApiRequestMessangerRx.getInstance(UserConfig.selectedAccount).getPlayInfo(new GetPlayInfoInput(media_id,type,affiliate_user))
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
                req[0] = d;
            }

            if (finalLld!=null) {
                finalLld.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        d.dispose();
                    }
                });
            }
        });


    }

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

    public boolean openUrl(String route,boolean useCustomSchemaForTelegram){

        String url = route;

        try {
            if (!url.startsWith("http") && !url.contains("://")) {
                url = "http://" + url;
            }
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = (uri.getHost() != null ? uri.getHost().toLowerCase() : null);
            String scheme2 = (scheme != null ? scheme.toLowerCase() : null);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));

            if (scheme2 != null && scheme2.equals("intent")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            }

            if (ApplicationLoader.applicationActivity != null && (scheme2 != null && scheme2.equals(LocaleController.getString(R.string.appIntentSchem)) || host != null && scheme2 != null && (scheme2.equals("http") || scheme2.equals("https")) &&
                    host.equals(LocaleController.getString(R.string.appIntentGo)))
            ){
                intent.setComponent(new ComponentName(ApplicationLoader.applicationContext.getPackageName(), MainActivity.class.getName()));
                ApplicationLoader.applicationActivity.startActivity(intent);
                return true;
            }


            try {
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ApplicationLoader.applicationActivity.startActivity(intent1);
            } catch (Exception e) {
                MyLog.handleException(e);
            }
        }catch (Exception e){
            MyLog.handleException(e);
        }
        return false;
    }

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
