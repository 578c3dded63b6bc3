/*
 * Builds styled text for text views. applyColorTags rewrites custom markup into HTML colored with
 * the accent color. The icon helpers put drawables into image spans at a given index, at the end
 * of the text, or in place of %s placeholders. Each icon helper returns the plain text when the
 * resource id is 0 or the drawable is null, and formatWithDrawables returns the raw format string
 * on any exception.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import androidx.core.content.ContextCompat;

import java.util.Formatter;

import app.util.DimenUtil;
import app.lifecycle.TextDecoder;
import android.text.style.ImageSpan;
import app.ui.CenteredImageSpan;
import app.ui.FormattableImageSpan;
import app.ui.TrailingDrawableSpan;
import compat.ResourceCompat;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * 用于在文本中嵌入图标（SpannableString 方式），支持 HTML 颜色标记
 */
public class SpanText {

    /**
     * 将自定义颜色标记转换为带 colorAccent 颜色的 Html 文本，并将换行替换为 Html 换行
     *
     * @param context   应用上下文，用于获取颜色资源
     * @param stringSrc 源字符串，可含自定义颜色标记
     * @return 处理后的 HTML 字符串
     */
    public static String applyColorTags(Context context, String stringSrc) {

        String htmlText = stringSrc;
        final int accentColor = ContextCompat.getColor(context, R.color.colorAccent);
        // The mask drops the alpha byte before formatting, for example 0xFF3F51B5 becomes
        // 0x3F51B5, which is filled into a decoded pattern.
        String accentColorStr = String.format(
                TextDecoder.decode("T2YbbgYgCm8CbxUgWyBII0IwB1gVPg==","testflag"),
                accentColor & 0x00FFFFFF);

        // String.replace replaces every occurrence. The opening tag and the closing tag are
        // rewritten first, then newlines.
        htmlText = htmlText.replace(
                TextDecoder.decode("T2I-","testflag"),
                accentColorStr);
        htmlText = htmlText.replace(
                TextDecoder.decode("Ty8WPg==","testflag"),
                TextDecoder.decode("Ty8Sbxx0Pg==","testflag"));
        // HTML treats raw newlines as plain whitespace, so each one is replaced with a decoded
        // break tag.
        htmlText = htmlText.replace("\n",
                TextDecoder.decode("T2IGLz4=","testflag")) ;

        return htmlText;
    }

    /**
     * 将字符串转换为 Html 文本，支持自定义颜色标记
     *
     * @param context   应用上下文
     * @param stringSrc 源字符串，可含自定义标记（见 {@link #applyColorTags(Context, String)}）
     * @return 可直接设置给 TextView 的 CharSequence
     */
    public static CharSequence toHtmlText(Context context, String stringSrc) {
        return Html.fromHtml(applyColorTags(context, stringSrc));
    }

    /**
     * 在文本指定位置嵌入图标，使用图标原始尺寸
     *
     * @param context 上下文
     * @param text    原文本
     * @param iconResId 图标资源 ID，0 表示不添加
     * @param position 插入位置，规则见 {@link #createIconTextAligned(Context, String, int, int, int)}
     * @return 嵌入图标后的 Spanned
     */
    public static Spanned createIconText(final Context context, final String text, final int iconResId, final int position) {
        // A width of 0 is not greater than 10, so the icon keeps its intrinsic size.
        return createIconTextAligned(context, text, iconResId, position, 0);
    }

