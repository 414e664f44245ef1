/*
 * Shows one line of watermark text styled from a MarqueeConfig and, in roll mode, moves it from
 * the right edge to past the left edge with a linear ObjectAnimator. start clears any earlier text
 * and animation first, so the view never holds more than one item or one animator. The animator
 * listener restarts the same animator after each pass when the config allows repeats, and stop
 * cancels it so that chain ends. reset removes the text views that start added.
 */
package com.dorvizo.qixun.plugins.marquee;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面上的跑马灯水印: 按 MarqueeConfig 显示文字并让它从右边缘进入, 向左滚过屏幕,
 * 离开左边缘后再移动 offsetX (负值向左) 结束一轮. 不拦截触摸.
 */
public class PolyvMarqueeView extends FrameLayout {
    /**
     * Text views added by start; reset removes exactly these children, so any other children of
     * the layout are left alone.
     */
    private final List<TextView> items = new ArrayList<>();
    /**
     * The running animator, or null when none is running; stop reads it to cancel the repeat
     * chain.
     */
    private ObjectAnimator animator;

    public PolyvMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 显示设置中的文字, 并开始滚动.
     */
    public void start(MarqueeConfig config) {
        // Cancelling before clearing stops the old animator from moving, or restarting on, a text
        // view that is about to be removed.
        stop();
        reset();
        TextView item = new TextView(getContext());
        item.setText(config.getText());
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getTextSize());
        item.setTextColor(withAlpha(config.getTextColor(), config.getAlpha()));
        item.setBackgroundColor(withAlpha(config.getBackgroundColor(), config.getBackgroundAlpha()));
        item.setSingleLine(config.isSingleLine());
        if (!config.isSingleLine() && config.getLines() > 0) {
            item.setMaxLines(config.getLines());
        }
        addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        items.add(item);
        // In any other mode the text stays at translation 0, the left edge.
        if (config.getMode() == MarqueeConfig.MODE_ROLL) {
            roll(item, config);
        }
    }

    private void roll(final TextView item, final MarqueeConfig config) {
        // Before layout getWidth() is 0, so the screen width is used instead; on a 1080 px screen
        // the text starts at x = 1080, just past the right edge.
        float from = Math.max(getWidth(), getResources().getDisplayMetrics().widthPixels);
        // With offsetX -20 and text measuring 300 px, the end value is -320, so the text's left
        // side stops 320 px left of the view's left edge.
        float to = config.getOffsetX() - item.getPaint().measureText(config.getText());
        // the animator sets its start value only when the delay is over: wait at the right edge till then
        item.setTranslationX(from);
        animator = ObjectAnimator.ofFloat(item, View.TRANSLATION_X, from, to);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(config.getDuration());
        animator.setStartDelay(config.getDelay());
        animator.addListener(new AnimatorListenerAdapter() {
            // cancel() calls onAnimationCancel and then onAnimationEnd, so this flag is what keeps
            // a stopped roll from restarting itself.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && config.isRepeatable()) {
                    // Each repeat waits interval ms instead of the first delay, then runs again
                    // from the right edge.
                    animation.setStartDelay(config.getInterval());
                    animation.start();
                }
            }
        });
        animator.start();
    }

    /**
     * Keeps the RGB of color and swaps its alpha for a percentage: 100 gives 255, 50 gives 127, 0
     * gives fully transparent.
     */
    private static int withAlpha(int color, int percent) {
        return Color.argb(percent * 255 / 100, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Returns the live list, so callers see items added by a later start and lose them on reset.
     */
    public List<TextView> getAllItem() {
        return items;
    }

    /**
     * 停止滚动, 文字停在原处.
     */
    public void stop() {
        // Clears the field after cancelling, so a second stop does nothing.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * 清除显示的文字.
     */
    public void reset() {
        for (TextView item : items) {
            removeView(item);
        }
        items.clear();
    }
}
