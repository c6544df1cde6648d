/*
 * A text button for requesting a verification code: startCountdown disables it and an RxJava
 * interval ticks once per second on the main thread, lowering secondsLeft and updating the label
 * until it reaches zero. setEnabled(true) restores the default label and clears the selected
 * state, and detaching disposes the subscription.
 */
package jacky.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 验证码获取按钮(带倒计时状态)
 */
public class CountdownButton extends AppCompatTextView {

    private int secondsLeft;
    private Disposable countdownSubscription;

    public CountdownButton(Context context) {
        super(context);
    }

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void onTick(Long i){
        // intervalRange emits 60 values with the first immediately, so the label shows 59 at once
        // and the 60th tick brings the count to 0 and re-enables the button.
        if(--secondsLeft<=0){
            setEnabled(true);
            // Runs after setEnabled(true), so this label replaces the default text that setEnabled
            // sets.
            setText("重新获取");
        }else{
            setText(String.format(Locale.CHINESE,"%d 秒后重获取",secondsLeft));
        }
    }

    public void startCountdown(){
        setEnabled(false);
        secondsLeft=60;
        setSelected(true);
        countdownSubscription= Observable.intervalRange(1,
                secondsLeft,0,1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(i->onTick(i));
    }

    @Override
    public void onDetachedFromWindow() {
        // Disposing stops ticks from updating a view that has left the window.
        if(countdownSubscription!=null){
            countdownSubscription.dispose();
        }
        countdownSubscription=null;
        super.onDetachedFromWindow();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling always resets the label and selected state, so any caller that enables the
        // button ends the countdown display.
        if(enabled){
            super.setEnabled(true);
            setText("获取验证码");
            setSelected(false);
        }else{
            super.setEnabled(false);
        }
    }
}
