/*
 * Serves as an RxJava map step that hands the new name and the incoming result to the activity's
 * updateEvidName and emits whatever that method returns.
 */
package d.g.i.t.g0.r5;

import com.telrevex.pro.ui.cases.screen.ScreenEvidDetailActivity;

import io.reactivex.functions.Function;

/**
 * 服务器改名成功后，同步本地记录中的证据名，并把结果原样传下去
 */
public class RenameConsumer implements Function<Object, Object> {

    /**
     * Referenced strongly for as long as the stream keeps this function.
     */
    private final ScreenEvidDetailActivity activity;
    private final String newName;

    public RenameConsumer(ScreenEvidDetailActivity activity, String newName) {
        this.activity = activity;
        this.newName = newName;
    }

    @Override
    public Object apply(Object result) {
        return activity.updateEvidName(newName, result);
    }
}
