/*
 * Draws lyrics as three centered rows, each textHeight tall: the previous line, the current line
 * and the next line. setCurrentTime asks the Lyric for the index at a time, keeps that line's
 * start time and the last index that was not -1, and then invalidates; onDraw reads that state.
 * For scrollDuration ms after a line starts, the rows slide up by one row. At index -2 only the
 * first line is drawn, in the bottom row, with three dots that light up as its start time nears.
 */
package com.youku.paike.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.youku.paike.R;
import com.youku.paike.utils.Lyric;
import com.youku.paike.utils.LyricLine;

import java.util.List;

public class LyricView extends View {

    private Lyric mLyric;

    private List<LyricLine> lyricLines;

    private int scrollDuration = 500;

    private long currentTime;

    /**
     * Start time of the line at the last non-negative index; onDraw measures the slide from it.
     */
    private long lineStartTime;

    private ColorStateList bgTextColor;

    private int bgTextColorValue;

    private ColorStateList textColor;

    private int textColorValue;

    /**
     * Passed to StaticLayout as the extra spacing; with the spacing multiplier of 0 used in
     * onDraw, each wrapped line is this tall rather than the font's height.
     */
    private float lineSpace = spToPx(15);

    private float textHeight = spToPx(40);

    private float dotRadius = spToPx(3);

    private float dotSpacing = spToPx(11);

    private final int shadowColor = 0x66000000;

    private final int highlightColor = 0xFF4CB7FF;

    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private TextPaint bgTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint dotHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Index from the last setCurrentTime call; -1 and -2 get special handling in onDraw, and -2
     * draws the first line with the countdown dots.
     */
    private int currentIndex = -1;

    /**
     * Takes the old currentIndex only when that was not -1, so a -1 index still leaves a line to
     * show.
     */
    private int lastIndex = -1;

    StaticLayout layout = null;

