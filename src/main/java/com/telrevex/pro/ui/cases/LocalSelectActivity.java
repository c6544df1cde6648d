/*
 * Lets the user pick images from the device's media store, up to a limit the caller passes in, and
 * returns their paths. initView reads that limit from the "index" extra, builds a 4-column grid, a
 * group list and a preview pager, then loads every image grouped by its parent folder name, plus
 * an all-images group. Grid taps and the preview checkbox both go through toggleSelection. It
 * enforces the limit and a size cap, and sends HEIF files through a confirm dialog and a
 * background conversion before adding them. On btnOk, any remaining HEIF paths are replaced
 * through heifToJpg, and a non-empty selection is returned under the "images" extra.
 */
package com.telrevex.pro.ui.cases;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.R;

import core.app.dialog.DialogBuilder;
import core.app.ui.base.BaseActivity;
import app.common.adapter.BaseAdapter;
import core.widget.adapter.BasePagerAdapter;
import core.widget.adapter.OffsetItemDecoration;
import com.common.adapter.ViewHolder;
import app.support.util.DensityUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import support.util.ImageLoader;
import common.utils.ImageUtils;
import common.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 选择手机的图片
 */
public class LocalSelectActivity extends BaseActivity {

  @BindView(R.id.title)
  public TextView mTitleView;

  @BindView(R.id.checkbox)
  public CheckBox mCheckBox;

  @BindView(R.id.preview_view)
  public TextView mTextPreview;

  @BindView(R.id.recycler_view)
  public RecyclerView mRecyclerView;

  /**
   * The group picker overlay, shown by tapping the title and hidden by tapping its own layout or
   * pressing back.
   */
  @BindView(R.id.layout)
  public View mGroupView;

  @BindView(R.id.select_dialog_listview)
  public RecyclerView mGroupList;

  /**
   * The full-size preview overlay. onBackPressed checks it first, so back closes the preview
   * before anything else.
   */
  @BindView(R.id.layoutInfo)
  public View mLargeView;

  @BindView(R.id.viewpager)
  public ViewPager mViewPager;

  /**
   * 可以选择的最大数
   */
  public int maxCount;

  /**
   * 本地图片列表，分组
   */
  public Map<String, List<String>> photoGroups;

  /**
   * 选中的列表
   */
  public LinkedList<String> selectedPaths;

  /**
   * 布局填充
   */
  public LayoutInflater inflater;

  @BindView(R.id.btnOk)
  public TextView mTextSelect;

  public ImageGridAdapter imageAdapter;

  public GroupListAdapter groupAdapter;

  public ImagePagerAdapter pagerAdapter;


  /**
   * True when the pager shows the selection and false when it shows the current group. In preview
   * mode, unchecking the last selected page closes the overlay.
   */
  public boolean previewMode = false;

  @Override
  public void initView(Bundle savedInstanceState) {
    inflater = getLayoutInflater();
    selectedPaths = new LinkedList<>();
    // A missing extra gives 0, which makes toggleSelection reject every add with the limit toast.
    maxCount = getIntent().getIntExtra("index", 0);
    mTextSelect.setText(String.format(Locale.CHINESE, "完成(0/%d)", maxCount));
    // setupViews must run first, because loadLocalImages feeds the adapters it creates.
    setupViews();
    loadLocalImages();
  }

  /**
   * Maps the camera and screenshot folder names to local labels. Every other key, including the
   * all-images title, is shown as it is.
   */
  private String getDisplayName(String group) {
    if ("Camera".equals(group) || "DCIM".equals(group)) {
      return "相机";
    }
    if ("Screenshots".equals(group)) {
      return "截屏";
    }
    return group;
  }

