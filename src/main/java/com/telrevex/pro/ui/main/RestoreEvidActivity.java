/*
 * Lists recoverable evidence files of one kind (video, image or screen) and lets the user open or
 * restore each one. Only one EvidenceLoader at a time is held in evidenceLoader, and the three tab
 * buttons swap it: each releases the old loader before creating and loading the new one. The
 * adapter asks the current loader who each file belongs to and passes restore requests to it. The
 * list is filled through updateFiles and removeItem. The first load waits for the storage write
 * permission result, and a denial closes the screen.
 */
package com.telrevex.pro.ui.main;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.JPushReceiver2;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.UserBean;

import core.app.ui.base.BaseActivity;
import com.app.ui.base.evidence.ImageEvidenceLoader;
import com.app.ui.base.evidence.EvidenceLoader;
import com.app.ui.base.evidence.ScreenEvidenceLoader;
import com.app.ui.base.evidence.VideoEvidenceLoader;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;
import common.util.CommonUtils;

import common.util.ToastUtils;
import common.utils.FileOpener;
import common.utils.FileSizeFormatter;
import com.toolkit.utils.TimeFormatter;

import java.io.File;
import java.util.LinkedList;

public class RestoreEvidActivity extends BaseActivity {
    /**
     * Request code for the single storage permission request made in initView.
     */
    private static final int storagePermissionRequestCode = 1;
    @BindView(R.id.restore_video)
    public View mBtnVideo;
    @BindView(R.id.restore_image)
    public View mBtnImage;
    @BindView(R.id.restore_screen)
    public View mBtnScreen;
    @BindView(R.id.tv_empty)
    public View  mVIewEmpty;
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    private EvidenceListAdapter adapter;
    public EvidenceLoader  evidenceLoader;

    @Override
    public int getLayoutId() {
        return R.layout.restore_evid_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Video is the default tab: its button is marked selected and a video loader is created,
        // but nothing loads until the permission result comes back granted.
        mBtnVideo.setSelected(true);
        evidenceLoader = new VideoEvidenceLoader(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter = new EvidenceListAdapter());
        // The header is the organisation name followed directly by the notary name, with no
        // separator between them.
        UserBean user = App.getCurrentUser();
        ((TextView) findViewById(R.id.evid_belong)).setText(user.getOrgName() + user.getNotaryName());
        CommonUtils.requestPermissions(this,storagePermissionRequestCode,Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    public void removeItem(int position){
        adapter.removeItem(position);
    }
    /**
     * Replaces the whole list, then shows the empty view only if the adapter holds nothing
     * afterwards, so passing an empty list shows it.
     */
    public void updateFiles(LinkedList<File> list){
        adapter.setData(list);

        mVIewEmpty.setVisibility(adapter.isEmpty()?View.VISIBLE:View.GONE);
    }
    @OnClick({R.id.restore_video,R.id.restore_image,R.id.restore_screen})
    public void onCLick(View view){
        switch (view.getId()){
            case R.id.restore_video:
                // Each tab case sets the three selection states, releases the current loader
                // before replacing it, then loads with the new one. Tapping the tab that is
                // already selected still releases the loader and reloads.
                mBtnVideo.setSelected(true);
                mBtnScreen.setSelected(false);
                mBtnImage.setSelected(false);
                evidenceLoader.release();
                evidenceLoader = new VideoEvidenceLoader(this);
                evidenceLoader.load();
                break;
            case R.id.restore_image:
                mBtnVideo.setSelected(false);
                mBtnScreen.setSelected(false);
                mBtnImage.setSelected(true);
                evidenceLoader.release();
                evidenceLoader = new ImageEvidenceLoader(this);
                evidenceLoader.load();
                break;
            case R.id.restore_screen:
                mBtnVideo.setSelected(false);
                mBtnScreen.setSelected(true);
                mBtnImage.setSelected(false);
                evidenceLoader.release();
                evidenceLoader = new ScreenEvidenceLoader(this);
                evidenceLoader.load();;
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        evidenceLoader.release();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loading needs every requested permission granted. Otherwise a toast asks the user to
        // enable storage permission in the permission settings, and the activity finishes.
        if(CommonUtils.isAllGranted(permissions,grantResults)){
            evidenceLoader.load();
        }else {
            ToastUtils.show("没有存储权限，不能进行下一步操作。请在权限管理界面开启！");
            finish();
        }
    }

    /**
     * Adapter over the evidence files. It listens to both buttons of every row itself and tells
     * them apart by view id in onClick.
     */
    public class EvidenceListAdapter extends BaseAdapter<File> implements View.OnClickListener {
        public LayoutInflater inflater;
        private EvidenceListAdapter() {
            inflater = RestoreEvidActivity.this.getLayoutInflater();
        }

        @Override
        public View createItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.restore_item, parent, false);
        }

        @Override
        public void bindItem(ViewHolder holder, File s, int position) {
            String path;
            // A file that no longer exists still gets a row: the size formatter receives null and
            // the time stays blank.
            boolean hasfile =  s.exists();
            holder.getTextView(R.id.evid_title).setText(s.getName());
            holder.getTextView(R.id.evid_size).setText(FileSizeFormatter.format(RestoreEvidActivity.this.getActivity(), hasfile?s:null));
            holder.getTextView(R.id.evid_time).setText(hasfile?TimeFormatter.format(s.lastModified()):"");
            TextView belongTextView = holder.getTextView(R.id.evid_belong);
            // Anything that is not a file maps to a video inside it named after itself, e.g.
            // directory /x/abc becomes /x/abc/abc.mp4. A missing entry also takes this branch,
            // since isFile is false for it.
            if(s.isFile()) path = s.getPath();
            else path = s.getPath()+ "/"+s.getName()+".mp4";
            View btnSee = holder.getView(R.id.btn_see);
            btnSee.setTag(path);
            btnSee.setOnClickListener(this);

            View btnRestore = holder.getView(R.id.restore);
            btnRestore.setTag(path);
            // The row position rides on the restore button under the key R.id.restore, next to the
            // path in the default tag, so onClick can hand both to the loader.
            btnRestore.setTag(R.id.restore,position);
            btnRestore.setOnClickListener(this);
            String beLongTo = evidenceLoader.getBelongTo(s.getName());
            // With no owner, restore shows only when the file exists. With an owner, the owner
            // label shows and restore turns INVISIBLE, which keeps its space in the row.
            if(TextUtils.isEmpty(beLongTo)){
                btnRestore.setVisibility(hasfile?View.VISIBLE:View.GONE);
                belongTextView.setVisibility(View.GONE);
            }else {
                belongTextView.setText("归属于："+beLongTo);
                belongTextView.setVisibility(View.VISIBLE);
                btnRestore.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            String path = (String) v.getTag();
            int id =  v.getId();
            switch (id){
                case R.id.btn_see:
                    // Paths under /data/ are not opened directly. An existing one calls
                    // JPushReceiver2.handleInternalData and shows a toast saying to view it later,
                    // while a missing one reloads the current loader's list.
                    if(path.startsWith("/data/")){
                        if(new File(path).exists()){
                            JPushReceiver2.handleInternalData();
                            ToastUtils.show("内部数据稍候查看");
                        }else {
                            evidenceLoader.load();
                        }

                    }else {
                        FileOpener.open(RestoreEvidActivity.this.getActivity(),new File(path),"");
                    }
                    break;
                case R.id.restore:
                    // A missing position tag ends the click without restoring anything.
                    Integer position = (Integer) v.getTag(R.id.restore);
                    if(position==null) return;
                    evidenceLoader.restore( position,path);
                    break;
            }

        }
    }
}
