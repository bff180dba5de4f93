/*
 * Lays out a shuffled set of hot-word chips in horizontally centered rows that fill the view from
 * the top down, each chip flying in from outside the view while it fades in and shrinks. Data
 * enters through setSearchHotKeyDataModels, which builds cells in bindData and runs layoutCells;
 * layoutCells groups cells into rows and hands each row to placeRow, which centers, animates and
 * attaches it. The first onLayout runs layoutCells once more, since placement depends on getWidth
 * and getHeight. placeRow shrinks remainingCells and copies it into lastLayoutCells, so the next
 * pass starts with chips not yet shown.
 */
package com.m4399.forums.ui.views.hotword;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.m4399.forums.R;
import com.m4399.forums.models.search.HotWordInfo;
import com.m4399.forumslib.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 热词列表,用于搜索页面
 * 
 */
public class HotWordView extends FrameLayout {
    public HotWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private Context context;
    // 水平间隔
    private int horizontalSpacing = DensityUtils.dip2px(getContext(), 10);
    // 行间隙
    private int rowSpacing = DensityUtils.dip2px(getContext(), 42);

    private View.OnClickListener itemClickListener;

    // cell集合
    private ArrayList<HotWordCell> cells;

    private boolean animating;
    private boolean animateEnabled = true;

    /**
     * Cells not yet shown in the current cycle; refilled from all cells once fewer than 10 remain.
     */
    private ArrayList<HotWordCell> remainingCells;
    private boolean laidOut = false;

    /**
     * Copy of remainingCells taken after each row; when it is non-empty, layoutCells iterates it
     * instead of all cells.
     */
    private ArrayList<HotWordCell> lastLayoutCells;

    private void init(Context context) {
        this.context = context;
        lastLayoutCells = new ArrayList<HotWordCell>();
    }

    private void clearViews() {
        int count = getChildCount();
        // Every cell is detached before being re-added, since addView on a view that already has a
        // parent throws.
        removeAllViews();
    }

    private void setAnimationListener(AnimationSet animationSet) {
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only the first layout pass triggers placement; later size changes do not rearrange the
        // chips.
        if (!laidOut) {
            laidOut = true;
            layoutCells();
        }
    }

    private boolean isDataLoaded;

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSearchHotKeyDataModels(List<HotWordInfo> dataModels) {
        this.bindData(dataModels);
    }

