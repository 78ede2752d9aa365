package iteration;

import java.util.Iterator;

/**
 * An iterator over int values that hands them out unboxed through nextInt.
 */
public abstract class IntValueIterator implements Iterator<Integer> {
    public abstract int nextInt();

    @Override
    public Integer next() {
        // This boxes the value; callers wanting an int call nextInt directly.
        return nextInt();
    }
}
