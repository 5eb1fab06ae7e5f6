// Stand-in for material-menu's com.balysv.materialmenu.MaterialMenuDrawable (not served here):
// only the IconState the app names.
package com.balysv.materialmenu;

public class MaterialMenuDrawable {

    public enum IconState {
        BURGER, ARROW, X, CHECK
    }
}