    /**
     * 布置cell
     */
    private void layoutCells() {
        this.clearViews();

        int currentX = 0;
        // 第一行顶部放大了
        int currentY = DensityUtils.dip2px(getContext(), 25);

        List<HotWordCell> row = new ArrayList<HotWordCell>();
        List<FrameLayout.LayoutParams> rowLayoutParams = new ArrayList<FrameLayout.LayoutParams>();
        // 这里用的上一次的
        ArrayList<HotWordCell> cells = lastLayoutCells.size() > 0 ? lastLayoutCells : this.cells;
        if (cells == null || cells.size() <= 0) {
            return;
        }
        for (HotWordCell cell : cells) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            int cellWidth = cell.getCellWidth();
            // Two spacings are reserved past the cell; e.g. width 720, currentX 500, cell 150 and
            // spacing 20 give 690, which fits, while a 190 cell gives 730 and starts a new row.
            int rightBound = currentX + cellWidth + horizontalSpacing * 2;
            // 如果cell已经超过屏幕，就本行结束
            if (rightBound > this.getWidth()) {
                // 根据这一列的cell的宽度，为每个cell设定左边距，使他们对其居中应该居中的位置
                this.placeRow(row, rowLayoutParams);
                row.clear();
                rowLayoutParams.clear();
                currentX = 0;
                // Each new row sits 42dp plus 10dp below the previous one.
                currentY = currentY + rowSpacing + horizontalSpacing;
                // Stops once a new row's top passes the height minus 40 pixels, and the cell that
                // opened that row is dropped. Before the view has a size, width and height are 0,
                // so the first cell ends the loop and nothing is placed.
                if (currentY > getHeight() - 40) {
                    break;
                }
            }
            layoutParams.leftMargin = currentX;
            layoutParams.topMargin = currentY;
            row.add(cell);
            rowLayoutParams.add(layoutParams);
            currentX += cellWidth + horizontalSpacing;
        }
        this.placeRow(row, rowLayoutParams);
    }

    // 热词文字颜色的资源id
    private static final ArrayList<Integer> BG_COLORS = new ArrayList<Integer>(9);
    static {
        BG_COLORS.add(R.color.m4399_selector_search_hot_key_bg_1_normal);
        BG_COLORS.add(R.color.m4399_selector_search_hot_key_bg_2_normal);
        BG_COLORS.add(R.color.m4399_selector_search_hot_key_bg_3_normal);
        BG_COLORS.add(R.color.m4399_selector_search_hot_key_bg_4_normal);
        BG_COLORS.add(R.color.m4399_selector_search_hot_key_bg_5_normal);
        BG_COLORS.add(R.color.m4399_selector_search_hot_key_bg_6_normal);
        BG_COLORS.add(R.color.m4399_selector_search_hot_key_bg_7_normal);
        BG_COLORS.add(R.color.m4399_selector_search_hot_key_bg_8_normal);
        BG_COLORS.add(R.color.m4399_selector_search_hot_key_bg_9_normal);
    }

    /**
     * 绑定数据
     * 
     * @param dataModelList
     */
    private void bindData(List<HotWordInfo> dataModelList) {
        // Shuffles the caller's list in place, so chip order changes on every bind.
        Collections.shuffle(dataModelList);
        ArrayList<HotWordCell> currentRowCells = new ArrayList<HotWordCell>();
        // Colors are drawn without repeats from a copy of the nine ids and refilled when
        // exhausted, so each run of nine consecutive chips has distinct colors.
        ArrayList<Integer> bgColors = (ArrayList<Integer>) BG_COLORS.clone();
        Random random = new Random(System.currentTimeMillis());
        for (HotWordInfo dataModel : dataModelList) {
            if (bgColors.isEmpty()) {
                bgColors = (ArrayList<Integer>) BG_COLORS.clone();
            }
            int bgColorId = bgColors.remove(random.nextInt(bgColors.size()));

            HotWordCell cell = new HotWordCell(context, bgColorId);
            cell.setData(dataModel);
            // The listener set at this moment is the one used; setting a new one after binding
            // does not reach existing cells.
            cell.setOnClickListener(itemClickListener);
            cell.measure(0, 0);
            currentRowCells.add(cell);
        }
        cells = currentRowCells;
        remainingCells = new ArrayList<HotWordCell>(cells);
        // Clears leftovers from earlier data so this layout starts from the new cells.
        lastLayoutCells.clear();
        this.layoutCells();
        isDataLoaded = true;
    }

    /**
     * 布置行
     * 
     * @param row
     */
    private void placeRow(List<HotWordCell> row, List<FrameLayout.LayoutParams> rowLayoutParams) {
        if (row.size() <= 0) {
            return;
        }
        if (rowLayoutParams.size() <= 0) {
            return;
        }
        FrameLayout.LayoutParams firstLayoutParams = rowLayoutParams.get(0);
        FrameLayout.LayoutParams lastLayoutParams = rowLayoutParams.get(rowLayoutParams.size() - 1);
        HotWordCell lastCell = row.get(row.size() - 1);
        // Row span runs from the first cell's left edge to the last cell's right edge; half the
        // unused width is added to every left margin, e.g. width 720 and span 600 shift each cell
        // by 60.
        int w = lastLayoutParams.leftMargin + lastCell.getCellWidth() - firstLayoutParams.leftMargin;
        int freeWidth = this.getWidth() - w;
        int i = 0;

        for (HotWordCell cell : row) {
            FrameLayout.LayoutParams layoutParams = rowLayoutParams.get(i);
            layoutParams.leftMargin += (int) (freeWidth / 2);
            int centerX = layoutParams.leftMargin + cell.getCellWidth() / 2;

            // The start offset points away from the center: right-half cells begin to the right
            // and left-half cells to the left, by centerX plus half the width once halved below;
            // e.g. width 720 and centerX 500 start 860px to the right.
            float dx = centerX > this.getWidth() / 2 ? (centerX + this.getWidth() / 2) * 2f : -(centerX + this
                    .getWidth() / 2) * 2f;
            // Vertically, the start is 0.4 of top plus half the height once halved; e.g. height
            // 400 and top 50 start 100px above.
            float dy = layoutParams.topMargin > this.getHeight() / 2 ? (layoutParams.topMargin + this.getHeight() / 2) * 0.8f
                    : -(layoutParams.topMargin + this.getHeight() / 2) * 0.8f;

            if (animateEnabled) {
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(new AlphaAnimation(0, 1));
                // Fades in and shrinks from double size toward the top-left pivot over 500 ms
                // while sliding into place.
                animationSet.addAnimation(new ScaleAnimation(2, 1, 2, 1));
                animationSet.setDuration(500);
                animationSet.addAnimation(new TranslateAnimation(dx / 2, 0, dy / 2, 0));

                cell.startAnimation(animationSet);
                this.setAnimationListener(animationSet);
            }
            this.addView(cell, layoutParams);
            // Each placed cell leaves the pool; once fewer than 10 remain the pool resets to all
            // cells, so the next pass starts from the full list again.
            remainingCells.remove(cell);
            if (remainingCells.size() < 10) {
                remainingCells = new ArrayList<HotWordCell>(cells);
            }
            i++;
        }
        lastLayoutCells = new ArrayList<HotWordCell>(remainingCells);
    }
    
    public boolean isDataLoaded() {
        return isDataLoaded;
    }

}
