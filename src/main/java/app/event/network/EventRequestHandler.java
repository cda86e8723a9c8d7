/*
 * Sends each event request as a blocking, form-encoded POST through OkHttp, using the request's
 * eventName as the URL and its eventTag as the body. The status code and body text become an
 * EventResponse, which is posted to the event thread's handler for the callback. An IOException
 * produces a default EventResponse, so the callback still runs after a network failure.
 */
package app.event.network;

import android.util.Log;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.event.dispatch.EventHandler;
import com.valdanor.pinduoduo.event.dispatch.EventRequest;
import com.valdanor.pinduoduo.event.dispatch.EventResponse;
import com.valdanor.pinduoduo.event.dispatch.MainThreadCallback;
import com.valdanor.pinduoduo.event.thread.EventThreads;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class EventRequestHandler implements EventHandler {

    /**
     * This one client is reused for every request the handler sends.
     */
    public OkHttpClient httpClient = new OkHttpClient();

    @Override
    public void handle(@NonNull EventRequest eventRequest,
            @NonNull final ResponseCallback responseCallback) {
        RequestBody requestBody = RequestBody
                .create(MediaType.parse(
                        "application/x-www-form-urlencoded"), eventRequest.eventTag);

        Request.Builder builder = new Request.Builder();
        builder.url(eventRequest.eventName);
        builder.method("POST", requestBody);
        Request request = builder.build();

        EventResponse eventResponse;
        try {
            // execute() blocks the calling thread until the response arrives, and
            // try-with-resources closes the response after the body has been read.
            try (Response response = httpClient.newCall(request).execute()) {
                ResponseBody body = response.body();
                // A missing body becomes "".
                eventResponse = new EventResponse(response.code(), body != null ? body.string() : "");
            }
        } catch (IOException e) {
            // The no-argument constructor stands for a failed request.
            eventResponse = new EventResponse();
            Logger.e("Event.DdjbEventRequestHandler", "IOException Exception=%s",
                    Log.getStackTraceString(e));
        }

        // The callback must be a MainThreadCallback or this cast throws. Its wrapped callback is
        // unwrapped, so the response is handled on the event thread rather than the main thread.
        final ResponseCallback callback = ((MainThreadCallback) responseCallback).wrapped;
        ThreadHandler eventThread = EventThreads.eventThread;
        // A final copy is needed because the anonymous Runnable cannot capture the reassigned
        // local.
        final EventResponse finalEventResponse = eventResponse;
        // deliver the response on the event thread
        eventThread.handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(finalEventResponse);
            }
        });
    }
}
