/*
 * Renders one feed comment, either nick and content or nick, reply word, target nick and content,
 * in a single text view, with an optional time and delete icon. setContent fills a string
 * template. layoutText inserts manual line breaks for the given width and appends the time.
 * applySpans then adds clickable nick spans, colour and size spans and emoji images, and stores
 * the finished builder on the model. Later calls for that model reuse the cached builder without
 * new layout. Colours, the reply word and the time width are static, loaded by the first view
 * created.
 */
package com.m4399.forums.ui.views.feed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.m4399.forums.R;
import com.m4399.forums.emoji.EmojiDataProvider;
import com.m4399.forums.models.feed.FeedCommentModel;
import com.m4399.forums.ui.views.CustTextView;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.spannable.SpannableStringUtil;
import com.m4399.forums.utils.text.SpannableStringBuilder;
import com.m4399.forumslib.utils.DateUtil;
import com.m4399.forumslib.utils.DensityUtils;
import com.m4399.forumslib.utils.StringUtils;
import com.m4399.forumslib.utils.ViewUtils;

import java.util.HashMap;

public class FeedCommentView extends LinearLayout {

    private static String replyText;
    /**
     * -1 marks the static fields as not yet loaded.
     */
    private static int nickColor = -1;
    private static ForegroundColorSpan replySpan;
    private static ForegroundColorSpan timeSpan;
    private static AbsoluteSizeSpan timeSizeSpan;
    /**
     * Space kept for the appended time; half of it is used for time strings under 3 characters.
     */
    private static int timeWidth;

    CustTextView contentView;
    private ImageView deleteView;

    private FeedCommentModel comment;
    private boolean showTime;

    public FeedCommentView(Context context) {
        super(context);
        initView(context);
    }

    public CustTextView getComment() {
        return contentView;
    }

    public ImageView getDelete() {
        return deleteView;
    }

    /**
     * width is the pixel width for the text; showing the delete icon removes its layout width plus
     * 13dp from it.
     */
    public void setContent(FeedCommentModel comment, boolean showDelete, boolean showTime, int width) {
        this.comment = comment;
        this.showTime = showTime;
        if (showDelete) {
            width -= deleteView.getLayoutParams().width + DensityUtils.dip2px(getContext(), 13);
        }

        if (showDelete) {
            deleteView.setVisibility(VISIBLE);
            // The tags hold the model so click listeners can tell which comment was tapped.
            deleteView.setTag(comment);
        } else {
            deleteView.setVisibility(GONE);
            deleteView.setTag(null);
        }
        contentView.setTag(comment);

        // Returns early with the cached text, so a new width or showTime has no effect on a model
        // already rendered.
        SpannableStringBuilder cache = comment.getSsb();
        if (cache != null) {
            contentView.setText(cache);
            return;
        }

        String nick = comment.getNick();
        String content = comment.getContent();
        String toNick = comment.getToNick();

        Resources resources = getResources();
        SpannableStringBuilder ssb;
        if (!StringUtils.isValidUid(comment.getToUid())) {
            // Offsets are computed once per model; a nonzero nickEnd means they were set earlier.
            // For nick "Tom", nickEnd is 4 and commentStart 5.
            if (comment.getNickEnd() == 0) {
                comment.setNickEnd(nick.length() + 1);
                comment.setCommentStart(nick.length() + 2);
            }
            ssb = new SpannableStringBuilder(resources.getString(R.string.main_feed_comment_template, nick, content));
        } else {
            // For nick "Tom" and a 2-character reply word, nickEnd is 3, the reply word spans 4 to
            // 6 and the target nick starts at 7.
            if (comment.getNickEnd() == 0) {
                comment.setNickEnd(nick.length());
                comment.setReplyStart(nick.length() + 1);
                comment.setReplyEnd(nick.length() + 1 + replyText.length());
                comment.setToNickStart(nick.length() + 1 + replyText.length() + 1);
                comment.setCommentStart(comment.getToNickEnd() + 1);
            }
            ssb = new SpannableStringBuilder(resources.getString(R.string.main_feed_comment_reply_template, nick, toNick,
                    content));
        }

        // Layout must come before spans: it inserts characters, and applySpans uses the time
        // offsets it records.
        layoutText(width, ssb);

        applySpans(ssb);

        contentView.setText(ssb);
    }

    public void setOnDeleteClick(OnClickListener onClickListener) {
        deleteView.setOnClickListener(onClickListener);
    }

    public void setOnTextClick(OnClickListener onClickListener) {
        contentView.setOnClickListener(onClickListener);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.TOP);
        if (nickColor == -1) {
            Resources resources = getResources();
            replyText = resources.getString(R.string.main_feed_reply);

            nickColor = resources.getColor(R.color.m4399_lan_00a2ff);
            replySpan = new ForegroundColorSpan(resources.getColor(R.color.m4399_hui_bbbbbb));
            timeSpan = new ForegroundColorSpan(resources.getColor(R.color.m4399_hui_bbbbbb));
            timeWidth = (int) resources.getDimension(R.dimen.m4399_feed_comment_time_width);
            timeSizeSpan = new AbsoluteSizeSpan(12,true);
        }
        ViewUtils.getLayoutInflater(context).inflate(R.layout.m4399_view_feed_comment_view, this);

