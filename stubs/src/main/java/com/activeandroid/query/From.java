// Stand-in for ActiveAndroid's query builder (the ORM can't be had here): runs the caller's where clause
// against SQLite with the arguments bound as parameters.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.QueryRunner;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private final List<Object> mArgs = new ArrayList<Object>();
    private String mOrderBy;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        if (mWhere == null) {
            mWhere = clause;
        } else {
            mWhere = "(" + mWhere + ") AND (" + clause + ")";
        }
        if (args != null) {
            for (Object arg : args) {
                mArgs.add(arg);
            }
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /** Select: every matching row. Delete: removes every matching row and returns null. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        if (mDelete) {
            QueryRunner.delete(mType, mWhere, mArgs);
            return null;
        }
        return (List<T>) QueryRunner.select(mType, mWhere, mArgs, mOrderBy, null);
    }

    /** Select: the first matching row or null. Delete: removes the first matching row and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Model> T executeSingle() {
        List<Model> rows = QueryRunner.select(mType, mWhere, mArgs, mOrderBy, "1");
        if (rows.isEmpty()) {
            return null;
        }
        Model row = rows.get(0);
        if (mDelete) {
            row.delete();
        }
        return (T) row;
    }
}
