// Stand-in for PdfViewPager's FileUtil (es.voghdev.pdfviewpager.library.util): file-name helper.
package es.voghdev.pdfviewpager.library.util;

public final class FileUtil {
    private FileUtil() {
    }

    /** The text after the URL's last '/'. */
    public static String extractFileNameFromURL(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
