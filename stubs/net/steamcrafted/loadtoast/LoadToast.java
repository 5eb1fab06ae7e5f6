// Stand-in for net.steamcrafted.loadtoast.LoadToast (the load-toast library, not served by any
// Maven registry): a progress toast that later turns into a success or error toast. Here each step
// shows a plain Android Toast with the current text.
package net.steamcrafted.loadtoast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class LoadToast {

    private final Context context;
    private String text = "";
    private int translationY;
    private Toast toast;

    public LoadToast(Context context) {
        this.context = context;
    }

    public LoadToast setText(String message) {
        this.text = message;
        return this;
    }

    public LoadToast setTranslationY(int pixels) {
        this.translationY = pixels;
        return this;
    }

    public LoadToast show() {
        showText(text);
        return this;
    }

    public void success() {
        showText(text);
    }

    public void error() {
        showText(text);
    }

    private void showText(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, translationY);
        toast.show();
    }
}
