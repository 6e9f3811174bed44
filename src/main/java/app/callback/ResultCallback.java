/*
 * Callback that receives either an error code with a message or a typed result.
 */
package app.callback;

public interface ResultCallback<T> {
    void failed(int code, String error);
    void success(T  resultData);
}
