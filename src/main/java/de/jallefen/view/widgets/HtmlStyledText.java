/*
 * Turns a small HTML subset into plain text plus SWT style ranges. setHtmlText scans the input
 * with the TAG pattern, copies each run of text between tags as one StyleRange, and takes that
 * range's color from the top of a stack of span colors and its weight from a count of open b tags.
 * A br tag adds a newline. Any other markup, such as an i tag, does not match TAG and stays in the
 * text as is.
 */
package de.jallefen.view.widgets;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * Read-only styled text that takes a small part of HTML: {@code <b>}, {@code <br>} and
 * {@code <span style='color:#RRGGBB;'>}.
 */
public class HtmlStyledText extends StyledText {

    /**
     * Group 1 is "/" on closing tags, group 2 is the tag name and group 3 is the rest of the tag.
     * The \b keeps "<body>" from matching as "b", and CASE_INSENSITIVE lets "<BR>" match.
     */
    private static final Pattern TAG = Pattern.compile("<(/?)(b|span|br)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);

    /**
     * Only six hex digits match, so a three-digit color finds nothing and falls back to 0.
     */
    private static final Pattern COLOR = Pattern.compile("color\\s*:\\s*#([0-9a-fA-F]{6})");

    public HtmlStyledText(Composite pParent, int pStyle) {
        super(pParent, pStyle | SWT.READ_ONLY);
        setEditable(false);
        // Takes the parent's background so the text blends into the surrounding widget.
        setBackground(pParent.getBackground());
        setCaret(null);
    }

    public void setHtmlText(String pHtml) {
        StringBuilder tText = new StringBuilder();
        List<StyleRange> tRanges = new ArrayList<>();
        Deque<Color> tColors = new ArrayDeque<>();
        // A counter rather than a flag, so in "<b><b>x</b>y</b>" the text y is still bold.
        int tBold = 0;
        int tPos = 0;
        Matcher tTag = TAG.matcher(pHtml);
        while (true) {
            boolean tFound = tTag.find();
            // Runs once more after the last tag to flush the trailing text, which then ends at the
            // input's end.
            String tPart = pHtml.substring(tPos, tFound ? tTag.start() : pHtml.length());
            if (!tPart.isEmpty()) {
                // The start is the output length, not the input position, because tags are dropped
                // and br adds a character. For "a<b>bc</b>" this gives (0,1,normal) and
                // (1,2,bold). peek() on an empty stack gives null, which means the default
                // foreground.
                StyleRange tRange = new StyleRange(tText.length(), tPart.length(), tColors.peek(), null,
                        tBold > 0 ? SWT.BOLD : SWT.NORMAL);
                tRanges.add(tRange);
                tText.append(tPart);
            }
            if (!tFound) {
                break;
            }
            tPos = tTag.end();
            boolean tClose = !tTag.group(1).isEmpty();
            String tName = tTag.group(2).toLowerCase();
            // The close flag is ignored here, so "</br>" also adds a newline.
            if (tName.equals("br")) {
                tText.append('\n');
            } else if (tName.equals("b")) {
                tBold += tClose ? -1 : 1;
            } else if (tClose) {
                // poll() on an empty stack returns null, so a stray closing span changes nothing.
                tColors.poll();
            } else {
                Matcher tColor = COLOR.matcher(tTag.group(3));
                int tRgb = tColor.find() ? Integer.parseInt(tColor.group(1), 16) : 0;
                // For 0x336699 the shifts give red 0x33, green 0x66 and blue 0x99.
                Color tNew = new Color(getDisplay(), (tRgb >> 16) & 0xFF, (tRgb >> 8) & 0xFF, tRgb & 0xFF);
                tColors.push(tNew);
            }
        }
        // The text is set first because the style ranges must lie within it.
        setText(tText.toString());
        setStyleRanges(tRanges.toArray(new StyleRange[0]));
    }

    @Override
    protected void checkSubclass() {
        // a StyledText that reads HTML
    }
}
