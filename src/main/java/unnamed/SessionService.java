/*
 * Binder-style interface (it extends IInterface) for a session service. fetchRecords, queryItems,
 * readBytes and recordSpan take plain table, path or trace arguments; every other method names its
 * session through an rd9 key.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

import java.util.ArrayList;
import java.util.List;

public interface SessionService extends IInterface {
    void clearData(rd9 sessionKey);

    void deliverMessage(rg7 messageEnvelope, rd9 sessionKey);

    void disconnect(rd9 sessionKey);

    /**
     * Returns a concrete ArrayList, unlike the List returned by the other query methods.
     */
    ArrayList fetchAll(rd9 sessionKey, boolean flag);

    List fetchRecords(String table, String condition, String orderBy);

    gd7 getStatus(rd9 sessionKey);

    String getToken(rd9 sessionKey);

    void insertRecord(ua9 recordBatch, rd9 sessionKey);

    List listSubscriptions(String prefix, String status, rd9 sessionKey);

    List queryItems(String table, String selection, String orderBy, boolean reverse);

    byte[] readBytes(String path, rg7 params);

    void recordSpan(String traceId, String spanId, long durationMillis, String name);

    void release(rd9 sessionKey);

    void registerObserver(rd9 sessionKey, h89 request, n68 response);

    void requestCallback(rd9 sessionKey, Bundle data, v58 callback);

    void reset(rd9 sessionKey);

    List searchHistory(String query, String filter, boolean unread, rd9 sessionKey);

    void sendBundle(Bundle bundle, rd9 sessionKey);

    void setListener(rd9 sessionKey, hb7 listener);

    void start(rd9 sessionKey);

    void stop(rd9 sessionKey);

    void updateSettings(vb7 settings, rd9 sessionKey);

    void flush(rd9 sessionKey);
}
