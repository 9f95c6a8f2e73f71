/*
 * Builds an account screen entirely in code, with two side-by-side panels. One panel shows the
 * stored user's name, phone and avatar, the paid and network subscription status, and a logout
 * button; the other shows a QR code for a purchase link. onCreateView builds both panels, which
 * assign the public view fields, and then setUserData fills those fields from AppPreferences and
 * from the last received subscriptionInfo. The fragment listens for accountInfoDidLoad and
 * requests account info through LoginUtils. Each notification stores the new subscription info and
 * runs setUserData again, and onDestroy removes the listener.
 */
package com.example.vod.pages.profile;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.example.vod.utils.AndroidUtilities.dp;
import static com.example.vod.utils.LayoutHelper.createFrame;
import static com.example.vod.utils.LayoutHelper.createLinear;
import static com.example.vod.utils.NumberUtils.toPersian;
import static com.example.vod.utils.ViewHelper.createTextViewWhite;
import static com.example.vod.utils.VodViewExtensionsKt.getBackgroundColor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.rbmain.tv.R;

import com.example.vod.base.BaseFragment;
import com.example.vod.controller.AppPreferences;
import com.example.vod.presenters.views.VodTimerCell;
import com.example.vod.utils.DateFormatUtils;
import com.example.vod.utils.GlideHelper;
import com.example.vod.utils.NumberUtils;
import com.example.vod.utils.QRCodeHelper;
import com.example.vod.utils.SpanHelper;
import com.example.vod.utils.Theme;
import com.example.vod.vod.UserConfig;
import com.example.vod.vod.domain.model.LinkObject;
import com.example.vod.vod.domain.model.SubscriptionInfoObject;
import com.example.vod.vod.domain.model.UserObject;
import com.example.vod.vod.domain.model.output.GetAccountInfoOutput;
import com.example.vod.vod.util.LoginUtils;
import com.example.vod.vod.util.NotificationCenter;

