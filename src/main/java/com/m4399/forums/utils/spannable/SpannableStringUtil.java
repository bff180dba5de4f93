/*
 * Builds styled and clickable text for forum content. It parses HTML, colors search hits, and
 * turns <a> tags, regex matches, topic titles, nicknames and bare web addresses into spans; it
 * also swaps emoji codes and <img> tags for image spans. Most methods either change a
 * caller-supplied Spannable in place or build a new builder, and the boolean match methods report
 * whether any span was added. Each emoji or image span starts as a transparent placeholder of the
 * requested size; an asynchronous Glide load later hands the real bitmap to EmojiSimpleTarget,
 * which finds the span again by its stored range. All calls share the static linkColor and the
 * soft-referenced placeholder bitmap and span.
 */
package com.m4399.forums.utils.spannable;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.m4399.forums.R;
import com.m4399.forums.emoji.EmojiDataProvider;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.models.feed.FeedThemeModel;
import com.m4399.forums.models.personal.UserInfoModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsHandleUrlUtils;
import com.m4399.forums.utils.ForumsNumberUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forumslib.utils.BitmapUtils;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则匹配spannable
 */

public class SpannableStringUtil {

    /**
     * 链接颜色，蓝色
     */
    public static int linkColor;

    static {
        //链接颜色，蓝色
        Context application = ForumsApplication.getApplication();
        // linkColor is read only once, when the class is initialized; if no application exists
        // yet, it keeps the int default 0, which as a color is fully transparent.
        if (application != null) {
            linkColor = application.getResources().getColor(R.color.m4399_lan_00a2ff);
        }
    }

    /**
     * Soft references let the shared placeholder bitmap and template span be reclaimed under
     * memory pressure; loadEmojiSpans recreates each one when get() returns null.
     */
    private static SoftReference<Bitmap> cachedBitmap = new SoftReference<Bitmap>(null);
    private static SoftReference<CenteredImageSpan> cachedSpan = new SoftReference<CenteredImageSpan>(null);

    private static final String addSchemeIfMissing(String url, String[] schemes, Matcher m, Linkify.TransformFilter filter) {
        if (filter != null) {
            url = filter.transformUrl(m, url);
        }
        boolean hasProtocol = false;
        for (int i = 0; i < schemes.length; i++) {
            if (url.regionMatches(true, 0, schemes[i], 0, schemes[i].length())) {
                hasProtocol = true;
                if (!url.regionMatches(false, 0, schemes[i], 0, schemes[i].length())) {
                    url = schemes[i] + url.substring(schemes[i].length());
                }
                break;
            }
        }
        if (hasProtocol == false) {
            url = schemes[0] + url;
        }
        return url;
    }

    /**
     * Any exception thrown by Html.fromHtml is logged and turned into an empty string, so callers
     * get text back instead of an exception.
     */
    public static CharSequence fromHtml(String html) {
        try {
            return Html.fromHtml(html);
        } catch (Exception e) {
            MyLog.e(e);
            return "";
        }
    }

    /**
     * 把公共对话使用的标签转换成html样式
     *
     * @param htmlString
     * @return
     */
    public static final SpannableStringBuilder getChatContent(String htmlString) {
        // The builder is the project's own subclass from com.m4399.forums.utils.text, returned
        // through android's SpannableStringBuilder type.
        return new com.m4399.forums.utils.text.SpannableStringBuilder(fromHtml(htmlString));
    }

