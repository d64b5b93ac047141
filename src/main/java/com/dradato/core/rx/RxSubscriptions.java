/*
 * Collects RxJava subscriptions through weak references, so holding them does not keep them
 * reachable. unsubscribe ends each one that is still reachable and not yet unsubscribed, then
 * empties the list.
 */
package com.dradato.core.rx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.Subscription;

public class RxSubscriptions extends ArrayList<WeakReference<Subscription>> {

    public RxSubscriptions add(Subscription subscription) {
        this.add(new WeakReference<Subscription>(subscription));
        return this;
    }

    public void unsubscribe() {
        for (WeakReference<Subscription> subscriptionWeakReference : this) {
            if (subscriptionWeakReference.get() != null && !subscriptionWeakReference.get().isUnsubscribed())
                subscriptionWeakReference.get().unsubscribe();
        }
        this.clear();
    }
}
