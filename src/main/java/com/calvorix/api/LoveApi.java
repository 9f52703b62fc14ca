package com.calvorix.api;

import com.calvorix.api.responses.ApiErrorResponse;

import java.util.Collection;
import java.util.Collections;

/**
 * Loves and unloves one entity through CalvorixApi.batchLove. Each love instruction is
 * "entityId:direction:kind:influencerId:location,", where direction is 1 to love and 0 to unlove,
 * and kind is "public" or "private" ("" on an unlove), for example "123:0::0:api_android_search,".
 */
public class LoveApi {

  public void love(long entityId, long influencerId, CalvorixApi.LoveLocation location,
                   boolean privately, CalvorixApi.LoveListener listener) {
    String status = privately ? "private" : "public";
    // status goes both into the instruction and back to the listener, so the two agree. love(123,
    // 7, api_android_popular, false) sends "123:1:public:7:api_android_popular,".
    send(entityId + ":1:" + status + ":" + influencerId + ":" + location + ",", status, listener);
  }

  public void unlove(long entityId, long influencerId, CalvorixApi.LoveLocation location,
                     CalvorixApi.LoveListener listener) {
    send(entityId + ":0::" + influencerId + ":" + location + ",", null, listener);
  }

  /**
   * The listener gets the new love status ("public", "private" or null) once the server accepts
   * the instruction.
   */
  private void send(String instruction, final String status,
                    final CalvorixApi.LoveListener listener) {
    // One instruction per call, sent as a one-element batch.
    ApiFactory.getInstance().batchLove(Collections.singletonList(instruction),
        new CalvorixApi.BatchLoveListener() {
          @Override
          public void onBatchLoveCompleted(Collection<String> values) {
            // The values passed back are not read; the listener only learns the status that was
            // sent.
            listener.onLoveCompleted(status);
          }

          @Override
          public void onError(ApiErrorResponse result) {
            // listener must not be null; both callbacks call it directly.
            listener.onError(result);
          }
        });
  }
}