public class ProfileFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * These views are null until createInfoView and createBuySubscriptionView run. The setters
     * below dereference them without checks, except textViewNetworkSub, so they must only be
     * called after onCreateView has built the layout.
     */
    public TextView nameTextView;
    public TextView phoneTextView;
    public ImageView profileImageView;
    public ImageView imageViewQr;
    public TextView subStatus;
    public TextView textViewEndSubs;
    public TextView textViewNetworkSub;
    public TextView remainingTextView;
    /**
     * Holds the most recent bitmap from setBarcode; it is replaced on every call with a non-null
     * link.
     */
    public Bitmap qrCode;


    public ProfileFragment() {
        setFragmentName("ProfileFragment");
    }

    @Override
    public boolean needHeader() {
        return false;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Clears whatever the container already holds before this fragment's content is inflated
        // into it.
        if (container != null) {
            container.removeAllViews();
        }

        // The layout is inflated with attachToRoot false, so the returned group is attached by the
        // caller and the generated views are added on top of it.
        ViewGroup contentGroup = (ViewGroup) inflater.inflate(R.layout.fragment_login, container, false);
        contentGroup.setBackgroundColor(getBackgroundColor(this));

        FrameLayout rootView = new FrameLayout(getContext());
        contentGroup.addView(rootView, createFrame(MATCH_PARENT, MATCH_PARENT));

        LinearLayout parentLayout = new LinearLayout(getContext());
        parentLayout.setOrientation(LinearLayout.HORIZONTAL);
        parentLayout.setGravity(Gravity.CENTER);
        rootView.addView(parentLayout, createFrame(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER));

        // Both panels are 350 wide and placed in a centered horizontal row, each with an 8 margin
        // on its outer side.
        parentLayout.addView(createInfoView(), createLinear(350, MATCH_PARENT, Gravity.RIGHT, 8, 0, 0, 0));
        parentLayout.addView(createBuySubscriptionView(), createLinear(350, MATCH_PARENT, Gravity.LEFT, 0, 0, 8, 0));
        // This must run after both create calls, because it writes to subStatus, textViewEndSubs,
        // remainingTextView, and to imageViewQr through setBarcode. On this first pass
        // subscriptionInfo is normally still null, so the inactive status is shown until a
        // notification arrives.
        setUserData();
        return contentGroup;
    }

    /**
     * Builds a focusable bordered button whose only action is to log out the currently selected
     * account through LoginUtils.
     */
    public final View createLogoutView() {
        FrameLayout rootView = new FrameLayout(getContext());
        rootView.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.bg_gray_with_border_blue_selector2));
        rootView.setPadding(dp(4), dp(4), dp(4), dp(4));
        TextView textView = createTextViewWhite(getContext(), 17, false);
        textView.setText("\u062e\u0631\u0648\u062c \u0627\u0632 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc");
        textView.setPadding(dp(4), dp(4), dp(4), dp(4));
        textView.setGravity(Gravity.CENTER);
        rootView.addView(textView, createFrame(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER));
        // Focusability is needed so the button can be reached and clicked with key navigation as
        // well as touch.
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginUtils.getInstance(UserConfig.selectedAccount).logout();
            }
        });
        return rootView;
    }

    /**
     * Creates the three status lines and assigns subStatus, textViewEndSubs and remainingTextView.
     * createInfoView calls this before createSubscriptionStatusView, so textViewEndSubs already
     * exists when setNetworkSubInfoText recolors it.
     */
    public final View createSubscriptionView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        subStatus = createTextViewWhite(getContext(), 15, false);
        subStatus.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.addView(subStatus, createLinear(MATCH_PARENT, WRAP_CONTENT, 0f, Gravity.CENTER));

        textViewEndSubs = createTextViewWhite(getContext(), 15, false);
        textViewEndSubs.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.addView(textViewEndSubs, createLinear(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER));

        remainingTextView = createTextViewWhite(getContext(), 15, false);
        remainingTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.addView(remainingTextView, createLinear(MATCH_PARENT, WRAP_CONTENT, 0f, Gravity.CENTER));

        return linearLayout;
    }

    /**
     * Creates the single network-subscription line and also fires an account-info request. This
     * request happens before createInfoView registers its observer.
     */
    public final View createSubscriptionStatusView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        textViewNetworkSub = createTextViewWhite(getContext(), 15, false);
        textViewNetworkSub.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.addView(textViewNetworkSub, createLinear(MATCH_PARENT, WRAP_CONTENT, 0f, Gravity.CENTER));

        callGetAccountInfo();
        return linearLayout;
    }

    /**
     * Returns early while the view is not built or no info has arrived. A null flag, or a fragment
     * that has no context, blanks the line.
     */
    public final void setNetworkSubInfoText(SubscriptionInfoObject subscriptionInfo) {
        if (textViewNetworkSub == null) return;
        if (subscriptionInfo == null) return;

        Boolean hasNetworkSubscription = subscriptionInfo.getHasNetworkSubscription();
        if (hasNetworkSubscription == null || getContext() == null) {
            textViewNetworkSub.setText("");
            return;
        }

        // Formats the message by putting the display name in its %s slot, then colors just that
        // name. It finds the name's start with indexOf, so the first occurrence in the message is
        // the one colored.
        if (hasNetworkSubscription) {
            String networkSubscriptionType = subscriptionInfo.getNetworkSubscriptionType();
            String networkName = getNetworkName(networkSubscriptionType);
            int color = getNetworkNameColor(networkSubscriptionType);
            String networksubMsg =
                    "\u0628\u0627 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a %s \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0628\u062f\u0648\u0646 \u062e\u0631\u06cc\u062f \u0627\u0634\u062a\u0631\u0627\u06a9 \u0648 \u0628\u0647 \u0635\u0648\u0631\u062a \u0631\u0627\u06cc\u06af\u0627\u0646 \u0641\u06cc\u0644\u0645 \u0647\u0627 \u0631\u0627 \u062a\u0645\u0627\u0634\u0627 \u06a9\u0646\u06cc\u062f.";
            String message = String.format(networksubMsg, networkName);

            SpannableString spannedText;
            // An empty name, for example from a null type, would make the span range zero-length,
            // so plain text is used instead.
            if (!networkName.isEmpty())
                spannedText = SpanHelper.makeWithColorAndRelativeSize(message, message.indexOf(networkName),
                        message.indexOf(networkName) + networkName.length(),
                        color,
                        1.f
                );
            else
                spannedText = new SpannableString(message);

            // Colors the expiry line with the network's color. That line is also hidden in the
            // paid branch of setUserData.
            textViewEndSubs.setTextColor(getNetworkNameColor(networkSubscriptionType));
            textViewNetworkSub.setText(spannedText);
        } else {
            textViewNetworkSub.setText("");
        }
    }

    /**
     * Maps each known network identifier to a fixed display string. null becomes empty, and any
     * unknown identifier is returned unchanged, so the message always contains something for a
     * non-null type.
     */
    public final String getNetworkName(String networkSubscriptionType) {
        if (networkSubscriptionType == null) return "";
        switch (networkSubscriptionType) {
            case "Shatel": {
                return "\u0634\u0627\u062a\u0644";
            }
            case "Taliya": {
                return "\u062a\u0627\u0644\u06cc\u0627";
            }
            case "Rightel": {
                return "\u0631\u0627\u06cc\u062a\u0644";
            }
            case "Mobinnet": {
                return "\u0645\u0628\u06cc\u0646 \u0646\u062a";
            }
            case "MCI": {
                return "\u0647\u0645\u0631\u0627\u0647 \u0627\u0648\u0644";
            }
            case "MTN": {
                return "\u0627\u06cc\u0631\u0627\u0646\u0633\u0644";
            }
            case "TCI": {
                return "\u0645\u062e\u0627\u0628\u0631\u0627\u062a";
            }
        }
        return networkSubscriptionType;
    }

    /**
     * Only three identifiers get their own parsed color. null and every other value, including the
     * other names known to getNetworkName, fall back to white.
     */
    public final int getNetworkNameColor(String networkSubscriptionType) {
        if (networkSubscriptionType == null) return Color.WHITE;
        switch (networkSubscriptionType) {
            case "Rightel": {
                return Color.parseColor(
                        "#941063"
                );
            }
            case "MCI": {
                return Color.parseColor(
                        "#57c5d0"
                );
            }
            case "MTN": {
                return Color.parseColor(
                        "#ffaa3f"
                );
            }
        }
        return Color.WHITE;
    }

    /**
     * Scopes the request to this fragment's composite disposable. The result is not returned here;
     * it is expected to come back through the accountInfoDidLoad notification.
     */
    public final void callGetAccountInfo() {
        LoginUtils.getInstance(UserConfig.selectedAccount).getAccountInfo(getFragmentCompositeDisposable());
    }

    /**
     * Encodes the string as a 200-size QR bitmap and shows it in imageViewQr. imageViewQr is only
     * created by createBuySubscriptionView, so that must have run first.
     */
    public final void setBarcode(String string) {
        if (string == null) {
            return;
        }
        qrCode = QRCodeHelper.INSTANCE.encodeAsBitmap(string, 200);
        imageViewQr.setImageBitmap(qrCode);
    }

    /**
     * Builds the purchase panel, a caption above a 200 by 200 white rounded slot, and assigns
     * imageViewQr. The slot stays empty until setBarcode gets a link.
     */
    public final View createBuySubscriptionView() {
        FrameLayout rootView = new FrameLayout(getContext());
        rootView.setPadding(dp(16), dp(16), dp(16), dp(16));
        rootView.setBackground(Theme.createRoundRectGray(dp(16)));

        LinearLayout linearLayout = new LinearLayout(getContext());
        rootView.addView(linearLayout, createFrame(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER));

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView buySub = createTextViewWhite(getContext(), 15, false);
        buySub.setText("\u0628\u0631\u0627\u06cc \u062e\u0631\u06cc\u062f \u0627\u0634\u062a\u0631\u0627\u06a9 \u0628\u0627 \u062f\u0648\u0631\u0628\u06cc\u0646 \u06af\u0648\u0634\u06cc \u062e\u0648\u062f \u06a9\u062f \u0632\u06cc\u0631 \u0631\u0627 \u0627\u0633\u06a9\u0646 \u06a9\u0646\u06cc\u062f.");
        buySub.setGravity(Gravity.CENTER);
        linearLayout.addView(buySub, createLinear(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 8, 0, 0));

        imageViewQr = new ImageView(getContext());
        imageViewQr.setBackground(Theme.createRoundRectDrawable(8, Color.WHITE));
        linearLayout.addView(imageViewQr, createLinear(200, 200, Gravity.CENTER_HORIZONTAL, 0, 24, 0, 16));

        return rootView;
    }

    /**
     * Stacks the avatar, name, phone, the two subscription views and the logout button. It also
     * registers this fragment for accountInfoDidLoad on NotificationCenter instance 0.
     */
    public final View createInfoView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackground(Theme.createRoundRectGray(dp(16)));
        linearLayout.setPadding(dp(16), dp(16), dp(16), dp(16));

        profileImageView = new ImageView(getContext());
        profileImageView.setImageResource(R.drawable.ic_cast_place_holder);
        // The placeholder shows until setUserData loads the avatar with Glide, which also uses it
        // as the fallback.
        linearLayout.addView(profileImageView, createLinear(30, 30, Gravity.CENTER_HORIZONTAL));


        FrameLayout nameFrame = new FrameLayout(getContext());

        nameTextView = createTextViewWhite(getContext(), 15, false);
        nameTextView.setHint("\u0646\u0627\u0645 \u0648 \u0646\u0627\u0645 \u062e\u0627\u0646\u0648\u0627\u062f\u06af\u06cc");
        nameTextView.setGravity(Gravity.CENTER);
        nameFrame.addView(nameTextView, createFrame(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        linearLayout.addView(nameFrame, createLinear(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 4, 0, 0));

        FrameLayout phoneFrame = new FrameLayout(getContext());

        phoneTextView = createTextViewWhite(getContext(), 15, false);
        phoneTextView.setHint("\u0634\u0645\u0627\u0631\u0647 \u0645\u0648\u0628\u0627\u06cc\u0644");
        // Forces left-to-right direction so that the '+' prefix added by setPhoneTextView stays in
        // front of the digits.
        phoneTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
        phoneTextView.setGravity(Gravity.CENTER);
        phoneFrame.addView(phoneTextView, createFrame(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        linearLayout.addView(phoneFrame, createLinear(MATCH_PARENT, WRAP_CONTENT));

        linearLayout.addView(createSubscriptionView(), createLinear(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 24, 0, 0));
        linearLayout.addView(createSubscriptionStatusView(), createLinear(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 24, 0, 0));
        linearLayout.addView(createLogoutView(), createLinear(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 24, 0, 0));

        // Registration comes before the second request below, so a result posted after that
        // request reaches didReceivedNotification. The matching removal is in onDestroy and uses
        // the same instance 0.
        NotificationCenter.getInstance(0).addObserver(this, NotificationCenter.accountInfoDidLoad);
        callGetAccountInfo();

        return linearLayout;
    }

    /**
     * Last subscription info received from a notification; null until the first one arrives.
     * setUserData reads it on every pass.
     */
    public SubscriptionInfoObject subscriptionInfo;

    /**
     * Redraws everything from current state: user fields first, then the network line, then the QR
     * code, and last the paid status. It is safe to call repeatedly, since each branch overwrites
     * or clears the texts it owns.
     */
    public final void setUserData() {
        UserObject userObject = AppPreferences.getInstance(UserConfig.selectedAccount).getUser();
        if (userObject != null) {
            setNameTextView(userObject.getNameString());
            setPhoneTextView(userObject.getPhoneString());
            GlideHelper.loadCircle(getContext(),
                    profileImageView, userObject.getAvatarUrl(), R.drawable.ic_cast_place_holder);
        } else {
            setNameTextView("\u0646\u0627\u0645\u0634\u062e\u0635");
            setPhoneTextView("");
        }

        setNetworkSubInfoText(subscriptionInfo);
        // The QR code is set only when a purchase link exists, is of type url and has a non-null
        // link_url. Otherwise the previous bitmap, if any, stays in place.
        if (subscriptionInfo != null && subscriptionInfo.getBuySubscriptionUrl() != null) {
            if (subscriptionInfo.getBuySubscriptionUrl().getType() == LinkObject.TypeEnum.url) {
                if (subscriptionInfo.getBuySubscriptionUrl().getLink_url() != null)
                    setBarcode(subscriptionInfo.getBuySubscriptionUrl().getLink_url());
            }
        }

        // A null info object, a null paid flag and a false flag all lead to the same inactive
        // display.
        if (subscriptionInfo == null) {
            setWithoutSubscriptionStuffs();
        } else {
            if (subscriptionInfo.getHasPaidSubscription() == null) {
                setWithoutSubscriptionStuffs();
            } else {
                if (subscriptionInfo.getHasPaidSubscription()) {
                    // Colors characters 15 to 19 of the fixed status string in green. These
                    // offsets are tied to that exact literal, so editing the text means updating
                    // them.
                    SpannableString spannedText = SpanHelper.makeWithColorAndRelativeSize(
                            "\u0648\u0636\u0639\u06cc\u062a \u0627\u0634\u062a\u0631\u0627\u06a9 : \u0641\u0639\u0627\u0644",
                            15,
                            19,
                            Color.GREEN,
                            1.f
                    );

                    subStatus.setText(spannedText);
                    textViewEndSubs.setText("\u062a\u0627\u0631\u06cc\u062e \u067e\u0627\u06cc\u0627\u0646 \u0627\u0634\u062a\u0631\u0627\u06a9 : " +
                            DateFormatUtils.getFullDateString(subscriptionInfo.getPaidExpirationTime()));

                    // The expiry text is still built here, but the line is then hidden, so only
                    // the status and remaining lines show for paid users.
                    textViewEndSubs.setVisibility(View.GONE);

                    StringBuilder builder = new StringBuilder("");
                    // The remaining time is multiplied by 1000 before it is divided by the day
                    // length in milliseconds, so it is treated as seconds. The division truncates,
                    // so a partial day counts as zero.
                    int days = (int) (subscriptionInfo.getPaidRemainingTime() * 1000L / VodTimerCell.TIME_TYPE.DAYS.milliSeconds);
                    // Months are counted as whole 30-day blocks. For 45 days: months is 1, days
                    // becomes 15, and both parts are written joined by the conjunction. For 30
                    // days: months is 1 and days is 0, so only the month part is written. For 20
                    // days: months is 0, so only the day part is written.
                    int months = (days) / 30;
                    if (days > 0) {
                        if (months > 0) {
                            days -= (months * 30);
                            builder.append(toPersian(months) + " \u0645\u0627\u0647 " );
                            if (days > 0) {
                                builder.append("\u0648 ");
                                builder.append(toPersian(days) + " \u0631\u0648\u0632");
                            }
                        } else {
                            builder.append(toPersian(days) + " \u0631\u0648\u0632");
                        }
                    }

                    // Gives the hours left over within the current day: total hours taken modulo
                    // HOURS.interval. This test uses days after the month subtraction, but months
                    // still triggers the conjunction, so 30 days and 5 hours still gets a
                    // separator.
                    int hours = (int) (subscriptionInfo.getPaidRemainingTime() * 1000L / VodTimerCell.TIME_TYPE.HOURS.milliSeconds % VodTimerCell.TIME_TYPE.HOURS.interval);
                    if (hours > 0) {
                        if (days > 0 || months > 0) {
                            builder.append(" \u0648 ");
                        }
                        builder.append(toPersian(hours) + " \u0633\u0627\u0639\u062a");
                    }

                    // If the remaining time is zero, the builder stays empty, so the message is
                    // formatted with nothing in front of it.
                    remainingTextView.setText(String.format("%s  \u0627\u0632 \u0627\u0634\u062a\u0631\u0627\u06a9 \u0634\u0645\u0627 \u0628\u0627\u0642\u06cc \u0645\u0627\u0646\u062f\u0647 \u0627\u0633\u062a", builder));
                } else {
                    setWithoutSubscriptionStuffs();
                }
            }
        }
    }

    /**
     * Shows the inactive status, coloring characters 15 to 23 of its own literal in red, and
     * clears the expiry and remaining lines. Without this clearing, text left by an earlier paid
     * pass would stay on screen.
     */
    public final void setWithoutSubscriptionStuffs() {
        SpannableString spannedText = SpanHelper.makeWithColorAndRelativeSize(
                "\u0648\u0636\u0639\u06cc\u062a \u0627\u0634\u062a\u0631\u0627\u06a9 : \u063a\u06cc\u0631 \u0641\u0639\u0627\u0644",
                15,
                23,
                Color.RED,
                1.f
        );
        subStatus.setText(spannedText);
        textViewEndSubs.setText("");
        remainingTextView.setText("");
    }

    public final void setNameTextView(String name) {
        // A null name clears the field, so the hint shows instead.
        nameTextView.setText(name == null ? "" : name);
    }

    public final void setPhoneTextView(String phone) {
        // Non-null phones get a '+' prefix and have their digits converted with toPersian; null
        // clears the field so the hint shows.
        phoneTextView.setText(phone != null ? "+" + NumberUtils.toPersian(phone) : "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the addObserver made in createInfoView, so later account-info results no longer
        // reach this destroyed fragment's views.
        NotificationCenter.getInstance(0).removeObserver(this, NotificationCenter.accountInfoDidLoad);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.accountInfoDidLoad) {
            // Assumes the first argument of accountInfoDidLoad is a GetAccountInfoOutput. Its
            // subscription info replaces the stored one before the full redraw.
            subscriptionInfo = ((GetAccountInfoOutput) args[0]).getSubscriptionInfo();
            setUserData();
        }
    }

}
