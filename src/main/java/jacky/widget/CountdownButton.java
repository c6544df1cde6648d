package jacky.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import g.d.l0.d.a_2;
import g.d.n0.b_2;
import g.d.w;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 验证码获取按钮(带倒计时状态)
 */
public class CountdownButton extends AppCompatTextView {

    private int secondsLeft;
    private b_2 countdownSubscription;

    public CountdownButton(Context context) {
        super(context);
    }

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void onTick(Long i){
        // Decrements before testing, so the first tick at one second shows 59 and the 60th tick
        // re-enables the button.
        if(--secondsLeft<=0){
            setEnabled(true);
            setText("重新获取");
        }else{
            setText(String.format(Locale.CHINESE,"%d 秒后重获取",secondsLeft));
        }
    }

    public void startCountdown(){
        setEnabled(false);
        secondsLeft=60;
        setSelected(true);
        // Subscribes at 60 ticks, one second apart with no initial delay; the previous
        // subscription is not disposed, so calling this again runs a second countdown.
        countdownSubscription= w.I2(1,
                secondsLeft,0,1, TimeUnit.SECONDS).y3(a_2.b())
                .b5(i->onTick(i));
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops ticks once the view leaves the window, so onTick never updates a detached view.
        if(countdownSubscription!=null){
            countdownSubscription.dispose();
        }
        countdownSubscription=null;
        super.onDetachedFromWindow();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling always restores the default label and clears the selected state, which also
        // ends the countdown display.
        if(enabled){
            super.setEnabled(true);
            setText("获取验证码");
            setSelected(false);
        }else{
            super.setEnabled(false);
        }
    }
}
