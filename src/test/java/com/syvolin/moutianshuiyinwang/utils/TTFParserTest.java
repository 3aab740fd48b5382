/*
 * Checks that TTFParser reads the family name from a TrueType file path and throws IOException for
 * a file that is not a font. The manual try/catch fails the test if pom.xml parses. Both paths are
 * relative to the working directory.
 */
package com.syvolin.moutianshuiyinwang.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.IOException;

public class TTFParserTest {
    @Test
    public void readsTheFamilyNameAndRefusesAFileWithoutNameTable() throws IOException {
        assertEquals("DejaVu Sans Mono", new TTFParser().parse("stubs/server-data/static/fonts/DejaVuSansMono.ttf"));
        try {
            new TTFParser().parse("pom.xml");
            throw new AssertionError("parsed pom.xml");
        } catch (IOException expected) {
        }
    }
}
