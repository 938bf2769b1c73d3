/*
 * Opens PdfViewerActivity on a report URL from the rule's server, with three Robolectric shadows
 * in place of the native PDF and print code. The renderer shadow takes its page count from the
 * downloaded file's text, the page shadow reports one fixed size and draws nothing, and the
 * print-manager shadow keeps the adapter it is handed. One test waits for the pager and taps
 * print, then runs the captured adapter's layout and write into a file and compares that file byte
 * for byte with the cached download. The other test expects the "Failure loading file" alert and
 * expects its OK button to finish the activity.
 */
package octopus.eticketingsystem.com.forms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.ServerRule;
import octopus.eticketingsystem.com.main.PdfViewr.PdfViewerActivity;
import octopus.eticketingsystem.com.utils.Constants;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 5: view a case's PDF report from the server, print it; a failed download closes the viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PdfViewerTest.RecordingPrintManager.class, PdfViewerTest.HostPdfRenderer.class, PdfViewerTest.HostPdfPage.class})
public class PdfViewerTest {
    @Rule
    public ServerRule server = new ServerRule();

    /** The device's print service: records the job it is handed. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static, so the test can read it after the activity prints. It stays null until print
         * runs, and the latest call overwrites it.
         */
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            adapter = documentAdapter;
            return null;
        }
    }

    /** The host has no native pdfium: the page count comes from the file's page tree, and pages draw nothing. */
    @Implements(PdfRenderer.class)
    public static class HostPdfRenderer {
        /**
         * The PdfRenderer being shadowed, which openPage passes to the Page it builds.
         */
        @RealObject
        PdfRenderer real;
        int pages;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            // Reads the whole file behind the descriptor through /proc/self/fd, so the host must
            // expose procfs. ISO-8859-1 maps every byte to one char, which lets the regex scan
            // binary content.
            Matcher count = Pattern.compile("/Count\\s+(\\d+)").matcher(new String(
                    Files.readAllBytes(new File("/proc/self/fd/" + input.getFd()).toPath()), "ISO-8859-1"));
            // Takes the first match: "/Count 3" gives 3 pages, and no match gives 0.
            pages = count.find() ? Integer.parseInt(count.group(1)) : 0;
        }

        @Implementation
        protected int getPageCount() {
            return pages;
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // Builds a real Page through its constructor, which HostPdfPage shadows, so no native
            // page is opened.
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
        }

        /**
         * A no-op, so nothing native is released.
         */
        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class HostPdfPage {
        /**
         * Skips the native page open; the renderer and index are ignored.
         */
        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            // Every page reports the same width and height, so the viewer can size its bitmaps
            // without native code.
            return 612;
        }

        @Implementation
        protected int getHeight() {
            return 792;
        }

        /**
         * Leaves the bitmap as it was given.
         */
        @Implementation
        protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) {
        }

        @Implementation
        protected void close() {
        }
    }

    private PdfViewerActivity open(String report) {
        server.login("nurse1");
        // The report is fetched from the server's "reports/" path, passed under Constants.pdfUrl.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfViewerActivity.class)
                .putExtra(Constants.pdfUrl, server.baseUrl() + "reports/" + report);
        return Robolectric.buildActivity(PdfViewerActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheReportAndPrintsTheDownloadedFile() throws Exception {
        PdfViewerActivity activity = open("case_1002.pdf");
        final LinearLayout linmain = activity.findViewById(R.id.linmain);
        // The pager is added to linmain only after the download, so the test waits up to 10
        // seconds for that single child.
        assertTrue(server.awaitMain(() -> linmain.getChildCount() == 1, 10000));
        ViewPager pager = (ViewPager) linmain.getChildAt(0);
        assertEquals(R.id.pdfView, pager.getId());
        // A non-zero count shows the downloaded file carried a /Count entry that HostPdfRenderer
        // could parse.
        assertTrue(pager.getAdapter().getCount() > 0);

        View print = activity.findViewById(R.id.ivPrint);
        assertEquals(View.VISIBLE, print.getVisibility());
        // The click is what stores the adapter in RecordingPrintManager.adapter.
        print.performClick();

        File out = new File(activity.getCacheDir(), "printed.pdf");
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        final PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        final PageRange[][] written = new PageRange[1][];
        // The callbacks write into one-element arrays because an anonymous class can only capture
        // effectively final locals. onLayout gets null for the old attributes and for the extras.
        RecordingPrintManager.adapter.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(),
                new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo i, boolean changed) {
                        info[0] = i;
                    }
                }, null);
        RecordingPrintManager.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        written[0] = pages;
                    }
                });
        fd.close();
        // The print document is named after the downloaded file.
        assertEquals("case_1002.pdf", info[0].getName());
        assertArrayEquals(new PageRange[]{PageRange.ALL_PAGES}, written[0]);
        // The download is cached under its own name. The checks confirm that it starts with %PDF
        // and that the printed output is the same bytes.
        byte[] downloaded = Files.readAllBytes(new File(activity.getCacheDir(), "case_1002.pdf").toPath());
        assertEquals("%PDF", new String(Arrays.copyOf(downloaded, 4), "US-ASCII"));
        assertArrayEquals(downloaded, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void aFailedDownloadSaysSoAndCloses() {
        // An open case has no report: the server answers 404.
        PdfViewerActivity activity = open("case_1001.pdf");
        // An open case has no report, so the wait is for the alert whose message says the load
        // failed.
        assertTrue(server.awaitMain(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Failure loading file".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait's result is ignored, and the next line asserts the outcome.
        server.awaitMain(() -> activity.isFinishing(), 1000);
        assertTrue(activity.isFinishing());
    }
}
