/*
 * Callback through which JsonRequestTask hands back a reply body, empty on failure.
 */
package utils;

/**
 * Receives the body of a server's reply on the main thread.
 */
public interface ResponseListener {
    void onResponse(String response);
}