    private float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getContext().getResources().getDisplayMetrics());
    }

    /**
     * Resolves each ColorStateList to its default color, so view state is ignored, and invalidates
     * only when a cached value changes.
     */
    private void updateColors() {
        boolean invalidateRequired = false;

        if (textColor != null) {

            int color = textColor.getDefaultColor();

            if (color != textColorValue) {
                textColorValue = color;
                invalidateRequired = true;
            }
        }

        if (bgTextColor != null) {
            int color = bgTextColor.getDefaultColor();
            if (color != bgTextColorValue) {
                bgTextColorValue = color;
                invalidateRequired = true;
            }
        }

        if (invalidateRequired) {
            invalidate();
        }
    }

    // set text size for a Paint object and only when necessary
    private static void setPaintTextSize(TextPaint paint, float size) {
        if (size != paint.getTextSize()) {
            paint.setTextSize(size);
        }
    }

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * bgTextSize and textSize default to 30 pixels, while lineSpace and textHeight default to
     * their sp field values rounded to whole pixels; for example, 15sp at a scale of 2 gives 30.
     */
    public LyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.LyricView);

        ColorStateList bgTextColor = array.getColorStateList(R.styleable.LyricView_bgTextColor);
        ColorStateList textColor = array.getColorStateList(R.styleable.LyricView_textColor);

        int bgTextSize = array.getDimensionPixelSize(R.styleable.LyricView_bgTextSize, 30);
        int textSize = array.getDimensionPixelSize(R.styleable.LyricView_textSize, 30);

        lineSpace = array.getDimensionPixelSize(R.styleable.LyricView_lineSpace, (int) (lineSpace + 0.5f));

        textHeight = array.getDimensionPixelSize(R.styleable.LyricView_textHeight, (int) (textHeight + 0.5f));

        array.recycle();

        setFocusable(true);

        bgTextPaint.setShadowLayer(1, 2, 2, shadowColor);

        setBgTextColor(
                bgTextColor != null ? bgTextColor
                        : ColorStateList.valueOf(0xFFFFFFFF)
        );

        setPaintTextSize(bgTextPaint, bgTextSize);

        textPaint.setShadowLayer(1, 2, 2, shadowColor);

        setTextColor(
                textColor != null ? textColor
                        : ColorStateList.valueOf(highlightColor)
        );

        setPaintTextSize(textPaint, textSize);

        // The dots take the colors as they are now, so later color setters leave them unchanged;
        // lit dots use the background text color.
        dotPaint.setColor(textColorValue);
        dotPaint.setShadowLayer(1, 2, 2, shadowColor);

        dotHighlightPaint.setColor(bgTextColorValue);
        dotHighlightPaint.setShadowLayer(1, 2, 2, shadowColor);
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
    }

    public void setTextHeight(float textHeight) {
        this.textHeight = textHeight;
    }

    public void setBgTextColor(int color) {
        bgTextColor = ColorStateList.valueOf(color);
        updateColors();
    }

    public void setBgTextColor(ColorStateList colors) {
        if (colors == null) {
            throw new NullPointerException();
        }
        bgTextColor = colors;
        updateColors();
    }

    public void setTextColor(int color) {
        textColor = ColorStateList.valueOf(color);
        updateColors();
    }

    public void setTextColor(ColorStateList colors) {
        if (colors == null) {
            throw new NullPointerException();
        }
        textColor = colors;
        updateColors();
    }

    /**
     * The XML sizes are already pixels, but these setters take sp and convert.
     */
    public void setBgTextSize(float size) {
        setPaintTextSize(bgTextPaint, spToPx(size));
    }

    public void setTextSize(float size) {
        setPaintTextSize(textPaint, spToPx(size));
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public float getTextHeight() {
        return textHeight;
    }

    public float getBgTextSize() {
        return bgTextPaint.getTextSize();
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }

    /**
     * lyric must not be null because getLines is called on it at once; the indices are not reset
     * and no redraw is requested.
     */
    public void setmLyric(Lyric lyric) {
        this.mLyric = lyric;
        lyricLines = mLyric.getLines();
    }

    public Lyric getmLyric() {
        return mLyric;
    }

    public final void setCurrentTime(long time) {
        if (mLyric == null) {
            return;
        }

        currentTime = time;
        // Keeps the outgoing index unless it was -1, so onDraw can go on showing the last real
        // line while the index reads -1.
        if(this.currentIndex != -1){
            this.lastIndex = this.currentIndex;
        }
        this.currentIndex = mLyric.indexAt(currentTime);

        // For negative indices lineStartTime keeps the previous line's start, which still drives
        // the slide offset.
        if (currentIndex >= 0) {
            LyricLine line = lyricLines.get(currentIndex);

            lineStartTime = line.getStartTime();
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing to draw until a lyric with lines is set and some setCurrentTime call has
        // produced an index other than -1.
        if (lyricLines == null || lyricLines.isEmpty() || (this.currentIndex == -1 && this.lastIndex == -1)) {
            return;
        }

        bgTextPaint.setColor(bgTextColorValue);
        textPaint.setColor(textColorValue);

        final int width = getWidth() - getPaddingRight() - getPaddingLeft();

        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), getPaddingTop());

        // The first line sits in the bottom row, and the dots sit on the center line of the middle
        // row, at 1.5 rows.
        if (currentIndex == -2) {   // initial
            canvas.save();
            canvas.translate(0, textHeight * 2);

            layout =
                    new StaticLayout(
                            lyricLines.get(0).getText(),
                            bgTextPaint,
                            width,
                            Layout.Alignment.ALIGN_CENTER,
                            0,
                            lineSpace,
                            true);
            canvas.translate(0, (textHeight - layout.getHeight()) / 2);
            layout.draw(canvas);

            canvas.restore();

            canvas.save();
            canvas.translate(0, textHeight * 1.5f);

            // The dots start at the left edge of the centered text's first wrapped line.
            float left = layout.getLineLeft(0);
            long start = 0;
            if (!lyricLines.isEmpty()) {
                start = lyricLines.get(0).getStartTime();
            }
            // Dots light one by one as the line nears: the third under 3000 ms before start, the
            // second under 2000, the first under 1000; for example, with start 5000 and
            // currentTime 3500, only the second and third are lit.
            canvas.drawCircle(left + dotRadius, 0, dotRadius, currentTime > start - 1000 ? dotHighlightPaint : dotPaint);
            canvas.drawCircle(left + dotRadius + dotSpacing, 0, dotRadius, currentTime > start - 2000 ? dotHighlightPaint : dotPaint);
            canvas.drawCircle(left + dotRadius + dotSpacing * 2, 0, dotRadius, currentTime > start - 3000 ? dotHighlightPaint : dotPaint);
            canvas.restore();
        } else {
            // With index -1 the last real line stays in the middle row, but it is drawn with the
            // background paint.
            int nextIndex = currentIndex == -1 ? lastIndex : currentIndex;

            // The block starts one row low and moves up linearly: with textHeight 120 and passed
            // 125 of 500 ms, the shift is 120 - 125*120/500 = 90.
            long passed = currentTime - lineStartTime;
            if (passed < scrollDuration) {
                float srcH = textHeight;
                float destH = 0;
                canvas.translate(0, srcH - (passed * (srcH - destH) / scrollDuration));
            }

            if (nextIndex > 0) {
                canvas.save();
                layout =
                        new StaticLayout(
                                lyricLines.get(nextIndex - 1).getText(),
                                bgTextPaint,
                                width,
                                Layout.Alignment.ALIGN_CENTER,
                                0,
                                lineSpace,
                                true);
                // This centers the wrapped text in its row; a layout taller than textHeight gets a
                // negative offset and reaches into the row above.
                canvas.translate(0, (textHeight - layout.getHeight()) / 2);
                layout.draw(canvas);
                canvas.restore();
            }

            canvas.save();
            canvas.translate(0, textHeight);

            layout =
                    new StaticLayout(
                            lyricLines.get(nextIndex).getText(),
                            currentIndex == -1 ? bgTextPaint : textPaint,
                            width,
                            Layout.Alignment.ALIGN_CENTER,
                            0,
                            lineSpace,
                            true);
            canvas.translate(0, (textHeight - layout.getHeight()) / 2);
            layout.draw(canvas);
            canvas.restore();

            if (nextIndex + 1 < lyricLines.size()) {
                canvas.save();
                canvas.translate(0, textHeight * 2);

                layout =
                        new StaticLayout(
                                lyricLines.get(nextIndex + 1).getText(),
                                bgTextPaint,
                                width,
                                Layout.Alignment.ALIGN_CENTER,
                                0,
                                lineSpace,
                                true);
                canvas.translate(0, (textHeight - layout.getHeight()) / 2);
                layout.draw(canvas);
                canvas.restore();
            }
        }
    }
}
