package com.garlanix.cloud.api.rxapi;

/**
 * A call of the vendor's Rx API, as MyRxResponse hands it on.
 */
public interface RxBaseCall<T> {
}
