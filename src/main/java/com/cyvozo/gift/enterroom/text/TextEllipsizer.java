package com.cyvozo.gift.enterroom.text;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * 对文本换行数量进行截取，同时对 emoji 表情进行处理。
 */
public class TextEllipsizer {

    /**
     * 基于原始字符串，进行换行计算，并且对超出部分进行截取。
     * 注意，截取后，对于可能存在的 emoji 表情半残的 unicode，去掉，否则会显示问号。
     *
     * @param text      超长的字符串
     * @param textPaint
     * @param maxLines  最大行数
     * @param lineWidth 一行的宽度
     * @return 最大行数内的字符串截取
     */
    public static CharSequence ellipsize(CharSequence text, TextPaint textPaint, int maxLines, int lineWidth) {
        if (text == null) {
            return "";
        } else if (TextUtils.isEmpty(text.toString())) {
            return "";
        }


        // Lays the whole text out at lineWidth with no extra line spacing; only the line count and
        // line start offsets are used.
        StaticLayout staticLayout = new StaticLayout(text, textPaint, lineWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
        int lineCount = staticLayout.getLineCount();

        int index = -1;
        if (lineCount > maxLines) {
            // Offset where the last allowed line begins; for maxLines 2 this is the start of the
            // second line.
            int start = staticLayout.getLineStart(maxLines - 1);

            int ellipsizeIndex = 0;
            final int[] ellipsizeIndexs = {ellipsizeIndex};
            CharSequence last = text.subSequence(start, text.length());
            // The ellipsized string this returns is discarded. Only the start of the cut, relative
            // to last, is kept, so no ellipsis character appears in the result.
            TextUtils.ellipsize(last, textPaint, lineWidth, TextUtils.TruncateAt.END, false, new TextUtils.EllipsizeCallback() {
                @Override
                public void ellipsized(int start, int end) {
                    //截取存在等效替换, 则取小的索引值的位置
                    ellipsizeIndexs[0] = start;
                }
            });

            ellipsizeIndex = ellipsizeIndexs[0];

            // Example: the last allowed line starts at 30 and the callback reports 12, so the text
            // is cut to its first 42 chars.
            index = start + ellipsizeIndex;
        }

        CharSequence charSequence = text;
        if (index != -1) {
            charSequence = text.subSequence(0, index);
        }

        //末尾若是 emoji 表情半残的高位代理（d83d），则去掉，否则会显示问号

        String escapeUnicode = escapeUnicode(charSequence.toString());
        if (escapeUnicode.contains("\\ud83d") && escapeUnicode.endsWith("\\ud83d")) {
            escapeUnicode = escapeUnicode.substring(0, escapeUnicode.lastIndexOf("\\ud83d"));
        }
        return unescapeUnicode(escapeUnicode);
    }

    public static String escapeUnicode(String unicode) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < unicode.length(); i++) {
            buffer.append("\\u" + Integer.toHexString(unicode.charAt(i)));
        }
        return buffer.toString();
    }

    public static String unescapeUnicode(String formatStr) {
        StringBuffer buffer = new StringBuffer();
        String[] hexCodes = formatStr.split("\\\\u");
        for (int i = 1; i < hexCodes.length; i++) {
            buffer.append((char) Integer.parseInt(hexCodes[i], 16));
        }
        return buffer.toString();
    }
}
