// Stand-in for com.jude.rollviewpager's HintView (not served by any registry): the page indicator a RollPagerView keeps up to date.
package com.jude.rollviewpager.hintview;

public interface HintView {
    /** Shows one mark for each of {@code length} pages. */
    void initView(int length);

    /** Marks page {@code current} as the one in view. */
    void setCurrent(int current);
}
