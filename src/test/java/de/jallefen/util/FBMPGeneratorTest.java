/*
 * Checks FBMPGenerator's scaling of an image into a bitmap file, its pixel conversion in both
 * modes, and its main loading a font from the class path, all on a 3×1 red-green-blue image.
 */
package de.jallefen.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FBMPGeneratorTest {

    /**
     * A known pixel per colour, so the expected output bytes can be worked out by hand.
     */
    private static BufferedImage redGreenBlue() {
        BufferedImage tImage = new BufferedImage(3, 1, BufferedImage.TYPE_INT_ARGB);
        tImage.setRGB(0, 0, 0xFFFF0000);
        tImage.setRGB(1, 0, 0xFF00FF00);
        tImage.setRGB(2, 0, 0xFF0000FF);
        return tImage;
    }

    @Test
    void writesAScaledBitmapOfTheGivenSize(@TempDir File pDir) throws Exception {
        // Scaling 3 columns to 30 gives each source pixel 10 columns, so column 1 must still be
        // red.
        File tFile = FBMPGenerator.getScaledBitmap(redGreenBlue(), new File(pDir, "scaled.bmp"), 30, 20);
        BufferedImage tRead = ImageIO.read(tFile);
        assertEquals(30, tRead.getWidth());
        assertEquals(20, tRead.getHeight());
        assertEquals(0xFF0000, tRead.getRGB(1, 10) & 0xFFFFFF);
    }

    /**
     * BGR565, low byte first: blue in the top 5 bits, red in the low 5; the font mode keeps the
     * blue byte.
     */
    @Test
    void convertsToBgr565OrTheFontBytes() {
        // Red gives 0x001F, green 0x07E0 and blue 0xF800, each written as two bytes.
        assertArrayEquals(new byte[] { 0x1F, 0x00, (byte) 0xE0, 0x07, 0x00, (byte) 0xF8 },
                FBMPGenerator.convert(redGreenBlue(), false));
        // One byte per pixel, so red and green give 0 and blue gives 0xFF.
        assertArrayEquals(new byte[] { 0x00, 0x00, (byte) 0xFF }, FBMPGenerator.convert(redGreenBlue(), true));
    }

    /**
     * The font its main loads is looked up beside the class on the class path.
     */
    @Test
    void mainLoadsItsFontFromTheClassPath() throws Exception {
        // Main looks for this name next to the compiled class, so the TTF from data/font is copied
        // there.
        Path tFont = Paths.get(FBMPGenerator.class.getResource("FBMPGenerator.class").toURI()).resolveSibling("digifacereg.ttf");
        Files.copy(Paths.get("data/font/JetBrainsMono-Light.ttf"), tFont, StandardCopyOption.REPLACE_EXISTING);
        // Standard error is captured because main reports a font load failure there, not by
        // throwing.
        PrintStream tErr = System.err;
        ByteArrayOutputStream tOut = new ByteArrayOutputStream();
        System.setErr(new PrintStream(tOut, true));
        try {
            FBMPGenerator.main(new String[0]);
        } finally {
            System.setErr(tErr);
            Files.delete(tFont);
        }
        // The captured output is the failure message, so it shows what main printed.
        assertFalse(tOut.toString().contains("not loaded"), tOut.toString());
    }
}
