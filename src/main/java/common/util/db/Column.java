package common.util.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段对应的列名。类中只要有一个字段带此注解，就只有带注解的字段入库。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /** 列名 */
    String value();

    /** 是否主键 */
    boolean isPrimary() default false;
}
