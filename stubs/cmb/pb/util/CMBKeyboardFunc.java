// Stand-in for the bank's secure keyboard SDK (cmb.pb.util.CMBKeyboardFunc), which no Maven
// registry serves. No keyboard is here, so it handles no URL and the page loads it as usual.
package cmb.pb.util;

import android.app.Activity;
import android.webkit.WebView;

public class CMBKeyboardFunc {
    private final Activity activity;

    public CMBKeyboardFunc(Activity activity) {
        this.activity = activity;
    }

    public boolean HandleUrlCall(WebView webView, String url) {
        return false;
    }
}
