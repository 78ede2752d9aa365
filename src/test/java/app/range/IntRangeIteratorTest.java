/*
 * Checks IntRangeIterator(start, end, step) against the values the tests expect: from start in
 * steps of step while end is not passed, for both positive and negative steps. Exhausted iterators
 * throw NoSuchElementException from both nextInt and next.
 */
package app.range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class IntRangeIteratorTest {

    /**
     * Drains what remains through Iterator's default forEachRemaining, which receives each value
     * boxed.
     */
    private static List<Integer> values(IntRangeIterator range) {
        List<Integer> values = new ArrayList<>();
        range.forEachRemaining(values::add);
        return values;
    }

    @Test
    public void yieldsTheRangeUpOrDownAndThrowsPastTheEnd() {
        assertEquals(Arrays.asList(1, 3, 5, 7), values(new IntRangeIterator(1, 7, 2)));
        assertEquals(Arrays.asList(5, 2, -1), values(new IntRangeIterator(5, -1, -3)));

        // Steps of 2 from 0 never land on 5, so 4 is the last value and end itself is not yielded.
        IntRangeIterator uneven = new IntRangeIterator(0, 5, 2);
        assertEquals(Arrays.asList(0, 2, 4), Arrays.asList(uneven.next(), uneven.next(), uneven.next()));
        assertFalse(uneven.hasNext());

        // A start above end with a positive step gives no values at all.
        IntRangeIterator empty = new IntRangeIterator(4, 3, 1);
        assertFalse(empty.hasNext());
        assertThrows(NoSuchElementException.class, empty::nextInt);

        IntRangeIterator single = new IntRangeIterator(2, 2, 1);
        assertEquals(2, single.nextInt());
        assertThrows(NoSuchElementException.class, single::next);
    }
}
