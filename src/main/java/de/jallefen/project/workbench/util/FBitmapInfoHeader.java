package de.jallefen.project.workbench.util;

/**
 * Fields named after the BMP info header members; unsigned 32-bit DWORDs are kept in longs, WORDs
 * in signed shorts.
 */
public class FBitmapInfoHeader {
	/** Die Größe in Byte der {@link FBitmapInfoHeader} Struktur, den zum durchführen benötigten Farbtabelleneintrag eingeschlossen. */
	long biSize; 		// Größe der Struktur in Bytes
	/** Die Breite des Bitmaps in Pixeln. */
	long biWidth; 		// Breite des Bitmaps in Pixel
	/** Die Höhe des Bitmaps in Pixeln. Wenn der Wert von biHeight positiv ist, dann ist das Bitmap ein Down-Up-DIB mit reserviertem Ursprung. 
	 * Ist der Wert von biHeight negativ ist, dann ist das Bitmap ein Up-Down-DIB mit dem Ursprung im oberen Bereich. 
	 * Up-Down DIB's werden nicht komprimiert und über Device Independent Bitmap Routinen wird versucht, das DIB zu öffnen. 
	 * Dabei wird im biBitCount-Member des {@link FBitmapInfoHeader}-Strukturteils entweder eine &rdquo;1&rdquo;, &rdquo;4&rdquo;, &rdquo;8&rdquo;, &rdquo;16&rdquo;, &rdquo;24&rdquo; oder &rdquo;32&rdquo; sowie im biCompression-Member der Wert 'BI_RGB' oder 'BI_BITFIELDS' gespeichert.*/
	long biHeight; 		// Höhe des Bitmaps in Pixel
	/** Anzahl der Nutzebenen des Zieldevices, für das das Bild vorgesehen ist. Dieser Wert muß 1 sein. */ 
	short biPlanes; 		// Anzahl der Ebenen (planes) für dieses Ziel
	/** Anzahl der Bits pro Pixel (bpp). Dieses Feld kennzeichnet die Anzahl der Bits, die für die Beschreibung eines Pixels benötigt werden, oder die Anzahl der verschiedenen Farben in einer durch das DIB definierten Farbpalette. */
	short biBitCount; 	// Anzahl der Bits pro Pixel
	/** Kennzeichnet den Komprimierungstyp des gespeicherten Bitmaps. Es sind die folgenden Typen definiert:<br>
	 * <table border="1">
	 * 	<tr>
	 * 		<td>Name</td>
	 * 		<td>Bedeutung</td>
	 * 	</tr>
	 * 	<tr>
	 * 		<td>BI_RGB			</td>
	 * 		<td>Kein Komprimierung</td>
	 * 	</tr>
	 * 	<tr>
	 * 		<td>BI_RLE8			</td>
	 * 		<td>Komprimierung nach der Lauflängenmethode für ein Bild mit 8 bpp </td>
	 * 	</tr>
	 * 	<tr>
	 * 		<td>BI_RLE4			</td>
	 * 		<td>Komprimierung nach der Lauflängenmethode für ein Bild mit 4 bpp</td>
	 * 	</tr>
	 * 	<tr>
	 * 		<td>BI_BITFIELDS 		</td>
	 * 		<td>Komprimierung mit Bitfeldern (bitfield compression)</td>
	 * 	</tr>
	 * </table>
	 */
	long biCompression; 	// Komprimierungstyp
	/** Die Größe des Bildes in Bytes. Wenn nicht komprimiert wird, muß dieser Wert auf den Wert von 0 gesetzt sein. */
	long biSizeImage; 	// Gesamtanzahl der Bytes für Bild
	/** Die horizontale Auflösung des Zieldevice für Bitmap in Pixel pro Meter. */
	long biXPelsPerMeter;
	/** Die vertikale Auflösung des Zieldevice für Bitmap in Pixel pro Meter. */
	long biYPelsPerMeter;
	/** Anzahl der tatsächlich in einem Color-Table benutzter Eintrag. Wenn dieser Wert Null ist, dann benutzt das Bitmap die maximale Anzahl an Farben, die bpp hergibt (z.B. 256 für 8 bpp). */
	long biClrUsed; 		// Verwendete Farbtabelleneinträge
	/** Die Anzahl der für die Darstellung wichtigen Farben im Bitmap. Wenn dies Null ist, sind alle Farben als wichtig anzusehen. */ 
	long biClrImportant; // Anzahl der wichtigen Farben
}
