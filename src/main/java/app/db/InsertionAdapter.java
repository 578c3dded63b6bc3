/*
 * Inserts one value per call: the shared statement is acquired, the subclass binds it, r0 runs it,
 * and finally always releases it.
 */
package app.db;

import androidx.room.h_2;

import b1.f_2;

public abstract class InsertionAdapter<T> extends SharedStatement {

	public InsertionAdapter(h_2 sqLiteDatabase) {
		super(sqLiteDatabase);
	}

	public final void insert(T v) {
		f_2 stmt = acquire();
		try {
			bind(stmt, v);
			stmt.r0();
		} finally {
			release(stmt);
		}
	}

	protected abstract void bind(f_2 sqLiteStatement, T v);
}
