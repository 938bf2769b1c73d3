/*
 * Builds a multipart/form-data POST by streaming each part into the connection's output as soon as
 * it is added, so parts go out in call order. The constructor opens that output, the add methods
 * write parts, and finish() must come last: it writes the closing boundary, reads the reply and
 * disconnects. A PrintWriter for the text and the raw stream for file bytes share one output, so
 * each part flushes the writer before raw bytes follow.
 */
package octopus.eticketingsystem.com.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * A multipart/form-data POST over HttpURLConnection: header fields, text fields and files, then
 * finish() sends it and returns the reply body.
 */
public class MultipartUtility {
    private static final String LINE = "\r\n";
    private final String boundary = "----" + System.currentTimeMillis();
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream output;
    private final PrintWriter writer;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        output = connection.getOutputStream();
        // Autoflush acts only on println-style calls, so the append chains below have to flush by
        // hand.
        writer = new PrintWriter(new OutputStreamWriter(output, charset), true);
    }

    /**
     * Request headers must be added before the first field.
     */
    public void addHeaderField(String name, String value) {
        connection.setRequestProperty(name, value);
    }

    public void addFormField(String name, String value) {
        // Each part is a delimiter line, its headers, a blank line, then the value and a closing
        // CRLF.
        writer.append("--").append(boundary).append(LINE)
                .append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE)
                .append("Content-Type: text/plain; charset=").append(charset).append(LINE)
                .append(LINE).append(value).append(LINE);
        writer.flush();
    }

    public void addFilePart(String fieldName, File file) throws IOException {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        writer.append("--").append(boundary).append(LINE)
                .append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE)
                .append("Content-Type: ").append(type != null ? type : "application/octet-stream").append(LINE)
                .append(LINE);
        // Header text still buffered in the writer must reach the stream first, or the file bytes
        // would land ahead of their own headers.
        writer.flush();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1)
                output.write(buffer, 0, read);
        }
        output.flush();
        // The CRLF after the file content separates it from the next delimiter.
        writer.append(LINE);
        writer.flush();
    }

    /**
     * Sends the request and returns the reply body; a status other than 200 throws IOException.
     */
    public String finish() throws IOException {
        // The delimiter with a trailing "--" ends the body; closing the writer closes the output,
        // after which getResponseCode gets the reply.
        writer.append("--").append(boundary).append("--").append(LINE);
        writer.close();
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK)
            throw new IOException("Server returned status " + status);
        StringBuilder body = new StringBuilder();
        // Lines are rejoined with '\n', so CRLF endings come back as '\n' and any non-empty body
        // ends with a newline.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset))) {
            String line;
            while ((line = reader.readLine()) != null)
                body.append(line).append('\n');
        } finally {
            connection.disconnect();
        }
        return body.toString();
    }
}
