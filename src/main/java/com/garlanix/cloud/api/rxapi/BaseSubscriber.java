/*
 * Marks an RxJava Observer of T as the subscriber type that RetroManager requests are delivered
 * to.
 */
package com.garlanix.cloud.api.rxapi;

import rx.Observer;

public interface BaseSubscriber<T> extends Observer<T> {

}
