package app;

/**
 * Implemented by the MIDlet: ends the program from the main menu.
 */
public interface ExitHandler {
    void exit();
}
