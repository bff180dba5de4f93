/*
 * Builds one page of a readme sequence: a vertical layout whose background, image and two texts
 * come from resources named after the page index. The constructor measures both texts before
 * layout and sets the second text's horizontal travel. It hides the first text and prepares a 500
 * ms animator set. Through the AnimatedView interface, a caller moves the second text with
 * onProgress, plays the animation with start and hides the first text again with reset.
 */
package com.m4399.forums.ui.views.readme;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forumslib.utils.DisplayUtils;
import com.m4399.forumslib.utils.ResourceUtils;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class ReadmeView extends LinearLayout implements ReadmePageAnimator.AnimatedView {
    private int screenWidth;
    private int translationDistance;
    private int textTwoWidth;
    private AnimatorSet animatorSet;
    private int readmeIndex;
    private int visibleCount;

    TextView textOne;
    TextView textTwo;
    private ImageView imageView;

    public ReadmeView(Context context, int index) {
        super(context);

        readmeIndex = index;
        visibleCount = 4;
        initView(context);
    }

    private void initView(Context context) {
        // Attaches the layout's children to this view, so the findViewById calls below only work
        // after this line.
        inflate(context, R.layout.m4399_view_readme, this);

        // Resource names are built from the index; index 2, for example, looks up readme_2_bg.
        setBackgroundColor(context.getResources().getColor(ResourceUtils.getColorId("readme_" + readmeIndex + "_bg")));
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        screenWidth = DisplayUtils.getScreenWidth(context);

        imageView = (ImageView) findViewById(R.id.m4399_view_readme_iv);
        imageView.setBackgroundResource(ResourceUtils.getDrawableId("m4399_activity_readme_img_" + readmeIndex));
        textOne = (TextView) findViewById(R.id.m4399_view_readme_text_1);
        textOne.setText(ResourceUtils.getStringId("m4399_readme_" + readmeIndex + "_text_1"));
        textTwo = (TextView) findViewById(R.id.m4399_view_readme_text_2);
        textTwo.setText(ResourceUtils.getStringId("m4399_readme_" + readmeIndex + "_text_2"));

        // A zero spec is UNSPECIFIED, so each text reports its natural size even though the view
        // has not been laid out yet.
        textOne.measure(0, 0);
        textTwo.measure(0, 0);

        textTwoWidth = textTwo.getMeasuredWidth();

        int heightOne = textOne.getMeasuredHeight();
        int heightTwo = textTwo.getMeasuredHeight();

        // Distance needed to move the second text fully across the screen
        translationDistance = screenWidth + textTwoWidth;

        // Starts hidden so the fade has something to reveal; reset returns to this same state so
        // start can replay it.
        ViewHelper.setAlpha(textOne, 0);

        animatorSet = new AnimatorSet();

        ValueAnimator fadeAnimator = ValueAnimator.ofFloat(0, 1);
        fadeAnimator.addUpdateListener(new ReadmeAlphaListener(this, heightOne));
        ValueAnimator slideAnimator = ValueAnimator.ofFloat(0, 1);
        slideAnimator.addUpdateListener(new ReadmeSlideListener(this, heightTwo));

        animatorSet.play(fadeAnimator);
        animatorSet.setDuration(500);
    }

    @Override
    public final void onProgress(float offset) {
        // With a 1080 px screen and a 200 px text, the distance is 1280, so an offset of 0.5
        // shifts the text 640 px right.
        ViewHelper.setTranslationX(textTwo, translationDistance * offset);
    }

    @Override
    public final void start() {
        animatorSet.start();
    }

    @Override
    public final void reset() {
        // Only the first text's alpha is restored; the second text keeps its last translation
        // until onProgress is called again.
        ViewHelper.setAlpha(textOne, 0);
    }
}
