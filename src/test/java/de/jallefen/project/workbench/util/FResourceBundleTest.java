/*
 * Checks FResourceBundle lookups: a known key gives its text, and an unknown key is returned
 * unchanged rather than as null or an exception.
 */
package de.jallefen.project.workbench.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FResourceBundleTest {

    @Test
    void givesTheTextOfAKeyAndTheKeyItselfWhenUnknown() {
        assertEquals("OK", FResourceBundle.getString("gui.button.ok"));
        assertEquals("gui.button.unknown", FResourceBundle.getString("gui.button.unknown"));
    }
}
