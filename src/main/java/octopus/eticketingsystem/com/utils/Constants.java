package octopus.eticketingsystem.com.utils;

public class Constants {
    /**
     * Intent extra key for the URL of the PDF that PdfViewerActivity shows.
     */
    public static final String pdfUrl = "pdfUrl";
}
