/*
 * Lays out a set of keyword strings as randomly placed, coloured, clickable text chips around the
 * view's centre, and gives each chip an animation. Callers fill the vector from getKeywords().
 * When the global-layout listener sees the view's size change, layoutHotwords builds one TextView
 * per keyword and takes a slot from evenly spaced x and y grids, keeping top/bottom and left/right
 * counts balanced. placeViews then handles the top chips and the bottom chips separately: it
 * orders them by distance from the centre, pulls them toward it, pushes overlaps down and adds
 * them with margins. Each chip's tag is an int[4] of x, y, measured width and vertical distance
 * from the centre, which every step reads and updates.
 */
package com.m4399.forums.ui.views.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forumslib.utils.DensityUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;

@SuppressLint("RtlHardcoded")
public class HotwordCloudView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Animation kinds that createAnimation recognises; any other value gives a set with a duration
	 * but no animations.
	 */
	private static final int ANIMATIONTYPE_FROMCENTER = 1;
	private static final int ANIMATIONTYPE_TOCENTER = 2;
	/**放大*/
	private static final int ANIMATIONTYPE_ZOOMIN = 3;
	/**缩小*/
	private static final int ANIMATIONTYPE_ZOOMOUT = 4;
	
	/**
	 * Backgrounds are drawn from a cloned copy without replacement and refilled when empty, so no
	 * background repeats until all nine have been used.
	 */
	private static final ArrayList<Integer> hotwordBackgrounds = new ArrayList<Integer>(9);
	static {
		hotwordBackgrounds.add(R.drawable.m4399_selector_search_hot_key_bg_1);
		hotwordBackgrounds.add(R.drawable.m4399_selector_search_hot_key_bg_2);
		hotwordBackgrounds.add(R.drawable.m4399_selector_search_hot_key_bg_3);
		hotwordBackgrounds.add(R.drawable.m4399_selector_search_hot_key_bg_4);
		hotwordBackgrounds.add(R.drawable.m4399_selector_search_hot_key_bg_5);
		hotwordBackgrounds.add(R.drawable.m4399_selector_search_hot_key_bg_6);
		hotwordBackgrounds.add(R.drawable.m4399_selector_search_hot_key_bg_7);
		hotwordBackgrounds.add(R.drawable.m4399_selector_search_hot_key_bg_8);
		hotwordBackgrounds.add(R.drawable.m4399_selector_search_hot_key_bg_9);
	}
	
	/**
	 * 显示热词个数
	 */
	private int hotwordDisplayNum = 15;
	/**
	 * 播放动画时间
	 */
	private long animationDuration;
	/**
	 * Last size seen by onGlobalLayout; both are zero until the first layout, which makes
	 * layoutHotwords return false.
	 */
	private int viewWidth;
	private int viewHeight;
	private Random random;
	/**
	 * Each element's toString() becomes a chip's text; callers fill this through getKeywords().
	 */
	private Vector<Object> keywords;
	/**
	 * Set in init and cleared by the first pass that builds chips, so the chips are built at most
	 * once per instance.
	 */
	private boolean layoutPending;
	private int animationType;
	private View.OnClickListener itemClickListener;
	
	private int horizontalPadding;
	private int verticalPadding;
	
	/**
	 * These animations are static, so every instance shares them, and each init replaces them with
	 * new objects.
	 */
	private static Interpolator interpolator;
	private static AlphaAnimation fadeInAnimation;
	private static AlphaAnimation fadeOutAnimation;
	private static ScaleAnimation shrinkAnimation;
	private static ScaleAnimation expandAnimation;
	private static ScaleAnimation zoomInAnimation;
	private static ScaleAnimation zoomOutAnimation;
	
	public HotwordCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	public HotwordCloudView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HotwordCloudView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		animationDuration = 750;
		random = new Random();
		keywords = new Vector<Object>(hotwordDisplayNum);
		layoutPending = true;
		// Registering here lets layout wait until the view has a real width and height.
		getViewTreeObserver().addOnGlobalLayoutListener(this);
		
		interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.anim.decelerate_interpolator);
		fadeInAnimation = new AlphaAnimation(0.f, 1.f);
		fadeOutAnimation = new AlphaAnimation(1.f, 0.f);
		shrinkAnimation = new ScaleAnimation(2.f, 1.f, 2.f, 1.f);
		expandAnimation = new ScaleAnimation(1.f, 2.f, 1.f, 2.f);
		zoomInAnimation = new ScaleAnimation(0, 1, 0, 1); 
		zoomOutAnimation = new ScaleAnimation(1, 0, 1, 0); 
		
		// 15 dp horizontal and 8 dp vertical padding, converted to pixels and applied to every
		// chip.
		horizontalPadding = DensityUtils.dip2px(getContext(), 15);
		verticalPadding = DensityUtils.dip2px(getContext(), 8);
	}
	
	// 按离中心的纵向距离排序，遇到更小的即交换
	private void sortByOffset(LinkedList<TextView> hotwordList, int length) {
		int pos = 0, i = 0;
		TextView tmp = null;
		for (pos = 0; pos < length; ++pos) {
			for (i = pos + 1; i < length; ++i) {
				// Exchange sort, ascending by tag[3], over the first length entries only; later
				// entries are untouched. Example: distances 30, 10, 20 become 10, 30, 20 after pos
				// 0 and 10, 20, 30 after pos 1.
				if (((int[]) hotwordList.get(i).getTag())[3] < ((int[]) hotwordList.get(pos).getTag())[3]) {
					tmp = hotwordList.get(pos);
					hotwordList.set(pos, hotwordList.get(i));
					hotwordList.set(i, tmp);
				}
			}
		}
	}

	private boolean rangesOverlap(int start1, int end1, int start2, int end2) {
		// Closed ranges, so ranges that only touch overlap ([0,10] and [10,20] gives true);
		// containment is caught by the last two tests.
		return (start2 >= start1 && start2 <= end1)
				|| (end2 >= start1 && end2 <= end1)
				|| (start1 >= start2 && start1 <= end2)
				|| (end1 >= start2 && end1 <= end2);
	}
	
	private void placeViews(LinkedList<TextView> hotwordList, int centerX, int centerY, int autoLayoutGap) {
		int pos = 0, i = 0;
		int overlapDistance = 0;
		int yCrood = 0;
		int[] params = null, params2 = null;
		TextView child = null, view = null;
		FrameLayout.LayoutParams layoutParams = null;
		int deltay = 0, half = 0;
		int len = hotwordList.size();
		
		// Chips nearest the centre come first, so each chip is compared only with chips already
		// placed closer in.
		sortByOffset(hotwordList, len);

		for (pos = 0; pos < len; ++pos) {
			child = hotwordList.get(pos);
			child.setSingleLine(true);
			child.setEllipsize(TextUtils.TruncateAt.END);
			params = (int[]) child.getTag();
			// The sign of deltay gives the side (negative above the centre, positive below); the
			// default gap is the distance to the centre.
			deltay = params[1] - centerY;
			overlapDistance = Math.abs(deltay);
			
			// 查找同侧且横向重叠的已排热词
			for (i = pos - 1; i >= 0; --i) {
				params2 = (int[]) hotwordList.get(i).getTag();
				// Walks back to the nearest earlier chip on the same side whose x-range overlaps
				// this one; a product of zero (a chip on the centre row) never matches. The gap
				// then becomes the vertical distance to that chip.
				if (deltay * (params2[1] - centerY) > 0
						&& rangesOverlap(params2[0], params2[0] + params2[2], params[0], params[0] + params[2])) {
					overlapDistance = Math.abs(params[1] - params2[1]);
					break;
				}
			}
			
			// Closes the gap by a random amount in [half/2, half-1], toward the centre. Example:
			// deltay -100, no neighbour, gap 40: half 60, so y grows by 30 to 59. The distance is
			// then recomputed and the placed chips re-sorted to include this one.
			if (overlapDistance > autoLayoutGap) {
				half = overlapDistance - autoLayoutGap;
				yCrood = (int) (Math.max(random.nextInt(half), half >> 1) * deltay / Math.abs(deltay));
				params[1] -= yCrood;
				params[3] = Math.abs(params[1] - centerY);
				sortByOffset(hotwordList, pos + 1);
			}

			// Checks the new chip's four corners against each chip already added; every corner
			// that falls strictly inside one moves the chip down by that chip's height. Chips not
			// yet added have null layout params and are skipped, which covers the current chip if
			// the re-sort moved it before pos.
			for (int j = 0; j < pos; j++) {
				view = hotwordList.get(j);
				layoutParams = (FrameLayout.LayoutParams)view.getLayoutParams();
				if(layoutParams == null) {
					continue;
				}
				int[][] crystalPoint = new int[][] { 
						new int[]{params[0], params[1]}, // 左上角
						new int[]{params[0], params[1] + child.getMeasuredHeight()}, // 左下角
						new int[]{params[0] + child.getMeasuredWidth(), params[1]}, //右上角
						new int[]{params[0] + child.getMeasuredWidth(), params[1] + child.getMeasuredHeight()}}; // 右下角
				
				for(int[] crystal : crystalPoint) {
					if(crystal[0] > layoutParams.leftMargin 
							&& crystal[0] < (layoutParams.leftMargin + view.getMeasuredHeight()) 
							&& crystal[1] > layoutParams.topMargin
							&& crystal[1] < (layoutParams.topMargin + view.getMeasuredHeight())) {
						params[1] += view.getMeasuredHeight();
					}
				}    
			}
			
			// With top-left gravity the margins act as absolute coordinates; a negative x or y is
			// replaced by 5 dp.
			layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			
			layoutParams.leftMargin = params[0] < 0 ? DensityUtils.dip2px(getContext(), 5) : params[0];
			layoutParams.rightMargin = DensityUtils.dip2px(getContext(), 5);
			layoutParams.topMargin = params[1] < 0 ? DensityUtils.dip2px(getContext(), 5) : params[1];
			addView(child, layoutParams);
			child.startAnimation(createAnimation((int[]) child.getTag(),
					centerX, centerY, animationType));
		}

	}

	/**
	 * Returns true only on the pass that builds the chips; it returns false when the size is
	 * unknown, there are no keywords, or the chips were already built.
	 */
	private boolean layoutHotwords() {
		if (viewWidth <= 0 || viewHeight <= 0)
			return false;

		if (keywords != null && keywords.size() > 0 && layoutPending) {
			layoutPending = false;
			System.currentTimeMillis();

			TextView aKeyword = null;
			int[] coordinates = null;
			int centerX = viewWidth >> 1;
			int centerY = viewHeight >> 1;
			int size = keywords.size();
			
			// Slots fill 80% of the width and 70% of the height, one per keyword. Example:
			// 1000×600 with 10 words gives perWidth 80 and perHeight 42, x slots 100, 180 … 820,
			// and y slots 10, 52 … 388.
			int verifyWidth = (int) (viewWidth * 0.8f);
			int verifyHeight = (int) (viewHeight * 0.7f);
			final int autoLayoutGap = verifyHeight / size;
			
			int perWidth = verifyWidth / size;
			int perHeight = verifyHeight / size;
			
			LinkedList<TextView> hotwordListTop = new LinkedList<TextView>();
			LinkedList<TextView> hotwordListBottom = new LinkedList<TextView>();
			
			LinkedList<Integer> xpostions = new LinkedList<Integer>(); 
			for(int i = 0; i < size; i++) {
				xpostions.add(i * perWidth + (viewWidth - verifyWidth) / 2);
			}
			LinkedList<Integer> ypostions = new LinkedList<Integer>(); 
			for(int i = 0; i < size; i++) {
				ypostions.add(i * perHeight + (perHeight >> 2));
			}
			String hotWord = null;
			int pos = 0, bgColor = 0;
			int topCount = 0, bottomCount = 0, leftCount = 0, rightCount = 0;
			int xpos = 0, ypos = 0;
			ArrayList<Integer> bgList = (ArrayList<Integer>) hotwordBackgrounds.clone();
			for (pos = 0; pos < size; ++pos) {
				hotWord = (String) keywords.get(pos).toString();
				
				if(bgList.size() == 0) {
					bgList = (ArrayList<Integer>) hotwordBackgrounds.clone();
				}
				// Removing a random entry is what makes each pick come without repeats.
				bgColor = bgList.remove(random.nextInt(bgList.size()));
				
				aKeyword = new TextView(getContext());
				aKeyword.setOnClickListener(itemClickListener);
				aKeyword.setText(hotWord);
				aKeyword.setBackgroundResource(bgColor);
				aKeyword.setTextColor(Color.WHITE);
				aKeyword.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				aKeyword.setGravity(Gravity.CENTER);
                aKeyword.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

				int rand_y, rand_x;
				// An unspecified measure gives the chip its natural text-plus-padding size, which
				// the width tag and the overlap checks depend on.
				aKeyword.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				coordinates = new int[4];
				
				// Empty keywords still get a measured TextView, but it is never tagged or added.
				if (!TextUtils.isEmpty(hotWord)) {
					// 使top和bottom保持平衡
					for (int i = 0; i < 10; i++) {
						rand_y = random.nextInt(ypostions.size());
						ypos = ypostions.get(rand_y);
						coordinates[1] = ypos;
						if(ypos <= centerY) {
							if(topCount > bottomCount) {
								continue;
							}
						}
						ypostions.remove(rand_y);
						if(coordinates[1] <= centerY) {
							topCount++;
						} else {
							bottomCount ++;
						}
						break;
					}
					
					// 使左右保持平衡
					for (int i = 0; i < 10; i++) {
						rand_x = random.nextInt(xpostions.size());
						xpos = xpostions.get(rand_x);
						coordinates[0] = xpos;
						if(xpos <= centerX) {
							if(leftCount > rightCount) {
								continue;
							}
						}
						xpostions.remove(rand_x);
						if(coordinates[0] > centerX) {
							rightCount++;
						} else {
							leftCount ++;
						}
						break;
					}
					
					coordinates[2] = aKeyword.getMeasuredWidth();
					
					// Pulls a chip that would pass viewWidth - perWidth/2 back to the left.
					// Example: width 1000, perWidth 80, chip 200 wide at x 820: 1020 > 960, so x
					// becomes 720 to 759.
					if(coordinates[0] + coordinates[2] > viewWidth - (perWidth >> 1)) {
						coordinates[0] = viewWidth - coordinates[2] - perWidth + random.nextInt(perWidth >> 1);
					} else if(coordinates[0] == 0) {
						coordinates[0] = Math.max(random.nextInt(perWidth), perWidth / 3);
					}
					
					// The vertical distance to the centre is the sort key used by placeViews.
					coordinates[3] = Math.abs(coordinates[1] - centerY);

					aKeyword.setTag(coordinates);

					// A chip exactly on the centre row goes in the top list.
					if(coordinates[1] > centerY) {
						hotwordListBottom.add(aKeyword);
					} else {
						hotwordListTop.add(aKeyword);
					}
				}
			}
			
			// Each list is placed on its own, so top chips are checked only against top chips and
			// bottom chips only against bottom chips.
			placeViews(hotwordListTop, centerX, centerY, autoLayoutGap);
			placeViews(hotwordListBottom, centerX, centerY, autoLayoutGap);
			
			return true;
		}
		
		return false;

	}

	public Vector<Object> getKeywords() {
		// Returns the live vector, not a copy; this class has no other way to receive keywords,
		// and they must be present before the first size change that triggers layout.
		return keywords;
	}

	@Override
	public void onGlobalLayout() {
		int w = getWidth();
		int h = getHeight();
		// Fires on every global layout but acts only when the size changes. If the keywords are
		// still empty at that point, layout waits for the next size change.
		if ((viewWidth != w) || (viewHeight != h)) {
			viewWidth = w;
			viewHeight = h;
			layoutHotwords();
		}
	}

	/**
	 * 设置显示热词个数
	 * @param displayNum
	 * 
	 */
	public void setHotwordDisplayNum(int displayNum) {
		hotwordDisplayNum = displayNum;
	}
	
	/**
	 * 设置云词条点击监听
	 * @param onItemClickListener
	 */
	public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
		// Chips pick up the listener when they are created, so set it before layout runs.
		itemClickListener = onItemClickListener;
	}
	
	/**
	 * FROMCENTER fades in, scales from 2 to 1 and slides in from twice the chip's offset from the
	 * centre. Example: x 100, width 80, centreX 500 gives a start offset of ((140-500)<<1) = -720.
	 * TOCENTER reverses this. ZOOMIN and ZOOMOUT scale between 0 and 1 while moving between the
	 * centre and the chip's corner.
	 */
	public AnimationSet createAnimation(int coordinates[], int centerX, int centerY, int animationType) {
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(interpolator);
		if (animationType == ANIMATIONTYPE_FROMCENTER) {
			animationSet.addAnimation(fadeInAnimation);
			animationSet.addAnimation(shrinkAnimation);
			animationSet.addAnimation(new TranslateAnimation(
					((coordinates[0] + (coordinates[2] >> 1)) - centerX) << 1, 0, 
					((coordinates[1] - centerY) << 1), 0));
		} else if (animationType == ANIMATIONTYPE_TOCENTER) {
			animationSet.addAnimation(fadeOutAnimation);
			animationSet.addAnimation(expandAnimation);
			animationSet.addAnimation(new TranslateAnimation(0, 
					(((coordinates[0] + (coordinates[2] >> 1)) - centerX) << 1),
					0, ((coordinates[1] - centerY) << 1)));
		} else if (animationType == ANIMATIONTYPE_ZOOMOUT) {
			animationSet.addAnimation(fadeOutAnimation);
			animationSet.addAnimation(zoomOutAnimation);
			animationSet.addAnimation(new TranslateAnimation(0, (-coordinates[0] + centerX), 
					0, (-coordinates[1] + centerY)));
		} else if (animationType == ANIMATIONTYPE_ZOOMIN) {
			animationSet.addAnimation(fadeInAnimation);
			animationSet.addAnimation(zoomInAnimation);
			animationSet.addAnimation(new TranslateAnimation((-coordinates[0] + centerX), 0, 
					(-coordinates[1] + centerY), 0));
		}
		animationSet.setDuration(animationDuration);
		return animationSet;
	}
}
