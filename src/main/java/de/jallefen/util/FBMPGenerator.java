package de.jallefen.util;

import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * FBMPGenerator writes scaled bitmaps and converts image data to byte arrays.
 */
public class FBMPGenerator {

    public static File getScaledBitmap(BufferedImage pOriginalImage, File pGeneratedFile, int pScaleWidth, int pScaleHeight) {

        try {
            // Scaling is drawn onto a TYPE_INT_RGB image so the BMP writer gets a type it can
            // encode; any alpha channel is dropped.
            Image tScaledImage = pOriginalImage.getScaledInstance(pScaleWidth, pScaleHeight, Image.SCALE_SMOOTH);
            BufferedImage tScaledBufferedImage = new BufferedImage(pScaleWidth, pScaleHeight, BufferedImage.TYPE_INT_RGB);
            tScaledBufferedImage.getGraphics().drawImage(tScaledImage, 0, 0, null);
            ImageIO.write(tScaledBufferedImage, "bmp", pGeneratedFile);
        } catch (IOException ex) {
            // Write errors are only printed; the file is returned either way, so callers cannot
            // tell whether it was written.
            ex.printStackTrace();
        }
        return pGeneratedFile;
    }

    /**
     * Convert the data hold by a BufferedImage to a byte array
     * independent of the BufferedImage's type.
     *
     * @return a byte array containing image data
     */
    public static byte[] convert(BufferedImage pImage, boolean pIsBmpFont) {

        int[] tPixels = new int[pImage.getWidth() * pImage.getHeight()];
        PixelGrabber tPGrabber = new PixelGrabber(pImage, 0, 0, pImage.getWidth(), pImage.getHeight(), tPixels, 0, pImage.getWidth());

        try {
            // The font path is used only if the grab completes; otherwise the pixels are packed as
            // 16-bit colour.
            if (tPGrabber.grabPixels() && pIsBmpFont) {
                return getByteArray(tPixels);
            } else {
                return convertPixelsTo16BitBGR(tPixels);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Reached only when the grab is interrupted, so callers must handle null.
        return null;
    }
    
    /**
     * @return The byte array of the pixel values.
     */
    private static byte[] getByteArray( int[] pPixels){
        byte[] tBarray = new byte[ pPixels.length];
        // Only the lowest 8 bits of each ARGB pixel, the blue channel, are kept, one byte per
        // pixel.
        for( int i = 0; i < pPixels.length; i++) tBarray[i] = (byte)( pPixels[i] & 0x000000FF );
        return tBarray;
    }

    /**
     * converts a int[] of ARGB pixels to a byte[] containing 16Bit BGR
     * color values, two bytes per pixel.
     */
    private static byte[] convertPixelsTo16BitBGR(int[] pIarray) {

        byte[] barray = new byte[pIarray.length * 2];
        int j = 0;

        for (int i = 0; i < pIarray.length; i++) {
            // First byte: blue bits 7..3 (input bits 23..19 shifted down) in the low 5 bits and
            // green bits 7..5 in the top 3 bits.
            barray[j++] = (byte) (((pIarray[i] >> 19) & 0x1F) | ((pIarray[i] >> 5) & 0xE0));
            // Second byte: red bits 7..3 in the top 5 bits and green bits 4..2 in the low 3 bits.
            barray[j++] = (byte) ((pIarray[i] & 0xF8) | ((pIarray[i] >> 13) & 0x07));
        }
        return barray;
    }

    public static void main(String[] args) {
        File tFile = new File("./data/resource/standard/digifacereg.ttf");

        Font font = null;

        try {
            // The resource is resolved relative to FBMPGenerator, i.e. de/jallefen/util/ on the
            // class path.
            InputStream is = FBMPGenerator.class.getResourceAsStream(tFile.getName());
            font = Font.createFont(Font.TRUETYPE_FONT, is);

        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(tFile + " not loaded.");
        }

    }
}
