/*
 * Shows a short "Image Already Exists!" toast in the save listener's activity when the main looper
 * runs it.
 */
package hd.uhd.amoled.wallpapers.best.quality.activities;

import android.widget.Toast;

class UhdExistsToast implements Runnable {
    private final UhdSaveClickListener saveClickListener;

    UhdExistsToast(UhdSaveClickListener uhdSaveClickListener) {
        saveClickListener = uhdSaveClickListener;
    }

    @Override
    public void run() {
        Toast.makeText(saveClickListener.displayActivity, "Image Already Exists!", Toast.LENGTH_SHORT).show();
    }
}
