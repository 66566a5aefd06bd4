/*
 * Marks a formula (read list) as favourite of the user (POST) or removes the mark (DELETE).
 */
package webServices;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import utils.MidalorHttpClient;

public class FavoriteFormulas {

    public interface FavoriteInterface {
        void onSuccess();

        void onFailute(int httpCode);
    }

    /**
     * Marking and unmarking use the same Endpoints.favoriteCategories(idFormula) URL; only the
     * HTTP method differs: POST to mark, DELETE to unmark.
     */
    public static void markAsFavorite(String idFormula, FavoriteInterface callback) {
        new MidalorHttpClient().post(Endpoints.favoriteCategories(idFormula), handler(callback));
    }

    public static void markAsUnFavorite(String idFormula, FavoriteInterface callback) {
        new MidalorHttpClient().delete(Endpoints.favoriteCategories(idFormula), handler(callback));
    }

    /**
     * The callback is called without a null check, so it must not be null. A failure passes
     * statusCode on as httpCode.
     */
    private static AsyncHttpResponseHandler handler(final FavoriteInterface callback) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callback.onFailute(statusCode);
            }
        };
    }
}