    /**
     * indexOf is case-sensitive, so only the first exact occurrence is colored. Example: "abcabc"
     * with key "bc" colors range 1..3 only. A blank key or a blank string yields the plain,
     * uncolored builder.
     */
    public static final SpannableStringBuilder getHighLightString(String string, String searchKey) {
        com.m4399.forums.utils.text.SpannableStringBuilder commentStringBuilder = new com.m4399.forums.utils.text.SpannableStringBuilder(string);
        if (!StringUtils.isBlank(searchKey) && !StringUtils.isBlank(string)) {
            int index = string.indexOf(searchKey);
            if (index > -1) {
                int foreColor = ForumsApplication.getApplication().getResources().getColor(R.color.m4399_lan_01A1FF);
                ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(foreColor);
                commentStringBuilder.setSpan(foreColorSpan, index, index + searchKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return commentStringBuilder;
    }


    /**
     * The int is turned into a regex; its digits and an optional minus sign all match literally.
     * Only the first hit is colored, and it may sit inside a longer number: key 5 in "150" colors
     * range 1..2.
     */
    public static final SpannableStringBuilder getString(String string, int searchKey) {
        int foreColor = ForumsApplication.getApplication().getResources().getColor(R.color.m4399_cheng_ffa60b);
        ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(foreColor);
        com.m4399.forums.utils.text.SpannableStringBuilder commentStringBuilder = new com.m4399.forums.utils.text.SpannableStringBuilder(string);
        Matcher matcher = Pattern.compile(Integer.toString(searchKey)).matcher(string);
        if (matcher.find()) {
            commentStringBuilder.setSpan(foreColorSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return commentStringBuilder;
    }

    public static interface OnLinkClickListener {
        void onClick(String url);
    }

    /**
     * 匹配"<a>"标签
     *
     * @param spannable
     * @param clickListener
     * @return
     */
    public static boolean matchALink(SpannableStringBuilder spannable, final OnLinkClickListener clickListener) {
        // Cheap pre-check: without both "<a" and '>' no anchor can match, so the regex is never
        // compiled.
        final String oText = spannable.toString();
        if (oText.indexOf("<a") == -1 || oText.indexOf('>') == -1) {
            return false;
        }
        boolean hasMatched = false;
        // Group 1 is the href value in single or double quotes; group 2 is the link text, matched
        // lazily up to the first closing </a>. Without DOTALL, an anchor whose text spans a line
        // break is not matched.
        Pattern pattern = Pattern.compile("<a[^>]*href\\s*=\\s*[\"'](.*?)[\"'][^>]*?>(.*?)</a>");
        Matcher matcher = pattern.matcher(oText);
        while (matcher.find()) {
            hasMatched = true;
            final String url = matcher.group(1);
            String title = matcher.group(2);
            int start = matcher.start();

            String group = title;
            // The whole tag is replaced by its link text, which shortens the builder, so the span
            // below is set at start, which is still valid in the new text.
            spannable.replace(start, matcher.end(), group);

            ClickableSpan clickableSpan = new NoUnderlineClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // With no listener, an all-digit href is treated as a user id and opens that
                    // profile; anything else goes to the URL handler, whose cast needs the
                    // widget's context to be an Activity.
                    if (clickListener == null) {
                        //处理跳转，目前考虑web跳转和玩家主页跳转
                        if (!ForumsNumberUtil.isDigital(url)) {
                            ForumsHandleUrlUtils.handleUrlJump((Activity) widget.getContext(), url);
                        } else {
                            RouterUtil.goToPersonHomepage(widget.getContext(), url);
                        }
                    } else {
                        clickListener.onClick(url);
                    }
                }
            };
            spannable.setSpan(clickableSpan, start, start + group.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            String resultText = spannable.toString();
            // The matcher is rebuilt on the changed text because its old offsets no longer fit;
            // the handled tag is gone, so find() from the beginning moves on to the next remaining
            // anchor.
            matcher = pattern.matcher(resultText);
        }
        return hasMatched;
    }

    public static interface OnClickListener {
        void onClick(String url);
    }

    public static void matchClickSpanInfo(SpannableStringBuilder spannable, String regex, final OnClickListener clickListener,
                                          int titleNumber, final int urlNumber) {
        // Matches are found in the text as it was before any replace; offset carries the length
        // change of earlier replacements, so later replaces and spans land at the right positions.
        String oText = spannable.toString();
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(oText);
        int offset = 0;
        while (matcher.find()) {
            int start = matcher.start() + offset;
            int end = matcher.end() + offset;
            String replace = matcher.group(titleNumber);
            final String url = matcher.group(urlNumber);
            // When the shown text equals the URL, the text is left as it is and only the span is
            // added, so offset does not change. Example: a 20-character match at 10..30 with title
            // "abc" becomes "abc" at 10..13, and offset drops by 17 for the matches after it.
            if (!url.equals(replace)) {
                spannable.replace(start, end, replace);
                offset += replace.length() - (end - start);
            }
            // A listener yields a clickable span; without one, the range is only colored with
            // linkColor and is not clickable.
            if (clickListener != null) {
                spannable.setSpan(new NoUnderlineClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        clickListener.onClick(url);
                    }
                }, start, start + replace.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannable.setSpan(new ForegroundColorSpan(linkColor), start, start + replace.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * 匹配主题标题并对其设置点击事件
     *
     * @param spannable
     * @param feedThemeModel
     * @return
     */
    public static boolean matchFeedTheme(SpannableStringBuilder spannable, final FeedThemeModel feedThemeModel) {
        // Only the first occurrence of the title gets the span. The method returns false for a
        // null model, a blank title, or a title absent from the text.
        if (feedThemeModel == null) {
            return false;
        }
        final String oText = spannable.toString();
        final String topicName = feedThemeModel.getTitle();
        if (StringUtils.isBlank(topicName)) {
            return false;
        }
        int start = oText.indexOf(topicName);
        if (start == -1) {
            return false;
        }

        ClickableSpan clickableSpan = new NoUnderlineClickableSpan() {
            @Override
            public void onClick(View widget) {
                RouterUtil.goToFeedThemeDetail(widget.getContext(), feedThemeModel);
            }
        };
        spannable.setSpan(clickableSpan, start, start + topicName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return true;
    }

    /**
     * 匹配单个用户昵称并添加点击事件
     *
     * @param spannable
     * @param nickName
     * @param uid
     * @return
     */
    public static boolean matchNick(SpannableStringBuilder spannable, final String nickName, String uid) {
        // The nickname and uid are wrapped into a UserInfoModel so the list overload does the
        // matching.
        return matchNick(spannable, new UserInfoModel(uid, nickName));
    }

    /**
     * 匹配“@用户”并对其设置点击事件
     *
     * @param spannable
     * @param nicks
     * @return
     */
    public static boolean matchNick(SpannableStringBuilder spannable, UserInfoModel... nicks) {
        return matchNick(spannable, CollectionsUtil.asList(nicks));
    }

    /**
     * 匹配多个用户昵称并添加点击事件
     *
     * @param spannable
     * @param nicks
     * @return
     */
    public static boolean matchNick(SpannableStringBuilder spannable, List<UserInfoModel> nicks) {
        // An empty list returns false at once, and so does blank text.
        if (nicks.size() == 0) {
            return false;
        }
        final String oText = spannable.toString();
        if (StringUtils.isBlank(oText)) {
            return false;
        }
        boolean found = false;

        // The set drops entries that UserInfoModel's equals treats as duplicates, so they don't
        // stack identical spans on the same ranges.
        Set<UserInfoModel> uniqueNicks = new HashSet<>(nicks);
        for (UserInfoModel nick : uniqueNicks) {
            if (nick == null) {
                continue;
            }
            final String nickName = nick.getNickName();

            if (StringUtils.isBlank(nickName)) {
                continue;
            }

            final String uid = nick.getUid();

            // Every non-overlapping occurrence gets a span, and the search resumes at the end of
            // the previous hit. Example: nick "Ab" in "AbAb" gives spans 0..2 and 2..4. Positions
            // come from oText, which stays valid because only spans are added. Different nicknames
            // such as "Tom" and "Tommy" can get overlapping spans.
            int start = 0;
            start = oText.indexOf(nickName, start);
            while (start != -1) {
                int end = start + nickName.length();
                ClickableSpan clickableSpan = new NoUnderlineClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        RouterUtil.goToPersonHomepage(widget.getContext(), uid);
                        EventUtils.onEvent("feed_click_match_nickname");
                    }
                };
                spannable.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = oText.indexOf(nickName, end);
                found = true;
            }
        }
        return found;
    }

    /**
     * @param textView
     * @param spannable
     * @return
     */
    public static boolean matchEmoji(TextView textView, SpannableStringBuilder spannable) {
        // The default image size is the font's line height: ascent is negative, so ascent -30 and
        // descent 8 give 38 px.
        Paint.FontMetricsInt fm = textView.getPaint().getFontMetricsInt();
        return matchEmoji(textView, spannable, fm.descent - fm.ascent);
    }


    public static String matchFeedSubject(String subjectTitle){
        // The lookbehind and lookahead need the Chinese curly quotes, and the greedy .* runs from
        // the first opening quote to the last closing one on a line: a“b”c“d” yields b”c“d. With
        // no match the result is an empty string.
        Pattern pattern = Pattern.compile("(?<=“)(.*)(?=”)");
        Matcher matcher = pattern.matcher(subjectTitle);
        if(matcher.find()){
            return matcher.group();
        }else{
            return "";
        }
    }

    /**
     * @param textView
     * @param spannable
     * @param imgSize   表情图片宽/高大小
     * @return
     */
    public static boolean matchEmoji(TextView textView, final Spannable spannable, final int imgSize) {
        // Both searches share positions taken from this snapshot, which stays valid because
        // loadEmojiSpans only adds spans and never edits the text.
        String oText = spannable.toString();
        //没有“[(.*)]”，故不解析表情
        boolean emojiIgnore = oText.indexOf('[') == -1 || oText.indexOf(']') == -1;


        //没有“<(.*)>”，故不解析图片网址
        boolean imageIgnore = oText.indexOf('<') == -1 || oText.indexOf('>') == -1;

        //连表情和图片都没有，故无需再去进行后面的解析
        if (emojiIgnore && imageIgnore) {
            return false;
        }

        boolean found = false;
        // The emoji URL map is fetched only when brackets are present; an empty map also skips the
        // bracket pass.
        final Map<String, String> emojiUrls = emojiIgnore ? Collections.<String, String>emptyMap() :
                EmojiDataProvider.getInstance().getEmojiUrlMap();

        //有表情数据
        if (!emojiUrls.isEmpty()) {
            // The key is the text between the brackets, matched lazily, so "[smile][cry]" gives
            // "smile" and then "cry", each looked up in the map.
            found = loadEmojiSpans(textView, oText, "\\[(.*?)\\]", spannable, imgSize, new ImageUrl() {
                @Override
                public String get(String key) {
                    return emojiUrls.get(key);
                }
            });
        }

        //有图片
        if (!imageIgnore) {
            // For <img> tags, the src value is itself the image URL. Using |= keeps a true result
            // from the emoji pass.
            found |= loadEmojiSpans(textView, oText, "<img[^>]*src\\s*=\\s*[\"'](.*?)[\"'][^>]*?>", spannable, imgSize, new ImageUrl() {
                @Override
                public String get(String key) {
                    return key;
                }
            });
        }

        return found;
    }

    /**
     * Each match accepted by the filter is stored with its raw start and end, while the URL is
     * normalized through addSchemeIfMissing.
     */
    private static final void gatherLinks(ArrayList<LinkSpec> links, Spannable s, Pattern pattern, String[] schemes, Linkify.MatchFilter matchFilter, Linkify.TransformFilter transformFilter) {
        Matcher m = pattern.matcher(s);

        while (m.find()) {
            int start = m.start();
            int end = m.end();

            if (matchFilter != null) {
                boolean accept = matchFilter.acceptMatch(s, start, end);
                if (!accept) {
                    continue;
                }
            }

            LinkSpec spec = new LinkSpec();
            String url = addSchemeIfMissing(m.group(0), schemes, m, transformFilter);

            spec.url = url;
            spec.start = start;
            spec.end = end;

            links.add(spec);
        }
    }

    public static final boolean matchUrl(SpannableStringBuilder commentStringBuilder) {

        ArrayList<LinkSpec> links = new ArrayList<LinkSpec>();

        {
            ArrayList<LinkSpec> linksTmp = new ArrayList<LinkSpec>();
            // Linkify.sUrlMatchFilter rejects a match that directly follows '@', so the domain
            // part of an e-mail address is not linked. URLSpans already in the builder are left in
            // place.
            gatherLinks(linksTmp, commentStringBuilder, Patterns.WEB_URL,
                    new String[]{"http://", "https://", "rtsp://"}, Linkify.sUrlMatchFilter, null);
            links = linksTmp;
        }

        // Overlaps are removed before the empty check, so the result is false only when nothing
        // was gathered at all.
        sortAndRemoveOverlaps(links);

        if (links.size() == 0) {
            return false;
        }

        for (LinkSpec link : links) {
            URLSpan urlSpan = new CustURLSpan(link.url);
            commentStringBuilder.setSpan(urlSpan, link.start, link.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return true;
    }


    /**
     * @param textView
     * @param text      要匹配的文本
     * @param regex
     * @param spannable
     * @param imgSize
     * @return
     */
    private static boolean loadEmojiSpans(TextView textView, String text, String regex, final Spannable spannable, final int imgSize, final ImageUrl urls) {

        // ARGB_8888 bitmaps from createBitmap start fully transparent and serve as an invisible
        // placeholder. When the cached bitmap has a different size, a resized copy is used for
        // this call only, and the cache keeps the original.
        Context applicationContext = textView.getContext().getApplicationContext();
        //创建默认的空透明图片占位
        Bitmap bitmap = cachedBitmap.get();
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(imgSize, imgSize, Bitmap.Config.ARGB_8888);
            cachedBitmap = new SoftReference<Bitmap>(bitmap);
        } else if (bitmap.getHeight() != imgSize || bitmap.getWidth() != imgSize) {
            bitmap = BitmapUtils.resizeImage(bitmap, imgSize, imgSize);
        }


        //占位表情
        CenteredImageSpan span = cachedSpan.get();

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        boolean found = false;

        while (matcher.find()) {
            final String actualRegex = matcher.group(1);
            String emojiUrl = urls.get(actualRegex);
            // Codes or tags with no URL are skipped and stay as plain text.
            if (StringUtils.isBlank(emojiUrl)) {
                continue;
            }
            found = true;

            int start = matcher.start();
            int end = matcher.end();

            if (span == null) {
                span = new CenteredImageSpan(applicationContext, bitmap, 0, textView);
                cachedSpan = new SoftReference<CenteredImageSpan>(span);
            }

            span = span.clone();
            spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The load is asynchronous; the target keeps the match's start and end so that it can
            // find this span again once the bitmap arrives.
            Glide.with(textView.getContext()).load(emojiUrl).asBitmap().into(new EmojiSimpleTarget(imgSize, imgSize, spannable, textView, applicationContext, start, end));

        }

        return found;
    }

    /**
     * 静态内部类，用软引用持有TextView和Spannable
     */
    static class EmojiSimpleTarget extends SimpleTarget<Bitmap> {
        /**
         * Soft references keep a pending load from holding the text and view in memory; context is
         * the application context passed in by loadEmojiSpans.
         */
        private SoftReference<Spannable> spannableRef;
        private SoftReference<TextView> viewRef;
        private Context context;
        private int width;
        private int height;
        private int start;
        private int end;

        public EmojiSimpleTarget(int width, int height, Spannable spannable, TextView textView, Context context, int start, int end) {
            // Passing the size to SimpleTarget makes Glide request a bitmap of imgSize by imgSize.
            super(width, height);
            this.width = width;
            this.height = height;
            this.spannableRef = new SoftReference<>(spannable);
            this.viewRef = new SoftReference<>(textView);
            this.context = context;
            this.start = start;
            this.end = end;
        }

        @Override
        public void onResourceReady(Bitmap emojiBitmap, GlideAnimation glideAnimation) {
            // If the text or the view was reclaimed while loading, the bitmap is discarded.
            Spannable spannable = spannableRef.get();
            if (spannable == null) {
                return;
            }
            TextView textView = viewRef.get();
            if (textView == null) {
                return;
            }
            Bitmap resizeBitmap;
            // Glide can still return other dimensions, so the bitmap is scaled to the placeholder
            // size to keep the line layout unchanged.
            if (emojiBitmap.getHeight() != height || emojiBitmap.getWidth() != width) {
                resizeBitmap = BitmapUtils.resizeImage(emojiBitmap, width, height);
            } else {
                resizeBitmap = emojiBitmap;
            }
            // The first ImageSpan found over the stored range is taken to be the CenteredImageSpan
            // set by loadEmojiSpans; its drawable is swapped, and invalidate() redraws the view
            // with the real image.
            Object[] emojiSpans = spannable.getSpans(start, end, ImageSpan.class);
            CenteredImageSpan emojiSpan = (CenteredImageSpan) emojiSpans[0];
            emojiSpan.setDrawable(context, resizeBitmap);
            textView.invalidate();
        }

        /**
         * On failure nothing is done, so the transparent placeholder stays.
         */
        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {

        }
    }

    /**
     * A found link: the normalized URL and its half-open range [start, end) in the text.
     */
    static class LinkSpec {
        String url;
        int start;
        int end;
    }

    /**
     * After sorting by start, with the longer link first on equal starts, each pair of neighbors
     * is compared. A link contained in its predecessor is dropped; otherwise the shorter of two
     * overlapping links is dropped, and links of equal length both stay. Example: a=[0,10) and
     * b=[5,12) overlap, a is longer, so b goes. The loop does not advance after a removal, so the
     * same index is checked against its new neighbor.
     */
    private static final void sortAndRemoveOverlaps(ArrayList<LinkSpec> links) {
        // Sort by start-index or end-index
        final Comparator<LinkSpec> c = new Comparator<LinkSpec>() {
            public final int compare(LinkSpec a, LinkSpec b) {
                if (a.start < b.start) {
                    return -1;
                } else if (a.start > b.start) {
                    return 1;
                } else {
                    if (a.end < b.end) {
                        return 1;
                    } else if (a.end > b.end) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }

            @Override
            public final boolean equals(Object o) {
                // This is only the comparator's own equals method; Collections.sort never calls
                // it.
                return false;
            }
        };

        Collections.sort(links, c);

        int len = links.size();
        int i = 0;
        while (i < len - 1) {
            LinkSpec a = links.get(i);
            LinkSpec b = links.get(i + 1);
            int remove = -1;

            if ((a.start <= b.start) && (a.end > b.start)) {
                if (b.end <= a.end) {
                    remove = i + 1;
                } else if ((a.end - a.start) > (b.end - b.start)) {
                    remove = i + 1;
                } else if ((a.end - a.start) < (b.end - b.start)) {
                    remove = i;
                }

                if (remove != -1) {
                    links.remove(remove);
                    len--;
                    continue;
                }

            }

            i++;
        }
    }

    public static class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            // Unlike the other spans here, this one takes the paint's own linkColor, the view's
            // link text color, and not the static field.
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    /**
     * 此去除下划线属性的ClickSpan的作用类似<font color= ></font>标签，
     * 大家谨慎使用，如果仅仅想去除下划线可以使用NoUnderlineSpan
     */
    public static class NoUnderlineClickableSpan extends ClickableSpan {

        /**
         * The base click does nothing; callers override onClick with the action they want.
         */
        @Override
        public void onClick(View widget) {

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Clickable text gets the static linkColor without an underline, so it looks like
            // colored text.
            ds.setColor(linkColor);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Maps regex group 1 of a match to an image URL; a blank result makes loadEmojiSpans skip that
     * match.
     */
    interface ImageUrl {
        String get(String key);
    }

    public static class CustURLSpan extends URLSpan {
        public CustURLSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            // The click is logged and the URL goes to the project's handler instead of URLSpan's
            // default view intent; both calls cast the widget's context to Activity.
            EventUtils.onEvent("feed_detail_click_link", (Activity) widget.getContext());

            final String url = getURL();
            //处理跳转，目前考虑web跳转和玩家主页跳转
            ForumsHandleUrlUtils.handleUrlJump((Activity) widget.getContext(), url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(linkColor);
            ds.setUnderlineText(false);
        }

    }

    /**
     * 把TextView中的URLSpan替换为CustURLSpan
     *
     * @param textView
     */
    public static void matchUrl(TextView textView) {
        CharSequence text = textView.getText();
        // Blank text returns early with a warning, as does text that is not Spannable, since only
        // a Spannable can have its spans swapped.
        if (StringUtils.isBlank(text)) {
            MyLog.warn("TextView.getText() \u8fd4\u56de\u7684null");
            return;
        }
        if (!(text instanceof Spannable)) {
            MyLog.warn("TextView.getText():{} \u8fd4\u56de\u7684\u4e0d\u662fSpannable\u5b9e\u4f8b,\u5ffd\u7565", text);
            return;
        }
        Spannable spannable = (Spannable) text;
        // getSpans returns an array, so adding the new CustURLSpans inside the loop does not
        // change what is iterated. Each replacement keeps its range but gets EXCLUSIVE_EXCLUSIVE
        // flags whatever the old flags were.
        URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span : urlSpans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new CustURLSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }


    /**
     * 去除IP地址上的链接，避免IP地址被现有的url正则识别成网址；
     * 其他链接替换为CustURLSpan
     *
     * @param textView
     */
    public static void removeIPUrlSpan(TextView textView) {
        // Text that is not Spannable is left as it is.
        if (textView.getText() instanceof Spannable) {
            Spannable spannable = (Spannable) textView.getText();

            int textLength = spannable.length();
            URLSpan[] urlSpans = spannable.getSpans(0, textLength, URLSpan.class);
            for (URLSpan span : urlSpans) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                String url = spannable.toString().substring(start, end);

                //如果是ip地址，则移除后不再加上，以便不被识别
                if (url.matches("\\d+(\\.\\d+){3}")) {
                    spannable.removeSpan(span);
                } else {
                    spannable.removeSpan(span);
                    spannable.setSpan(new CustURLSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

    }

    /**
     * 把<b>标签转换为链接，并去除链接的下划线
     *
     * @param content
     * @return
     */
    public static Spannable removeUnderLine(String content) {
        // An opening <b> tag, with or without attributes and in any case, becomes an anchor with
        // an empty href so that Html.fromHtml puts a URLSpan over the bold text; "<br>" does not
        // match because the b must be followed by whitespace or '>'.
        content = content.replaceAll("(?i)<b(\\s[^>]*)?>", "<a href=\"\" target=\"\">");
        content = content.replaceAll("(?i)</b\\s*>", "</a>");
        Spannable spannable = new SpannableString(fromHtml(content));
        int textLength = spannable.length();
        URLSpan[] urlSpans = spannable.getSpans(0, textLength, URLSpan.class);
        for (URLSpan span : urlSpans) {
            // Below API 11 each URLSpan is replaced by a plain color span; from API 11 the URLSpan
            // stays and a NoUnderlineSpan is added over the same range.
            if (Build.VERSION.SDK_INT < 11) {
                int foreColor = ForumsApplication.getApplication().getResources().getColor(R.color.m4399_lan_01A1FF);
                ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(foreColor);
                spannable.setSpan(foreColorSpan, spannable.getSpanStart(span),
                        spannable.getSpanEnd(span), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                spannable.removeSpan(span);
            } else {
                spannable.setSpan(new NoUnderlineSpan(), spannable.getSpanStart(span),
                        spannable.getSpanEnd(span), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

}
