/*
 * Builds a TV login screen with two ways in, side by side: a QR code panel filled from sign-in
 * links that arrive through NotificationCenter, and a phone panel that steps through phone number,
 * SMS code and optional password entry. The field step picks which views are shown, and setStep
 * rearranges the panel for that step. processOutput reads each send-code response and chooses the
 * next step. Text for the phone and password field is kept in a shared StringBuilder that the
 * on-screen keyboards, the remote digit keys and a TextWatcher all update. NumberRow and
 * NumberView hold the SMS code, one digit per box, with a cursor that keyboard and remote input
 * move.
 */
package com.example.vod.pages.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.rbmain.tv.R;

import com.example.vod.base.BaseFragment;
import com.example.vod.logger.MyLog;
import com.example.vod.presenters.views.Keyboard;
import com.example.vod.utils.AndroidUtilities;
import com.example.vod.utils.InputFilterHelper;
import com.example.vod.utils.LayoutHelper;
import com.example.vod.utils.NumberUtils;
import com.example.vod.utils.QRCodeHelper;
import com.example.vod.utils.Theme;
import com.example.vod.utils.ViewHelper;
import com.example.vod.utils.VodViewExtensionsKt;
import com.example.vod.vod.UserConfig;
import com.example.vod.vod.domain.model.output.SendCodeOutput;
import com.example.vod.vod.util.LoadListener;
import com.example.vod.vod.util.LoginUtils;
import com.example.vod.vod.util.NotificationCenter;

import java.util.regex.Pattern;

