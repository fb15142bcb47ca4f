// Stand-in for the unserved filter base d.a.a.a_2 that adapters/ProductFilter extends: an
// android.widget.Filter whose constraint may be any object (ProductFilter takes an Integer mode),
// filtered on Filter's own worker thread and published on the main thread.
package d.a.a;

import android.widget.Filter;

import java.util.TreeMap;

public abstract class a_2 extends Filter {
    /**
     * Filter hands its constraint over as a string, so an object constraint travels as a key into
     * this map: "#" plus a sequence number.
     */
    private final TreeMap<Long, Object> constraints = new TreeMap<Long, Object>();
    private long sequence;

    /**
     * Builds the results for the constraint; runs on the filter's worker thread.
     */
    protected abstract FilterResults a(Object constraint);

    /**
     * Shows the results built for the constraint; runs on the main thread.
     */
    protected abstract void a(Object constraint, FilterResults results);

    /**
     * Starts filtering with an object constraint. A newer request replaces one still waiting, as
     * with text constraints.
     */
    public final void filter(Object constraint) {
        final long key;
        synchronized (constraints) {
            key = ++sequence;
            constraints.put(key, constraint);
        }
        filter("#" + key);
    }

    @Override
    protected final FilterResults performFiltering(CharSequence constraint) {
        return a(constraintFor(constraint, false));
    }

    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        a(constraintFor(constraint, true), results);
    }

    /**
     * The object behind a key made by filter(Object), or the text itself for a text constraint.
     * Once published, the key and every older key (requests Filter dropped) are forgotten.
     */
    private Object constraintFor(CharSequence constraint, boolean published) {
        if (constraint == null || constraint.length() < 2 || constraint.charAt(0) != '#') {
            return constraint;
        }
        final long key;
        try {
            key = Long.parseLong(constraint.subSequence(1, constraint.length()).toString());
        } catch (NumberFormatException e) {
            return constraint;
        }
        synchronized (constraints) {
            if (!constraints.containsKey(key)) {
                return constraint;
            }
            final Object value = constraints.get(key);
            if (published) {
                constraints.headMap(key, true).clear();
            }
            return value;
        }
    }
}
