/*
 * Displays a PDF that is downloaded from a URL passed in the launching intent, and then lets the
 * user print that file. onCreate reads the URL, shows a progress indicator and builds the remote
 * pager, which reports back to this activity as its download listener. On success, the pager gets
 * an adapter and replaces the contents of the main container, the progress indicator is dismissed,
 * and the print button is wired to the stored local path. On failure, an alert is shown that
 * closes the activity when it is dismissed, and onDestroy closes the adapter if one was created.
 */
package octopus.eticketingsystem.com.main.PdfViewr;

import android.content.Context;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import octopus.eticketingsystem.com.MainApplication;
import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.adapter.PdfDocumentAdapter;
import octopus.eticketingsystem.com.databinding.ActivityPdfViewerBinding;
import octopus.eticketingsystem.com.utils.Constants;
import octopus.eticketingsystem.com.utils.Utils;

public class PdfViewerActivity extends AppCompatActivity implements DownloadFile.Listener {

    /**
     * Created only in onSuccess, so it stays null when the download fails; onDestroy checks for
     * that before closing it.
     */
    private PDFPagerAdapter adapter;
    String pdfFileName;
    private ActivityPdfViewerBinding binding;
    private RemotePDFViewPager remotePDFViewPager;
    /**
     * Local path of the downloaded file, set in onSuccess. The print click handler reads it at
     * click time, so it is empty until a download succeeds.
     */
    private String destPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);

        // The binding's inflated view replaces the layout set above, and all later view access
        // goes through this binding.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_pdf_viewer);
        binding.toolbar.title.setText("PDF Viewer");
        binding.toolbar.txtUserName.setVisibility(View.GONE);
        binding.toolbar.ivPrint.setVisibility(View.VISIBLE);

        binding.toolbar.backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Read from the intent extra keyed by Constants.pdfUrl; if the extra is absent this is
        // null and is passed to the pager as is.
        String url = getIntent().getStringExtra(Constants.pdfUrl);

        // The progress indicator stays up until onSuccess or onFailure dismisses it.
        Utils.showProgress(this);
        Log.d(getClass().getSimpleName(), "onCreate: URL = " + url);
        // The third argument registers this activity as the download listener. The pager is not
        // placed in the layout until onSuccess.
        remotePDFViewPager = new RemotePDFViewPager(this, url, this);
        remotePDFViewPager.setId(R.id.pdfView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MainApplication) getApplication()).onResume(this);
    }

    @Override
    public void onSuccess(String url, final String destinationPath) {

        Log.d(getClass().getSimpleName(), "onSuccess: ============" + FileUtil.extractFileNameFromURL(url) + " " + destinationPath);
        try {
            destPath = destinationPath;
            // The adapter is built from the file name taken from the URL, not from
            // destinationPath; for example, a URL ending in "/docs/ticket.pdf" gives "ticket.pdf".
            adapter = new PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(url));
            remotePDFViewPager.setAdapter(adapter);
            // Clears whatever the container held before, so that only the pager is shown.
            binding.linmain.removeAllViewsInLayout();
            binding.linmain.addView(remotePDFViewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Utils.dismissProgress();
            // The print button gets its listener only here, so it has no action from this activity
            // until a load succeeds.
            binding.toolbar.ivPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PrintManager printManager = (PrintManager) PdfViewerActivity.this
                            .getSystemService(Context.PRINT_SERVICE);
                    String jobName = "Document";
                    try {
                        Log.d(getClass().getSimpleName(), "onClick: path " + destPath);
                        // Prints the file at destPath with default print attributes; any exception
                        // is only logged, and the screen stays open.
                        printManager.print(jobName, new PdfDocumentAdapter(PdfViewerActivity.this,
                                destPath),
                                new PrintAttributes.Builder().build());
                    } catch (Exception e) {
                        Log.d(getClass().getSimpleName(), "onWrite: " + e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building the view takes the same path as a failed download, so the
            // user sees the alert and the screen closes.
            onFailure(e);
        }
    }

    @Override
    public void onFailure(Exception e) {
        Utils.dismissProgress();
        Log.d(getClass().getSimpleName(), "onFailure: =======" + e.getMessage());
        // Does not show a dialog on an activity that is already closing.
        if (!isFinishing()) {
            Utils.showAlert(this, "Failure loading file", new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!isFinishing()) {
                        dialog.dismiss();
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void onProgressUpdate(int progress, int total) {
        Log.d(getClass().getSimpleName(), "onProgressUpdate: ======" + progress + " " + total);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a successful download leaves an adapter to close here.
        if (adapter != null)
            adapter.close();
    }


}
