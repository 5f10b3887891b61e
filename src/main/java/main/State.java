/*
 * Lists the phases or screens the game can be in.
 */
package main;

public enum State {
    INIT,
    ON_LEVEL,
    INVENTORY,
    LOADING,
    MENU,
    PUZZLE,
    DIALOG,
    NEXT_DIALOG,
    MAP,
    FINAL
}
