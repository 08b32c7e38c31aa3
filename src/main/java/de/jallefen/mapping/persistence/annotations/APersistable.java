package de.jallefen.mapping.persistence.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class that is stored in the given database table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface APersistable {
	/**
	 * Required table name. Runtime retention lets it be read by reflection.
	 */
	String Table();
}
