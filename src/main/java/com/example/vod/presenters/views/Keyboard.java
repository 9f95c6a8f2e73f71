/*
 * A focusable grid of on-screen keys for D-pad input, built either as a text keyboard (Persian,
 * upper- or lower-case English, or symbols) or as a numeric pad of Persian digits. init picks the
 * builder from type, and every builder first calls removeAllViews, so each mode change rebuilds
 * the whole view tree. Key presses reach a single KeyboardListener. setEditTextKeyboardListener
 * wires that listener to an EditText through a StringBuilder holding the raw text. The toggle
 * methods change the isFaLang, isLower and isSymbol flags, rebuild the keys, then move focus back
 * to the toggle that was pressed.
 */
package com.example.vod.presenters.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.rbmain.tv.R;

import com.example.vod.utils.AndroidUtilities;
import com.example.vod.utils.LayoutHelper;
import com.example.vod.utils.NumberUtils;
import com.example.vod.utils.Theme;
import com.example.vod.utils.ViewHelper;

public class Keyboard extends LinearLayout {

    /**
     * Each table is indexed [row][key] and has exactly rowCount rows; row 0 is the digit row in
     * every text table.
     */
    public static char[][] charsFa = new char[4][];
    public static char[][] charsEn = new char[4][];
    public static char[][] charsEnL = new char[4][];
    public static char[][] charsSymbol = new char[4][];
    public static char[][] numbers = new char[4][];
    /**
     * Sizes are in the units LayoutHelper takes; rowCount must match the outer length of every
     * char table below, since the build loops index chars[row] up to rowCount.
     */
    public static int keyMargin = 2, keySize = 28, rowCount = 4, textSize = 15;
    /**
     * Points at whichever static table the last build used; the builders never copy it.
     */
    public static char[][] chars = new char[rowCount][];
    /**
     * Replaced with fresh row layouts on every rebuild, so any references held from before a
     * rebuild are detached.
     */
    public LinearLayout[] linearLayoutRows = new LinearLayout[rowCount];
    public LinearLayout linearLayoutSpace;
    /**
     * Start in Persian; isLower is false whenever isFaLang is true, because toggleCapsLock refuses
     * in Persian and toggleLang clears it when returning to Persian.
     */
    public boolean isFaLang = true, isLower = false, isSymbol = false;
    public KeyView languageKey, capsLockKey, symboleKey;
    public KeyboardListener keyboardListener;
    public KeyBoardType type = KeyBoardType.Text;
    public Context context;

    /**
     * The type field initializer has already run here, so this init always builds the text layout.
     */
    public Keyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Reports focus inside the space-bar row, the one added below the character rows by
     * createKeys.
     */
    public boolean hasLastRowFocus() {
        return linearLayoutSpace.hasFocus();
    }

    static {
        charsFa[0] = new char[]{'۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹', '۰',};
        charsFa[1] = new char[]{'ض', 'ص', 'ث', 'ق', 'ف', 'غ', 'ع', 'ه', 'خ', 'ح', 'ج', 'چ',};
        charsFa[2] = new char[]{'ش', 'س', 'ی', 'ب', 'ل', 'آ', 'ا', 'ت', 'ن', 'م', 'ک', 'گ', 'پ',};
        charsFa[3] = new char[]{'ظ', 'ط', 'ژ', 'ز', 'ر', 'ذ', 'د', 'ء', 'و',};

        charsEn[0] = new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0',};
        charsEn[1] = new char[]{'Q', 'W', 'E', 'R', 'T', 'Y', 'U', 'I', 'O', 'P',};
        charsEn[2] = new char[]{'A', 'S', 'D', 'F', 'G', 'H', 'J', 'K', 'L',};
        charsEn[3] = new char[]{'Z', 'X', 'C', 'V', 'B', 'N', 'M',};

        charsEnL[0] = new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0',};
        charsEnL[1] = new char[]{'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p',};
        charsEnL[2] = new char[]{'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l',};
        charsEnL[3] = new char[]{'z', 'x', 'c', 'v', 'b', 'n', 'm',};

        charsSymbol[0] = new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0',};
        charsSymbol[1] = new char[]{'+', '×', '÷', '=', '/', '_', '<', '>', '[', ']',};
        charsSymbol[2] = new char[]{'!', '@', '#', '$', '%', '^', '&', '*', '(', ')',};
        charsSymbol[3] = new char[]{'-', '\'', '\"', ':', ';', ',', '?',};

        // Numeric pad rows hold 3, 3, 3 and 1 Persian digits; createNumbersKeys adds reset and
        // backspace around the single last digit.
        numbers[0] = new char[]{'۱', '۲', '۳',};
        numbers[1] = new char[]{'۴', '۵', '۶',};
        numbers[2] = new char[]{'۷', '۸', '۹',};
        numbers[3] = new char[]{'۰',};
    }

