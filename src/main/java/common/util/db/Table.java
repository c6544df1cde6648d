/*
 * Names the database table of a bean class; @Inherited lets a subclass pick up its parent's
 * annotation by reflection.
 */
package common.util.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 本地数据库表名。子类继承父类的表（同一张表的不同视图）。
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String value();
}
