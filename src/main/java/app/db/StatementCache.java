/*
 * Records bind calls in per-type arrays indexed by argument position, then replays them in order
 * onto another d_2 statement through c(). acquire reuses the smallest pooled instance that is
 * large enough, or allocates one, and release puts it back.
 */
package app.db;

import b1.d_2;
import b1.e_2;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/*
 Holds a SQL string and its bound arguments so they can be replayed onto another program.
 Instances are pooled by capacity.
 */
public class StatementCache implements e_2, d_2 {
	final double[] doubles;
	final String[] strings;
	final byte[][] blobs;
	final int capacity;
	// Bind type per argument: 1 null, 2 long, 3 double, 4 string, 5 blob
	private final int[] bindTypes;
	final long[] longs;
	private volatile String sql;
	int argCount;
	static final TreeMap<Integer, StatementCache> pool =
			new TreeMap<>();


	private StatementCache(int count) {
		this.capacity = count;
		// Bind indices start at 1, so each array gets count + 1 slots and slot 0 stays unused.
		final int argCount = count + 1;
		bindTypes = new int[argCount];
		longs = new long[argCount];
		doubles = new double[argCount];
		strings = new String[argCount];
		blobs = new byte[argCount][];
	}

	public static StatementCache acquire(String sql, int argCount) {
		synchronized (pool) {
			final Map.Entry<Integer, StatementCache> entry =
					pool.ceilingEntry(argCount);
			if (entry != null) {
				pool.remove(entry.getKey());
				StatementCache cache = entry.getValue();
				cache.init(sql, argCount);
				return cache;
			}
		}
		StatementCache cache = new StatementCache(argCount);
		cache.init(sql, argCount);
		return cache;
	}

	private static void trimPool() {
		// Once more than 15 entries are pooled, the largest capacities are dropped until 10
		// remain; with 16 entries, 6 go.
		if (pool.size() > 15) {
			int i = pool.size() - 10;
			Iterator<Integer> descendingIter = pool.descendingKeySet().iterator();
			while (i-- > 0) {
				descendingIter.next();
				descendingIter.remove();
			}
		}
	}

	@Override
	public void d0(int index) {
		bindTypes[index] = 1;
	}

	@Override
	public void C(int index, long value) {
		bindTypes[index] = 2;
		longs[index] = value;
	}

	@Override
	public void t(int index, double value) {
		bindTypes[index] = 3;
		doubles[index] = value;
	}

	@Override
	public void l(int index, String value) {
		bindTypes[index] = 4;
		strings[index] = value;
	}

	@Override
	public void I(int index, byte[] value) {
		bindTypes[index] = 5;
		blobs[index] = value;
	}

	@Override
	public String a() {
		return sql;
	}

	@Override
	public void c(final d_2 statement) {
		// Only indices 1 to argCount are replayed; a type of 0, never set on a new instance,
		// matches no case and binds nothing.
		for (int i = 1; i <= argCount; i++) {
			switch (bindTypes[i]) {
				case 1:
					statement.d0(i);
					break;
				case 2:
					statement.C(i, longs[i]);
					break;
				case 3:
					statement.t(i, doubles[i]);
					break;
				case 4:
					statement.l(i, strings[i]);
					break;
				case 5:
					statement.I(i, blobs[i]);
					break;

			}
		}
	}

	@Override
	public void close() {
	}

	void init(String sql, int argCount) {
		this.sql = sql;
		this.argCount = argCount;
	}

	public void release() {
		synchronized (pool) {
			// Entries are keyed by capacity, so releasing a second instance of a pooled capacity
			// replaces the first; trimPool runs while the lock is still held because it changes
			// the map.
			pool.put(capacity, this);
			trimPool();
		}
	}

}
