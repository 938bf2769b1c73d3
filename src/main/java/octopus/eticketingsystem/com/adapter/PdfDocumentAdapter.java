/*
 * The print framework calls onLayout first and then onWrite for the pages it wants. Both methods
 * check the cancellation signal. onWrite streams the file at path into the destination in 8 KB
 * blocks and reports finished, cancelled or failed through the callback.
 */
package octopus.eticketingsystem.com.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prints a PDF file that is already on disk: the layout step reports it as one document, and the
 * write step copies the file unchanged into the print output.
 */
public class PdfDocumentAdapter extends PrintDocumentAdapter {

    private Context context;
    /**
     * path must name a readable PDF; it is opened afresh on every onWrite, and its file name
     * becomes the print document's name.
     */
    private String path;

    public PdfDocumentAdapter(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // The page count is not computed here; PAGE_COUNT_UNKNOWN is reported instead.
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(new File(path).getName())
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                .build();
        // The second argument reports a changed layout whenever the attributes differ, for example
        // a new paper size, so the framework asks for a new write; equal attributes let it keep
        // the last output.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(path);
            out = new FileOutputStream(destination.getFileDescriptor());
            byte[] buf = new byte[8192];
            int size;
            // The loop ends at end of file, when read returns -1, or as soon as cancellation is
            // seen.
            while ((size = in.read(buf)) >= 0 && !cancellationSignal.isCanceled()) {
                out.write(buf, 0, size);
            }
            // Cancellation is checked again after the loop, so a cancel seen during the last block
            // is reported as cancelled, not finished.
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
            } else {
                // ALL_PAGES is reported whatever pages were asked for, because the whole file is
                // copied.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }
        } catch (Exception e) {
            // Any failure while opening, reading or writing ends the job with the exception's
            // message, which may be null.
            callback.onWriteFailed(e.getMessage());
        } finally {
            // Streams are closed here on every path, including cancel and failure; an error while
            // closing is only printed.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
