/*
 * Blurs a bitmap through a fluent builder: create() binds a Context, setImage() supplies the
 * source, setRadius() and setScale() optionally adjust defaults, and getBlurredBitmap() runs the
 * work. The image is first shrunk by the scale factor, then run through the RenderScript Gaussian
 * blur intrinsic. The returned bitmap keeps the reduced size and is not scaled back up.
 */
package hd.uhd.amoled.wallpapers.best.quality.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class BlurBuilder {
    // Default radius value
    private float radius = 10f;

    // Default bitmap scaling value
    private float scale = 0.5f;

    // Original image
    private Bitmap image;

    // Context used for RenderScript
    private Context context;

    // Private constructor
    private BlurBuilder(Context context) {
        this.context = context;
    }

    // Main actor method
    private Bitmap blurBitmap() {
        // Without an image the method returns null before creating any RenderScript objects.
        if (image == null) {
            return null;
        }

        // Example: a 1080x1920 image at scale 0.5 gives 540x960; Math.round keeps odd sizes close,
        // so 0.5 of 1081 becomes 541.
        int width = Math.round(image.getWidth() * scale);
        int height = Math.round(image.getHeight() * scale);

        // Passing false turns off bilinear filtering, so the shrink uses nearest-neighbour
        // sampling; the blur smooths the result afterwards.
        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
        // A second bitmap of the same size and config receives the blurred pixels, so the scaled
        // input stays unchanged while the script reads it.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        RenderScript rs = RenderScript.create(context);
        // U8_4 matches four 8-bit channels per pixel, the layout of the bitmaps bound below.
        ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation inputAllocation = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation outputAllocation = Allocation.createFromBitmap(rs, outputBitmap);
        intrinsicBlur.setRadius(radius);
        intrinsicBlur.setInput(inputAllocation);
        intrinsicBlur.forEach(outputAllocation);
        outputAllocation.copyTo(outputBitmap);
        // A new RenderScript context is made on every call, so every native object is destroyed
        // here, after copyTo has pulled the pixels into the Java bitmap.
        inputAllocation.destroy();
        outputAllocation.destroy();
        intrinsicBlur.destroy();
        rs.destroy();

        return outputBitmap;
    }

    public static BlurBuilder create(Context context) {
        return new BlurBuilder(context);
    }

    public Bitmap getBlurredBitmap() {
        return blurBitmap();
    }

    public BlurBuilder setImage(Bitmap image) {
        this.image = image;
        return this;
    }

    public BlurBuilder setRadius(float radius) {
       // Only values strictly between 0 and 25 are kept; 12 stays 12, while 0, -3, 25 and 30 all
       // become 25.
       if (radius < 25f && radius > 0f) {
            this.radius = radius;
        } else {
            this.radius = 25f;
        }

        return this;
    }

    public BlurBuilder setScale(float scale) {
        try {
            // Values above 1 clamp to 1 (no upscaling), zero or negative values fall back to 0.3,
            // and anything in (0, 1] is kept as given.
            if (scale > 1f) {
                this.scale = 1f;
            } else if (scale <= 0f) {
                this.scale = 0.3f;
            } else {
                this.scale = scale;
            }
        }catch (OutOfMemoryError err)
        {

        }

        return this;
    }
}
