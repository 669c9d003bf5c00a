/*
 * Wraps a caller-supplied view, at the given layout width and height, in a bottom sheet that is
 * always fully expanded and never draggable; the back button dismisses it only when it was built
 * with cancellable set to true.
 */
package com.meltevel.adroitauto.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.meltevel.adroitauto.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class CustomDialog extends BottomSheetDialog {

    private boolean isCancellable = false;

    public CustomDialog(Context context, View view, int lpWidth, int lpHeight, boolean cancellable) {
        super(context, R.style.CloseBottomSheetDialogTheme);
        setContentView(view, new ViewGroup.LayoutParams(lpWidth, lpHeight));
        this.isCancellable = cancellable;
        getBehavior().setDraggable(false);
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }
    @Override
    public void onBackPressed() {
        // With cancellable false, back presses are swallowed here; setCancelable is never called,
        // so this has no effect on touches outside the sheet.
        if (this.isCancellable) {
            super.onBackPressed();
        }
    }
}
