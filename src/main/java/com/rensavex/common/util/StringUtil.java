/*
 * Collects string helpers: null-tolerant length checks, masking, spans that colour or resize the
 * first match of a substring, prefix URL matching, random digits and letters, clipboard writes and
 * file URI conversion. The random methods share one Random. The highlight methods use isEmpty to
 * skip an empty part, and the sized one turns sp into pixels through DensityUtil.
 */
package com.rensavex.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.util.Random;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * One shared instance; java.util.Random is thread-safe, so concurrent calls draw from the same
     * sequence.
     */
    private static final Random RANDOM = new Random();
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * Length of s, 0 for null.
     */
    public static int length(CharSequence s) {
        return s == null ? 0 : s.length();
    }

    /**
     * Keeps keepStart leading and keepEnd trailing characters and puts '*' for each one between,
     * e.g. mask("13812345678", 4, 4) gives "1381***5678". A string too short to hide anything comes
     * back unchanged; null gives "".
     */
    public static String mask(String s, int keepStart, int keepEnd) {
        if (s == null) {
            return "";
        }
        // E.g. mask("1234", 2, 2) returns "1234", since nothing lies between the kept ends.
        if (s.length() <= keepStart + keepEnd) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.substring(0, keepStart));
        // Runs length - keepStart - keepEnd times, e.g. 11 - 4 - 4 gives 3 stars.
        for (int i = keepStart; i < s.length() - keepEnd; i++) {
            sb.append('*');
        }
        return sb.append(s.substring(s.length() - keepEnd)).toString();
    }

    /**
     * text with the first occurrence of part in colour; no span when part does not occur.
     */
    public static SpannableString highlight(CharSequence text, String part, int color) {
        SpannableString span = new SpannableString(text);
        // An empty part would match at index 0 and give a zero-length span, so it is skipped;
        // toString lets any CharSequence be searched.
        int start = isEmpty(part) ? -1 : text.toString().indexOf(part);
        if (start >= 0) {
            span.setSpan(new ForegroundColorSpan(color), start, start + part.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * text with the first occurrence of part at textSize sp; no span when part does not occur.
     */
    public static Spannable highlight(Context context, String text, String part, int textSize) {
        SpannableString span = new SpannableString(text);
        int start = isEmpty(part) ? -1 : text.indexOf(part);
        if (start >= 0) {
            // spToPx follows the font scale and the cast truncates, e.g. 14 sp at scaledDensity
            // 2.75 gives 38.5, so 38 px.
            span.setSpan(new AbsoluteSizeSpan((int) DensityUtil.spToPx(context, textSize)),
                    start, start + part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * true when url is the page pattern names or one under it.
     */
    public static boolean isUrlMatch(String url, String pattern) {
        return !isEmpty(url) && !isEmpty(pattern) && url.startsWith(pattern);
    }

    public static String randomDigits(int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            // Each digit is drawn on its own, so leading zeros occur, e.g. "0472"; a count of 0
            // gives "".
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * One random lower-case letter.
     */
    public static String randomLetter() {
        return String.valueOf(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
    }

    /**
     * Puts text on the clipboard under label.
     */
    public static void setClipboardText(Context context, String label, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // When the clipboard service is unavailable, nothing is copied and no error is raised.
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }

    /**
     * A file path from a stored path or a file:// URI; "" for null.
     */
    public static String toFilePath(String s) {
        if (isEmpty(s)) {
            return "";
        }
        if (s.startsWith("file:")) {
            String path = Uri.parse(s).getPath();
            return path == null ? "" : path;
        }
        return s;
    }
}
