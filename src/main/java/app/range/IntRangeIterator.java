package app.range;

import iteration.IntValueIterator;

import java.util.NoSuchElementException;

/**
 * Yields start, start+step, ... up to end, in either direction; end itself only when whole steps
 * reach it.
 */
public final class IntRangeIterator extends IntValueIterator {
    private final int step;
    private final int end;
    private boolean more;
    private int next;

    public IntRangeIterator(int start, int end, int step) {
        this.step = step;
        // the range is empty when start already lies past end in the step's direction
        boolean _more = step > 0 ? start <= end : start >= end;
        this.more = _more;
        // The last value is the one that whole steps from start reach without passing end.
        this.end = _more ? (int) (end - ((long) end - start) % step) : end;
        // An empty range parks next on end so the first nextInt call throws.
        this.next = _more ? start : end;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // Reaching end ends the range; a second call after that throws, since more is already
        // false.
        if (value == this.end) {
            if (!this.more)
                throw new NoSuchElementException();
            this.more = false;
        }
        else this.next = value + this.step;
        return value;
    }

    @Override
    public boolean hasNext() {
        return this.more;
    }
}
