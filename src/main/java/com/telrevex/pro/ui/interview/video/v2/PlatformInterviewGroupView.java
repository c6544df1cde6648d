/*
 * Lays out an interview video call screen: one large main video, a small picture pinned near the
 * top-right corner, a scrolling strip of the other participants, and a switch-camera button.
 * Participant state lives in the InterviewVideoStore passed to setDataStore. Each user's show mode
 * decides which child draws them. The public event methods update that store, then move users
 * between views through changeRenderPicture, which rebinds a view and asks InterviewVideoRender to
 * redraw. Children are attached and detached on demand, and measure and layout handle only the
 * children whose parent is currently this group. On tablets the strip runs down the left edge; on
 * phones it runs across the top.
 */
package com.telrevex.pro.ui.interview.video.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.ui.interview.video.service.bean.IntervieweeBean;
import com.zenvatro.log.Logger;
import com.zenvatro.util.AppUtil;

import java.util.List;
import java.util.Objects;

public class PlatformInterviewGroupView extends ViewGroup {

    public static final String TAG = "PlatformInterviewGroupView";

    /**
     * Assigned only in setDataStore and never in init, so setDataStore must run before
     * initUserList, insertUser, removeUser or any click handler reads it, or those throw
     * NullPointerException.
     */
    private InterviewVideoStore dataStore;
    private InterviewVideoV2View mainVideoView;
    private InterviewVideoV2View subVideoView;
    private ScrollableInterviewView scrollableInterviewView;
    private ImageView switchCameraButton;
    private InterviewVideoRender interviewVideoRender;

    public void setDataStore(InterviewVideoStore dataStore) {
        this.dataStore = dataStore;
        // Every constructor runs init first, so interviewVideoRender already exists here, and the
        // renderer then works on the same store as this view.
        interviewVideoRender.setDataStore(dataStore);
    }

    public PlatformInterviewGroupView(Context context) {
        super(context);
        init();
    }

