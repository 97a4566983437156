package main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Scanner;

/**
 * Class solving the git conflicts as asked by the user on the console.
 *
 */
public class Solver {
    /** The root directory in which the solver will be executed */
    File root;

    /** Scanner used for user input */
    Scanner scan;

    /**
     * Create a solver working in the current directory.
     */
    public Solver() {
        root = new File(".");
        scan = new Scanner(System.in);
    }

    /**
     * Solve conflict in the given directory (and its sub-directories).
     */
    public void solve() {
        solveDir(root);
        // Closing the scanner also closes System.in, so no further console input is possible after
        // solving.
        scan.close();
    }

    /**
     * Remove conflict in the given directory (and its sub-directories).
     * 
     * @param dir - The directory of which we want to remove conflict.
     */
    private void solveDir(File dir) {
        for (String name : dir.list()) { // For each file in the given directory
            File toSolve = new File(dir, name);

            // Hidden entries are skipped, which on Unix-like systems includes ".git" and other
            // dot-named directories.
            if (!toSolve.isHidden() && toSolve.canRead() && toSolve.canWrite()) { // If the file is not hidden and modifiable
                if (toSolve.isDirectory()) { // If it's a directory
                    solveDir(toSolve); // We solve it too
                } else {  // If it's a file
                    try {
                        solveFile(toSolve); // We solve it
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Remove conflict in the given file.
     * 
     * @param file - The file we want to remove conflict from.
     */
    private void solveFile(File file) throws IOException {
        // Paths all start with "./" because the root is ".", so substring(2) drops that prefix:
        // "./src/A.java" prints as "src/A.java".
        System.out.println("Checking " + file.getPath().substring(2) + "...");
        BufferedReader reader = new BufferedReader(new FileReader(file)); // We will read each line of the given file
        String newFileContent = ""; // We will write in this string to save the final result in the file after
        String line = reader.readLine(); // The current line we're looking at (we start with the first line)
        boolean foundConflicts = false;

        while (line != null) { // For each line of the file
            if (line.startsWith("<<<<<<<")) { // If we found a head conflict start line
                foundConflicts = true;
                boolean keepHead = true; // We keep the head if needed
                boolean keepCommit = true; // We keep the commit if needed
                System.out.println("Conflict found. Keep head [H], commit [C] or both [any] ? ");
                String input = scan.nextLine();

                // Only a case-sensitive leading "H" or "C" picks one side; any other answer,
                // including an empty line, keeps both.
                if (input.startsWith("H")) {
                    keepCommit = false;
                } else if (input.startsWith("C")) {
                    keepHead = false;
                }

                line = reader.readLine(); // we move to next line

                // The marker lines themselves are never copied into the result.
                while (line != null && !line.startsWith("=======")) { // For each line of the head (until we found a commit start line)
                    if (keepHead) { // If we want to keep the head
                        // When both sides are kept, every head line gets a trailing comma (unless
                        // it already has one), so "x" becomes "x," before the commit lines follow.
                        if (keepCommit && !line.endsWith(",")) {
                            newFileContent += line + ",\n"; // We add a comma at the end if we keep both and if there is not
                        } else {
                            newFileContent += line + "\n"; // We simply add the new line to the result
                        }
                    }
                    line = reader.readLine(); // we move to next line
                }

                line = reader.readLine(); // we move to next line

                while (line != null && !line.startsWith(">>>>>>>")) { // For each line of the commit (until we found a commit end line)
                    if (keepCommit) { // If we want to keep the commit
                        newFileContent += line + "\n"; // We simply add the new line to the result
                    }
                    line = reader.readLine(); // we move to next line
                }

                if (line == null) { // If the file ended before the conflict end line, it is left as it is
                    reader.close();
                    throw new IOException("Conflict not closed in " + file.getPath().substring(2));
                }
            } else { // If it's not a line we want to remove
                newFileContent += line + "\n"; // We simply add the new line to the result
            }

            // After a conflict block this skips the ">>>>>>>" line.
            line = reader.readLine(); // we move to next line
        }

        reader.close();

        // Only files with conflicts are rewritten; every written line ends in "\n".
        if (!foundConflicts) {
          System.out.println("No conflict found.\n");
        } else {
          FileWriter writer = new FileWriter(file); // We open the file again but this time in write mode (erasing previous content)
          writer.write(newFileContent); // We write the result to the file
          writer.close();
        }
    }
}
