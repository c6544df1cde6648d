/*
 * Do-nothing Observer. One shared instance is handed out for any type through an unchecked cast,
 * which works because no callback reads its argument. Errors passed to onError are dropped.
 */
package jacky.utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class RxSimpleObserver<T> implements Observer<T> {
    private static final RxSimpleObserver<?> INSTANCE = new RxSimpleObserver<>();
    public static <T> RxSimpleObserver<T> instance(){
        return (RxSimpleObserver<T>) INSTANCE;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T t) {

    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {

    }
}
