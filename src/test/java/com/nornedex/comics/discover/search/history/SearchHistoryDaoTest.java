/*
 * Checks that SearchHistoryDao keeps at most ten words with the first given at the front, and
 * removes words one at a time or all at once.
 */
package com.nornedex.comics.discover.search.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SearchHistoryDao dao = new SearchHistoryDao();

    @Test
    public void keepsTheNewestTenFirstAndRemovesByWord() {
        // Eleven words; loadRecent returns the first ten in the order given, so "a", the last, is
        // left out.
        dao.saveAll(context, Arrays.asList("k", "j", "i", "h", "g", "f", "e", "d", "c", "b", "a"));
        assertEquals(Arrays.asList("k", "j", "i", "h", "g", "f", "e", "d", "c", "b"), dao.loadRecent(context));

        assertTrue(dao.removeKeyword(context, "k"));
        // After "k" is removed, "j" moves to the front.
        assertEquals("j", dao.loadRecent(context).get(0));

        assertTrue(dao.clearAll(context));
        // After clearAll the history is empty, not null.
        assertEquals(Collections.emptyList(), dao.loadRecent(context));
    }
}
