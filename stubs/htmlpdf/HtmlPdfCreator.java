// Stand-in for the HTML-to-PDF library the app used: writes <folder>/<name>.pdf itself as a
// plain PDF 1.4 file with the text of the HTML (tags dropped, table cells joined with " | ",
// lines wrapped), in Courier, on as many pages of the chosen paper size as the text needs.
// Pictures and styles are not drawn. It works the same on a device and under Robolectric (where
// android.graphics.pdf.PdfDocument cannot even be created). The callback is called on the
// calling thread before create() returns.
package htmlpdf;

import android.print.PrintAttributes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HtmlPdfCreator {

    /** Told where the PDF was written, or why it was not. */
    public interface Callback {
        void onSuccess(String filePath);

        void onFailure(String message);
    }

    private static final float FONT_SIZE = 9f;
    /** Courier: every glyph is 600/1000 of the font size wide. */
    private static final float CHAR_WIDTH = FONT_SIZE * 0.6f;
    private static final float LINE_HEIGHT = FONT_SIZE * 1.3f;
    private static final int DEFAULT_MARGIN_MILS = 500;

    private String fileName;
    private boolean landscape;
    private PrintAttributes.Margins margins;
    private PrintAttributes.MediaSize pageSize = PrintAttributes.MediaSize.ISO_A4;
    private String html;
    private String outputFolder;
    private Callback callback;

    public HtmlPdfCreator(android.content.Context context) {
    }

    /** Name of the file without ".pdf". */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    /** Page margins; null means half an inch on every side. */
    public void setMargins(PrintAttributes.Margins margins) {
        this.margins = margins;
    }

    public void setPageSize(PrintAttributes.MediaSize pageSize) {
        this.pageSize = pageSize;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setOutputFolder(String outputFolder) {
        this.outputFolder = outputFolder;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Writes the PDF and tells the callback. */
    public void create() {
        if (fileName == null || html == null || outputFolder == null) {
            fail("File name, HTML and output folder must be set");
            return;
        }
        File folder = new File(outputFolder);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            fail("Cannot create folder " + outputFolder);
            return;
        }
        File file = new File(folder, fileName + ".pdf");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(render());
        } catch (IOException e) {
            fail("Cannot write " + file + ": " + e.getMessage());
            return;
        }
        if (callback != null) {
            callback.onSuccess(file.getAbsolutePath());
        }
    }

    private void fail(String message) {
        if (callback != null) {
            callback.onFailure(message);
        }
    }

    private byte[] render() throws IOException {
        PrintAttributes.MediaSize size = pageSize == null ? PrintAttributes.MediaSize.ISO_A4 : pageSize;
        float width = size.getWidthMils() * 72f / 1000f;
        float height = size.getHeightMils() * 72f / 1000f;
        if (landscape == (width < height)) {
            float swap = width;
            width = height;
            height = swap;
        }
        float left = mils(margins == null ? DEFAULT_MARGIN_MILS : margins.getLeftMils());
        float right = mils(margins == null ? DEFAULT_MARGIN_MILS : margins.getRightMils());
        float top = mils(margins == null ? DEFAULT_MARGIN_MILS : margins.getTopMils());
        float bottom = mils(margins == null ? DEFAULT_MARGIN_MILS : margins.getBottomMils());
        int charsPerLine = Math.max(10, (int) ((width - left - right) / CHAR_WIDTH));
        int linesPerPage = Math.max(1, (int) ((height - top - bottom) / LINE_HEIGHT));

        List<String> lines = wrap(textOf(html), charsPerLine);
        List<List<String>> pages = new ArrayList<>();
        for (int i = 0; i < lines.size(); i += linesPerPage) {
            pages.add(lines.subList(i, Math.min(lines.size(), i + linesPerPage)));
        }
        if (pages.isEmpty()) {
            pages.add(new ArrayList<String>());
        }

        // objects: 1 catalog, 2 page tree, 3 font, then per page: page, content stream
        List<byte[]> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages.size(); p++) {
            kids.append(4 + 2 * p).append(" 0 R ");
        }
        objects.add(ascii("<< /Type /Catalog /Pages 2 0 R >>"));
        objects.add(ascii("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.size() + " >>"));
        objects.add(ascii("<< /Type /Font /Subtype /Type1 /BaseFont /Courier /Encoding /WinAnsiEncoding >>"));
        for (int p = 0; p < pages.size(); p++) {
            objects.add(ascii("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + num(width) + " " + num(height)
                    + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * p) + " 0 R >>"));
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(ascii("BT /F1 " + num(FONT_SIZE) + " Tf " + num(LINE_HEIGHT) + " TL "
                    + num(left) + " " + num(height - top - FONT_SIZE) + " Td\n"));
            boolean first = true;
            for (String line : pages.get(p)) {
                if (!first) {
                    content.write(ascii("T* "));
                }
                content.write(pdfString(line));
                content.write(ascii(" Tj\n"));
                first = false;
            }
            content.write(ascii("ET\n"));
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(ascii("<< /Length " + content.size() + " >>\nstream\n"));
            content.writeTo(stream);
            stream.write(ascii("endstream"));
            objects.add(stream.toByteArray());
        }

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        pdf.write(ascii("%PDF-1.4\n"));
        pdf.write(new byte[]{'%', (byte) 0xE2, (byte) 0xE3, (byte) 0xCF, (byte) 0xD3, '\n'});
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = pdf.size();
            pdf.write(ascii((i + 1) + " 0 obj\n"));
            pdf.write(objects.get(i));
            pdf.write(ascii("\nendobj\n"));
        }
        int xref = pdf.size();
        StringBuilder table = new StringBuilder();
        table.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        pdf.write(ascii(table.toString()));
        return pdf.toByteArray();
    }

    private static float mils(int mils) {
        return mils * 72f / 1000f;
    }

    private static String num(float value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    /** A PDF literal string in WinAnsiEncoding; characters it cannot hold become '?'. */
    private static byte[] pdfString(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('(');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int b;
            if (c == '(' || c == ')' || c == '\\') {
                out.write('\\');
                b = c;
            } else if (c >= 0x20 && c < 0x7F || c >= 0xA0 && c <= 0xFF) {
                b = c;
            } else if (c == '\u20AC') {
                b = 0x80; // euro sign
            } else if (c >= '\u2018' && c <= '\u2019') {
                b = 0x91 + (c - '\u2018'); // single quotes
            } else if (c >= '\u201C' && c <= '\u201D') {
                b = 0x93 + (c - '\u201C'); // double quotes
            } else if (c == '\u2022') {
                b = 0x95; // bullet
            } else if (c >= '\u2013' && c <= '\u2014') {
                b = 0x96 + (c - '\u2013'); // en and em dash
            } else {
                b = '?';
            }
            out.write(b);
        }
        out.write(')');
        return out.toByteArray();
    }

    /**
     * The text of the HTML: one line per block, row or break; table cells joined with " | "; a
     * blank line after a paragraph, heading, list or table.
     */
    static String textOf(String html) {
        final String gap = "\uE000"; // private-use mark of a wanted blank line (trim() keeps it)
        String s = html.replaceAll("(?is)<(head|style|script|title)\\b.*?</\\1\\s*>", "");
        s = s.replaceAll("(?s)<!--.*?-->", "");
        s = s.replaceAll("\\s+", " ");
        s = s.replaceAll("(?i)</t[dh]\\s*>\\s*(?=<t[dh]\\b)", " | ");
        s = s.replaceAll("(?i)<br\\s*/?>", "\n");
        s = s.replaceAll("(?i)</(p|h[1-6]|ul|ol|table)\\s*>", "\n" + gap + "\n");
        s = s.replaceAll("(?i)</?(p|div|tr|table|h[1-6]|ul|ol|li|hr)\\b[^>]*>", "\n");
        s = s.replaceAll("<[^>]*>", "");
        s = decodeEntities(s);
        StringBuilder text = new StringBuilder();
        boolean gapWanted = false;
        for (String line : s.split("\n", -1)) {
            String trimmed = line.trim();
            if (trimmed.equals(gap)) {
                gapWanted = text.length() > 0;
            } else if (!trimmed.isEmpty()) {
                if (gapWanted) {
                    text.append('\n');
                    gapWanted = false;
                }
                text.append(trimmed).append('\n');
            }
        }
        return text.toString().trim();
    }

    private static String decodeEntities(String s) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int end = c == '&' ? s.indexOf(';', i) : -1;
            if (end > i && end - i <= 10) {
                String name = s.substring(i + 1, end);
                String value = entity(name);
                if (value != null) {
                    out.append(value);
                    i = end + 1;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    private static String entity(String name) {
        try {
            if (name.startsWith("#x") || name.startsWith("#X")) {
                return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
            }
            if (name.startsWith("#")) {
                return new String(Character.toChars(Integer.parseInt(name.substring(1))));
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        switch (name.toLowerCase(Locale.ROOT)) {
            case "nbsp": return " ";
            case "amp": return "&";
            case "lt": return "<";
            case "gt": return ">";
            case "quot": return "\"";
            case "apos": return "'";
            default: return null;
        }
    }

    /** Breaks each line at spaces so that none is longer than width (a longer word is cut). */
    static List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n", -1)) {
            while (line.length() > width) {
                int cut = line.lastIndexOf(' ', width);
                if (cut <= 0) {
                    cut = width;
                }
                lines.add(line.substring(0, cut));
                line = line.substring(cut).trim();
            }
            lines.add(line);
        }
        return lines;
    }
}
