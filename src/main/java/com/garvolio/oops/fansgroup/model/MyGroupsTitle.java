/*
 * Holds one flag for whether the sign-in-all view shows; the constructor turns it on only for
 * index 0.
 */
package com.garvolio.oops.fansgroup.model;

public class MyGroupsTitle {

    public boolean shouldShowSignInAllView = false;

    public MyGroupsTitle(int index) {
        shouldShowSignInAllView = index == 0;
    }

    public void setShouldShowSignInAllView(boolean show) {
        shouldShowSignInAllView = show;
    }
}
