/*
 * Checks that rows built the way the contact and city screens build them sort by the pinyin of
 * their names, and that the section index finds each letter's first row. Each row's sort letter is
 * the first letter of CharacterParser.getSelling, kept only when it is A to Z. PinyinComparator
 * orders the list, and SortAndIconAdapter answers section positions from that order.
 */
package com.dravodex.bang.common.cusview.sortlistview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PinyinSortTest {

    @Test
    public void namesSortByPinyinAndLettersIndexTheirFirstRow() {
        CharacterParser parser = CharacterParser.getInstance();
        List<SortModel> list = new ArrayList<>();
        for (String name : new String[]{"厦门", "123", "重庆", "Tom", "北京", "长春"}) {
            // filled the way the contact and city screens fill their rows
            SortModel model = new SortModel();
            model.setName(name);
            String letter = parser.getSelling(name).substring(0, 1).toUpperCase();
            // "123" gives no letter from A to Z, so it keeps no sort letter and ends last, under
            // section '#'.
            if (letter.matches("[A-Z]")) {
                model.setSortLetters(letter);
            }
            list.add(model);
        }
        Collections.sort(list, new PinyinComparator());

        StringBuilder order = new StringBuilder();
        for (SortModel model : list) {
            order.append(model.getName()).append(' ');
        }
        assertEquals("北京 长春 重庆 Tom 厦门 123 ", order.toString());

        SortAndIconAdapter adapter = new SortAndIconAdapter(RuntimeEnvironment.getApplication(), list);
        // Positions follow the sorted list: B at 0, C at 1 for the first of its two rows, T at 3,
        // X at 4 and '#' at 5; A has no row and gives -1.
        assertEquals(0, adapter.getPositionForSection('B'));
        assertEquals(1, adapter.getPositionForSection('C'));
        assertEquals(3, adapter.getPositionForSection('T'));
        assertEquals(4, adapter.getPositionForSection('X'));
        assertEquals(5, adapter.getPositionForSection('#'));
        assertEquals(-1, adapter.getPositionForSection('A'));
    }
}
