// Stand-in for ActiveAndroid's @Table (com.activeandroid.annotation.Table): names a Model's SQLite
// table and the column that holds its row key.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();

    /** Name of the row-key column, read back by Model.getId(). */
    String id() default "Id";
}
