/*
 * Downloads a document from a URL into the app cache and can show it in a TbsReaderView placed
 * inside this layout. loadPdf runs the download and file write on an IO thread and delivers the
 * resulting File on the main thread, showing and hiding a loading indicator when the view's
 * context is a BaseActivity. If openAfterLoad is set, onNext hands the file to openLocalPdf.
 * stopReader acts on the reader most recently created there.
 */
package jacky.widget;

import d.app.net.DownloadFileHandler;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.telrevex.pro.App;
import com.tencent.smtt.sdk.TbsReaderView;

import com.core.net.CaseApi;
import core.app.net.HttpClient;

import core.app.ui.base.BaseActivity;

import com.kit.log.LogUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import org.jetbrains.annotations.Nullable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import common.util.ToastUtils;

import java.io.File;

public class X5ReaderView extends FrameLayout {

    private Context context;
    private TbsReaderView readerView;

    public X5ReaderView(@NonNull Context context) {
        super(context);
        initContext(context);
    }

    public X5ReaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public X5ReaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }

    /**
     * 打开pdf并显示
     */
    public void openPdf(String url, String localName) {
        // Always opens after download and passes "pdf" as the suffix that openLocalPdf checks.
        loadPdf(url, localName, "pdf", true);
    }

    /**
     * 下载文件到缓存，按需打开显示
     * @param url  文件的url
     * @param localName  缓存所使用的本地文件名
     * @param fileSuffix  文件后缀名
     * @param openAfterLoad 加载完是否打开显示
     */
    public void loadPdf(String url, String localName, final String fileSuffix, final boolean openAfterLoad) {
        // A null or empty URL returns at once: no loading indicator, no toast, no download.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The target sits in the application cache directory under localName, whatever context
        // this view was built with.
        File target = new File(App.getInstance().getCacheDir(), localName);
        // The map step comes before observeOn, so writing the response to target runs on the IO
        // thread; only the Observer callbacks run on the main thread.
        HttpClient.create(CaseApi.class).downloadFile(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new DownloadFileHandler(target, false, null))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    public Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        if (getContext() instanceof BaseActivity) {
                            ((BaseActivity) getContext()).showLoading("加载中...");
                        }
                        // Kept so onComplete can dispose the subscription.
                        this.disposable = d;
                    }

                    @Override
                    public void onNext(File file) {
                        ToastUtils.show("下载结束");
                        // With openAfterLoad false the file is only cached and nothing is
                        // displayed.
                        if (openAfterLoad) {
                            openLocalPdf(file, fileSuffix);
                        }
                    }

                    private void hideLoading() {
                        if (getContext() instanceof BaseActivity) {
                            BaseActivity activity = (BaseActivity) getContext();
                            // Hiding is skipped once the activity is already finishing.
                            if (activity.isFinishing()) {
                                return;
                            }
                            activity.hideLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        // The toast falls back to the bare prefix when the error or its message is
                        // null.
                        ToastUtils.show("加载失败" + ((e != null && e.getMessage() != null) ? e.getMessage() : ""));
                        LogUtils.error(e);
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                        // onComplete follows onNext, so the indicator stays up until openLocalPdf
                        // has returned.
                        disposable.dispose();
                        disposable = null;
                    }
                });
    }

    /**
     * 结束阅读组件
     */
    public void stopReader() {
        // readerView is null until openLocalPdf has run, so an earlier call does nothing.
        if (readerView != null) {
            readerView.onStop();
        }
    }

    /**
     * 显示pdf,pdf来自于本地缓存
     */
    public void openLocalPdf(File file, String df) {
        // Each call builds a new reader, shown over this layout's views, and replaces the reference
        // kept for stopReader.
        readerView = new TbsReaderView(context, new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer integer, Object o, Object o1) {
                LogUtils.debug("tbs reader view callback", integer, o, o1);
            }
        });

        // preOpen with the file suffix decides whether the reader handles this type before any
        // file is opened.
        boolean support = readerView.preOpen(df, false);
        if (support) {
            File sf = App.getInstance().getExternalCacheDir();
            Bundle bundle = new Bundle();
            bundle.putString("filePath", file.getPath());
            // Uses the external cache when present and falls back to the internal cache when
            // getExternalCacheDir returns null.
            bundle.putString("tempPath", sf != null ? sf.getPath() : App.getInstance().getCacheDir().getPath());
            readerView.openFile(bundle);
            // The reader is attached only in the supported branch, after openFile, and fills the
            // whole layout.
            addView(readerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            ToastUtils.show("当前不支持打开pdf文件");
        }
    }

}
