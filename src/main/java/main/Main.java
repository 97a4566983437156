/*
 * Hands control to a new Solver, whose solve call works on the directory the java process was
 * started in.
 */
package main;

/**
 * Entry point of the program, solving the git conflicts of the current directory.
 *
 */
public class Main {
    /**
     * Solve the conflicts of the directory the program is run from (and its sub-directories).
     * 
     * @param args - Not used.
     */
    public static void main(String[] args) {
        new Solver().solve(); // We solve the current directory
    }
}