    public PlatformInterviewGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlatformInterviewGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // Show modes: 0 = main (big) view, 1 = small floating view, 2 = scroll list
    private void init() {
        // Builds every child once without attaching any of them; insertUserView, initUserList and
        // the swap handlers attach them later according to each user's show mode.
        Context context = getContext();
        mainVideoView = new InterviewVideoV2View(context);
        mainVideoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mainVideoView.setMode(0);
        subVideoView = new InterviewVideoV2View(context);
        subVideoView.setMode(1);
        scrollableInterviewView = new ScrollableInterviewView(context);
        // Tapping the small view swaps its user with the main view's user, and nothing happens
        // unless both views are bound. Afterwards the camera button is attached only when the user
        // who moved into the main view is self.
        subVideoView.setOnClickListener(v -> {
            InterviewVideoUserInfoV2 subInterviewUser = subVideoView.getUserInfo();
            if (subInterviewUser == null) return;
            InterviewVideoUserInfoV2 mainInterviewUser = mainVideoView.getUserInfo();
            if (mainInterviewUser == null) return;
            changeRenderPicture(0, subInterviewUser, mainVideoView, true);
            changeRenderPicture(1, mainInterviewUser, subVideoView, true);
            if (subInterviewUser.isSelf()) {
                addWidget(switchCameraButton);
            } else {
                removeWidget(switchCameraButton);
            }
        });
        // Acts only while self sits in the strip (mode 2). Self moves into the main view, and the
        // former main user returns to the strip drawn into its own small view, set as its playing
        // view rather than rebound.
        scrollableInterviewView.setOnSelfClickListener(view -> {
            InterviewVideoUserInfoV2 mainUser = mainVideoView.getUserInfo();
            if (mainUser == null) return;
            InterviewVideoUserInfoV2 selfUser = dataStore.getSelfUser();
            if (selfUser.getShowMode() != 2) return;
            changeRenderPicture(0, selfUser, mainVideoView, true);
            changeRenderPicture(2, mainUser, mainUser.getSmallView(), false);
        });
        // The position is used directly as an index into the store, so the strip's tile order must
        // stay the same as the store's list order; removeUserView relies on this too.
        scrollableInterviewView.setOnItemClickListener(position -> {
            InterviewVideoUserInfoV2 scrollUser = dataStore.getUser(position);
            if (scrollUser.getShowMode() != 2) return;
            InterviewVideoUserInfoV2 mainUser = mainVideoView.getUserInfo();
            if (mainUser == null) return;
            changeRenderPicture(0, scrollUser, mainVideoView, true);
            changeRenderPicture(2, mainUser, mainUser.getSmallView(), false);
        });
        // Measure and layout branch on the same App.isPad check, so orientation and layout params
        // here must agree with onPadMeasure/onPhoneMeasure.
        if (App.isPad()){
            scrollableInterviewView.setOrientation(ScrollableInterviewView.VERTICAL);
            scrollableInterviewView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }else {
            scrollableInterviewView.setOrientation(ScrollableInterviewView.HORIZONTAL);
            scrollableInterviewView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // The floating view has a fixed 150x172 dp size, and the camera button below gets 60x60
        // dp; both are laid out over the main view rather than beside it.
        subVideoView.setLayoutParams(new LayoutParams(
                AppUtil.dip2px(context, 150),
                AppUtil.dip2px(context, 172)
        ));

        switchCameraButton = new ImageView(getContext());
        switchCameraButton.setLayoutParams(new LayoutParams(
                AppUtil.dip2px(getContext(), 60),
                AppUtil.dip2px(getContext(), 60)
        ));
        switchCameraButton.setImageResource(R.mipmap.ic_interview_camera_changed);

        interviewVideoRender = new InterviewVideoRender(scrollableInterviewView);
    }

    public void initUserList(List<IntervieweeBean> intervieweeBeanList) {
        // setMultiple tells the main view whether more than one user is in the store. Each user
        // then gets a strip tile plus whatever widget its mode needs; updateSelfView runs whatever
        // self's mode is.
        dataStore.initUserList(intervieweeBeanList);
        mainVideoView.setMultiple(dataStore.getSize() > 1);
        for (InterviewVideoUserInfoV2 userInfo : dataStore.getUserInfoList()) {
            insertUserView(userInfo);
        }
        InterviewVideoUserInfoV2 selfUser = dataStore.getSelfUser();
        if (selfUser.getShowMode() == 1) {
            addWidget(subVideoView);
            subVideoView.bindUser(selfUser);
        }
        scrollableInterviewView.updateSelfView(selfUser);
    }

    public void insertUser(IntervieweeBean user) {
        // A null result from the store means nothing was added, and no view changes.
        InterviewVideoUserInfoV2 insertUser = dataStore.insertIntervieweeBean(user);
        if (insertUser != null) {
            insertUserView(insertUser);
            // Only the step from one user to exactly two switches to the multi-user layout: the
            // user in the floating view moves into the strip (mode 2), drawn in its own small
            // view. Later insertions only add a strip tile.
            if (dataStore.getSize() == 2) {
                mainVideoView.setMultiple(true);
                InterviewVideoUserInfoV2 subUser = dataStore.getSubInterviewVideoUser();
                if (subUser != null) {
                    changeRenderPicture(2, subUser, subUser.getSmallView(), false);
                }
                if (dataStore.getSelfUser().getShowMode() == 0) {
                    mainVideoView.updateSwitchCamera();
                }
            }
        }
    }

    public void removeUser(String id) {
        // The index is read before removal so the strip tile at the same position can be dropped
        // afterwards; an unknown id returns early.
        int index = dataStore.getUserIndex(id);
        if (index == -1) return;
        // requireNonNull makes a null from remove fail at once instead of later inside
        // removeUserView.
        InterviewVideoUserInfoV2 removeUser = Objects.requireNonNull(dataStore.remove(id));
        removeUserView(index, removeUser);
        // When one user is left, the layout falls back to main plus floating view. If the removed
        // user was in the main view, self takes the main view and the remaining user goes to the
        // floating view. Otherwise the remaining user floats when self is in the main view, and
        // self floats if not. The camera button is attached only when self ends up in the main
        // view.
        if (dataStore.getSize() == 1) {
            mainVideoView.setMultiple(false);
            if (removeUser.getShowMode() == 0) {
                InterviewVideoUserInfoV2 selfUser = dataStore.getSelfUser();
                changeRenderPicture(0, selfUser, mainVideoView, true);
                removeWidget(switchCameraButton);

                InterviewVideoUserInfoV2 subUser = dataStore.getUser(0);
                changeRenderPicture(1, subUser, subVideoView, true);
            } else {
                InterviewVideoUserInfoV2 selfUser = dataStore.getSelfUser();
                if (selfUser.getShowMode() == 0) {
                    InterviewVideoUserInfoV2 subUser = dataStore.getUser(0);
                    changeRenderPicture(1, subUser, subVideoView, true);
                    addWidget(switchCameraButton);
                    mainVideoView.updateSwitchCamera();
                } else {
                    changeRenderPicture(1, selfUser, subVideoView, true);
                    removeWidget(switchCameraButton);
                }
            }
        }
    }

    public void leaveRoom(String userId) {
        // Marks a remote user as out of the room and not playing but keeps it in the store and
        // views; self and unknown ids are ignored.
        Logger.d(TAG + " leaveRoom:" + userId);
        InterviewVideoUserInfoV2 user = dataStore.getUser(userId);
        if (user != null && !user.isSelf()) {
            user.setRoom(false);
            user.setPlaying(false);
            user.updateRoomStatusView();
        }
    }

    /**
     * One listener serves the standalone button and the camera controls inside both video views.
     */
    public void setOnSwitchCameraClickListener(View.OnClickListener listener) {
        if (this.switchCameraButton != null) {
            this.switchCameraButton.setOnClickListener(listener);
        }
        mainVideoView.setOnSwitchCameraClickListener(listener);
        subVideoView.setOnSwitchCameraClickListener(listener);
    }

    public void setTRTCCloud(AbstractRTCPresenter rtcPresenter) {
        interviewVideoRender.setTRTCCloud(rtcPresenter);
    }

    public void setCurrentUser(String id, String name, String sign) {
        dataStore.setCurrentUser(id, name, sign);
    }

    public void enterRoom(String userId) {
        // Unknown ids are ignored. Only the in-room flag is set; the playing state is left to the
        // other update methods.
        Logger.d(TAG + " enterRoom:" + userId);
        int index = dataStore.getUserIndex(userId);
        if (index == -1) return;
        InterviewVideoUserInfoV2 userInfo = dataStore.getUser(index);
        userInfo.setRoom(true);
        userInfo.updateRoomStatusView();
    }

    public void updateUserAudioAvailable(String userId, boolean status) {
        InterviewVideoUserInfoV2 micUser = dataStore.getUser(userId);
        Logger.d(TAG + " updateUserAudioAvailable:" + userId + " available:" + status + " micUser:" + (micUser != null));
        if (micUser == null) return;
        // status is true when audio is available, so it is stored inverted as the mute flag.
        micUser.setMute(!status);
        micUser.updateUserMicView();
    }

    public void updateUserVideoAvailable(String userId, boolean status) {
        Logger.d(TAG + " updateUserVideoAvailable:" + userId + " available:" + status);
        InterviewVideoUserInfoV2 pictureUser = dataStore.getUser(userId);
        if (pictureUser == null) return;
        pictureUser.setPictureAvailable(status);
        pictureUser.updateVideoView();
        // For self, only the view state is refreshed; the renderer is asked to draw remote users
        // only.
        if (!pictureUser.isSelf()) {
            interviewVideoRender.render(pictureUser);
        }
    }

    public void updateUserLocation(String userId, String locationInfo) {
        InterviewVideoUserInfoV2 locationUser = dataStore.getUser(userId);
        if (locationUser == null) return;
        locationUser.setLocationInfo(locationInfo);
        locationUser.updateLocationView();
    }

    /**
     * Returns the main view's user, or null when the main view is unbound. When float mode is
     * turned off, the main view becomes that user's playing view again and is re-rendered before
     * the float flag is cleared.
     */
    public InterviewVideoUserInfoV2 setUserFloatMode(boolean isFloat) {
        InterviewVideoUserInfoV2 mainInterviewUser = mainVideoView.getUserInfo();
        if (mainInterviewUser == null) return null;
        if (!isFloat) {
            mainInterviewUser.setPlayingView(mainVideoView);
            interviewVideoRender.render(mainInterviewUser);
        }
        mainInterviewUser.setFloat(isFloat);
        return mainInterviewUser;
    }

    public void setDisableShowLocation(boolean disable){
        // Views are refreshed only when the store returns true from setDisableLocation.
        if(dataStore.setDisableLocation(disable)){
            updateAllLocationInfo();
        }
    }

    /**
     * Every user gets a strip tile whatever its mode; the mode then picks which widget is attached
     * and bound. Mode values other than 0, 1 and 2 add only the tile.
     */
    public void insertUserView(InterviewVideoUserInfoV2 userInfo) {
        scrollableInterviewView.addUser(userInfo);
        switch (userInfo.getShowMode()) {
            case 0:
                addWidget(mainVideoView);
                mainVideoView.bindUser(userInfo);
                break;
            case 1:
                addWidget(subVideoView);
                subVideoView.bindUser(userInfo);
                break;
            case 2:
                // Only the call that first attaches the strip detaches the camera button and
                // floating view, because the multi-user layout has neither; later mode-2 users
                // leave them alone.
                if (addWidget(scrollableInterviewView)) {
                    removeWidget(switchCameraButton);
                    removeWidget(subVideoView);
                }
                break;
        }
    }

    /**
     * Expects the store to have removed the user already, so getSize counts the users left. With
     * one or none left, the floating view returns and the strip is detached; otherwise only
     * rendering of the removed user stops.
     */
    public void removeUserView(int index, InterviewVideoUserInfoV2 userInfo) {
        scrollableInterviewView.removeIndex(index);
        if (dataStore.getSize() <= 1) {
            Logger.d("removeUserView 2 addWidget subVideoView no updateCanvas");
            addWidget(subVideoView);
            removeScrollableInterviewView();
        } else {
            interviewVideoRender.stopRender(userInfo);
        }
    }

    private void removeScrollableInterviewView() {
        this.removeWidget(scrollableInterviewView);
    }

    public void updateAllLocationInfo() {
        mainVideoView.updateLocation();
        subVideoView.updateLocation();
        scrollableInterviewView.updateLocation();
    }

    /**
     * The mode is set first so bindUser and updateVideoView see the new placement. With isRender
     * true the target view (main or floating) is bound to the user. With false the view only
     * becomes the user's playing view (its own strip tile) without rebinding. Rendering follows in
     * both cases.
     */
    private void changeRenderPicture(int mode, InterviewVideoUserInfoV2 userInfo, InterviewVideoV2View view, boolean isRender) {
        userInfo.setShowMode(mode);
        if (isRender) {
            view.bindUser(userInfo);
        } else {
            userInfo.setPlayingView(view);
        }

        userInfo.updateVideoView();
        interviewVideoRender.render(userInfo);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no attached children the group takes no space.
        if (getChildCount() == 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        if (App.isPad()) {
            onPadMeasure(widthMeasureSpec, heightMeasureSpec);
        }else {
            onPhoneMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The strip is measured first because the main view gets the height left over. For example,
     * with a 2000px tall parent and a 300px strip, the main view gets an exact 1700px height spec.
     * The floating view and button are measured against the full parent spec since they overlay
     * the main view.
     */
    private void onPhoneMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        boolean hasScrollableInterviewView = shouldLayout(scrollableInterviewView);
        if (hasScrollableInterviewView) {
            scrollableInterviewView.measure(
                    getChildMeasureSpec(widthMeasureSpec, 0, scrollableInterviewView.getLayoutParams().width),
                    getChildMeasureSpec(heightMeasureSpec, 0, scrollableInterviewView.getLayoutParams().height)
            );
        }
        if (shouldLayout(mainVideoView)) {
            if (hasScrollableInterviewView) {
                mainVideoView.measure(
                        getChildMeasureSpec(widthMeasureSpec, 0, mainVideoView.getLayoutParams().width),
                        getChildMeasureSpec(
                                MeasureSpec.makeMeasureSpec(heightSize - scrollableInterviewView.getMeasuredHeight(), MeasureSpec.EXACTLY), 0,
                                mainVideoView.getLayoutParams().height)
                );
            } else {
                mainVideoView.measure(
                        getChildMeasureSpec(widthMeasureSpec, 0, mainVideoView.getLayoutParams().width),
                        getChildMeasureSpec(heightMeasureSpec, 0, mainVideoView.getLayoutParams().height)
                );
            }
        }
        if (shouldLayout(subVideoView)) {
            subVideoView.measure(
                    getChildMeasureSpec(widthMeasureSpec, 0, subVideoView.getLayoutParams().width),
                    getChildMeasureSpec(heightMeasureSpec, 0, subVideoView.getLayoutParams().height)
            );
        }
        if (switchCameraButton != null && shouldLayout(switchCameraButton)) {
            switchCameraButton.measure(
                    getChildMeasureSpec(widthMeasureSpec, 0, switchCameraButton.getLayoutParams().width),
                    getChildMeasureSpec(heightMeasureSpec, 0, switchCameraButton.getLayoutParams().height)
            );
        }
        // Takes the spec sizes whatever the spec mode, so this group fills its bounds even under
        // wrap_content.
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec)
        );
    }

    /**
     * Same scheme as the phone case but on width. For example, a 2400px wide parent with a 400px
     * strip gives the main view an exact 2000px width spec.
     */
    private void onPadMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        boolean hasScrollableInterviewView = shouldLayout(scrollableInterviewView);
        if (hasScrollableInterviewView) {
            scrollableInterviewView.measure(
                    getChildMeasureSpec(widthMeasureSpec, 0, scrollableInterviewView.getLayoutParams().width),
                    getChildMeasureSpec(heightMeasureSpec, 0, scrollableInterviewView.getLayoutParams().height)
            );
        }
        if (shouldLayout(mainVideoView)) {
            if (hasScrollableInterviewView) {
                mainVideoView.measure(
                        getChildMeasureSpec(
                                MeasureSpec.makeMeasureSpec(widthSize - scrollableInterviewView.getMeasuredWidth(), MeasureSpec.EXACTLY), 0,
                                mainVideoView.getLayoutParams().width),
                        getChildMeasureSpec(heightMeasureSpec, 0, mainVideoView.getLayoutParams().height)
                );
            } else {
                mainVideoView.measure(
                        getChildMeasureSpec(widthMeasureSpec, 0, mainVideoView.getLayoutParams().width),
                        getChildMeasureSpec(heightMeasureSpec, 0, mainVideoView.getLayoutParams().height)
                );
            }
        }
        if (shouldLayout(subVideoView)) {
            subVideoView.measure(
                    getChildMeasureSpec(widthMeasureSpec, 0, subVideoView.getLayoutParams().width),
                    getChildMeasureSpec(heightMeasureSpec, 0, subVideoView.getLayoutParams().height)
            );
        }
        if (switchCameraButton != null && shouldLayout(switchCameraButton)) {
            switchCameraButton.measure(
                    getChildMeasureSpec(widthMeasureSpec, 0, switchCameraButton.getLayoutParams().width),
                    getChildMeasureSpec(heightMeasureSpec, 0, switchCameraButton.getLayoutParams().height)
            );
        }
        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec)
        );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // l, t, r and b are ignored; positions come only from the measured sizes of the attached
        // children.
        if (App.isPad()){
            onPadLayout();
        }else {
            onPhoneLayout();
        }
    }

    private void onPhoneLayout(){
        boolean hasScrollableInterviewView = shouldLayout(scrollableInterviewView);
        if (hasScrollableInterviewView) {
            scrollableInterviewView.layout(0, 0, scrollableInterviewView.getMeasuredWidth(), scrollableInterviewView.getMeasuredHeight());
        }
        // The main view and the overlays start below the strip, or at 0 without it.
        int top = hasScrollableInterviewView ? scrollableInterviewView.getMeasuredHeight() : 0;
        if (shouldLayout(mainVideoView)) {
            mainVideoView.layout(0, top, mainVideoView.getMeasuredWidth(), top + mainVideoView.getMeasuredHeight());
        }
        boolean hasVideoView = shouldLayout(subVideoView);
        final int margin = AppUtil.dip2px(getContext(), 15);
        int right = getMeasuredWidth() - margin;
        if (hasVideoView) {
            int curRight = right - subVideoView.getMeasuredWidth();
            // The floating view sits one margin in from the right edge and one margin below the
            // main view's top.
            subVideoView.layout(curRight, top + margin, curRight + subVideoView.getMeasuredWidth(), top + subVideoView.getMeasuredHeight() + margin);
        }
        if (switchCameraButton != null && shouldLayout(switchCameraButton)) { //切换摄像头按钮布局
            // With a margin of 45px (15 dp at density 3), top 300 and a 516px floating view, the
            // button's top is 300 + 516 + 90 = 906. Without the floating view it is top + 45.
            int newTop = top + (hasVideoView ? subVideoView.getMeasuredHeight() + margin * 2 : margin);
            int newRight = right - switchCameraButton.getMeasuredWidth();
            switchCameraButton.layout(newRight, newTop, newRight + switchCameraButton.getMeasuredWidth(), newTop + switchCameraButton.getMeasuredHeight());
        }
    }

    private void onPadLayout(){
        boolean hasScrollableInterviewView = shouldLayout(scrollableInterviewView);
        if (hasScrollableInterviewView) {
            scrollableInterviewView.layout(0, 0, scrollableInterviewView.getMeasuredWidth(), scrollableInterviewView.getMeasuredHeight());
        }
        // The main view starts right of the strip, or at 0 without it.
        int left = hasScrollableInterviewView ? scrollableInterviewView.getMeasuredWidth() : 0;
        if (shouldLayout(mainVideoView)) {
            mainVideoView.layout(left, 0, left + mainVideoView.getMeasuredWidth(), mainVideoView.getMeasuredHeight());
        }
        boolean hasVideoView = shouldLayout(subVideoView);
        final int margin = AppUtil.dip2px(getContext(), 15);
        // The right edge subtracts both the margin and the strip width. For example, a width of
        // 2400, a margin of 30 and a 400px strip give 1970.
        int right = getMeasuredWidth() - margin - left;
        if (hasVideoView) {
            int curRight = right - subVideoView.getMeasuredWidth();
            subVideoView.layout(curRight, margin, curRight + subVideoView.getMeasuredWidth(), margin + subVideoView.getMeasuredHeight());
        }
        if (switchCameraButton != null && shouldLayout(switchCameraButton)) { //切换摄像头按钮布局
            int newTop = hasVideoView ? margin * 2 + subVideoView.getMeasuredHeight() : margin;
            int newRight = right - switchCameraButton.getMeasuredWidth();
            switchCameraButton.layout(newRight, newTop, newRight + switchCameraButton.getMeasuredWidth(), newTop + switchCameraButton.getMeasuredHeight());
        }
    }

    /**
     * Serves throughout as the attached test: true only when the view is a direct child of this
     * group right now.
     */
    public boolean shouldLayout(View view) {
        return view != null && view.getParent() == this;
    }

    /**
     * Returns true only when the widget was attached by this call, and false for null or an
     * already attached widget. This is how insertUserView detects the first attach of the strip.
     */
    public boolean addWidget(View widget) {
        if (widget == null) return false;
        if (shouldLayout(widget)) return false;
        this.addView(widget);
        return true;
    }

    /**
     * Returns true only when the widget was attached and has now been detached.
     */
    public boolean removeWidget(View widget) {
        if (widget == null) return false;
        if (shouldLayout(widget)) {
            this.removeView(widget);
            return true;
        }
        return false;
    }

    public Bitmap getMainVideoBitmap() {
        // Passes the main view's bitmap through from getBitmap.
        return mainVideoView == null ? null : mainVideoView.getBitmap();
    }

}
