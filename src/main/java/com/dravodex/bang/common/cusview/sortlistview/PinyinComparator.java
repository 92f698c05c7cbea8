package com.dravodex.bang.common.cusview.sortlistview;

import java.util.Comparator;

/**
 * A–Z by first letter, names without a letter ("#") last; within a letter by the names' pinyin.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        String l1 = SortAndIconAdapter.letterOf(o1), l2 = SortAndIconAdapter.letterOf(o2);
        if (!l1.equals(l2)) {
            return "#".equals(l1) ? 1 : "#".equals(l2) ? -1 : l1.compareTo(l2);
        }
        CharacterParser parser = CharacterParser.getInstance();
        return parser.getSelling(String.valueOf(o1.getName())).compareToIgnoreCase(parser.getSelling(String.valueOf(o2.getName())));
    }
}
