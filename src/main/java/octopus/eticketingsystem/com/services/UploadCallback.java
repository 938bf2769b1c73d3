package octopus.eticketingsystem.com.services;

/**
 * The outcome of UploadData.uploadOfflineData, called on the main thread.
 */
public interface UploadCallback {
    /**
     * The server stored the note; message is its reply text.
     */
    void onSuccess(String message);

    /**
     * The server refused the note for this session (for example the user logged in elsewhere);
     * message is its reply text.
     */
    void onMultipleLogin(String message);

    /**
     * The note did not reach the server (no connection, HTTP error, unreadable reply).
     */
    void onError(Throwable e);
}
