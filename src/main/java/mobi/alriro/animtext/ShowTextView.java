/*
 * Draws the public charSequence in white at 32 sp, wrapped to the view's width and centred both
 * ways. Nothing is drawn for null or empty text, or before the view has a width.
 */
package mobi.alriro.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws charSequence, wrapped to the view's width and centred in it. The host sets the field and
 * calls invalidate.
 */
public class ShowTextView extends View {
    public CharSequence charSequence;
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

    public ShowTextView(Context context) {
        this(context, null);
    }

    public ShowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        // Multiplying by scaledDensity turns 32 into sp, so the size follows the user's font
        // scale.
        paint.setTextSize(32 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (charSequence == null || charSequence.length() == 0 || getWidth() <= 0) {
            return;
        }
        // A new layout is built on each draw, so a change of width or text takes effect at the
        // next invalidate.
        StaticLayout layout = new StaticLayout(charSequence, paint, getWidth(),
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        canvas.save();
        // Shifts the text down by half the free height; a layout taller than the view gets a
        // negative shift and is cut equally at top and bottom.
        canvas.translate(0, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
