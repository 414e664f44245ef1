/*
 * Settings that PolyvMarqueeView reads when it starts a roll: text and look, colours with separate
 * percentage opacities, timing for the first pass and for repeats, line limits and the end offset.
 * Every field has a getter and a setter, and nothing is checked on set.
 */
package com.dorvizo.qixun.plugins.marquee;

/**
 * 跑马灯水印的设置. 透明度为 0 到 100 的百分比, 时间单位为毫秒.
 */
public class MarqueeConfig {
    /** 从右向左滚过屏幕. */
    public static final int MODE_ROLL = 1;

    /**
     * MODE_ROLL is the default and the only mode that PolyvMarqueeView animates; any other value
     * shows the text without moving it.
     */
    private int mode = MODE_ROLL;
    /**
     * Used as the animator's duration, so it is the time for one pass from the right edge to the
     * end position.
     */
    private int duration;
    /**
     * Starts as an empty string rather than null.
     */
    private String text = "";
    /**
     * Applied in sp units, so the rendered size follows the user's font scale.
     */
    private int textSize;
    private int backgroundColor;
    /**
     * Percentage from 0 to 100 applied to backgroundColor; 50 becomes an alpha of 127 after
     * integer division.
     */
    private int backgroundAlpha;
    private int speed;
    /**
     * Delay before each repeat pass; used only when repeatable is true.
     */
    private int interval;
    /**
     * Delay before the first pass only; during it the text waits at the right edge.
     */
    private int delay;
    private boolean repeatable;
    private boolean singleLine;
    /**
     * Maximum line count, applied only when singleLine is false and the value is above 0.
     */
    private int lines;
    private int textColor;
    /**
     * Where the pass ends, measured from the point where the text has fully left the left edge;
     * -20 ends the pass 20 px further left.
     */
    private int offsetX;
    /**
     * Opacity percentage for textColor, mapped to 0 to 255 the same way as backgroundAlpha.
     */
    private int alpha;

    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public int getTextSize() { return textSize; }
    public void setTextSize(int textSize) { this.textSize = textSize; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int backgroundColor) { this.backgroundColor = backgroundColor; }
    public int getBackgroundAlpha() { return backgroundAlpha; }
    public void setBackgroundAlpha(int backgroundAlpha) { this.backgroundAlpha = backgroundAlpha; }
    public void setSpeed(int speed) { this.speed = speed; }
    public int getInterval() { return interval; }
    public void setInterval(int interval) { this.interval = interval; }
    public int getDelay() { return delay; }
    public void setDelay(int delay) { this.delay = delay; }
    public boolean isRepeatable() { return repeatable; }
    public void setRepeatable(boolean repeatable) { this.repeatable = repeatable; }
    public boolean isSingleLine() { return singleLine; }
    public void setSingleLine(boolean singleLine) { this.singleLine = singleLine; }
    public int getLines() { return lines; }
    public void setLines(int lines) { this.lines = lines; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public int getOffsetX() { return offsetX; }
    public void setOffsetX(int offsetX) { this.offsetX = offsetX; }
    public int getAlpha() { return alpha; }
    public void setAlpha(int alpha) { this.alpha = alpha; }
}