public class LoginFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Used with matches(), so the whole string must be exactly 11 digits; isPhoneValid also
     * requires the prefix 09, as in a local number such as 09121234567.
     */
    public static final Pattern phonePattern = Pattern.compile("\\d{11}$");
    /**
     * Same as phonePattern but for exactly 12 digits; isPhoneValid pairs it with the 98 prefix,
     * which is the form the send-code handler turns numbers into.
     */
    public static final Pattern countryCodePhonePattern = Pattern.compile("\\d{12}$");

    /**
     * Number of SMS code boxes; a successful send-code response replaces it before step 1 rebuilds
     * the row.
     */
    public Integer digitCount = 5;
    /**
     * Current panel state: 0 asks for the phone number, 1 for the SMS code and 2 for the password;
     * for any other value setStep only stores it.
     */
    public int step = 0;
    public FrameLayout phoneView;
    public TextView instructionTextView;
    public EditText editTextPhone;
    public NumberRow numbersRow;
    public Keyboard keyboardNumber;
    public Keyboard keyboardText;
    public TextView textViewSendCode;
    public LinearLayout linearLayoutHorizontal;
    public TextView textViewResend;
    public TextView textViewSingIn;

    public String phone;
    /**
     * Null when the code is sent from step 0, and holds the typed password after a send from step
     * 2, so resendCode repeats whichever request was sent last.
     */
    public String passKey;
    /**
     * Set from each OK or SendPassKey response; the sign-in call sends it together with the SMS
     * code.
     */
    public String phone_code_hash;
    public Bitmap qrCode;
    public ImageView imageViewQr;
    /**
     * Blocks a second send-code request while one is pending; both callbacks clear it, so a failed
     * request frees the buttons again.
     */
    public boolean isSendCodeInProgress;
    /**
     * English-digit copy of editTextPhone's text, shared with whichever keyboard setStep binds and
     * with handleRemoteControlKeyCodes, while the field itself shows Persian digits.
     */
    public StringBuilder stringBuilder = new StringBuilder();

    /**
     * Password hint from the SendPassKey response, shown as the field hint in step 2; a missing
     * hint is stored as an empty string.
     */
    public String hint;
    public boolean hasRecovery;
    public String noRecoveryAlert;
    /**
     * Written on every isPhoneValid call and shown by the callers when validation fails.
     */
    public String error;

    public LoginFragment() {
        setFragmentName("LoginFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) container.removeAllViews();

        FrameLayout rootView = new FrameLayout(getContext());
        rootView.setBackgroundColor(VodViewExtensionsKt.getBackgroundColor(this));
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
        rootView.addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        linearLayout.addView(createQrView(), LayoutHelper.createLinear(320, 450, Gravity.CENTER_VERTICAL));
        linearLayout.addView(createCenterView(), LayoutHelper.createLinear(20, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 0, AndroidUtilities.dp(40)));
        // phoneView is stored and added to its parent before setStep(0) runs, because setStep
        // changes the width in phoneView's layout params, and those exist only after addView.
        phoneView = createPhoneView();
        linearLayout.addView(phoneView, LayoutHelper.createLinear(420, 450, Gravity.CENTER_VERTICAL));
        setStep(0);

        // Registered on NotificationCenter instance 0, the same instance onDestroy removes it
        // from; the link arrives after onResume asks LoginUtils for it.
        NotificationCenter.getInstance(0).addObserver(this, NotificationCenter.tokenLinkChanged);
        return rootView;
    }

    public FrameLayout createPhoneView() {
        LinearLayout linearLayoutPhone = new LinearLayout(getContext()) {
            @Override
            public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
                // In step 0, focus requested on the panel goes straight to the phone field so that
                // remote key input lands there; the other steps use the default focus search.
                if (step == 0) {
                    return editTextPhone.requestFocus();
                } else {
                    return super.requestFocus(direction, previouslyFocusedRect);
                }
            }
        };
        FrameLayout frameLayoutPhone = new FrameLayout(getContext());
        frameLayoutPhone.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
        frameLayoutPhone.setBackground(Theme.createRoundRectGray(8));
        frameLayoutPhone.addView(linearLayoutPhone, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        linearLayoutPhone.setOrientation(LinearLayout.VERTICAL);
        linearLayoutPhone.setGravity(Gravity.CENTER_HORIZONTAL);

        instructionTextView = ViewHelper.createTextViewWhite(getContext(), 15, false);
        instructionTextView.setGravity(Gravity.CENTER);
        linearLayoutPhone.addView(instructionTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        editTextPhone = ViewHelper.createEditText(getContext(), 16, Color.WHITE, false);
        editTextPhone.setHint("شماره موبایل");
        editTextPhone.setText("");
        // Debug builds prefill a sample number in Persian digits, and the TextWatcher then copies
        // it into stringBuilder because the lengths differ.
        if (MyLog.isDebugAble)
            editTextPhone.setText(NumberUtils.toPersian("09120000000"));
        editTextPhone.setFocusable(true);
        editTextPhone.setFocusableInTouchMode(true);
        // The system soft keyboard stays hidden; typing comes from the Keyboard views and the
        // remote digit keys instead.
        editTextPhone.setShowSoftInputOnFocus(false);
        editTextPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        editTextPhone.setGravity(Gravity.CENTER);
        editTextPhone.setBackgroundResource(R.drawable.bg_gray_with_border_red_selector);
        editTextPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The builder takes the field's text only when the two lengths differ, so it stays
                // in step with text entered by the keyboards and remote control keys.
                if (stringBuilder.toString().length() != editTextPhone.getText().toString().length())
                    stringBuilder.replace(0, stringBuilder.length(), editTextPhone.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        linearLayoutPhone.addView(editTextPhone, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 42, 0f, Gravity.CENTER_HORIZONTAL, 0, AndroidUtilities.dp(4), 0, AndroidUtilities.dp(2)));

        // Built here with the initial digitCount only; setStep(1) rebuilds it with the count sent
        // by the server.
        numbersRow = new NumberRow(getContext(), digitCount.intValue());
        linearLayoutPhone.addView(numbersRow, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 42, 0f, Gravity.CENTER_HORIZONTAL, 0, AndroidUtilities.dp(4), 0, AndroidUtilities.dp(2)));

        textViewSendCode = ViewHelper.createTextViewWhite(getContext(), 16, false);
        textViewSendCode.setText("ارسال کد");
        textViewSendCode.setFocusable(true);
        textViewSendCode.setFocusableInTouchMode(true);
        textViewSendCode.setGravity(Gravity.CENTER);
        textViewSendCode.setBackgroundResource(R.drawable.bg_blue_white_selector);
        linearLayoutPhone.addView(textViewSendCode, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 42, 0f, Gravity.CENTER_HORIZONTAL, 0, AndroidUtilities.dp(2), 0, AndroidUtilities.dp(4)));
        textViewSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSendCodeInProgress) return;
                // In step 0 the typed number is checked in English digits and becomes phone, with
                // no password. In step 2, phone keeps the value normalized on the earlier send and
                // only the password is read. Step 1 needs no branch because this button is hidden
                // then.
                if (step == 0) {
                    if (!isPhoneValid(NumberUtils.toEnglish(editTextPhone.getText().toString()))) {
                        showToast(error);
                        return;
                    }
                    phone = NumberUtils.toEnglish(editTextPhone.getText().toString());
                    passKey = null;
                } else if (step == 2) {
                    passKey = NumberUtils.toEnglish(editTextPhone.getText().toString());
                    if (passKey.isEmpty()) {
                        showToast("لطفا گذرواژه را وارد کنید");
                        return;
                    }
                }
                isSendCodeInProgress = true;
                // Normalize the number to the "98..." form
                if (phone.startsWith("+"))
                    phone = phone.substring(1);
                // Up to two leading zeros are dropped before the 98 prefix is added. For example,
                // 09121234567 becomes 9121234567 and then 989121234567, while +989121234567 only
                // loses the plus and keeps its 98.
                if (phone.startsWith("0"))
                    phone = phone.substring(1);
                if (phone.startsWith("0"))
                    phone = phone.substring(1);
                if (!phone.startsWith("98"))
                    phone = "98" + phone;

                // A response goes through processOutput with isResend false; an error only shows a
                // toast and leaves the step as it was.
                LoginUtils.getInstance(UserConfig.selectedAccount).sendCode(getFragmentCompositeDisposable(), phone, passKey, new LoadListener<SendCodeOutput>() {
                    @Override
                    public void onDidLoad(SendCodeOutput output) {
                        isSendCodeInProgress = false;
                        processOutput(output, false);
                    }

                    @Override
                    public void onError(Exception e) {
                        isSendCodeInProgress = false;
                        showToast("خطایی رخ داده");
                    }
                });
            }
        });

        // Row that holds the confirm and resend buttons; setStep shows it only in step 1.
        linearLayoutHorizontal = new LinearLayout(getContext());
        linearLayoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutPhone.addView(linearLayoutHorizontal, LayoutHelper.createFrame(-1, -2.0f));

        textViewSingIn = ViewHelper.createTextViewWhite(getContext(), 16, false);
        textViewSingIn.setText("تایید");
        textViewSingIn.setFocusable(true);
        textViewSingIn.setFocusableInTouchMode(true);
        textViewSingIn.setGravity(Gravity.CENTER);
        textViewSingIn.setBackgroundResource(R.drawable.bg_blue_white_selector);
        linearLayoutHorizontal.addView(textViewSingIn, LayoutHelper.createLinear(0, 42, 1f, Gravity.CENTER_HORIZONTAL, AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(4), AndroidUtilities.dp(4)));
        textViewSingIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in needs the hash from a send-code response; the toast asks the user to
                // request the code again.
                if (phone_code_hash.isEmpty()) {
                    showToast("لطفا روی ارسال مجدد کد فعال سازی بزنید");
                    return;
                }
                // getNumbers joins only the filled boxes, so a partly filled row, such as three of
                // five digits, is sent as a three-digit code; only a fully empty row is rejected
                // here.
                String smsCode = numbersRow.getNumbers();
                if (smsCode.length() == 0) {
                    showToast("لطفا کد فعال سازی را وارد کنید");
                    return;
                }
                LoginUtils.getInstance(UserConfig.selectedAccount).signIn(getFragmentCompositeDisposable(), phone, phone_code_hash, smsCode, new LoadListener<String>() {
                    @Override
                    public void onDidLoad(String token) {
                        // A null token is a refused code; an accepted one completes the login
                        // through NotificationCenter.login.
                        if (token == null) {
                            showToast("کد فعال سازی صحیح نیست");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        showToast("خطایی رخ داده");
                    }
                });
            }
        });

        textViewResend = ViewHelper.createTextViewWhite(getContext(), 15, false);
        textViewResend.setText("ارسال دوباره کد");
        textViewResend.setFocusable(true);
        textViewResend.setFocusableInTouchMode(true);
        textViewResend.setGravity(Gravity.CENTER);
        textViewResend.setBackgroundResource(R.drawable.bg_gray_with_border_red_selector);
        linearLayoutHorizontal.addView(textViewResend, LayoutHelper.createLinear(0, 42, 1f, Gravity.CENTER_HORIZONTAL, AndroidUtilities.dp(4), AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(4)));
        textViewResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCode();
            }
        });

        // Both keyboards are added to the panel; setStep shows one at a time and binds it either
        // to the text field or to the digit row.
        keyboardNumber = new Keyboard(getContext(), Keyboard.KeyBoardType.NUMBER);
        linearLayoutPhone.addView(keyboardNumber, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, Gravity.CENTER_HORIZONTAL, 0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(4)));

        keyboardText = new Keyboard(getContext(), Keyboard.KeyBoardType.Text);
        linearLayoutPhone.addView(keyboardText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, Gravity.CENTER_HORIZONTAL, 0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(4)));

        return frameLayoutPhone;
    }

    public final void resendCode() {
        // phone here is the value normalized on the last send, such as 989121234567, which passes
        // the 12-digit 98 check; a stored number that fails the check sends the panel back to step
        // 0 with the validation message.
        if (!isPhoneValid(phone)) {
            setStep(0);
            showToast(error);
            return;
        }
        // Validation runs before the in-progress check, so tapping resend with an invalid number
        // resets to step 0 even while a request is pending.
        if (isSendCodeInProgress) return;
        isSendCodeInProgress = true;
        LoginUtils.getInstance(UserConfig.selectedAccount).sendCode(getFragmentCompositeDisposable(), phone, passKey, new LoadListener<SendCodeOutput>() {
            @Override
            public void onDidLoad(SendCodeOutput output) {
                isSendCodeInProgress = false;
                processOutput(output, true);
            }

            @Override
            public void onError(Exception e) {
                isSendCodeInProgress = false;
                showToast("خطایی رخ داده");
            }
        });
    }

    /**
     * Turns the send-code status into the next step. OK opens code entry with the server's digit
     * count. SendPassKey opens password entry with its hint and recovery details. InvalidPassKey
     * reopens password entry, which clears the typed password. Any other status only shows an
     * error toast.
     */
    public final void processOutput(SendCodeOutput output, boolean isResend) {
        if (output.getStatus() == SendCodeOutput.Status.OK) {
            phone_code_hash = output.getPhone_code_hash();
            digitCount = output.getCode_digits_count();
            setStep(1);
        } else if (output.getStatus() == SendCodeOutput.Status.SendPassKey) {
            phone_code_hash = output.getPhone_code_hash();
            hint = (output.getHint_pass_key() != null) ? output.getHint_pass_key() : "";
            hasRecovery = (output.getHas_confirmed_recovery_email());
            noRecoveryAlert = (output.getNo_recovery_alert());
            setStep(2);
        } else if (output.getStatus() == SendCodeOutput.Status.InvalidPassKey) {
            showToast("گذرواژه صحیح نیست");
            setStep(2);
        } else {
            showToast("خطایی رخ داده");
        }
    }

    /**
     * Expects English digits and returns true for 11 digits starting with 09, or 12 digits
     * starting with 98. It also sets error on every call: an empty string gets the empty-number
     * message, a failing number the invalid-number message, and a passing one a third message. For
     * example, 9121234567 has only ten digits and fails both checks.
     */
    public final boolean isPhoneValid(String phone) {
        if (phone.equals("")) {
            error = "لطفا شماره موبایل را وارد نمایید.";
        } else if (!(phonePattern.matcher(phone).matches() && phone.startsWith("09")) && !(countryCodePhonePattern.matcher(phone).matches() && phone.startsWith("98"))) {
            error = "شماره موبایل وارد شده صحیح نیست.";
        } else {
            error = "اطلاعات وارد شده صحیح نیست.";
        }
        return (phonePattern.matcher(phone).matches() && phone.startsWith("09")) || (countryCodePhonePattern.matcher(phone).matches() && phone.startsWith("98"));
    }

    /**
     * Stores the step, then shows, hides and rebinds the views for it; the panel is 320 dp wide in
     * steps 0 and 1 and 450 dp wide in step 2.
     */
    public final void setStep(int step) {
        this.step = step;
        if (step == 0) {
            phoneView.getLayoutParams().width = AndroidUtilities.dp(320);
            instructionTextView.setText("شماره موبایل خود را وارد کنید.");
            editTextPhone.setVisibility(View.VISIBLE);
            editTextPhone.setHint("شماره موبایل");
            editTextPhone.requestFocus();
            textViewSendCode.setVisibility(View.VISIBLE);
            textViewSendCode.setText("ارسال کد");
            linearLayoutHorizontal.setVisibility(View.GONE);
            numbersRow.setVisibility(View.GONE);
            // In step 0 the numeric keyboard edits the phone field through the shared builder.
            keyboardNumber.setEditTextKeyboardListener(editTextPhone, stringBuilder);
            keyboardText.setVisibility(View.GONE);
            keyboardNumber.setVisibility(View.VISIBLE);
        } else if (step == 1) {
            phoneView.getLayoutParams().width = AndroidUtilities.dp(320);
            // The instruction shows the number in its normalized form, such as 989121234567.
            instructionTextView.setText(String.format("کد وارد شده به %s را وارد نمایید", phone));
            editTextPhone.setVisibility(View.GONE);
            textViewSendCode.setVisibility(View.GONE);
            linearLayoutHorizontal.setVisibility(View.VISIBLE);
            // Rebuilding the row drops any digits typed for an earlier code and puts the cursor
            // back on the first box.
            numbersRow.setDigitCount(digitCount);
            numbersRow.setVisibility(View.VISIBLE);
            // In step 1, keyboard keys drive the digit row instead of a text field: characters
            // fill the current box, backspace clears a box and reset empties all of them.
            keyboardNumber.setKeyboardListener(new Keyboard.KeyboardListener() {
                @Override
                public void onCharSelected(char ch) {
                    numbersRow.addNumber(String.valueOf(ch));
                }

                @Override
                public void onBackSpacesClick() {
                    numbersRow.removeNumber();
                }

                @Override
                public void onSpacesClick() {

                }

                @Override
                public void onResetClick() {
                    numbersRow.resetNumbers();
                }
            });
            keyboardText.setVisibility(View.GONE);
            keyboardNumber.setVisibility(View.VISIBLE);
            // Highlights the first box, since setDigitCount moved the cursor back to it.
            numbersRow.updateNumberViewBackground();
            numbersRow.requestFocus();
        } else if (step == 2) {
            // The password step widens the panel to 450 dp to fit the text keyboard.
            phoneView.getLayoutParams().width = AndroidUtilities.dp(450);
            instructionTextView.setText(String.format("تایید دو مرحله ای برای شما فعال است. لطفا گذرواژه را وارد نمایید", phone));
            editTextPhone.setVisibility(View.VISIBLE);
            editTextPhone.setHint((hint == null) ? "گذرواژه" : hint);
            // The builder is emptied before the field so that the password starts blank; with both
            // at length zero the TextWatcher leaves the builder alone, and keyboardText then edits
            // that same builder.
            stringBuilder.setLength(0);
            editTextPhone.setText(stringBuilder.toString());
            textViewSendCode.setVisibility(View.VISIBLE);
            textViewSendCode.setText("ارسال");
            linearLayoutHorizontal.setVisibility(View.GONE);
            numbersRow.setVisibility(View.GONE);
            keyboardText.setEditTextKeyboardListener(editTextPhone, stringBuilder);
            keyboardNumber.setVisibility(View.GONE);
            keyboardText.setVisibility(View.VISIBLE);
            if (MyLog.isDebugAble)
                editTextPhone.setText(NumberUtils.toPersian("123456"));
        }
    }

    public final void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * Holds the QR image that didReceivedNotification fills in; the panel is not focusable, so
     * remote navigation skips it.
     */
    public FrameLayout createQrView() {
        FrameLayout frameLayoutQrCode = new FrameLayout(getContext());
        frameLayoutQrCode.setFocusable(false);
        frameLayoutQrCode.setFocusableInTouchMode(false);
        frameLayoutQrCode.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
        frameLayoutQrCode.setBackground(Theme.createRoundRectGray(8));
        LinearLayout linearLayoutQr = new LinearLayout(getContext());
        frameLayoutQrCode.addView(linearLayoutQr, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        linearLayoutQr.setOrientation(LinearLayout.VERTICAL);
        linearLayoutQr.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView tv = ViewHelper.createTextViewWhite(getContext(), 16, false);
        tv.setText("برای ورود یا ثبت نام می توانید با دوربین گوشی خود کد زیر را اسکن کنید.");
        tv.setGravity(Gravity.CENTER);
        linearLayoutQr.addView(tv, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        imageViewQr = new ImageView(getContext());
        imageViewQr.setBackground(Theme.createRoundRectDrawable(8, Color.WHITE));

        linearLayoutQr.addView(imageViewQr, LayoutHelper.createLinear(160, 160, 1.0f, Gravity.CENTER_HORIZONTAL, 0, 32, 0, 16));
        return frameLayoutQrCode;
    }

    /**
     * Non-focusable label placed between the QR panel and the phone panel.
     */
    public View createCenterView() {
        TextView text = ViewHelper.createTextViewWhite(getContext(), 16, false);
        text.setText("یا");
        text.setGravity(Gravity.CENTER);
        text.setFocusable(false);
        text.setFocusableInTouchMode(false);
        return text;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addObserver in onCreateView on the same instance 0, so the destroyed fragment
        // is removed from the tokenLinkChanged observers.
        NotificationCenter.getInstance(0).removeObserver(this, NotificationCenter.tokenLinkChanged);
    }

    @Override
    public boolean needHeader() {
        return false;
    }

    /**
     * Asks LoginUtils to create a sign-in link; the link comes back as a tokenLinkChanged
     * notification rather than as a return value.
     */
    public final void loginApiCall() {
        LoginUtils.getInstance(UserConfig.selectedAccount).generateSignInLinkAndNotify(getFragmentCompositeDisposable());
    }

    @Override
    public void onPause() {
        // Stops LoginUtils' sign-in runnable before the fragment pauses; onResume requests a new
        // link when the screen comes back.
        LoginUtils.getInstance(UserConfig.selectedAccount).stopSignInRunnable();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to the screen requests a fresh QR link.
        loginApiCall();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.tokenLinkChanged) {
            // args[0] is cast to String; a null link keeps the QR image already on screen.
            String link = (String) args[0];
            if (link != null) {
                // Encoded at 160 to match the 160 by 160 image view.
                qrCode = QRCodeHelper.INSTANCE.encodeAsBitmap(link, 160);
                imageViewQr.setImageBitmap(qrCode);
            }
        }
    }

    // Maps remote control digit keys to their numeric value
    public void handleKeyPress(int keyCode) {
        // Digit key codes are consecutive, so subtracting KEYCODE_0 gives the digit; for example,
        // KEYCODE_7 gives 7. Other keys are ignored.
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
            handleRemoteControlKeyCodes(keyCode - KeyEvent.KEYCODE_0);
    }

    /**
     * While the text field is visible (steps 0 and 2), the digit is appended in English to
     * stringBuilder and the field is set to the Persian form. For builder 0912 and digit 3, the
     * builder becomes 09123 and both have five characters, so the TextWatcher keeps the builder.
     * In step 1 the digit goes into the current code box instead.
     */
    public void handleRemoteControlKeyCodes(int digit) {
        if (editTextPhone.getVisibility() == View.VISIBLE) {
            stringBuilder.append(digit);
            editTextPhone.setText(NumberUtils.toPersian(stringBuilder.toString()));
        } else {
            numbersRow.addNumber(NumberUtils.toPersian(digit));
        }
    }

    /**
     * Row of single-digit boxes for the SMS code, laid out left to right whatever the app's layout
     * direction; selectedPosition is the box the next digit fills and stays between 0 and
     * digitCount - 1.
     */
    public static class NumberRow extends LinearLayout {
        public Context context;
        public int digitCount;
        public NumberView[] numberViews;
        public int selectedPosition = 0;

        public NumberRow(Context context, int digitCount) {
            super(context);
            this.context = context;
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
            // A count of zero or less still gives one box.
            this.digitCount = (digitCount <= 0) ? 1 : digitCount;
            init();
        }

        /**
         * Throws away the existing boxes and creates digitCount new ones, each tagged with its
         * index as a string; selectedPosition is not reset here, so callers that change the count
         * must reset it.
         */
        public final void init() {
            removeAllViews();
            numberViews = new NumberView[digitCount];
            for (int i = 0; i < digitCount; i++) {
                numberViews[i] = new NumberView(context, this);
                numberViews[i].setTag(String.valueOf(i));
                addView(numberViews[i]);
            }
        }

        /**
         * Gives the box at selectedPosition the highlighted background and every other box the
         * plain one.
         */
        public final void updateNumberViewBackground() {
            for (int i = 0; i < digitCount; i++) {
                if (i == selectedPosition)
                    numberViews[selectedPosition].editText.setBackgroundResource(R.drawable.bg_rounded_gray_blue_storke);
                else
                    numberViews[i].editText.setBackgroundResource(R.drawable.bg_rounded_rect_grey_border);
            }
        }

        /**
         * Writes into the current box and moves on; at the last box the cursor does not move, so
         * with five boxes a sixth digit overwrites the fifth.
         */
        public final void addNumber(String number) {
            if (selectedPosition < digitCount) {
                numberViews[selectedPosition].setNumber(number);
                goNext();
            }
        }

        public final void goNext() {
            if (selectedPosition < digitCount - 1) {
                selectedPosition++;
                updateNumberViewBackground();
            }
        }

        /**
         * A filled current box is cleared in place; an empty one moves the cursor back and clears
         * the box before it. For example, with boxes 1, 2, empty and the cursor on the third, one
         * backspace clears the 2 and moves the cursor to the second box. On an empty first box
         * nothing changes.
         */
        public void removeNumber() {
            if (selectedPosition >= 0) {
                if (!numberViews[selectedPosition].getNumber().isEmpty())
                    numberViews[selectedPosition].setNumber("");
                else if (selectedPosition > 0) {
                    selectedPosition--;
                    numberViews[selectedPosition].setNumber("");
                }
                updateNumberViewBackground();
            }
        }

        public void resetNumbers() {
            for (int i = 0; i < digitCount; i++) {
                numberViews[i].setNumber("");
            }
            selectedPosition = 0;
            updateNumberViewBackground();
        }

        /**
         * Joins each box's trimmed text and converts it to English digits, so empty boxes add
         * nothing and Persian digits for 1, 2, 3 come back as 123.
         */
        public String getNumbers() {
            StringBuilder builder = new StringBuilder("");
            for (int i = 0; i < digitCount; i++) {
                builder.append(numberViews[i].getNumber());
            }
            return NumberUtils.toEnglish(builder.toString());
        }

        /**
         * Clamps the count to at least one, moves the cursor back to the first box and rebuilds
         * the boxes, which loses any digits already entered.
         */
        public void setDigitCount(int digitCount) {
            this.digitCount = (digitCount <= 0) ? 1 : digitCount;
            selectedPosition = 0;
            init();
        }
    }

    /**
     * One digit box of a NumberRow; its EditText takes no focus and shows no cursor, so digits
     * normally arrive through NumberRow.addNumber.
     */
    public static class NumberView extends FrameLayout {
        public NumberRow numberRow;
        public EditText editText;
        public TextWatcher textWatcher;

        /**
         * size and margin are passed to LayoutHelper.createFrame as the box size and its margin on
         * each side.
         */
        public int size = 38;
        public int margin = 4;

        public NumberView(Context context, NumberRow numberRow) {
            super(context);
            this.numberRow = numberRow;
            editText = ViewHelper.createEditText(context, 22, Color.WHITE, false);
            editText.setFocusable(false);
            editText.setCursorVisible(false);
            editText.setFocusableInTouchMode(false);
            editText.setShowSoftInputOnFocus(false);
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setPadding(AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2), AndroidUtilities.dp(2));
            editText.setGravity(Gravity.CENTER);
            editText.setFilters(InputFilterHelper.getFilter(1, 1, editText));
            editText.setBackgroundResource(R.drawable.bg_rounded_rect_grey_border);
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Text that reaches the box directly is rewritten in Persian digits through
                    // setNumber and the row's cursor moves on; clearing the box does nothing here.
                    if (!s.toString().isEmpty()) {
                        setNumber(s.toString());
                        editText.setSelection(editText.getText().toString().length());
                        numberRow.goNext();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            editText.addTextChangedListener(textWatcher);
            addView(editText, LayoutHelper.createFrame(size, size, Gravity.CENTER, margin, margin, margin, margin));
        }

        private String getNumber() {
            return editText.getText().toString().trim();
        }

        /**
         * The watcher is detached while the text is set, because otherwise setText would call
         * onTextChanged, which calls setNumber again and would keep recursing while also moving
         * the row's cursor.
         */
        private void setNumber(String number) {
            editText.removeTextChangedListener(textWatcher);
            editText.setText(NumberUtils.toPersian(number));
            editText.setSelection(editText.getText().toString().length());
            editText.addTextChangedListener(textWatcher);
        }
    }
}
