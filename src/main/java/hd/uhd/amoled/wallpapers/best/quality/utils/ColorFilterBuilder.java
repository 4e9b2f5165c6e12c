/*
 * Tints a bitmap by drawing it onto a new ARGB_8888 bitmap through a LightingColorFilter, which
 * multiplies each colour channel by the matching channel of the chosen colour. Before drawing,
 * three specific dark greys are swapped for lighter ones. The caller calls setColor and setImage,
 * then getFilteredBitmap.
 */
package hd.uhd.amoled.wallpapers.best.quality.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public class ColorFilterBuilder
{
    /**
     * Defaults to 0, which multiplies every colour channel by zero and leaves only the alpha of
     * the source.
     */
    private int color;
    private Bitmap image;

    private ColorFilterBuilder(Context context) {
    }

    private Bitmap applyColorFilter() {

        // The remap writes back into the field. Example: 0xff282828 becomes 0xff868686, so each
        // channel is scaled by 0x86/0xff (about 0.53) instead of 0x28/0xff (about 0.16). None of
        // the replacement values matches a case, so repeated calls give the same tint.
        switch(color)
        {
            case 0xff282828 : color = 0xff868686;
                break;
            case 0xff444444 : color = 0xff9d9d9d;
                break;
            case 0xff606060 : color = 0xffbdbdbd;
                break;
            default:
                break;
        }

            // The image must be set before this call; the output has the source's width and
            // height.
            Bitmap base = Bitmap.createBitmap(image.getWidth(),image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(base);
        Paint paint = new Paint(Color.BLACK);
        // Each RGB channel becomes channel * mul / 255 plus the add term, which is zero here;
        // alpha passes through unchanged.
        ColorFilter filt = new LightingColorFilter(color,00000000000000000000);
        paint.setColorFilter(filt);
        // The source is drawn from a mutable ARGB_8888 copy with an identity matrix, so it lands
        // at the origin without scaling.
        canvas.drawBitmap(image.copy(Bitmap.Config.ARGB_8888,true),new Matrix(),paint);

        return base;
    }

    public static ColorFilterBuilder create(Context context) {
        return new ColorFilterBuilder(context);
    }

    public ColorFilterBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public Bitmap getFilteredBitmap() {
        return applyColorFilter();
    }

    public ColorFilterBuilder setImage(Bitmap image) {
        this.image = image;
        return this;
    }
}
