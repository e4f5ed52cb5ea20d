/*
 * RecyclerView subclass that draws one sample brush stroke using the current size, hardness and
 * color. The setters only store values. rebuildPreview turns them into a single-chunk Painting and
 * a BrushPathRenderer, and onDraw asks that renderer to draw the path. The relative context comes
 * from the view size in onSizeChanged, so a rebuild only reflects a new size after that call.
 * refreshPreview must follow any setter for the change to show.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.FloatRange;

import app.brush.BrushPathRenderer;
import app.geometry.RectUtils;
import app.layout.RelativeContext;

import ly.img.android.pesdk.backend.brush.models.Brush;
import ly.img.android.pesdk.backend.brush.models.PaintChunk;
import ly.img.android.pesdk.backend.brush.models.Painting;

public class BrushToolPreviewView extends RecyclerView {
    public @FloatRange(from = 0.000001, to = 1.0) double
            size = 0.05f;
    public int color = 0xffffffff;
    public float hardness = 1f;

    public Painting painting;
    public BrushPathRenderer previewPainter;
    public RelativeContext relativeContext;

    public BrushToolPreviewView(Context context) {
        this(context, null);
    }

    public BrushToolPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrushToolPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A ViewGroup skips onDraw by default; this turns it back on so the stroke is drawn.
        setWillNotDraw(false);

        painting = new Painting();
    }

    public RelativeContext getRelativeContext() {
        return relativeContext;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public final void rebuildPreview() {
        Brush brushToApply = new Brush(size, hardness, color);
        // Clears earlier chunks so the preview always holds exactly one stroke.
        painting.getChunks().clear();
        PaintChunk toolPaint = painting.startChunk(brushToApply);

        // Four points make a zigzag: (0,0), (0.25,1), (0.5,0), (1,1).
        painting.addPoint(0, 0);
        painting.addPoint(0.25f, 1f);
        painting.addPoint(0.5f, 0);
        painting.addPoint(1f, 1f);

        painting.endChunk();

        // A new renderer on every rebuild ties drawing to the latest chunk and relative context.
        previewPainter = new BrushPathRenderer(toolPaint, relativeContext);

        // The view's hardware layer uses the renderer's paint, so that paint affects the whole
        // drawn preview.
        setLayerType(View.LAYER_TYPE_HARDWARE, previewPainter.createPaint());
    }

    /**
     * Forces a complete re-rendering of the preview.
     */
    public void refreshPreview() {
        rebuildPreview();
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (previewPainter != null) {
            previewPainter.drawPath(canvas, 0);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float density = getResources().getDisplayMetrics().density;
        // Inset on each side. For example, at density 3 with size 0.05, ceil(0.05 + 30) gives 31
        // px of margin around the stroke area.
        int sizeExtend = (int) (Math.ceil((size + (10 * density))));

        relativeContext = new RelativeContext(RectUtils.create(sizeExtend, sizeExtend, w - sizeExtend, h - sizeExtend));

        rebuildPreview();
    }

    /**
     * Stores only; refreshPreview is needed to redraw.
     */
    public void setSize(double size) {
        this.size = size;
    }

    public void setHardness(float hardness) {
        this.hardness = hardness;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
