/*
 * String and TextView utilities: number formatting, masking of ID card, name and phone strings,
 * clipboard copy, HTML stripping, and turning placeholder-wrapped text into tap-to-copy links. The
 * highlight methods find each {{{...}}} segment with a regex and attach a ClickableSpan over the
 * whole match. They then delete the wrapper characters from the last match backwards, so the spans
 * shrink onto the inner text. Clicking a span passes its current slice of the shown text to
 * copyText.
 */
package com.teltario.sdk.common.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResUtils;
import com.teltario.sdk.common.utils.RuntimeUtils;
import com.teltario.sdk.widget.CenterImageSpan;

import java.text.DecimalFormat;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHelper {
    public static String keepTwoDecimal(float number) {
        // DecimalFormat rounds half-even by default and always shows two places: 3.14159f gives
        // "3.14" and 2f gives "2.00".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(number);
    }

    public static String getRemarkName(String userName) {
        // Returns the text after the first hyphen, so "abc-def-g" gives "def-g"; with no hyphen
        // the result is empty.
        if (userName.contains("-"))
            return userName.substring(userName.indexOf("-") + 1);
        else return "";
    }

    public static String removeDecimalIfInteger(float number) {
        // Whole floats print without a fraction: 5.0f gives "5" and 5.5f gives "5.5". The int cast
        // clamps values beyond the int range.
        if (number == Math.ceil(number))
            return (int) number + "";
        return number + "";
    }

    public static boolean copyText(Context context, String text) {
        boolean res = true;
        try {
            //获取剪贴板管理器：
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // 创建普通字符型ClipData
            ClipData mClipData = ClipData.newPlainText("Copied Text", text);
            // 将ClipData内容放到系统剪贴板里。
            clipboardManager.setPrimaryClip(mClipData);
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
            RuntimeUtils.getInstance().toast(context, "复制失败");
        }
        return res;
    }


    public static String mosaicIdCard(String idCard) {
        try {
            if (TextUtils.isEmpty(idCard)) {
                idCard = "";
            } else {
                StringBuilder string = new StringBuilder(idCard);
                // Keeps the first 2 and last 4 characters and stars the rest, so "ABCDEFGHIJ"
                // becomes "AB****GHIJ". With fewer than 6 characters the replace throws, the
                // exception is swallowed and the input comes back unchanged.
                idCard = string.replace(2, string.length() - 4, generateRepeatText("*", string.length() - 6)).toString();
            }
        } catch (Exception ignored) {
        }
        return idCard;
    }


    public static String mosaicRealName(String realName) {
        try {
            if (TextUtils.isEmpty(realName)) {
                realName = "";
            } else {
                StringBuilder string = new StringBuilder(realName);
                // Keeps only the first character: "ABC" becomes "A**".
                realName = string.replace(1, string.length(), generateRepeatText("*", string.length() - 1)).toString();
            }
        } catch (Exception ignored) {
        }
        return realName;
    }


    public static String mosaicPhone(String phone) {
        try {
            if (TextUtils.isEmpty(phone)) {
                phone = "";
            } else {
                StringBuilder string = new StringBuilder(phone);
                // Keeps the first 3 and last 4 characters with exactly 4 stars between, whatever
                // the middle length: "13800001234" becomes "138****1234". Under 7 characters the
                // replace throws and the input is returned unchanged.
                phone = string.replace(3, string.length() - 4, generateRepeatText("*", 4)).toString();
            }
        } catch (Exception ignored) {
        }
        return phone;
    }

    public static String generateRepeatText(String str, int times) {
        StringBuilder stringBuilder = new StringBuilder();
        // A zero or negative count gives an empty string.
        for (int i = 0; i < times; i++) {
            stringBuilder.append(str);
        }
        return stringBuilder.toString();
    }

    /**
     * Regex-escaped triple braces. Removing the backslashes gives the literal three-character
     * wrapper, and the wrapper lengths are computed that way later.
     */
    private static final String DEFAULT_START_WRAPPER = "\\{\\{\\{";
    private static final String DEFAULT_END_WRAPPER = "\\}\\}\\}";

    /**
     * 处理一段文本中包含占位符 把占位符中的内容高亮显示,同时设置点击事件,点击复制
     *
     * @param content text
     */
    public static void setMessageContentHighlightAndCopy(final TextView textView, String content) {
        setHighlightAndCopy(textView, content, DEFAULT_START_WRAPPER, DEFAULT_END_WRAPPER);
    }

    /**
     * 处理一段文本中包含占位符 把占位符中的内容高亮显示,同时设置点击事件,点击复制
     *
     * @param content text
     */
    public static void setHighlightAndCopy(final TextView textView, String content, String _start, String _end) {
        // The lazy group ends each match at the first closing wrapper after its opening one, and
        // empty wrappers never match because .+ needs a character. _start and _end must be regexes
        // whose literal text comes from dropping the backslashes, since their lengths are measured
        // that way.
        String regex = _start + "(.+?)" + _end;
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        final SpannableStringBuilder contentSsb = new SpannableStringBuilder(content);
        final TreeMap<Integer, Integer> wrapperMap = new TreeMap<>();
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            wrapperMap.put(start, end);
            contentSsb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (widget instanceof TextView) {
                        CharSequence text = ((TextView) widget).getText();
                        if (text instanceof Spanned) {
                            int spanStart = ((Spanned) text).getSpanStart(this);
                            int spanEnd = ((Spanned) text).getSpanEnd(this);
                            // Bounds are read from the displayed text at click time, after the
                            // wrappers were removed, so only the inner text is copied.
                            copyText(widget.getContext(), text.subSequence(spanStart, spanEnd).toString());
                            RuntimeUtils.getInstance().toast(widget.getContext(), "已复制");
                        }
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    // Draws white text on a colored background instead of the default underlined
                    // link style.
                    ds.bgColor = textView.getContext().getResources().getColor(ResUtils.getColor(textView.getContext(), "teltario_color_219BFD"));
                    ds.setColor(Color.WHITE);
                }
            }, start, end, 0);
        }
        NavigableMap<Integer, Integer> reverseMap = wrapperMap.descendingMap();
        // Deleting from the last match to the first keeps the recorded offsets of earlier matches
        // valid, and the end wrapper goes before the start wrapper for the same reason. Example:
        // "a{{{XY}}}b" matches 1..9; removing 6..9 and then 1..4 gives "aXYb", with the span
        // shrunk to 1..3.
        for (Integer start : reverseMap.keySet()) {
            Integer end = reverseMap.get(start);
            contentSsb.replace(end - _end.replace("\\", "").length(), end, "");
            contentSsb.replace(start, start + _start.replace("\\", "").length(), "");
        }
        textView.setText(contentSsb);
        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        textView.setMovementMethod(new LinkMovementMethod());
    }

    /**
     * 利用正则表达式去除HTML标签
     */
    public static String stripHtml(String htmlStr) {
        if (TextUtils.isEmpty(htmlStr))
            return "";
        String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
        String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
        String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式

        // Script and style blocks are removed with their contents before the generic tag pass,
        // which would otherwise leave their bodies behind as text.
        Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
        Matcher m_script = p_script.matcher(htmlStr);
        htmlStr = m_script.replaceAll(""); // 过滤script标签

        Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
        Matcher m_style = p_style.matcher(htmlStr);
        htmlStr = m_style.replaceAll(""); // 过滤style标签

        Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(htmlStr);
        htmlStr = m_html.replaceAll("");

        // &nbsp; is removed, not turned into a space: "<p>Hi&nbsp;there</p>" gives "Hithere".
        htmlStr = htmlStr.replaceAll("&nbsp;", "");

        return htmlStr.trim(); // 返回文本字符串
    }

    /**
     * 处理一段文本中包含占位符 把占位符中的内容高亮显示,同时设置点击事件,点击复制(更新了点击的范围和添加了图标，专门适用于反馈那里)
     *
     * @param content text
     */
    public static void setRebateFeedbackHighlightAndCopy(TextView textView, String content) {
        String regex = "\\{\\{\\{(.+?)\\}\\}\\}";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(content);
        StringBuilder placeHolderContent = new StringBuilder();
        String placeHolderContentEnd = "";
        int splitBegin = 0;
        // Rebuilds the text with one space after each placeholder. splitBegin marks where the next
        // copied chunk starts, and placeHolderContentEnd keeps the tail after the last match. With
        // no match the builder stays empty, and the plain text is shown instead.
        while (m.find()) {
            placeHolderContent.append(content.substring(splitBegin, m.end()));
            placeHolderContent.append(" ");
            placeHolderContentEnd = content.substring(m.end());
            splitBegin = m.end();
        }
        placeHolderContent.append(placeHolderContentEnd);
        if (TextUtils.isEmpty(placeHolderContent)) {
            textView.setText(content);
        } else {
            final SpannableStringBuilder contentSsb = new SpannableStringBuilder(placeHolderContent);
            Pattern p1 = Pattern.compile(regex);
            Matcher m1 = p1.matcher(placeHolderContent);
            final TreeMap<Integer, Integer> wrapperMap = new TreeMap<>();
            while (m1.find()) {
                int start = m1.start();
                int end = m1.end();
                wrapperMap.put(start, end);
                // The link covers the match plus the inserted space, and the image span below
                // draws the copy icon over that space, so tapping the icon also copies.
                contentSsb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (widget instanceof TextView) {
                            CharSequence text = ((TextView) widget).getText();
                            if (text instanceof Spanned) {
                                int spanStart = ((Spanned) text).getSpanStart(this);
                                int spanEnd = ((Spanned) text).getSpanEnd(this);
                                // spanEnd - 1 drops the icon character. Example: "a{{{XY}}}b"
                                // becomes "a{{{XY}}} b" and then "aXY b"; the link covers "XY "
                                // and "XY" is copied.
                                copyText(widget.getContext(), text.subSequence(spanStart, spanEnd - 1).toString());
                                RuntimeUtils.getInstance().toast(widget.getContext(), "已复制");
                            }
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(textView.getContext().getResources().getColor(ResUtils.getColor(textView.getContext(), "teltario_color_219BFD")));
                    }
                }, start, end + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                contentSsb.setSpan(new CenterImageSpan(textView.getContext(),
                        ResUtils.getDrawable(textView.getContext(), "teltario_account_copy_iv")), end, end + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            NavigableMap<Integer, Integer> reverseMap = wrapperMap.descendingMap();
            for (Integer start : reverseMap.keySet()) {
                Integer end = reverseMap.get(start);
                if (end != null) {
                    contentSsb.replace(end - DEFAULT_END_WRAPPER.replace("\\", "").length(), end, "");
                    // Both wrappers are three characters long, so the end wrapper's length also
                    // serves for the start wrapper.
                    contentSsb.replace(start, start + DEFAULT_END_WRAPPER.replace("\\", "").length(), "");
                }
            }
            textView.setText(contentSsb);
            textView.setMovementMethod(new LinkMovementMethod());
        }
    }


}
