// Stand-in for PdfViewPager's DownloadFile (es.voghdev.pdfviewpager.library.remote): only its
// Listener, which hears how the download of a remote PDF went.
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {
    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