        contentView = (CustTextView) findViewById(R.id.m4399_view_feed_comment_content_tv);
        deleteView = (ImageView) findViewById(R.id.m4399_view_feed_comment_delete_iv);

    }

    public FeedCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(11)
    public FeedCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(21)
    public FeedCommentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Greedy wrap: the text up to firstLine is measured as one block and never broken, so the nick
     * offsets stay valid. Each later character adds its width, and a newline is inserted before
     * the first character that makes the line reach width.
     */
    private void layoutText(int width, SpannableStringBuilder ssb) {
        final Paint paint = contentView.getPaint();
        String time = (showTime ? DateUtil.getTime(comment.getDateLine()) : null);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int heightPixels = fm.descent - fm.ascent;
        int firstLine = 0;

        if (comment.getToNickEnd() == 0) {
            firstLine = comment.getNickEnd();
        } else {
            firstLine = comment.getToNickEnd();
        }

        HashMap<String, String> emojiUrlMap = EmojiDataProvider.getInstance().getEmojiUrlMap();
        // Without an emoji map, every '[' is measured as an ordinary character.
        boolean containsEmoji = (emojiUrlMap == null || emojiUrlMap.isEmpty() ? false : true);
        int charSize = 0;
        String text = ssb.toString();
        // Characters in 0x4E00–0x9FA5 all reuse this one measured width instead of being measured
        // one by one.
        float densityWidth = paint.measureText("\u554a");//中文字符的宽度
        float lineLength = paint.measureText(ssb, 0, firstLine);
        int i = firstLine;
        for (; i < text.length(); i += charSize) {
            char cha = ssb.charAt(i);
            float charLineLength = 0;

            if (cha == '[' && containsEmoji) {
                int next = text.indexOf(']', i);
                // A token such as "[ab]" at i counts as one emoji when its name has at least two
                // characters and is a key of the map. It moves i past the closing bracket and
                // takes heightPixels as its width, the size matchEmoji later draws. "[a]" fails
                // next > i + 2 and is measured per character.
                if (next != -1 && next > i + 2 && emojiUrlMap.containsKey(text.substring(i + 1, next))) {
                    charSize = next - i + 1;
                    charLineLength = heightPixels;
                } else {
                    charSize = 1;
                    charLineLength = (cha < 0x4e00 || cha > 0x9fa5 ? paint.measureText(ssb, i, i + 1) : densityWidth);
                }

            } else if (cha == '\n') {
                // An existing line break restarts the running width.
                lineLength = 0;
                charSize = 1;
                charLineLength = 0;
            } else {
                charSize = 1;
                charLineLength = (cha < 0x4e00 || cha > 0x9fa5 ? paint.measureText(ssb, i, i + 1) : densityWidth);
            }

            lineLength += charLineLength;
            if (lineLength >= width) {
                // The newline goes before character i, so that character starts the new line with
                // its own width. i++ steps onto the character so the next i += charSize moves past
                // it, and commentEnd grows by one per inserted break.
                ssb.insert(i, "\n");
                text = ssb.toString();
                comment.setCommentEnd(comment.getCommentEnd() + 1);
                lineLength = charLineLength;
                i++;
            }
        }
        // After the loop i equals the text length, so the time is appended at the end.
        if (showTime) {
            // The time stays on the last line after four spaces when the line width plus the kept
            // time width fits, otherwise it moves to a new line. The time offsets include that
            // padding or newline.
            if (lineLength + (time.length() < 3 ? timeWidth / 2 : timeWidth) < width) {
                time = "    " + time;
            } else {
                time = "\n" + time;
            }
            ssb.insert(i, time);
            comment.setTimeStart(i);
            comment.setTimeEnd(i + time.length());
        }


    }

    /**
     * Spans use the offsets saved on the model. Nick spans open the author's homepage and the
     * target nick span opens the reply target's, all drawn in nickColor without underline. The
     * casts require an Activity context.
     */
    private void applySpans(SpannableStringBuilder ssb) {
        final String uid = comment.getUid();
        final String toUid = comment.getToUid();
        if (!StringUtils.isValidUid(toUid)) {
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    RouterUtil.goToPersonHomepage((Activity) getContext(), uid);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(nickColor);
                    ds.setUnderlineText(false);
                }
            }, 0, comment.getNickEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    RouterUtil.goToPersonHomepage((Activity) getContext(), uid);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(nickColor);
                    ds.setUnderlineText(false);
                }
            }, 0, comment.getNickEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(replySpan, comment.getReplyStart(), comment.getReplyEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    RouterUtil.goToPersonHomepage((Activity) getContext(), toUid);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(nickColor);
                    ds.setUnderlineText(false);
                }
            }, comment.getToNickStart(), comment.getToNickEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Grey 12dp text over the time, including its leading padding or newline.
        if (showTime) {
            ssb.setSpan(timeSpan, comment.getTimeStart(), comment.getTimeEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(timeSizeSpan, comment.getTimeStart(), comment.getTimeEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Paint.FontMetricsInt fm = contentView.getPaint().getFontMetricsInt();
        int heightPixels = fm.descent - fm.ascent;
        // Uses the same text height as layoutText, so the images match the widths assumed for
        // wrapping.
        SpannableStringUtil.matchEmoji(contentView, ssb, heightPixels);
        // The cache that setContent reads on later calls.
        comment.setSsb(ssb);
    }
}
