/*
 * Reads the XUILayout attributes once into fields, then serves its owner view through three hooks:
 * outline setup (rounded clip, elevation, shadow colour and alpha), measure-spec rewriting, and
 * drawing of side dividers and a border. The owner passes its incoming specs through the adjust
 * methods and measures. It then passes the adjusted spec and the measured size to the resolve
 * methods, and measures a second time only if a spec changed. Setters that affect the outline
 * rebuild it through applyOutline. Both draw calls share one Paint and one RectF, and each call
 * sets the paint style before it draws.
 */
package com.galleza.common.ui.xui.alpha;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.galleza.common.ui.R;

/**
 * Round corners (clipped through the view outline, optionally not on one side), border, shadow
 * (elevation), side dividers and max/min size for the XUI layouts and views. Attributes: the
 * XUILayout styleable.
 */
public class LayoutHelper {
    /**
     * Values for hideRadiusSide, matched against the int of the xui_hideRadiusSide attribute; any
     * other value falls into the default branch of the outline switch and hides no side.
     */
    public static final int HIDE_RADIUS_SIDE_NONE = 0;
    public static final int HIDE_RADIUS_SIDE_TOP = 1;
    public static final int HIDE_RADIUS_SIDE_RIGHT = 2;
    public static final int HIDE_RADIUS_SIDE_BOTTOM = 3;
    public static final int HIDE_RADIUS_SIDE_LEFT = 4;

    private final View owner;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private int radius;
    private int hideRadiusSide;
    private int borderColor;
    private int borderWidth;
    private boolean showBorderOnlyBeforeL;
    private boolean outlineExcludePadding;
    private int shadowElevation;
    private float shadowAlpha;
    private int shadowColor = Color.BLACK;
    private int outerNormalColor;
    private int maxWidth;
    private int maxHeight;
    private int minWidth;
    private int minHeight;
    /**
     * Per-side arrays indexed by TOP, BOTTOM, LEFT and RIGHT below; for LEFT and RIGHT the height
     * slot holds the divider width read from the width attributes. Each alpha starts at 255, fully
     * opaque, and scales the colour's own alpha.
     */
    private final int[] dividerHeight = new int[4];
    private final int[] dividerColor = new int[4];
    private final int[] dividerAlpha = {255, 255, 255, 255};

    private static final int TOP = 0;
    private static final int BOTTOM = 1;
    private static final int LEFT = 2;
    private static final int RIGHT = 3;

    public LayoutHelper(Context context, AttributeSet attrs, int defStyleAttr, View owner) {
        this.owner = owner;
        // Values come from the XML set first, then from the default-style attribute; any attribute
        // missing from both takes the default given in its call, such as a shadow alpha of 0.25 or
        // a black shadow.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XUILayout, defStyleAttr, 0);
        radius = a.getDimensionPixelSize(R.styleable.XUILayout_xui_radius, 0);
        hideRadiusSide = a.getInt(R.styleable.XUILayout_xui_hideRadiusSide, HIDE_RADIUS_SIDE_NONE);
        borderColor = a.getColor(R.styleable.XUILayout_xui_borderColor, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.XUILayout_xui_borderWidth, 0);
        showBorderOnlyBeforeL = a.getBoolean(R.styleable.XUILayout_xui_showBorderOnlyBeforeL, false);
        outlineExcludePadding = a.getBoolean(R.styleable.XUILayout_xui_outlineExcludePadding, false);
        shadowElevation = a.getDimensionPixelSize(R.styleable.XUILayout_xui_shadowElevation, 0);
        shadowAlpha = a.getFloat(R.styleable.XUILayout_xui_shadowAlpha, 0.25f);
        shadowColor = a.getColor(R.styleable.XUILayout_xui_shadowColor, Color.BLACK);
        outerNormalColor = a.getColor(R.styleable.XUILayout_xui_outerNormalColor, 0);
        maxWidth = a.getDimensionPixelSize(R.styleable.XUILayout_android_maxWidth, 0);
        maxHeight = a.getDimensionPixelSize(R.styleable.XUILayout_android_maxHeight, 0);
        minWidth = a.getDimensionPixelSize(R.styleable.XUILayout_android_minWidth, 0);
        minHeight = a.getDimensionPixelSize(R.styleable.XUILayout_android_minHeight, 0);
        dividerHeight[TOP] = a.getDimensionPixelSize(R.styleable.XUILayout_xui_topDividerHeight, 0);
        dividerColor[TOP] = a.getColor(R.styleable.XUILayout_xui_topDividerColor, 0);
        dividerHeight[BOTTOM] = a.getDimensionPixelSize(R.styleable.XUILayout_xui_bottomDividerHeight, 0);
        dividerColor[BOTTOM] = a.getColor(R.styleable.XUILayout_xui_bottomDividerColor, 0);
        dividerHeight[LEFT] = a.getDimensionPixelSize(R.styleable.XUILayout_xui_leftDividerWidth, 0);
        dividerColor[LEFT] = a.getColor(R.styleable.XUILayout_xui_leftDividerColor, 0);
        dividerHeight[RIGHT] = a.getDimensionPixelSize(R.styleable.XUILayout_xui_rightDividerWidth, 0);
        dividerColor[RIGHT] = a.getColor(R.styleable.XUILayout_xui_rightDividerColor, 0);
        a.recycle();
        // Runs only after every field is read, because the elevation and the outline provider use
        // them.
        applyOutline();
    }

