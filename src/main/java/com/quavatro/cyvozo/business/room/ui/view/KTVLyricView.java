/*
 * Draws a two-row karaoke lyric display with a remaining-time countdown, repainting the sung part
 * of the current line with a highlight shader. A static Handler runs syncPlayback about every 100
 * ms. Each tick reads the music position from the VideoManager, asks the lyric model for the line
 * at that time and calls updateLyricLine, which picks the row texts and computes progressWidth,
 * the highlighted pixel width. onDraw renders the countdown and both rows into an offscreen bitmap
 * placed below a band of height topOffset, where the start icons go. Once the countdown reaches
 * zero, clearLyrics sets lyricsCleared, which blanks later frames and stops the polling loop.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.entity.DRCModel;
import com.quavatro.cyvozo.business.room.entity.LRCModel;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.util.DurationFormatter;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.meelivevideo.VideoManager;

public class KTVLyricView extends AppCompatTextView {
    // Polls the playback position every 100 ms via message 0
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj carries the view that posted the message, so the one static handler can
            // drive each instance separately.
            KTVLyricView view = (KTVLyricView) msg.obj;
            switch (msg.what) {
                case 0:
                    view.syncPlayback();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Horizontal pixel shift of the boldPaint shadow pass relative to the main textPaint pass.
     */
    private final int leadingPadding = 1;
    /**
     * Extra downward shift of the bottom row's shadow pass; it also adds to the height of every
     * gradient built in setShader.
     */
    private final int lineSpacing = 3;
    /**
     * Vertical gap used both as the top-row shadow shift and between rows; the view height in
     * setTextSize includes it twice.
     */
    private final int lineGap = 3;
    public int bottomOffset = (int) (40 * getContext().getResources().getDisplayMetrics().density);
    /**
     * Height of the band above the lyric bitmap where start icons are drawn: the decoded icon
     * height plus 2 dp.
     */
    int topOffset;
    int iconWidth;
    private LRCModel lrcModel;
    Bitmap iconBitmap;
    private String[] lyricLines;
    private Paint textPaint;
    private Paint boldPaint;
    private Paint countdownPaint;
    private Shader activeShader;
    private Shader inactiveShader;
    /**
     * Pixel width of currentLyric already sung; drawLyricLine uses it as the width of the
     * highlight clip and to decide when a long line scrolls.
     */
    private long progressWidth;
    /**
     * Index into lyricLines; its parity decides whether the current line sits in the top row
     * (even) or the bottom row (odd).
     */
    private int currentLine;
    /**
     * Recomputed from the text paint's font metrics in setTextSize; 18 is only the value before
     * that first runs.
     */
    private int lineHeight = 18;
    /**
     * X offsets of the current line in the top and bottom rows; negative values scroll a long line
     * to the left.
     */
    private float firstLineOffset;
    private float secondLineOffset;
    private float nextLineX;
    /**
     * Distance from the top of a row to the text baseline, derived in setTextSize as lineHeight
     * minus the font descent.
     */
    private int baseline = 0;
    private int textSize = 21;
    /**
     * Compared with playbackTime directly; the LRC branch of updateLyricLine multiplies it by 1000
     * to match the scale of lrc_time.
     */
    private long totalDuration = 0;
    private String currentLyric = "";
    private String nextLyric = "";
    /**
     * Latest position from VideoManager.getMusicTime, refreshed on every polling tick.
     */
    int playbackTime = 0;
    /**
     * Gates only the start icons in drawStartIcon.
     */
    boolean lyricEnabled = true;
    private VideoManager videoManager;
    /**
     * Both ends of each gradient share one colour, so these shaders paint a uniform fill over
     * their 6-pixel span.
     */
    Shader shadowShader = new LinearGradient(0, 0, 0, 6, 0x66000000,
            0x66000000, TileMode.CLAMP);
    Shader dimShadowShader = new LinearGradient(0, 0, 0, 6, 0x88ffffff,
            0x88ffffff, TileMode.CLAMP);
    /**
     * Selects the gradient pair built in setShader; the constructor starts it at 9.
     */
    private int shaderStyle;

    /**
     * When false, updateLyricLine sets progressWidth to the whole line width, so the line is fully
     * highlighted, and onDraw draws no start icons.
     */
    private boolean karaokeMode = true;
    /**
     * Guarded by lock; while false, updateLyricLine leaves the row texts and progress unchanged.
     */
    private boolean lyricsValid = true;
    private Object lock = new Object();
    /**
     * Only read by the periodic log line in syncPlayback.
     */
    private boolean living = false;
    /**
     * Set by clearLyrics; it makes onDraw paint a blank bitmap and makes syncPlayback stop
     * rescheduling itself.
     */
    private boolean lyricsCleared = false;

    /**
     * The paints must exist before setTextSize runs, because it sets their sizes. textPaint draws
     * the main pass, boldPaint draws the shadow pass under each line, and countdownPaint draws the
     * timer. textSize and shaderStyle are assigned first because setTextSize reads shaderStyle
     * when it rebuilds the shaders.
     */
    public KTVLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidth(-1);
        setBackgroundColor(Color.TRANSPARENT);

        iconBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_ktv_start);
        iconWidth = (int) (iconBitmap.getWidth() * getResources()
                .getDisplayMetrics().density);
        topOffset = (int) (iconBitmap.getHeight() + 2 * getResources()
                .getDisplayMetrics().density);

        textPaint = new Paint();
        textPaint
                .setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setAntiAlias(true);
        boldPaint = new Paint();
        boldPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        boldPaint.setAntiAlias(true);
        boldPaint.setShader(shadowShader);
        countdownPaint = new Paint();
        countdownPaint.setTypeface(Typeface.create(Typeface.DEFAULT,
                Typeface.NORMAL));
        countdownPaint.setAntiAlias(true);
        countdownPaint.setShader(dimShadowShader);
        textSize = 19;
        shaderStyle = 9;
        setTextSize(19);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Starts the polling loop; the first tick runs 100 ms after inflation, and each tick
        // schedules the next.
        handler.sendMessageDelayed(handler.obtainMessage(0, this), 100);
    }

    /**
     * Must be set before a tick reaches getMusicTime. Until then each tick with an active room
     * throws inside syncPlayback's try block, prints the error and reschedules.
     */
    public void setVideoManager(VideoManager videoManager) {
        this.videoManager = videoManager;
    }

    /**
     * Scales the given size by display density, or by 1.5 in the layout editor, and falls back to
     * 21 when the result is not positive. For example, at density 3 a size of 19 gives textSize 57
     * and a countdown size of 54, one dp smaller. The view height is then fixed to two rows, two
     * gaps and the icon band.
     */
    private void setTextSize(int textSize) {
        if (isInEditMode()) {
            this.textSize = (int) (textSize * 1.5f);
        } else {
            this.textSize = (int) (textSize * getResources()
                    .getDisplayMetrics().density);
        }
        if (this.textSize <= 0) {
            this.textSize = 21;
        }
        textPaint.setTextSize(this.textSize);
        boldPaint.setTextSize(this.textSize);

        int countdownSize = (int) (this.textSize - getResources()
                .getDisplayMetrics().density);
        if (countdownSize <= 0) {
            countdownSize = 21;
        }
        countdownPaint.setTextSize(countdownSize);
        setShader(shaderStyle);
        FontMetrics fm = textPaint.getFontMetrics();
        lineHeight = (int) Math.ceil(fm.bottom - fm.top);
        baseline = (int) (lineHeight - fm.descent);
        // For example, with lineHeight 67 and topOffset 80 the height is 67 * 2 + 6 + 80 = 220
        // pixels.
        setHeight(lineHeight * 2 + 2 * lineGap + topOffset);
        invalidateLyric();
    }

    private void invalidateLyric() {
        postInvalidate();
    }

    /**
     * Returns the pixel size computed in setTextSize, not the TextView's own text size.
     */
    @Override
    public float getTextSize() {
        return textSize;
    }

    /**
     * Takes effect on the next updateLyricLine and the next frame's start icons.
     */
    public void setKTVMode(boolean enabled) {
        this.karaokeMode = enabled;
    }

    /**
     * Each style builds an inactive (unsung) and an active (sung) gradient spanning two rows plus
     * lineSpacing, mirrored beyond that. Style 0, style 6 and any other unlisted value fall to the
     * default pair.
     */
    private void setShader(int shaderStyle) {
        this.shaderStyle = shaderStyle;
        switch (shaderStyle) {
            case 1:
                inactiveShader = new LinearGradient(0, 0, 0, lineHeight * 2
                        + lineSpacing, 0xff5eb3dc, 0xff1f94f3, TileMode.MIRROR);
                activeShader = new LinearGradient(0, 0, 0, lineHeight * 2
                        + lineSpacing, 0xffe3b734, 0xfffbaa3b, TileMode.MIRROR);
                break;
            case 2:
                inactiveShader = new LinearGradient(0, 0, 0, lineHeight * 2
                        + lineSpacing, 0xffe3b734, 0xfffbaa3b, TileMode.MIRROR);
                activeShader = new LinearGradient(0, 0, 0, lineHeight * 2
                        + lineSpacing, 0xff0ce1dd, 0xff03d9d2, TileMode.MIRROR);
                break;
            case 3:
                inactiveShader = new LinearGradient(0, 0, 0, lineHeight * 2
                        + lineSpacing, 0xfff0f1f0, 0xffc4c4c4, TileMode.MIRROR);
                activeShader = new LinearGradient(0, 0, 0, lineHeight * 2
                        + lineSpacing, 0xff5eb3dc, 0xff1f94f3, TileMode.MIRROR);
                break;
            case 4:
                inactiveShader = new LinearGradient(0, 0, 0, lineHeight * 2
                        + lineSpacing, 0xff5af332, 0xff47d61f, TileMode.MIRROR);
                activeShader = new LinearGradient(0, 0, 0, lineHeight * 2
                        + lineSpacing, 0xffe3b734, 0xfffbaa3b, TileMode.MIRROR);
                break;
            case 5:
                inactiveShader = new LinearGradient(0, 0, 0, lineHeight * 2
                        + lineSpacing, 0xffe447e3, 0xffb845b4, TileMode.MIRROR);
                activeShader = new LinearGradient(0, 0, 0, lineHeight * 2
                        + lineSpacing, 0xffe3b734, 0xfffbaa3b, TileMode.MIRROR);
                break;
            case 7:
                inactiveShader = new LinearGradient(0, 0, 0, lineHeight * 2
                        + lineSpacing, 0xffffffff, 0xffffffff, TileMode.MIRROR);
                activeShader = new LinearGradient(0, 0, 0, lineHeight * 2
                        + lineSpacing, 0xffff2ba0, 0xffff2ba0, TileMode.MIRROR);
                break;
            case 8:
                inactiveShader = new LinearGradient(0, 0, 0, lineHeight * 2
                        + lineSpacing, 0xffffffff, 0xffffffff, TileMode.MIRROR);
                activeShader = new LinearGradient(0, 0, 0, lineHeight * 2
                        + lineSpacing, 0xff6dc6e8, 0xff6dc6e8, TileMode.MIRROR);
                break;
            case 9:
                inactiveShader = new LinearGradient(0, 0, 0, lineHeight * 2
                        + lineSpacing, 0xffffffff, 0xffffffff, TileMode.MIRROR);
                activeShader = new LinearGradient(0, 0, 0, lineHeight * 2
                        + lineSpacing, 0xfff8e81c, 0xfff8e81c, TileMode.MIRROR);
                break;
            case 0:
            default:
                inactiveShader = new LinearGradient(0, 0, 0, lineHeight * 2
                        + lineSpacing, 0xffffffff, 0xffffffff, TileMode.MIRROR);
                activeShader = new LinearGradient(0, 0, 0, lineHeight * 2
                        + lineSpacing, 0xfffff38b, 0xfffdee68, TileMode.MIRROR);
                break;
        }
        invalidateLyric();
    }

    /**
     * Nothing is drawn unless RoomManager has both a current live session and a current
     * accompaniment. The countdown and rows go into a bitmap the size of the canvas minus the icon
     * band, which is then drawn at y = topOffset. Start icons are drawn straight onto the view
     * canvas inside that band. Exceptions are printed and the frame is skipped.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // A freshly allocated bitmap is blank, so drawing it leaves the lyric area empty once
            // lyrics are cleared.
            if (lyricsCleared) {
                Bitmap b = Bitmap.createBitmap(canvas.getWidth(),
                        canvas.getHeight() - topOffset, Config.ARGB_8888);
                canvas.drawBitmap(b, (float) 0, topOffset, null);
                return;
            }
            float widthOfText = (float) getWidth();
            if (RoomManager.ins().currentLive == null || RoomManager.ins().currentAcco == null) {
                return;
            }
            Bitmap b = null;
            try {
                b = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight()
                        - topOffset, Config.ARGB_8888);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            Canvas aboveCanvas = new Canvas(b);
            // The countdown is drawn first; when no time remains it calls clearLyrics, which
            // empties both row texts before drawLyricLine runs.
            drawCountdown(aboveCanvas);
            if (lrcModel != null) {
                if (karaokeMode) {
                    drawStartIcon(canvas);
                }
                drawLyricLine(aboveCanvas, widthOfText);
            }
            canvas.drawBitmap(b, (float) 0, topOffset, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a shrinking row of icons before the first lyric time: three icons from 4000 to 3000 ms
     * before it, two from 3000 to 2000 ms, one from 2000 to 1000 ms, and none in the last second.
     * For example, with a start of 10000 and playbackTime 6500, the first branch draws icons at x
     * = 5, 2.5 and 0 icon widths.
     */
    private void drawStartIcon(Canvas canvas) {
        if (lrcModel == null || !lyricEnabled) {
            return;
        }
        long startTime = lrcModel.getFristTime();

        // A negative first time means no icons are shown.
        if (startTime < 0) {
            return;
        }
        if (startTime - 4000 <= playbackTime
                && playbackTime < startTime - 3000) {
            canvas.drawBitmap(iconBitmap, (float) (iconBitmap.getWidth() * 5.0), 0,
                    textPaint);
            canvas.drawBitmap(iconBitmap, (float) (iconBitmap.getWidth() * 2.5), 0,
                    textPaint);
            canvas.drawBitmap(iconBitmap, 0, 0, textPaint);
        } else if (startTime - 3000 <= playbackTime
                && playbackTime < startTime - 2000) {
            canvas.drawBitmap(iconBitmap, (float) (iconBitmap.getWidth() * 2.5), 0,
                    textPaint);
            canvas.drawBitmap(iconBitmap, 0, 0, textPaint);
        } else if (startTime - 2000 <= playbackTime
                && playbackTime < startTime - 1000) {
            canvas.drawBitmap(iconBitmap, 0, 0, textPaint);
        }
    }

    /**
     * Remaining time is totalDuration minus playbackTime, clamped at 0. The text is drawn twice:
     * once with shadowShader 2 pixels lower, then with dimShadowShader at the row-two baseline,
     * giving a drop shadow. The paint is left holding dimShadowShader.
     */
    private void drawCountdown(Canvas canvas) {
        long leftTime = totalDuration - playbackTime;
        if (leftTime < 0) {
            leftTime = 0;
        }
        String timeString = DurationFormatter.formatDuration(leftTime);
        countdownPaint.setShader(shadowShader);
        // At zero the lyrics are cleared and an empty string is drawn instead of a formatted zero.
        if (leftTime <= 0) {
            clearLyrics();
            timeString = "";
        }
        canvas.drawText(timeString, 0, lineHeight + baseline + lineGap + 3 - 1,
                countdownPaint);
        countdownPaint.setShader(dimShadowShader);
        canvas.drawText(timeString, 0, lineHeight + baseline + lineGap,
                countdownPaint);
    }

    /**
     * Rows alternate between lines. For an even line, the current line sits on the top row,
     * left-aligned, and the next line sits on the bottom row, right-aligned. For an odd line they
     * swap, with the current line bottom right. Every text is drawn first with boldPaint, shifted
     * right by leadingPadding and down by lineGap (plus lineSpacing for the bottom row), then with
     * textPaint at its unshifted position. Finally the sung span is clipped and redrawn with
     * activeShader.
     */
    private void drawLyricLine(Canvas canvas, float widthOfText) {
        float textWidth = textPaint.measureText(currentLyric);
        float nextTextWidth = textPaint.measureText(nextLyric);
        if (currentLine % 2 == 0) {
            // A following line wider than the view starts at x = 0; otherwise its right edge is
            // flush with the view's right edge.
            if (nextTextWidth > widthOfText) {
                nextLineX = 0;
            } else {
                nextLineX = widthOfText - nextTextWidth;
            }

            // A long line scrolls left once the highlight reaches 80% of the width, keeping the
            // highlight edge there. When less than 20% of the width is left to sing, its right end
            // is pinned to the view's edge. For example, with width 1000 and text 1500, progress
            // 900 gives an offset of -100, and progress 1400 gives -500.
            if (textWidth > widthOfText) {
                if (progressWidth >= widthOfText * 0.8) {
                    if (widthOfText * 0.2 <= textWidth - progressWidth) {
                        firstLineOffset = (float) -(progressWidth - widthOfText * 0.8);
                    } else {
                        firstLineOffset = -(textWidth - widthOfText);
                    }
                } else {
                    firstLineOffset = 0;
                }
            } else {
                firstLineOffset = 0;
            }

            canvas.drawText(currentLyric, firstLineOffset + leadingPadding,
                    baseline + lineGap, boldPaint);
            canvas.drawText(nextLyric, nextLineX + leadingPadding, lineHeight
                    + baseline + lineGap + lineSpacing, boldPaint);
            // On the last line, nextLyric holds the previous line (set in updateLyricLine), so it
            // is painted as already sung.
            if (currentLine == lyricLines.length - 1) {
                textPaint.setShader(activeShader);
                canvas.drawText(nextLyric, nextLineX, lineHeight + baseline
                        + lineGap, textPaint);
                textPaint.setShader(inactiveShader);
                canvas.drawText(currentLyric, firstLineOffset, baseline, textPaint);
            } else {
                textPaint.setShader(inactiveShader);
                canvas.drawText(nextLyric, nextLineX, lineHeight + baseline
                        + lineGap, textPaint);
                canvas.drawText(currentLyric, firstLineOffset, baseline, textPaint);
            }
        } else {
            // In the odd case the top row holds the following line, always left-aligned at x = 0.
            firstLineOffset = 0;
            if (textWidth > widthOfText) {
                if (progressWidth >= widthOfText * 0.8) {
                    if (widthOfText * 0.2 <= textWidth - progressWidth) {
                        secondLineOffset = (float) -(progressWidth - widthOfText * 0.8);
                    } else {
                        secondLineOffset = -(textWidth - widthOfText);
                    }
                } else {
                    if (textWidth > widthOfText) {
                        secondLineOffset = 0;
                    } else {
                        secondLineOffset = widthOfText - textWidth;
                    }
                }
            } else {
                // A line that fits is right-aligned: its offset is the width minus the text width.
                if (textWidth > widthOfText) {
                    secondLineOffset = 0;
                } else {
                    secondLineOffset = widthOfText - textWidth;
                }
            }

            canvas.drawText(nextLyric, firstLineOffset + leadingPadding,
                    baseline + lineGap, boldPaint);
            canvas.drawText(currentLyric, secondLineOffset + leadingPadding,
                    lineHeight + baseline + lineGap + lineSpacing, boldPaint);
            if (currentLine == lyricLines.length - 1) {
                textPaint.setShader(activeShader);
                canvas.drawText(nextLyric, firstLineOffset, baseline, textPaint);
                textPaint.setShader(inactiveShader);
                canvas.drawText(currentLyric, secondLineOffset, lineHeight + baseline + lineGap, textPaint);
            } else {
                textPaint.setShader(inactiveShader);
                canvas.drawText(nextLyric, firstLineOffset, baseline, textPaint);
                canvas.drawText(currentLyric, secondLineOffset, lineHeight
                        + baseline + lineGap, textPaint);
            }
        }

        // Overdraw the sung part of the current line with the active shader
        textPaint.setShader(activeShader);
        // The clip limits the redraw to the current row, from the line's start to start plus
        // progressWidth, so only the sung glyphs take the active shader. The clip stays on this
        // per-frame offscreen canvas.
        if (currentLine % 2 == 0) {
            canvas.clipRect(firstLineOffset, 0, firstLineOffset + progressWidth,
                    lineHeight + lineGap);
            canvas.drawText(currentLyric, firstLineOffset, baseline,
                    textPaint);
        } else {
            // The bottom row spans y from lineHeight + lineGap to 2 * (lineHeight + lineGap).
            canvas.clipRect(secondLineOffset, lineHeight + lineGap,
                    secondLineOffset + progressWidth, lineHeight * 2 + 2
                            * lineGap);
            canvas.drawText(currentLyric, secondLineOffset, lineHeight
                    + baseline + lineGap, textPaint);
        }
    }

    /**
     * Takes the same lock as updateLyricLine, so a change of the flag waits for any update in
     * progress to finish.
     */
    public void setInvaildate(boolean vaildate) {
        synchronized (lock) {
            this.lyricsValid = vaildate;
        }
    }

    /**
     * Returns 0 when no model is loaded; clearLyrics also resets the model's key to 0.
     */
    public int getLrcKey() {
        return lrcModel == null ? 0 : lrcModel.key;
    }

    /**
     * Snapshots the row state, then sets the current line and its companion: the following line,
     * or the previous one on the last line. Blank texts become a row of dots. For DRC models,
     * getOffset's result is divided by 1000 and multiplied by the line's pixel width. For LRC
     * models, progress is the elapsed fraction of the line. For example, with lrc_time[line]
     * 10000000, the next line's time 14000000 and time 12000, (12000 - 10000) / 4000 = 0.5 of the
     * width is highlighted.
     */
    private void updateLyricLine(int line, long time) {
        synchronized (lock) {
            if (lyricsValid) {
                int prevLine = currentLine;
                String prevLyric = currentLyric;
                String prevNextLyric = nextLyric;
                long prevProgressWidth = progressWidth;
                try {
                    currentLine = line;
                    if (line == lyricLines.length - 1) {
                        currentLyric = lyricLines[line];
                        nextLyric = lyricLines[line - 1];
                    } else {
                        currentLyric = lyricLines[line];
                        nextLyric = lyricLines[line + 1];
                    }

                    if (StringUtils.isBlank(currentLyric)) {
                        currentLyric = "\u00b7 \u00b7 \u00b7 \u00b7 \u00b7 \u00b7";
                    }
                    if (StringUtils.isBlank(nextLyric)) {
                        nextLyric = "\u00b7 \u00b7 \u00b7 \u00b7 \u00b7 \u00b7";
                    }
                    long pixel = (long) textPaint.measureText(currentLyric);
                    if (karaokeMode) {
                        if (lrcModel instanceof DRCModel) {
                            progressWidth = (long) (((DRCModel) lrcModel)
                                    .getOffset(time, line, textPaint
                                            .getTextSize()) / 1000f * pixel);
                        } else {
                            long lineTime;
                            if (currentLine == lyricLines.length - 1) {
                                lineTime = totalDuration * 1000
                                        - lrcModel.lrc_time[line];
                            } else {
                                lineTime = lrcModel.lrc_time[line + 1]
                                        - lrcModel.lrc_time[line];
                            }
                            // With a zero-length line the previous progressWidth is kept, which
                            // avoids dividing by zero.
                            if (lineTime != 0) {
                                progressWidth = (long) ((time - lrcModel.lrc_time[line] / 1000) / (lineTime / 1000f) * pixel);
                            }
                        }
                    } else {
                        progressWidth = pixel;
                    }
                    invalidateLyric();
                } catch (java.lang.Exception e) {
                    currentLine = prevLine;
                    currentLyric = prevLyric;
                    nextLyric = prevNextLyric;
                    progressWidth = prevProgressWidth;
                }

            }
        }
    }

    /**
     * Resetting the key to 0 makes getLrcKey report that no lyric is active. The next polling tick
     * sees lyricsCleared and stops rescheduling.
     */
    public void clearLyrics() {
        lyricsCleared = true;
        currentLyric = "";
        nextLyric = "";
        if (lrcModel != null) {
            lrcModel.key = 0;
        }
        invalidateLyric();
    }

    private void syncPlayback() {
        try {
            if (RoomManager.ins().currentLive != null && RoomManager.ins().currentAcco != null) {
                playbackTime = videoManager.getMusicTime();
                // The position is sampled about every 100 ms, so this logs only when it lands
                // exactly on a multiple of 30000, such as 60000.
                if (playbackTime % (30 * 1000) == 0) {
                    AppLogger.log("isLiving:" + living + " time:" + playbackTime + " ctime:" + System.currentTimeMillis());
                }
                if (playbackTime < totalDuration && lrcModel != null
                        && playbackTime > 0) {
                    if (lrcModel instanceof DRCModel) {
                        int line = lrcModel.getLine(playbackTime);
                        currentLine = line;
                        if (line >= 0) {
                            updateLyricLine(currentLine, playbackTime);
                        } else {
                            invalidateLyric();
                        }
                    } else {
                        int line = lrcModel.getLine(playbackTime * 1000L);
                        currentLine = line;
                        if (line >= 1) {
                            updateLyricLine(currentLine, playbackTime);
                        } else {
                            invalidateLyric();
                        }
                    }
                } else {
                    currentLyric = "";
                    nextLyric = "";
                    invalidateLyric();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a clear the next tick is queued about 100 ms later. Because the handler is
        // static, removeMessages(0) with no object drops pending ticks for every instance.
        if (handler != null && !lyricsCleared) {
            handler.sendMessageDelayed(handler.obtainMessage(0, this), 100);
        } else {
            handler.removeMessages(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The first call removes only this view's ticks; the second, with no object, removes
        // message 0 for any view sharing the static handler.
        handler.removeMessages(0, this);
        handler.removeMessages(0);
    }

}
