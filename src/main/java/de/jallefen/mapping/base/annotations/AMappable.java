package de.jallefen.mapping.base.annotations;

import de.jallefen.mapping.base.EFieldMode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose fields are mapped, in the given field mode.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AMappable {
	/**
	 * Required, since it has no default. Runtime retention lets the mode be read by reflection.
	 */
	EFieldMode FieldMode();
}
