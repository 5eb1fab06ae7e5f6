// Stand-in for android.support.v4.view.ViewPagerCompat: an app-owned copy of the support ViewPager
// that the slide framework shipped inside the support package (not part of support 25.3.1). It
// extends the real ViewPager, which already has everything MasterViewPager and SlideMaster use.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

public class ViewPagerCompat extends ViewPager {

    public ViewPagerCompat(Context context) {
        super(context);
    }

    public ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
