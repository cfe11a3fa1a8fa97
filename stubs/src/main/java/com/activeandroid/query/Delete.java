// Stand-in for ActiveAndroid's query builder (the ORM can't be had here): DELETE FROM a Model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
