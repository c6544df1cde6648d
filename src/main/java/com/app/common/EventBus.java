/*
 * One shared, serialized PublishSubject carries Event pairs; post pushes into it, and register
 * subscribes a listener through observeOn, so each registration hops to the main thread on its
 * own.
 */
package com.app.common;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus: an event is an int code with an optional payload. Events may be posted from
 * any thread; listeners are always called on the main thread, in the order they registered.
 * Listeners only get events posted after they registered (nothing is replayed).
 */
public final class EventBus {

    /**
     * Receives bus events; the base screens implement it and register themselves.
     */
    public interface Listener {
        void onEvent(int code, Object data);
    }

    private static final EventBus INSTANCE = new EventBus();

    /**
     * toSerialized lets several threads call onNext at the same time, which a bare PublishSubject
     * does not allow.
     */
    private final Subject<Event> bus = PublishSubject.<Event>create().toSerialized();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void post(int code) {
        post(code, null);
    }

    /**
     * A null payload is passed on to the listeners as null.
     */
    public void post(int code, Object data) {
        // With no registrations the event is simply dropped.
        bus.onNext(new Event(code, data));
    }

    /**
     * The caller keeps the returned handle and gives it to {@link #dispose(Disposable)} to stop
     * listening.
     */
    public Disposable register(final Listener listener) {
        // No error handler is given: a listener that throws loses its registration, and the
        // exception goes to RxJavaPlugins.onError.
        return bus.observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> listener.onEvent(event.code, event.data));
    }

    /**
     * Disposes a registration or any other Rx subscription; null is allowed. Always returns null so
     * callers can write {@code field = EventBus.dispose(field)}.
     */
    public static Disposable dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        return null;
    }

    /**
     * Immutable pair that carries one post through the subject.
     */
    private static final class Event {
        final int code;
        final Object data;

        Event(int code, Object data) {
            this.code = code;
            this.data = data;
        }
    }
}
