/*
 * Provides a process-wide event bus. send wraps an int code and an optional payload in an
 * EventType and pushes it into one serialized PublishSubject, and each subscribe call gets its own
 * main-thread stream of those events. Subscribers receive only events sent after they subscribe;
 * nothing is replayed.
 */
package com.telrevex.pro;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class RxBus {
    private Subject<Object> bus;
    private static RxBus rxBus = new RxBus();

    private RxBus() {
        // toSerialized lets several threads call send without overlapping onNext calls on the
        // subject.
        bus = PublishSubject.create().toSerialized();
    }

    public static RxBus get() {
        return rxBus;
    }

    public void send(int event) {
        send(event, null);
    }

    public void send(int event, Object object) {
        bus.onNext(new EventType(event, object));
    }

    private Observable<EventType> toObservable() {
        // ofType keeps only EventType items and casts them, since the subject is typed Object.
        return bus.ofType(EventType.class);
    }

    public Disposable subscribe(final OnEventListener listener) {
        return toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EventType>() {
                    @Override
                    public void accept(EventType event) throws Exception {
                        listener.onEventAccept(event.event, event.object);
                    }
                });
    }

    /**
     * Returns null so a caller can dispose and clear its field in one step: d = RxBus.release(d).
     */
    public static Disposable release(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        return null;
    }

    private static class EventType {
        private EventType(int event, Object object) {
            this.event = event;
            this.object = object;
        }

        private int event;
        private Object object;
    }

    public interface OnEventListener {
        void onEventAccept(int event, Object object);
    }

}
