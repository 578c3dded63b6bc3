/*
 * Extends the binder with executeInsert and executeUpdateDelete. It keeps a typed SQLiteStatement
 * reference because the parent stores only the SQLiteProgram.
 */
package db.sqlite;

import android.database.sqlite.SQLiteStatement;

import db.SqlStatement;

class SqliteStatementBinder extends SqliteProgramBinder implements SqlStatement {
    private final SQLiteStatement statement;

    SqliteStatementBinder(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    @Override
    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    @Override
    public long executeInsert() {
        // Returns the new row id, or -1 when the insert fails.
        return statement.executeInsert();
    }

}