    /**
     * Pushes elevation, shadow colour and an outline provider onto the owner, and is called again
     * by each setter that changes radius, hidden side, padding rule, elevation, shadow colour or
     * shadow alpha. Below API 21 it returns at once.
     */
    private void applyOutline() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        owner.setElevation(shadowElevation);
        // Shadow colours are only set on API 28 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            owner.setOutlineAmbientShadowColor(shadowColor);
            owner.setOutlineSpotShadowColor(shadowColor);
        }
        // With neither radius nor elevation, the background outline is restored and clipping is
        // turned off, so the view draws as a plain view.
        if (radius <= 0 && shadowElevation <= 0) {
            owner.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            owner.setClipToOutline(false);
            owner.invalidateOutline();
            return;
        }
        // The provider reads this helper's fields each time the outline is queried, so
        // invalidateOutline below makes new values take effect.
        owner.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int w = view.getWidth();
                int h = view.getHeight();
                // Before layout the size is zero; the method then returns without setting any
                // shape.
                if (w == 0 || h == 0) {
                    return;
                }
                int left = 0, top = 0, right = w, bottom = h;
                // Insets the rect by the padding so the clip and the shadow follow the content
                // box; for example, width 200 with left padding 10 and right padding 20 gives left
                // 10 and right 180.
                if (outlineExcludePadding) {
                    left = view.getPaddingLeft();
                    top = view.getPaddingTop();
                    right = w - view.getPaddingRight();
                    bottom = h - view.getPaddingBottom();
                }
                // The hidden side is pushed out by the radius, so its corners fall outside the view.
                switch (hideRadiusSide) {
                    // For example, radius 16 on a view 100 high gives a rect from -16 to 100, so
                    // only the two bottom corners are rounded inside the view.
                    case HIDE_RADIUS_SIDE_TOP:
                        top -= radius;
                        break;
                    case HIDE_RADIUS_SIDE_BOTTOM:
                        bottom += radius;
                        break;
                    case HIDE_RADIUS_SIDE_LEFT:
                        left -= radius;
                        break;
                    case HIDE_RADIUS_SIDE_RIGHT:
                        right += radius;
                        break;
                    default:
                        break;
                }
                outline.setRoundRect(left, top, right, bottom, radius);
                // Outline alpha, from 0 to 1, sets how opaque the elevation shadow is.
                outline.setAlpha(shadowAlpha);
            }
        });
        // Clips to the outline only when there is a radius; with elevation alone the outline only
        // casts the shadow.
        owner.setClipToOutline(radius > 0);
        owner.invalidateOutline();
    }

    public int adjustWidthMeasureSpec(int widthMeasureSpec) {
        return adjustSpec(widthMeasureSpec, maxWidth);
    }

    public int adjustHeightMeasureSpec(int heightMeasureSpec) {
        return adjustSpec(heightMeasureSpec, maxHeight);
    }

    /**
     * Other names for the two methods above; XUIEditText calls these.
     */
    public int adjustWidthSpec(int widthMeasureSpec) {
        return adjustWidthMeasureSpec(widthMeasureSpec);
    }

    public int adjustHeightSpec(int heightMeasureSpec) {
        return adjustHeightMeasureSpec(heightMeasureSpec);
    }

    /**
     * When max is positive, an UNSPECIFIED spec or one larger than max becomes AT_MOST max, and
     * any other spec is returned unchanged. For example, with max 300, EXACTLY 500 becomes AT_MOST
     * 300, while AT_MOST 200 stays as it is.
     */
    private static int adjustSpec(int spec, int max) {
        if (max <= 0) {
            return spec;
        }
        int size = View.MeasureSpec.getSize(spec);
        int mode = View.MeasureSpec.getMode(spec);
        if (mode == View.MeasureSpec.UNSPECIFIED || size > max) {
            return View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.AT_MOST);
        }
        return spec;
    }

    /**
     * A spec that forces the min width when the measured width fell short of it, else the spec.
     */
    public int resolveWidthSpecAfterMeasure(int widthMeasureSpec, int measuredWidth) {
        return resolveSpec(widthMeasureSpec, measuredWidth, minWidth);
    }

    public int resolveHeightSpecAfterMeasure(int heightMeasureSpec, int measuredHeight) {
        return resolveSpec(heightMeasureSpec, measuredHeight, minHeight);
    }

    public int resolveWidth(int widthMeasureSpec, int measuredWidth) {
        return resolveWidthSpecAfterMeasure(widthMeasureSpec, measuredWidth);
    }

    public int resolveHeight(int heightMeasureSpec, int measuredHeight) {
        return resolveHeightSpecAfterMeasure(heightMeasureSpec, measuredHeight);
    }

    /**
     * Forces the minimum only when the spec is not EXACTLY and the first measure came up short.
     * For example, min 48 with spec AT_MOST 100 and measured 30 gives EXACTLY 48. Because the
     * returned spec differs from the input only in this case, the owner's second measure runs only
     * then.
     */
    private static int resolveSpec(int spec, int measured, int min) {
        if (View.MeasureSpec.getMode(spec) != View.MeasureSpec.EXACTLY && measured < min) {
            return View.MeasureSpec.makeMeasureSpec(min, View.MeasureSpec.EXACTLY);
        }
        return spec;
    }

    /**
     * Draws each side whose thickness and colour are both non-zero as a filled band along that
     * edge of a w by h area.
     */
    public void drawDividers(Canvas canvas, int w, int h) {
        paint.setStyle(Paint.Style.FILL);
        for (int side = 0; side < 4; side++) {
            if (dividerHeight[side] <= 0 || dividerColor[side] == 0) {
                continue;
            }
            paint.setColor(dividerColor[side]);
            // setColor comes first because it also overwrites the paint alpha. The alphas then
            // combine, so colour alpha 200 with divider alpha 128 gives 200*128/255 = 100.
            paint.setAlpha(Color.alpha(dividerColor[side]) * dividerAlpha[side] / 255);
            int d = dividerHeight[side];
            switch (side) {
                case TOP:
                    canvas.drawRect(0, 0, w, d, paint);
                    break;
                case BOTTOM:
                    canvas.drawRect(0, h - d, w, h, paint);
                    break;
                case LEFT:
                    canvas.drawRect(0, 0, d, h, paint);
                    break;
                // Only RIGHT reaches this branch.
                default:
                    canvas.drawRect(w - d, 0, w, h, paint);
                    break;
            }
        }
    }

    /**
     * Strokes a round rect over the owner's full size with the same radius as the outline.
     */
    public void drawBorder(Canvas canvas) {
        if (borderWidth <= 0 || borderColor == 0) {
            return;
        }
        // With the flag set, the border is drawn only below API 21.
        if (showBorderOnlyBeforeL && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        // A stroke is centred on its path, so insetting by half the width keeps it inside the
        // view; width 4 gives a rect from 2 to size minus 2.
        float half = borderWidth / 2f;
        rect.set(half, half, owner.getWidth() - half, owner.getHeight() - half);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    /**
     * The shadow is the outline's elevation shadow, drawn by the system; nothing to draw here.
     */
    public void drawShadow(Canvas canvas, int w, int h) {
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        // Rebuilds the outline only when the value changes, while the two-argument form below
        // always rebuilds it.
        if (this.radius != radius) {
            this.radius = radius;
            applyOutline();
        }
    }

    /**
     * Both values are set before a single applyOutline, so the outline is built once with the new
     * pair.
     */
    public void setRadius(int radius, int hideRadiusSide) {
        this.hideRadiusSide = hideRadiusSide;
        this.radius = radius;
        applyOutline();
    }

    public int getHideRadiusSide() {
        return hideRadiusSide;
    }

    public void setHideRadiusSide(int hideRadiusSide) {
        if (this.hideRadiusSide != hideRadiusSide) {
            this.hideRadiusSide = hideRadiusSide;
            applyOutline();
        }
    }

    /**
     * The border setters only store values, and neither they nor the divider alpha setters redraw,
     * so the owner calls invalidate afterwards.
     */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setShowBorderOnlyBeforeL(boolean showBorderOnlyBeforeL) {
        this.showBorderOnlyBeforeL = showBorderOnlyBeforeL;
    }

    public void setOutlineExcludePadding(boolean outlineExcludePadding) {
        this.outlineExcludePadding = outlineExcludePadding;
        applyOutline();
    }

    public int getShadowElevation() {
        return shadowElevation;
    }

    public void setShadowElevation(int shadowElevation) {
        this.shadowElevation = shadowElevation;
        applyOutline();
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        applyOutline();
    }

    public float getShadowAlpha() {
        return shadowAlpha;
    }

    public void setShadowAlpha(float shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
        applyOutline();
    }

    /**
     * Colour outside the rounded corners; with outline clipping (API 21+) the corners show the
     * parent instead, so it is only kept.
     */
    public void setOuterNormalColor(int outerNormalColor) {
        this.outerNormalColor = outerNormalColor;
        owner.invalidate();
    }

    /**
     * Takes 0 to 255, the range the scaling in drawDividers expects.
     */
    public void setTopDividerAlpha(int alpha) {
        dividerAlpha[TOP] = alpha;
    }

    public void setBottomDividerAlpha(int alpha) {
        dividerAlpha[BOTTOM] = alpha;
    }

    public void setLeftDividerAlpha(int alpha) {
        dividerAlpha[LEFT] = alpha;
    }

    public void setRightDividerAlpha(int alpha) {
        dividerAlpha[RIGHT] = alpha;
    }
}