  private void setupViews() {
    // 展示图片的列表
    int dis = DensityUtils.dp2px(this, 2f);
    OffsetItemDecoration offsetDecoration = new OffsetItemDecoration(dis, dis);
    // 设置大小
    offsetDecoration.setOffsets(dis, dis, dis, dis);
    // 添加分隔
    mRecyclerView.addItemDecoration(offsetDecoration);
    // 一行4个
    mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
    // 图片列表适配器
    imageAdapter = new ImageGridAdapter();
    mRecyclerView.setAdapter(imageAdapter);
    // 分组的列表
    mGroupList.setLayoutManager(new LinearLayoutManager(this));
    groupAdapter = new GroupListAdapter();
    mGroupList.setAdapter(groupAdapter);

    // 预览展示的列表
    pagerAdapter = new ImagePagerAdapter();
    mViewPager.setAdapter(pagerAdapter);
    // Keeps the checkbox in step with whether the page now shown is in the selection.
    mViewPager.addOnPageChangeListener(
        new ViewPager.OnPageChangeListener() {
          @Override
          public void onPageSelected(int position) {
            boolean s = selectedPaths.contains(pagerAdapter.getPageItem(position));
            mCheckBox.setChecked(s);
          }

          @Override
          public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

          @Override
          public void onPageScrollStateChanged(int state) {}
        });

    // 点击选择个数
    mCheckBox.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            int currentItem = mViewPager.getCurrentItem();
            String path = pagerAdapter.getPageItem(currentItem);
            // toggleSelection returns false only when an add is rejected. The click has already
            // ticked the box by then, so the else branch unticks it. It returns true on removal,
            // on an add, and when the HEIF dialog opens.
            if (toggleSelection(path)) {
              // With an empty selection there is nothing left to preview, so back is used to close
              // the visible preview overlay.
              if (previewMode && selectedPaths.isEmpty()) {
                onBackPressed();
              } else {
                pagerAdapter.refresh();
                if (previewMode) {
                  mCheckBox.setChecked(true);
                }
              }
            } else {
              mCheckBox.setChecked(false);
            }
          }
        });
  }

  /**
   * Removing an item is always allowed, even at the limit. For example, with maxCount 9 and 9
   * selected, tapping an unselected image shows the toast and returns false, while tapping a
   * selected one removes it.
   */
  private boolean toggleSelection(String path) {
    if (selectedPaths.contains(path)) {
      selectedPaths.remove(path);
    } else {
      // 不能超过最大数
      if (selectedPaths.size() >= maxCount) {
        ToastUtils.show("最多只可以选择" + maxCount + "张");
        return false;
      }

      // 不能超过最大文件大小（15MB）
      File file = new File(path);
      // 15728640 bytes is 15 × 1024 × 1024, the 15MB cap. File.length returns 0 for a file that
      // does not exist, so such a path passes this check.
      if (file.length() > 15728640L) {
        ToastUtils.show("图片文件大小超过限制");
        return false;
      }

      // A HEIF path is not added yet. It joins the selection only after the user confirms and
      // convertAndAddPath gets a non-empty result.
      if (ImageUtils.isHeif(path)) {
        // 如果是heif文件，而且文件数量还没超过限制，弹窗提示是否将图片转换为jpg
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle("温馨提示").setMessage("您当前选择的是HEIF文件，需要转换为JPG格式才可提交").setPositiveButton("转换", (dialog, which) -> onHeifConfirmed(path, dialog, which));
        builder.show(getActivity());
      } else {
        selectedPaths.add(path);
      }
    }

    refreshCounts();
    return true;
  }

  /**
   * 刷新数字
   */
  private void refreshCounts() {
    // Every visible badge shows its position in selectedPaths, so a removal renumbers the others.
    // For example, with a, b and c selected, removing a changes b's badge from 2 to 1, which is
    // why the whole grid is refreshed.
    imageAdapter.notifyDataSetChanged();
    int size = selectedPaths.size();
    mTextSelect.setText(String.format(Locale.CHINESE, "完成(%d/%d)", size, maxCount));
    mTextPreview.setText(String.format(Locale.CHINESE, "预览(%d)", size));
  }

  /**
   * Handler for the dialog's positive button. It passes only the path on.
   */
  private void onHeifConfirmed(String path, DialogInterface dialog, int which) {
    convertAndAddPath(path);
  }

  private void convertAndAddPath(String path) {
    // Conversion runs on the io scheduler, and the result is handled on the main thread. On
    // success the original path, not the returned string, is added to the selection. btnOk later
    // maps HEIF paths through heifToJpg.
    Observable.<String>create(emitter -> convertFile(path, emitter))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<String>() {
          @Override
          public void accept(String s) throws Exception {
            if (TextUtils.isEmpty(s)) {
              ToastUtils.show("文件转换失败");
            } else {
              selectedPaths.add(path);
              refreshCounts();
            }
          }
        }, throwable -> ToastUtils.show("文件转换失败"));
  }

  /**
   * An exception from convertHeif goes to the error consumer. RxJava 2 also rejects a null onNext
   * value as an error, so a null result ends up on the failure toast too.
   */
  private void convertFile(String path, ObservableEmitter emitter) throws Exception {
    emitter.onNext(ImageUtils.convertHeif(getActivity(), path));
    emitter.onComplete();
  }

  // 加载本地图片生成分组
  private void loadLocalImages() {
    // Asks the media scanner to scan the external storage root. The broadcast is asynchronous, so
    // files found by that scan may not appear in the query just below.
    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    Uri contentUri = Uri.fromFile(Environment.getExternalStorageDirectory());
    mediaScanIntent.setData(contentUri);
    sendBroadcast(mediaScanIntent);
    // 获取图片信息，按时间降序
    photoGroups = new ArrayMap<>();
    List<String> allPhotoList = new ArrayList<>();
    // Only the DATA column is requested, so column 0 of each row is the file path.
    String[] IMAGE_PROJECTION = {MediaStore.Images.Media.DATA};
    ContentResolver contentResolver = getContentResolver();
    Cursor cur = contentResolver.query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        IMAGE_PROJECTION,
        null,
        null,
        "date_modified desc");
    // If the query returns null, the method returns early, leaving photoGroups empty, the title
    // unset and both lists without data.
    if (cur == null) {
      return;
    }
    // 分组
    String firstGroup = null;
    while (cur.moveToNext()) {
      String path = cur.getString(0);
      // Groups are keyed only by the parent folder's name, so same-named folders in different
      // places merge into one group.
      String parentFile = new File(path).getParentFile().getName();
      if (firstGroup == null) {
        firstGroup = parentFile;
      }
      // Rows arrive newest first, and appending keeps every group list, and the all list, in that
      // order.
      List<String> groupList = photoGroups.get(parentFile);
      if (groupList == null) {
        groupList = new LinkedList<>();
      }
      groupList.add(path);
      // 全部列表
      allPhotoList.add(path);
      photoGroups.put(parentFile, groupList);
    }

    String allTitle = getString(R.string.photo_all_pic);
    // If a folder has the same name as this title, its list is replaced by the full list.
    photoGroups.put(allTitle, allPhotoList);
    cur.close();
    // 默认展示全部图片
    mTitleView.setText(allTitle);
    imageAdapter.setData(photoGroups.get(allTitle));
    // ArrayMap orders its keys by hash code, so the group list follows that order rather than the
    // order of insertion.
    groupAdapter.setData(photoGroups.keySet());
  }

  /**
   * 展示图片列表的适配器
   */
  public class ImageGridAdapter extends BaseAdapter<String> implements View.OnClickListener {

    /**
     * 缩略图大小
     */
    public int thumbSize;

    /**
     * Each thumbnail is a quarter of the screen width; for example, a 1080-pixel-wide screen gives
     * 270-pixel squares.
     */
    public ImageGridAdapter() {
      DisplayMetrics dm = getResources().getDisplayMetrics();
      // 用屏幕的宽度决定
      thumbSize = dm.widthPixels / 4;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Opens the preview on the tapped image within the current group. previewMode is false, so
      // unchecking a page does not close the overlay.
      previewMode = false;
      pagerAdapter.setPages(getData());
      mViewPager.setCurrentItem(position);
      mLargeView.setVisibility(View.VISIBLE);
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
      return inflater.inflate(R.layout.local_image_item, parent, false);
    }

    @Override
    public void bindItem(ViewHolder holder, String s, int position) {
      // 图片
      ImageView logo = holder.getImageView(R.id.logo);
      // 编号背景
      ImageView notification = holder.getImageView(R.id.notification_background);
      // 选择数量
      TextView selectNum = (TextView) holder.getView(R.id.select_num);
      // 调整大小
      adjustSize(logo);
      // 加载图片
      ImageLoader.load(getActivity(), logo, s);
      View layoutBtn = holder.getView(R.id.layout_btn);
      layoutBtn.setOnClickListener(this);
      layoutBtn.setTag(s);
      // indexOf gives the 0-based place in selection order. For example, the third image selected
      // has index 2 and shows the badge "3", while -1 means not selected.
      int num = selectedPaths.indexOf(s);
      if (num == -1) {
        selectNum.setText("");
        notification.setBackgroundResource(R.drawable.btn_white_round_border_selector);
      } else {
        selectNum.setText(String.valueOf(num + 1));
        notification.setBackgroundResource(R.drawable.bg_blue_recording_btn_round);
      }
    }

    private void adjustSize(ImageView image) {
      FrameLayout.LayoutParams t = (FrameLayout.LayoutParams) image.getLayoutParams();
      // Sets the image to a thumbSize square, and only changes the params when the width differs.
      if (t.width != thumbSize) {
        t.width = thumbSize;
        t.height = thumbSize;
      }
    }

    @Override
    public void onClick(View v) {
      // bindItem sets the tag to the item's path. An untagged view is ignored.
      Object tag = v.getTag();
      if (tag == null) {
        return;
      }
      toggleSelection((String) tag);
    }
  }

  /**
   * 分组适配器
   */
  public class GroupListAdapter extends BaseAdapter<String> {

    private GroupListAdapter() {}

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
      return inflater.inflate(R.layout.local_group_item, parent, false);
    }

    @Override
    public void bindItem(ViewHolder holder, String s, int position) {
      // Keys come from photoGroups.keySet, so get returns a list for each bound item.
      int num = photoGroups.get(s).size();
      TextView text = (TextView) holder.getView(R.id.text);
      text.setText(getDisplayName(s) + "(" + num + ")");
      // 取第一个作为图标
      if (num > 0) {
        String path = photoGroups.get(s).get(0);
        ImageView logoImageView = holder.getImageView(R.id.logo);
        ImageLoader.load(getActivity(), logoImageView, path);
      }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // 点击了切换图片列表
      String g = (String) getItem(position);
      // Switching groups changes only the grid and the title. The selection is kept across groups.
      mTitleView.setText(getDisplayName(g));
      imageAdapter.setData(photoGroups.get(g));
      // 关闭分组选择
      mGroupView.setVisibility(View.GONE);
    }
  }

  public class ImagePagerAdapter extends BasePagerAdapter<String> {

    private ImagePagerAdapter() {}

    @Override
    public View instantiateView(ViewGroup container, int position) {
      // Each page builds a new ImageView and loads the image path at that position into it.
      ImageView image = new ImageView(container.getContext());
      ImageLoader.load(getActivity(), image, getPageItem(position));
      return image;
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.local_select_activity;
  }

  @Override
  public boolean isTitleBarVisible() {
    return false;
  }

  @Override
  public void onBackPressed() {
    // Back closes the preview first, then the group picker, and finishes the activity only when
    // both are hidden.
    if (mLargeView.getVisibility() == View.VISIBLE) {
      mLargeView.setVisibility(View.GONE);
    } else if (mGroupView.getVisibility() == View.VISIBLE) {
      mGroupView.setVisibility(View.GONE);
    } else {
      finish();
    }
  }

  @OnClick({R.id.btnOk, R.id.layout, R.id.back, R.id.preview_view, R.id.title})
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.preview_view:
        // With nothing selected, the preview tap does nothing.
        if (!selectedPaths.isEmpty()) {
          previewMode = true;
          // 切换成预览列表
          mLargeView.setVisibility(View.VISIBLE);
          pagerAdapter.setPages(selectedPaths);
          mViewPager.setCurrentItem(0);
          // Preview starts on the first selected path, which is selected by definition, so the box
          // starts ticked.
          mCheckBox.setChecked(true);
        }
        break;
      case R.id.btnOk:
        // 关闭了
        if (!selectedPaths.isEmpty()) {
          // 返回
          for (int i = 0; i < selectedPaths.size(); i++) {
            // HEIF格式，转换
            String path = selectedPaths.get(i);
            // heifToJpg runs on the main thread inside the click handler. Each path is replaced in
            // place, so the result holds the converted paths.
            if (ImageUtils.isHeif(path)) {
              selectedPaths.set(i, ImageUtils.heifToJpg(path));
            }
          }
          Intent intent = new Intent();
          // LinkedList is Serializable, so the list travels through the Serializable extra
          // overload under the key "images".
          intent.putExtra("images", selectedPaths);
          setResult(RESULT_OK, intent);
        }
        // With an empty selection no result is set, so the caller receives the default
        // RESULT_CANCELED.
        finish();
        break;
      case R.id.title:
        // 展示了图片分组
        mGroupView.setVisibility(View.VISIBLE);
        break;
      case R.id.layout:
        // Tapping the group overlay's own layout hides it.
        mGroupView.setVisibility(View.GONE);
        break;
      case R.id.back:
        onBackPressed();
        break;
      default:
        break;
    }
  }
}