    public Keyboard(Context context) {
        this(context, null, 0);
        init();
    }

    /**
     * The chained constructor has already built the text layout; init runs again after type is
     * set, and removeAllViews in the builder replaces that layout with the one for the new type.
     */
    public Keyboard(Context context, KeyBoardType type) {
        this(context, null, 0);
        this.type = type;
        init();
    }

    public final void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOrientation(VERTICAL);
        // Descendants get focus only when this view does not take it itself, so D-pad focus lands
        // on a key rather than on the keyboard container.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        if (type == KeyBoardType.Text) {
            createKeys();
        } else {
            createNumbersKeys();
        }
    }


    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    /**
     * stringBuilder holds the raw typed characters, and the EditText only ever shows them passed
     * through NumberUtils.toPersian. The caller owns the builder and can read or clear it;
     * onResetClick sets the text without that conversion.
     */
    public void setEditTextKeyboardListener(EditText editText, StringBuilder stringBuilder) {
        setKeyboardListener(new KeyboardListener() {

            @Override
            public void onCharSelected(char ch) {
                stringBuilder.append(String.valueOf(ch));
                editText.setText(NumberUtils.toPersian(stringBuilder.toString()));
            }

            @Override
            public void onSpacesClick() {
                stringBuilder.append(" ");
                editText.setText(NumberUtils.toPersian(stringBuilder.toString()));
            }

            @Override
            public void onBackSpacesClick() {
                if (editText.getText() != null) {
                    // Index of the last shown character; for the shown text "ab" this is 1, and
                    // the replace below removes 'b'.
                    int position = editText.getText().length() - 1;
                    if(position > editText.getText().length()){
                        position = editText.getText().length() - 1;
                    }
                    // When the builder and the shown text differ in length, the builder takes the
                    // shown text before one character is removed.
                    if (stringBuilder.toString().length() != editText.getText().toString().length()) {
                        stringBuilder.replace(0, stringBuilder.length(), editText.getText().toString());
                    }
                    // Empty text gives -1, so backspace does nothing once the builder has been
                    // synced to empty.
                    if (position < 0) {
                        return;
                    }
                    stringBuilder.replace(position, position + 1, "");
                    editText.setText(NumberUtils.toPersian(stringBuilder.toString()));
                }
            }
            @Override
            public void onResetClick() {
                stringBuilder.setLength(0);
                editText.setText(stringBuilder.toString());
            }
        });

    }

    @Override
    public void requestChildFocus(View child, View focused) {

        super.requestChildFocus(child, focused);
    }

    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Entering from above with nothing focused lands on the last key of the first row
        if (direction == FOCUS_DOWN) {
            if (findFocus() == null) {
                // In text mode the last child of row 0 is the digit 0 key; in number mode it is
                // the 3 key.
                ViewGroup vg = linearLayoutRows[0];
                return vg.getChildAt(vg.getChildCount() - 1).requestFocus();
            }
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    /**
     * Cycles Persian → English upper-case → English lower-case → Persian, and always leaves symbol
     * mode. It does nothing on the numeric pad.
     */
    public final void toggleLang() {
        if (type != KeyBoardType.Text) return;
        isSymbol = false;
        if (isFaLang) {
            isFaLang = !isFaLang;
        } else {
            if (isLower) {
                isLower = false;
                isFaLang = true;
            } else {
                isLower = true;
                isFaLang = false;
            }
        }
        createKeys();
        // The rebuild discarded the focused key, so focus is moved to the new language key to keep
        // the D-pad cursor in place.
        languageKey.requestFocus();
    }

    /**
     * Only acts in English; it also leaves symbol mode, and focus returns to the rebuilt caps key.
     */
    public final void toggleCapsLock() {
        if (isFaLang) return;
        isSymbol = false;
        if (isLower) {
            isLower = false;
        } else {
            isLower = true;
        }
        createKeys();
        capsLockKey.requestFocus();
    }

    /**
     * The symbol table overrides the language choice in createKeys, while isFaLang and isLower are
     * kept, so toggling again restores the previous language.
     */
    public final void toggleSymbol() {
        if (type != KeyBoardType.Text) return;
        isSymbol = !isSymbol;
        createKeys();
        symboleKey.requestFocus();
    }

    public final void createKeys() {
        // Priority is symbols, then Persian, then lower-case English, then upper-case English.
        if (isSymbol)
            chars = charsSymbol;
        else if (isFaLang)
            chars = charsFa;
        else if (isLower)
            chars = charsEnL;
        else
            chars = charsEn;
        removeAllViews();
        for (int row = 0; row < rowCount; row++) {
            linearLayoutRows[row] = new LinearLayout(context);
            linearLayoutRows[row].setFocusable(true);
            linearLayoutRows[row].setFocusableInTouchMode(true);
            linearLayoutRows[row].setOrientation(HORIZONTAL);
            // Forced LTR so Persian rows keep the table order left to right instead of being
            // mirrored.
            linearLayoutRows[row].setLayoutDirection(LAYOUT_DIRECTION_LTR);
            linearLayoutRows[row].setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
            addView(linearLayoutRows[row], LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 1));
            for (int key = 0; key < chars[row].length; key++) {
                linearLayoutRows[row].addView(new CharKeyView(context, chars[row][key], onKeyClick));
            }

            // The last row gets the control keys. Because three of them are inserted at index 0,
            // the final order is caps, symbol, language, the characters, then backspace at the
            // end.
            if (row == rowCount - 1) {
                // Control keys are keySize + 2 * keyMargin = 32 units wide and keySize = 28 high,
                // using the defaults.
                languageKey = new ImageKeyView(context, R.drawable.ic_language, keySize + (keyMargin * 2), keySize, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleLang();
                    }
                });
                linearLayoutRows[row].addView(languageKey, 0, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 0, 0, 0));

                symboleKey = new ImageKeyView(context, R.drawable.ic_change_keyboard, keySize + (keyMargin * 2), keySize, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSymbol();
                    }
                });
                linearLayoutRows[row].addView(symboleKey, 0, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, AndroidUtilities.dp(keyMargin), 0, 0, 0));

                KeyView backSpaceKey = new ImageKeyView(context, R.drawable.backspace, keySize + (keyMargin * 2), keySize, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (keyboardListener != null)
                            keyboardListener.onBackSpacesClick();
                    }
                });
                linearLayoutRows[row].addView(backSpaceKey, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 0, 0, 0));

                capsLockKey = new ImageKeyView(context, R.drawable.capslock, keySize + (keyMargin * 2), keySize, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleCapsLock();
                    }
                });
                linearLayoutRows[row].addView(capsLockKey, 0, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 0, 0, 0));

                // GONE rather than INVISIBLE, so the Persian last row takes no space for the key.
                if (isFaLang)
                    capsLockKey.setVisibility(GONE);
            }
        }
        // The space row is created fresh on each build and added below the character rows.
        createSpace();
        addView(linearLayoutSpace, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, AndroidUtilities.dp(keyMargin), 0, AndroidUtilities.dp(keyMargin), 0));
    }

    /**
     * Builds the numeric pad. It has no toggle keys and no space row, so the toggle methods do not
     * apply here and linearLayoutSpace is not rebuilt.
     */
    public final void createNumbersKeys() {
        chars = numbers;
        removeAllViews();

        for (int row = 0; row < rowCount; row++) {
            linearLayoutRows[row] = new LinearLayout(context);
            linearLayoutRows[row].setFocusable(true);
            linearLayoutRows[row].setFocusableInTouchMode(true);
            linearLayoutRows[row].setOrientation(HORIZONTAL);
            linearLayoutRows[row].setLayoutDirection(LAYOUT_DIRECTION_LTR);
            linearLayoutRows[row].setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
            addView(linearLayoutRows[row], LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 1));
            for (int key = 0; key < chars[row].length; key++) {
                linearLayoutRows[row].addView(new CharKeyView(context, chars[row][key], onKeyClick));
            }
            if (row == rowCount - 1) {
                // The reset key is stored in languageKey, although its click sends onResetClick.
                languageKey = new ImageKeyView(context, R.drawable.refresh, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (keyboardListener != null)
                            keyboardListener.onResetClick();
                    }
                });

                linearLayoutRows[row].addView(languageKey, 0, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, AndroidUtilities.dp(keyMargin), 0, 0, 0));

                KeyView backSpaceKey = new ImageKeyView(context, R.drawable.backspace, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (keyboardListener != null)
                            keyboardListener.onBackSpacesClick();
                    }
                });
                linearLayoutRows[row].addView(backSpaceKey, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 0, AndroidUtilities.dp(keyMargin), 0));

            }
        }
    }

    /**
     * The space bar is one wide image key: (2 * 2 + 28) * 13 = 416 units in Persian and 32 * 11 =
     * 352 otherwise. These widths follow the flag even in symbol mode.
     */
    public final void createSpace() {
        linearLayoutSpace = new LinearLayout(context);
        linearLayoutSpace.setOrientation(HORIZONTAL);
        linearLayoutSpace.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        linearLayoutSpace.addView(new ImageKeyView(context, R.drawable.space_bar, ((keyMargin * 2) + keySize) * (isFaLang ? 13 : 11), keySize, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardListener != null)
                    keyboardListener.onSpacesClick();
            }
        }));
    }

    /**
     * Field initializers run before any constructor body, so this listener exists by the time init
     * hands it to each CharKeyView. Only CharKeyView clicks are forwarded.
     */
    public OnClickListener onKeyClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof CharKeyView && keyboardListener != null)
                keyboardListener.onCharSelected(((CharKeyView) v).getChar());
        }
    };

    public interface KeyboardListener {
        void onCharSelected(char c);

        void onSpacesClick();

        void onBackSpacesClick();

        void onResetClick();
    }

    public enum KeyBoardType {
        NUMBER, Text
    }

    /**
     * Base key: a rounded inner frame with margin on every side, dimmed to 0.6 alpha and brought
     * to full alpha with a stroked background while focused. Subclasses add content by overriding
     * init, which runs inside this constructor.
     */
    public static class KeyView extends FrameLayout {
        public OnClickListener onClickListener;
        public FrameLayout frameLayout;
        public Context context;
        public OnFocusChangeListener onFocusChangeListener;
        public int margin = keyMargin, width = keySize, height = keySize;

        public KeyView(Context context, OnClickListener onClickListener) {
            super(context);
            this.onClickListener = onClickListener;
            this.context = context;

            init();
        }

        /**
         * width and height are set before init, so the inner frame is sized with them instead of
         * the keySize defaults.
         */
        public KeyView(Context context, int width, int height, OnClickListener onClickListener) {
            super(context);
            this.context = context;
            this.width = width;
            this.height = height;
            this.onClickListener = onClickListener;

            init();
        }

        public void init() {
            frameLayout = new FrameLayout(context);
            frameLayout.setBackground(Theme.createRoundRectDrawable(8, ContextCompat.getColor(context, R.color.keyboardButtonsColor)));
            addView(frameLayout, LayoutHelper.createFrame(width, height, Gravity.CENTER, margin, margin, margin, margin));
            setAlpha(0.6f);
            setFocusable(true);
            setFocusableInTouchMode(true);
            // After the first focus loss the background uses the fixed color #212121 rather than
            // the keyboardButtonsColor resource used initially.
            onFocusChangeListener = new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        v.setAlpha(1f);
                        frameLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rounded_gray_blue_storke_4dp));
                    } else {
                        v.setAlpha(0.6f);
                        frameLayout.setBackground(Theme.createRoundRectDrawable(8, Color.parseColor("#212121")));
                    }
                }
            };
            setOnFocusChangeListener(onFocusChangeListener);
            if (onClickListener != null)
                setOnClickListener(onClickListener);
        }

    }

    public static class CharKeyView extends KeyView {
        public TextView textView;
        public char character;

        public CharKeyView(Context context, char character, OnClickListener onClickListener) {
            super(context, onClickListener);
            this.character = character;
            setChar(character);
        }

        /**
         * This runs during the KeyView constructor, before CharKeyView's own constructor body.
         * textView keeps its value only because the field has no initializer that would run
         * afterwards.
         */
        @Override
        public void init() {
            super.init();
            textView = ViewHelper.createTextViewWhite(context, textSize, false);
            textView.setGravity(Gravity.CENTER);
            frameLayout.addView(textView, LayoutHelper.createFrame(width, height, Gravity.CENTER));

        }

        /**
         * Also replaces the shown text, so the key can be relabelled in place.
         */
        public void setChar(char character) {
            this.character = character;
            textView.setText(String.valueOf(character));
        }

        public char getChar() {
            return this.character;
        }
    }

    public static class ImageKeyView extends KeyView {
        public ImageView imageView;
        public int iconId;

        public ImageKeyView(Context context, int iconId, OnClickListener onClickListener) {
            super(context, onClickListener);
            this.iconId = iconId;
            setImageView(iconId);
        }

        /**
         * Width and height are the inner frame size in LayoutHelper units. For example, a 32 × 28
         * control key gets a 28 × 28 icon area.
         */
        public ImageKeyView(Context context, int iconId, int w, int h, OnClickListener onClickListener) {
            super(context, w, h, onClickListener);
            this.iconId = iconId;
            setImageView(iconId);
        }

        /**
         * Runs inside the super constructor, which is why the icon is set only afterwards, in the
         * subclass constructors.
         */
        @Override
        public void init() {
            super.init();
            imageView = new ImageView(context);
            imageView.setPadding(AndroidUtilities.dp(3), AndroidUtilities.dp(3), AndroidUtilities.dp(3), AndroidUtilities.dp(3));

            // The icon is a square of the shorter side, so a wide key such as the space bar shows
            // a keySize square centred in it.
            int size = Math.min(width, height);
            frameLayout.addView(imageView, LayoutHelper.createFrame(size, size, Gravity.CENTER));
        }

        public void setImageView(int iconId) {
            this.iconId = iconId;
            imageView.setImageResource(iconId);
        }
    }
}
