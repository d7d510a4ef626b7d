package com.velbenix;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Test helper: runs the steps with standard output captured and returns what they printed. */
public final class Stdout {
    private Stdout() {
    }

    public static String of(Runnable steps) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try { steps.run(); } finally { System.setOut(out); }
        return buf.toString();
    }
}
