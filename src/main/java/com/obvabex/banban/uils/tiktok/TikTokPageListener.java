package com.obvabex.banban.uils.tiktok;

/**
 * Page events of ViewPagerLayoutManager.
 */
public interface TikTokPageListener {

    /**
     * The first page was laid out (the list is ready to play).
     */
    void onPageInit();

    /**
     * A page left the screen. isNext is true when it left because the list moved on to the next
     * page.
     */
    void onPageRelease(boolean isNext, int position);

    /**
     * The list settled on the page at position; isBottom is true on the last page.
     */
    void onPageSelected(int position, boolean isBottom);
}
