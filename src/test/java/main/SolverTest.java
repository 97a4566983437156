/*
 * Checks the conflict solver end to end by writing files into a fresh temporary folder, running
 * Main there as a child java process, and reading back the files and console output. Each test
 * writes its files first, then calls run once with every answer, one line per conflict in the
 * order asked. A nonzero exit status fails the test and shows the output.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests of the program as its users run it: {@link Main} in a child java process started in a
 * folder of its own, with the answers on its standard input.
 *
 */
class SolverTest {
    /** A file with one conflict between the lines "a" and "z" */
    static final String CONFLICT = "a\n<<<<<<< HEAD\nh\n=======\nc\n>>>>>>> other\nz\n";

    /** The folder the program is run from */
    @TempDir
    Path dir;

    /**
     * Write a file in the folder, creating its parent folders.
     * 
     * @param name - The path of the file, relative to the folder.
     * @param content - What the file holds.
     * @return The written file.
     */
    Path write(String name, String content) throws Exception {
        Path file = dir.resolve(name);
        // Creating the parents lets names like sub/f.txt work; for a top-level name the parent is
        // the folder itself, which already exists.
        Files.createDirectories(file.getParent());
        return Files.writeString(file, content);
    }

    /**
     * Run the program in the folder and check that it ends well.
     * 
     * @param answers - What is typed on the console.
     * @return What the program printed.
     */
    String run(String answers) throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // The classes are found relative to the test's working directory, so the program must
        // already be compiled into target/classes.
        String classes = Path.of("target", "classes").toAbsolutePath().toString();
        Process process = new ProcessBuilder(java, "-cp", classes, "main.Main")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // Closing the stream after writing ends the child's standard input once all answers are
        // sent.
        try (OutputStream in = process.getOutputStream()) {
            in.write(answers.getBytes()); // We answer the questions
        }
        // Error output is merged into this stream so failures show in the assertion message, and
        // it is read fully before waiting on the exit.
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), out);
        return out;
    }

    /** Answering "H" keeps the head lines only, and a conflict never closed leaves its file as it is. */
    @Test
    void keepsHead() throws Exception {
        Path file = write("f.txt", CONFLICT);
        Path unclosed = write("g.txt", "a\n<<<<<<< HEAD\nh\n");
        run("H\nH\n");
        assertEquals("a\nh\nz\n", Files.readString(file));
        assertEquals("a\n<<<<<<< HEAD\nh\n", Files.readString(unclosed));
    }

    /** Answering "C" keeps the commit lines only. */
    @Test
    void keepsCommit() throws Exception {
        Path file = write("f.txt", CONFLICT);
        run("C\n");
        assertEquals("a\nc\nz\n", Files.readString(file));
    }

    /** An empty answer keeps both sides, a comma ending each head line. */
    @Test
    void keepsBothOnEmptyAnswer() throws Exception {
        Path file = write("f.txt", "<<<<<<< HEAD\nx,\ny\n=======\nc\n>>>>>>> other\n");
        run("\n");
        assertEquals("x,\ny,\nc\n", Files.readString(file));
    }

    /** Sub-folders are walked, hidden ones skipped, and clean files left as they were. */
    @Test
    void walksSubFoldersOnly() throws Exception {
        Path file = write("sub/f.txt", CONFLICT + CONFLICT);
        Path hidden = write(".hidden/f.txt", CONFLICT);
        // Six opening signs instead of seven, so this file counts as free of conflicts.
        Path clean = write("clean.txt", "x\n<<<<<< y");
        // The two answers go to the two conflicts of sub/f.txt in order, H then C, which gives the
        // expected text.
        String out = run("H\nC\n");
        assertEquals("a\nh\nz\na\nc\nz\n", Files.readString(file));
        assertEquals(CONFLICT, Files.readString(hidden));
        assertEquals("x\n<<<<<< y", Files.readString(clean));
        assertTrue(out.contains("Checking sub/f.txt...\n"), out);
        assertTrue(out.contains("Checking clean.txt...\nNo conflict found.\n"), out);
        assertFalse(out.contains(".hidden"), out);
    }
}
