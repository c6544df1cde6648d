/*
 * Draws a vertical strip of 27 index labels, "#" followed by A to Z, and maps a finger's vertical
 * position to one of them. While the finger is pressed or dragging, the strip gets a tinted
 * background and the touched label is shown in the optional overlay TextView, passed to the
 * listener and highlighted on redraw. Lifting the finger clears all of these.
 */
package jacky.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class SideBar extends View {
    /**
     * Index of the highlighted label, or -1 when none is touched.
     */
    private int lastIndex = -1;
    private  TextView overlayText;
    private OnLetterChangedListener letterChangedListener;
    private  static final String sSectionList[]={"#","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z" };
    private Paint paint = new Paint();

    public interface OnLetterChangedListener{
        public void onLetterChanged(String letter);
    }
    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event ){
        float y = event.getY();
        // The height is split into equal slices: with height 540 and y=100, 100/540*27 = 5, which
        // gives index 5, "E". Points above or below the view give indexes outside 0..26 and are
        // ignored.
        int index = (int) (y/this.getHeight()*sSectionList.length);
        int lastLetter = lastIndex;
        // Every action other than ACTION_UP counts as touching. The listener fires only when the
        // index changes, so dragging within one slice reports only once.
        if(event.getAction()!=MotionEvent.ACTION_UP){
            this.setBackground(new ColorDrawable(0x40000000));
            if(index!=lastLetter){
                if(index>=0&&index<sSectionList.length){
                    if(overlayText!=null){
                        overlayText.setText(sSectionList[index]);
                        overlayText.setVisibility(VISIBLE);
                    }

                    if(letterChangedListener!=null){
                        letterChangedListener.onLetterChanged(sSectionList[index]);
                    }
                    lastIndex = index;
                    invalidate();
                }
            }
        }else{
            lastIndex = -1;
            this.setBackground(new ColorDrawable(0x00000000));
            invalidate();
            if(overlayText!=null){
                overlayText.setVisibility(INVISIBLE);
            }
        }
        // Returning true consumes the gesture, so the later move and up events reach this view.
        return true;
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int hight = getHeight();
        int width = getWidth();
        // Integer division: with height 540 each slot is 20 pixels, and each label's baseline sits
        // at the bottom of its slot, 20 for "#" and 540 for "Z".
        int singleHight = hight / sSectionList.length;
        for(int i=0;i<sSectionList.length;i++){
              paint.setColor(Color.rgb(33,65,98));//字体颜色
              paint.setTypeface(Typeface.DEFAULT_BOLD);//字体风格
              paint.setAntiAlias(true);
              paint.setTextSize(20);
              if(lastIndex==i){//选中对应字母的效果
                  paint.setColor(Color.parseColor("#ffffff"));
                  paint.setFakeBoldText(true);
              }
              float xPos = width/2.0F - paint.measureText(sSectionList[i])/2;//字母x轴坐标
              float yPos = singleHight*i+singleHight;
              canvas.drawText(sSectionList[i], xPos, yPos, paint);//绘制字符串
              // The reset clears the highlight colour and fake bold, which is why every style
              // setting is applied again at the top of the loop.
              paint.reset();//重置画笔
        }
    }
    public void setOnLetterChangedListener(OnLetterChangedListener onLetterChangedListener) {
        this.letterChangedListener = onLetterChangedListener;
    }

    public void setTextView(TextView mTextDialog) {
        this.overlayText = mTextDialog;
    }
}
