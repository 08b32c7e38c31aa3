/*
 * Declares observer registration and change queries for java.util.Observer.
 */
package de.jallefen.plugins.editor;

import java.util.Observer;

public interface Observable {
    void addObserver(Observer observer);
    void deleteObserver(Observer observer);
    void deleteObservers();
    boolean hasChanged();
    int countObservers();   
}
