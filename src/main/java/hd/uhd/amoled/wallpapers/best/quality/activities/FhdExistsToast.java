/*
 * Shows a short "Image Already Exists!" toast in the save listener's activity when the main looper
 * runs it.
 */
package hd.uhd.amoled.wallpapers.best.quality.activities;

import android.widget.Toast;

class FhdExistsToast implements Runnable {
    private final FhdSaveClickListener saveClickListener;

    FhdExistsToast(FhdSaveClickListener fhdSaveClickListener) {
        saveClickListener = fhdSaveClickListener;
    }

    @Override
    public void run() {
        Toast.makeText(saveClickListener.displayActivity, "Image Already Exists!", Toast.LENGTH_SHORT).show();
    }
}
