/*
 * Draws the crop overlay inside the rect given by setRect: the quad outline, a circle at each
 * corner and lines that cut the quad into thirds. Corner values are transposed on screen: x is
 * rect.right minus the odd entry and y is rect.top plus the even one. setRect must therefore come
 * before the first draw.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public class FloatDrawable extends BitmapDrawable {

	private Context context;
	private Paint paint = new Paint();
	private double[] vertexData = new double[8];

	private Point gridPoint1;
	private Point gridPoint2;
	private Point gridPoint3;
	private Point gridPoint4;
	private Point gridPoint5;
	private Point gridPoint6;
	private Point gridPoint7;
	private Point gridPoint8;


	private RectF rect;

    public FloatDrawable(Context context) {

        super();
        // setColor below replaces this whole ARGB value, so strokes are drawn in opaque white.
        paint.setARGB(200, 50, 50, 50);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
    }

    public double[] getVertexData() {
		return vertexData;
	}

	/**
	 * Keeps the caller's array rather than a copy, so later changes to it show on the next draw.
	 */
	public void setVertexData(double[] vertexData) {
		this.vertexData = vertexData;
	}

	@Override
    public void draw(Canvas canvas) {

    	double[] vertices = getVertexData();

		// Example: with rect.right 500 and rect.top 100, corner (20,30) is drawn at (470,120).
		Point point1 = new Point((int)(rect.right-vertices[1]), (int)(rect.top+vertices[0]));
		Point point2 = new Point((int)(rect.right-vertices[3]), (int)(rect.top+vertices[2]));
		Point point3 = new Point((int)(rect.right-vertices[5]), (int)(rect.top+vertices[4]));
		Point point4 = new Point((int)(rect.right-vertices[7]), (int)(rect.top+vertices[6]));

		// Corners follow the order of DetectTask's fallback quad, so tracing 1, 2, 4, 3 walks the
		// edges instead of a diagonal.
		Path path = new Path();
		path.moveTo(point1.x, point1.y);
		path.lineTo(point2.x, point2.y);
		path.lineTo(point4.x, point4.y);
		path.lineTo(point3.x, point3.y);
		path.lineTo(point1.x, point1.y);
		path.setLastPoint(point1.x, point1.y);

		canvas.drawPath(path, paint);

		canvas.drawCircle(point1.x, point1.y, 30, paint);
		canvas.drawCircle(point2.x, point2.y, 30, paint);
		canvas.drawCircle(point3.x, point3.y, 30, paint);
		canvas.drawCircle(point4.x, point4.y, 30, paint);

		// 绘制矩阵点
		gridPoint1 = new Point(point1.x+(point3.x-point1.x)/3, point1.y+(point3.y-point1.y)/3);
		gridPoint2 = new Point(point1.x+(point3.x-point1.x)*2/3, point1.y+(point3.y-point1.y)*2/3);
		gridPoint3 = new Point(point1.x+(point2.x-point1.x)/3, point1.y+(point2.y-point1.y)/3);
		gridPoint4 = new Point(point1.x+(point2.x-point1.x)*2/3, point1.y+(point2.y-point1.y)*2/3);
		gridPoint5 = new Point(point2.x+(point4.x-point2.x)/3, point2.y+(point4.y-point2.y)/3);
		gridPoint6 = new Point(point2.x+(point4.x-point2.x)*2/3, point2.y+(point4.y-point2.y)*2/3);
		gridPoint7 = new Point(point3.x+(point4.x-point3.x)/3, point3.y+(point4.y-point3.y)/3);
		gridPoint8 = new Point(point3.x+(point4.x-point3.x)*2/3, point3.y+(point4.y-point3.y)*2/3);

		canvas.drawLine(gridPoint1.x, gridPoint1.y, gridPoint5.x, gridPoint5.y, paint);
		canvas.drawLine(gridPoint2.x, gridPoint2.y, gridPoint6.x, gridPoint6.y, paint);
		canvas.drawLine(gridPoint3.x, gridPoint3.y, gridPoint7.x, gridPoint7.y, paint);
		canvas.drawLine(gridPoint4.x, gridPoint4.y, gridPoint8.x, gridPoint8.y, paint);
    }

    /**
     * Left empty, so alpha and colour filter requests have no effect on this drawable.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

	public void setRect(RectF rect) {
		this.rect = rect;
	}
}
