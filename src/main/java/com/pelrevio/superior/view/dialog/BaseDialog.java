/*
 * Base dialog with no title bar that is cancelable and is sized each time it is shown to 84% of
 * the screen width stored in MyApp, with a height that wraps its content.
 */
package com.pelrevio.superior.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;

import com.pelrevio.superior.MyApp;

public class BaseDialog extends Dialog {
    public BaseDialog(@NonNull Activity activity) {
        super(activity);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable());
        this.setCancelable(true);


    }

    @Override
    public void show() {
        super.show();
        getWindow().setAttributes(widthAndHeight(getWindow().getAttributes()));
    }

    /**
     * Subclasses can override this to size the window differently.
     */
    protected WindowManager.LayoutParams widthAndHeight(WindowManager.LayoutParams params) {
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The cast truncates, so a widthPixels of 1080 gives 907.
        params.width = (int) ((MyApp.getSingleInstance().widthPixels) * 0.84);
        return params;
    }

}