    /**
     * 在文本指定位置嵌入图标，可自定义尺寸
     *
     * @param context   上下文
     * @param text      原文本
     * @param iconResId 图标资源 ID，0 表示不添加
     * @param position position >= 0 在下标 position 处插入图标；
     *                 position < 0 在倒数第 (-position) 个字符后插入图标；
     * @param width     图标宽高（像素），>10 时使用，否则用图标原始尺寸
     * @return 嵌入图标后的 Spanned
     */
    public static Spanned createIconTextAligned(final Context context, final String text, final int iconResId, final int position, final int width) {
        // 如果未设置图标，返回原文
        SpannableString result = null;
        if (0 != iconResId) {
            Drawable drawable = ResourceCompat.getDrawable(context, iconResId);
            if (null != drawable) {
                // 确保尺寸不为0
                final int intrinsicWidth = drawable.getIntrinsicWidth();
                final int intrinsicHeight = drawable.getIntrinsicHeight();
                // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a size;
                // 1 pixel is used instead, so the bounds are never empty.
                final int w = (intrinsicWidth > 0) ? intrinsicWidth : 1;
                final int h = (intrinsicHeight > 0) ? intrinsicHeight : 1;
                // A width above 10 sets both sides, so the icon is square; 10 or less is ignored.
                final int ww = (width > 10) ? width : w;
                final int hh = (width > 10) ? width : h;
                drawable.setBounds(0, 0, ww, hh);

                // 创建图标span
                CenteredImageSpan imageSpan = position < 0 ?
                        new TrailingDrawableSpan(drawable) :
                        new CenteredImageSpan(drawable);

                // 构造替换字符串
                String ph = TextDecoder.decode("T2UZbxhpPg==","testflag");
                // The placeholder is inserted as real text, and the span below covers exactly its
                // characters so the icon is drawn in its place.
                int textLength = text.length();
                int refinedPosition = position;
                if (position < 0) {
                    // Negative positions count from the end. For "abc", -1 gives 3 + (-1) + 1 = 3,
                    // after the last character; -2 gives 2; -10 gives -6, which is clamped to 0.
                    refinedPosition = textLength + position + 1;
                    if (refinedPosition < 0) {
                        refinedPosition = 0;
                    }
                } else if (position > textLength) {
                    // A position past the end is clamped to the end, for example 7 on "abc"
                    // becomes 3.
                    refinedPosition = textLength;
                }
                final String headText = text.substring(0, refinedPosition);
                final String tailText = text.substring(refinedPosition);
                final String bodyText = headText + ph + tailText;

                // 应用span
                result = SpannableString.valueOf(bodyText);
                // SPAN_EXCLUSIVE_EXCLUSIVE stops text inserted at either edge from being added to
                // the icon's range.
                result.setSpan(imageSpan, refinedPosition, refinedPosition + ph.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (null == result) {
            result = SpannableString.valueOf(text);
        }
        return result;
    }

    /**
     * 将文本中所有 %s 占位符替换为对应的 Drawable（使用 {@link java.util.Formatter} 实现）
     *
     * @param context    上下文
     * @param formatStr  原始格式化字符串，例如 "%s 1234 %s"
     * @param sourceList 与 % 位置依次对应的 Drawable 数组
     * @param iconSizeDp 图标宽高（dp）
     * @return 嵌入图标后的 CharSequence
     */
    public static CharSequence formatWithDrawables(final Context context, final String formatStr, final Drawable[] sourceList, final int iconSizeDp) {
        try {
            // A null array or a null entry throws, and the catch then returns the plain format
            // string.
            FormattableImageSpan[] span = new FormattableImageSpan[sourceList.length];
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            for (int i = 0; i < sourceList.length; ++i) {
                Drawable image = sourceList[i];
                // setBounds changes the caller's Drawable objects, and each one becomes a square
                // iconSizeDp converted to pixels.
                image.setBounds(0, 0, DimenUtil.dpToPx(context, iconSizeDp), DimenUtil.dpToPx(context, iconSizeDp));
                span[i] = new FormattableImageSpan(sourceList[i]);
            }
            Formatter formatter = new Formatter(ssb);
            // Formatter appends into ssb, and each %s takes the next span in order. Too few spans
            // throws MissingFormatArgumentException, which the catch turns into the raw format
            // string.
            formatter.format(formatStr, span);
            return ssb;
        } catch (Exception e) {
            return SpannableString.valueOf(formatStr);
        }
    }

    /**
     * 在文本末尾追加任意宽高的图标，图标前留一个空格作为间隙
     *
     * @param context   上下文
     * @param text      源字符串
     * @param iconResId 图标资源 ID
     * @param width     自定义宽度（像素）
     * @param height    自定义高度（像素）
     * @return 嵌入图标后的 Spanned
     */
    public static Spanned appendTrailingIcon(final Context context, final String text, final int iconResId, final int width, final int height) {
        Spanned result = null;
        if (0 != iconResId) {
            Drawable drawable = ResourceCompat.getDrawable(context, iconResId);
            if (null != drawable) {
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();
                // 优先使用自定义尺寸，若宽或高未指定则都用图标原始尺寸
                int finalWidth = width;
                int finalHeight = height;
                // If either dimension is 0 or less, both come from the intrinsic size; for
                // example, width 40 with height 0 ignores the 40.
                if (finalWidth <= 0 || finalHeight <= 0) {
                    finalWidth = intrinsicWidth;
                    finalHeight = intrinsicHeight;
                }
                // 确保尺寸不为0
                finalWidth = (finalWidth > 0) ? finalWidth : 1;
                finalHeight = (finalHeight > 0) ? finalHeight : 1;
                // 设置图标边界
                drawable.setBounds(0, 0, finalWidth, finalHeight);
                // 创建居中图标span（会占据一个字符位置）
                CenteredImageSpan imageSpan = new CenteredImageSpan(drawable);
                // 构造包含两个空格的新字符串：文本 + " " + " "
                String bodyText = text + "  ";  // 两个空格
                SpannableString spannable = SpannableString.valueOf(bodyText);
                // 图标插入位置：原始文本长度 + 1（第一个空格之后）
                // 第一个空格作为间隙，第二个空格由图标替换
                int spanStart = text.length() + 1;
                int spanEnd = spanStart + 1;  // 图标占一个字符
                spannable.setSpan(imageSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                result = spannable;
            }
        }
        if (null == result) {
            result = SpannableString.valueOf(text);
        }
        return result;
    }

    /**
     * 在文本末尾追加图标（使用图标原始尺寸）
     *
     * @param context   上下文
     * @param text      源字符串
     * @param iconResId 图标资源 ID（0 表示不添加）
     * @return 嵌入图标后的 Spanned
     */
    public static Spanned appendTrailingSpaceIcon(final Context context, final String text, final int iconResId) {
        Spanned result = null;
        if (0 != iconResId) {
            Drawable drawable = ResourceCompat.getDrawable(context, iconResId);
            if (null != drawable) {
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();
                intrinsicWidth = (intrinsicWidth > 0) ? intrinsicWidth : 1;
                intrinsicHeight = (intrinsicHeight > 0) ? intrinsicHeight : 1;
                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                // A plain ImageSpan aligns to the bottom by default, unlike the CenteredImageSpan
                // used by the other helpers.
                ImageSpan imageSpan = new ImageSpan(drawable); // 使用基础span
                // 构造字符串：原文本 + 一个空格（由图标替换）
                String bodyText = text + " " ;
                SpannableString spannable = SpannableString.valueOf(bodyText);
                // 图标位置：原始文本长度处，即追加的空格
                int spanStart = text.length();
                int spanEnd = spanStart + 1;
                spannable.setSpan(imageSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                result = spannable;
            }
        }
        if (null == result) {
            result = SpannableString.valueOf(text);
        }
        return result;
    }

}
