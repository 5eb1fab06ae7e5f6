package com.garvolio.infrastructure.ui.pagetransition;

import android.view.View;

/**
 * Animates a page of the slide pager while it moves. position is the page's offset from the
 * centre in page widths: 0 is fully shown, -1 is one page to the left (behind the page on top), 1
 * is one page to the right. enter is true while a page is being opened, false while one closes.
 */
public interface PageTransition {

    void animate(View page, float position, boolean enter);
}
