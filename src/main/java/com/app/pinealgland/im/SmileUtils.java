/*
 * Replaces emoji codes in text with inline images and tells whether a string is one code. The 37
 * code constants are registered once, in the static block, as keys of EMOTICONS, each pointing at
 * the drawable with the same number. getSmiledText walks that map and searches the text for each
 * code in turn. containsKey checks a string against the same keys. Nothing changes the map after
 * class loading.
 */
package com.app.pinealgland.im;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.app.pinealgland.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The chat emoji: codes like "[微笑]" in message text, drawn as the drawables ee_1..ee_37.
 * The emoji grid looks the codes up by reflection from the item names ("ee_1".."ee_37"), so the
 * fields ee_N must keep their names and this class its name.
 */
public class SmileUtils {

    /**
     * Each code is matched literally, brackets included, so text becomes an image only where it
     * holds exactly this string. Editing a value changes which incoming text is recognised.
     */
    public static final String ee_1 = "[微笑]";
    public static final String ee_2 = "[大笑]";
    public static final String ee_3 = "[眨眼]";
    public static final String ee_4 = "[吐舌]";
    public static final String ee_5 = "[惊讶]";
    public static final String ee_6 = "[害羞]";
    public static final String ee_7 = "[难过]";
    public static final String ee_8 = "[生气]";
    public static final String ee_9 = "[酷]";
    public static final String ee_10 = "[流泪]";
    public static final String ee_11 = "[尴尬]";
    public static final String ee_12 = "[疑问]";
    public static final String ee_13 = "[睡觉]";
    public static final String ee_14 = "[亲亲]";
    public static final String ee_15 = "[可爱]";
    public static final String ee_16 = "[鼓掌]";
    public static final String ee_17 = "[再见]";
    public static final String ee_18 = "[晕]";
    public static final String ee_19 = "[偷笑]";
    public static final String ee_20 = "[发呆]";
    public static final String ee_21 = "[抓狂]";
    public static final String ee_22 = "[呕吐]";
    public static final String ee_23 = "[坏笑]";
    public static final String ee_24 = "[鄙视]";
    public static final String ee_25 = "[委屈]";
    public static final String ee_26 = "[快哭了]";
    public static final String ee_27 = "[阴险]";
    public static final String ee_28 = "[吓]";
    public static final String ee_29 = "[可怜]";
    public static final String ee_30 = "[拥抱]";
    public static final String ee_31 = "[强]";
    public static final String ee_32 = "[弱]";
    public static final String ee_33 = "[握手]";
    public static final String ee_34 = "[胜利]";
    public static final String ee_35 = "[爱心]";
    public static final String ee_36 = "[心碎]";
    public static final String ee_37 = "[玫瑰]";

    /** Code to drawable. */
    private static final Map<String, Integer> EMOTICONS = new LinkedHashMap<String, Integer>();

    static {
        // LinkedHashMap keeps this insertion order, so getSmiledText tries ee_1 first and ee_37
        // last. A code must be put here to be drawn or accepted by containsKey.
        EMOTICONS.put(ee_1, R.drawable.ee_1);
        EMOTICONS.put(ee_2, R.drawable.ee_2);
        EMOTICONS.put(ee_3, R.drawable.ee_3);
        EMOTICONS.put(ee_4, R.drawable.ee_4);
        EMOTICONS.put(ee_5, R.drawable.ee_5);
        EMOTICONS.put(ee_6, R.drawable.ee_6);
        EMOTICONS.put(ee_7, R.drawable.ee_7);
        EMOTICONS.put(ee_8, R.drawable.ee_8);
        EMOTICONS.put(ee_9, R.drawable.ee_9);
        EMOTICONS.put(ee_10, R.drawable.ee_10);
        EMOTICONS.put(ee_11, R.drawable.ee_11);
        EMOTICONS.put(ee_12, R.drawable.ee_12);
        EMOTICONS.put(ee_13, R.drawable.ee_13);
        EMOTICONS.put(ee_14, R.drawable.ee_14);
        EMOTICONS.put(ee_15, R.drawable.ee_15);
        EMOTICONS.put(ee_16, R.drawable.ee_16);
        EMOTICONS.put(ee_17, R.drawable.ee_17);
        EMOTICONS.put(ee_18, R.drawable.ee_18);
        EMOTICONS.put(ee_19, R.drawable.ee_19);
        EMOTICONS.put(ee_20, R.drawable.ee_20);
        EMOTICONS.put(ee_21, R.drawable.ee_21);
        EMOTICONS.put(ee_22, R.drawable.ee_22);
        EMOTICONS.put(ee_23, R.drawable.ee_23);
        EMOTICONS.put(ee_24, R.drawable.ee_24);
        EMOTICONS.put(ee_25, R.drawable.ee_25);
        EMOTICONS.put(ee_26, R.drawable.ee_26);
        EMOTICONS.put(ee_27, R.drawable.ee_27);
        EMOTICONS.put(ee_28, R.drawable.ee_28);
        EMOTICONS.put(ee_29, R.drawable.ee_29);
        EMOTICONS.put(ee_30, R.drawable.ee_30);
        EMOTICONS.put(ee_31, R.drawable.ee_31);
        EMOTICONS.put(ee_32, R.drawable.ee_32);
        EMOTICONS.put(ee_33, R.drawable.ee_33);
        EMOTICONS.put(ee_34, R.drawable.ee_34);
        EMOTICONS.put(ee_35, R.drawable.ee_35);
        EMOTICONS.put(ee_36, R.drawable.ee_36);
        EMOTICONS.put(ee_37, R.drawable.ee_37);
    }

    /**
     * Returns text with every emoji code covered by an ImageSpan of its drawable.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        // The Spannable holds the same characters as text, so indices found in str below address
        // the same positions in it. An empty text gives no matches and comes back without spans.
        Spannable spannable = new SpannableString(text);
        String str = text.toString();
        for (Map.Entry<String, Integer> entry : EMOTICONS.entrySet()) {
            String code = entry.getKey();
            // Example: for "a[微笑]b[微笑]", the code "[微笑]" is 4 chars long. indexOf finds 1, so the
            // span covers 1..5. The search from 5 finds 6, covering 6..10, and the search from 10
            // returns -1, which ends the loop.
            int start = str.indexOf(code);
            while (start != -1) {
                int end = start + code.length();
                // getSpans returns spans overlapping start..end, so a range already covered by an
                // ImageSpan keeps its image and no second one is stacked on it.
                if (spannable.getSpans(start, end, ImageSpan.class).length == 0) {
                    spannable.setSpan(new ImageSpan(context, entry.getValue()), start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Searching from end rather than start stops the same occurrence from matching
                // again, which would loop forever.
                start = str.indexOf(code, end);
            }
        }
        return spannable;
    }

    /**
     * True when key is exactly one emoji code.
     */
    public static boolean containsKey(String key) {
        // Exact key lookup: a code inside longer text, or with spaces around it, gives false.
        return EMOTICONS.containsKey(key);
    }
}
