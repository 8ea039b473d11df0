// Stand-in for com.jude.rollviewpager's OnItemClickListener (not served by any registry): told the real page index of a tapped banner page.
package com.jude.rollviewpager;

public interface OnItemClickListener {
    void onItemClick(int position);
}
