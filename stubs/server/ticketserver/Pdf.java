// Part of the ticket back-end stand-in: writes the one-page PDF report served for a closed case.
package ticketserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Pdf {
    private static final int WIDTH = 92, MAX_LINES = 52;

    /** A one-page A4 PDF (Helvetica 10 pt) holding the given lines, long ones wrapped, the rest cut off. */
    static byte[] page(List<String> lines) {
        List<String> wrapped = new ArrayList<>();
        for (String line : lines) {
            String s = line;
            while (s.length() > WIDTH) {
                int cut = s.lastIndexOf(' ', WIDTH);
                if (cut <= 0) cut = WIDTH;
                wrapped.add(s.substring(0, cut));
                s = "    " + s.substring(cut).trim();
            }
            wrapped.add(s);
        }
        if (wrapped.size() > MAX_LINES) {
            wrapped = new ArrayList<>(wrapped.subList(0, MAX_LINES - 1));
            wrapped.add("...");
        }
        StringBuilder text = new StringBuilder("BT /F1 10 Tf 14 TL 50 800 Td\n");
        for (String s : wrapped) text.append('(').append(escape(s)).append(") Tj T*\n");
        text.append("ET\n");
        byte[] stream = text.toString().getBytes(StandardCharsets.ISO_8859_1);

        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                null};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] offsets = new int[objects.length];
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.size();
            if (objects[i] != null) {
                write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
            } else {
                write(out, (i + 1) + " 0 obj\n<< /Length " + stream.length + " >>\nstream\n");
                out.write(stream, 0, stream.length);
                write(out, "endstream\nendobj\n");
            }
        }
        int xref = out.size();
        StringBuilder x = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) x.append(String.format("%010d 00000 n \n", off));
        x.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, x.toString());
        return out.toByteArray();
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') b.append('\\').append(c);
            else b.append(c < 32 || c > 255 ? '?' : c);
        }
        return b.toString();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }
}
