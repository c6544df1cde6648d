/*
 * Wraps one event-bus subscription as a Disposable. A null subscription is allowed and counts as
 * already disposed.
 */
package common.base.helper;

import io.reactivex.disposables.Disposable;

/**
 * Handle of one event-bus registration of a Flutter boost page: it wraps the bus subscription, and
 * disposing it stops the page from receiving events.
 */
public final class BoostHelper implements Disposable {
    private final Disposable registration;

    public BoostHelper(Disposable registration) {
        this.registration = registration;
    }

    @Override
    public void dispose() {
        // Checks first, so disposing twice, or with no subscription, does nothing.
        if (registration != null && !registration.isDisposed()) {
            registration.dispose();
        }
    }

    @Override
    public boolean isDisposed() {
        return registration == null || registration.isDisposed();
    }
}
