// Part of the ticket back-end stand-in: writes the one-page PDF report served for a closed case.
package ticketserver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

final class Pdf {
    /** A one-page A4 PDF (Helvetica 10 pt) of the lines, long ones wrapped at 92 characters, cut off after 52 lines. */
    static byte[] page(List<String> lines) {
        List<String> wrapped = new ArrayList<>();
        for (String s : lines) {
            for (int cut; s.length() > 92; s = "    " + s.substring(cut).trim()) {
                cut = s.lastIndexOf(' ', 92) > 4 ? s.lastIndexOf(' ', 92) : 92;
                wrapped.add(s.substring(0, cut));
            }
            wrapped.add(s);
        }
        StringBuilder text = new StringBuilder("BT /F1 10 Tf 14 TL 50 800 Td\n");
        for (String s : wrapped.subList(0, Math.min(52, wrapped.size())))
            text.append('(').append(s.replaceAll("([()\\\\])", "\\\\$1").replaceAll("[^\\x20-\\xff]", "?")).append(") Tj T*\n");
        byte[] stream = text.append("ET\n").toString().getBytes(ISO_8859_1);
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>", "<< /Length " + stream.length + " >>\nstream\n"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size())); // each object's byte offset
            write(out, (i + 1) + " 0 obj\n" + objects[i]);
            if (i == 4) out.write(stream, 0, stream.length);
            write(out, (i == 4 ? "\nendstream" : "") + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.write(s.getBytes(ISO_8859_1), 0, s.getBytes(ISO_8859_1).length);
    }
}
