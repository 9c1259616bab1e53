package com.ixderex.view;

import com.ixderex.util.BrandSortModel;

import java.util.Comparator;

/**
 * Orders brands by their index letter, "A" to "Z" with "#" last; brands with the same letter by
 * the pinyin of their names.
 */
public class PinyinComparator implements Comparator<BrandSortModel> {

    @Override
    public int compare(BrandSortModel o1, BrandSortModel o2) {
        String l1 = o1.getSortLetters();
        String l2 = o2.getSortLetters();
        if (!l1.equals(l2)) {
            if (l1.equals("#")) {
                return 1;
            }
            if (l2.equals("#")) {
                return -1;
            }
            return l1.compareTo(l2);
        }
        return PinyinUtils.getPingYin(o1.getName()).compareToIgnoreCase(PinyinUtils.getPingYin(o2.getName()));
    }
}
