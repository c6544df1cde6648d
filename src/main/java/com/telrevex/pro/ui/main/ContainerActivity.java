/*
 * Hosts one full-screen page chosen by the launching Intent: a nonzero "index" extra goes to
 * selectTab, otherwise the "type" string goes to openComponent, and both place a fragment into
 * R.id.layout_container. Two helpers may be created along the way and then receive the activity's
 * callbacks. An embedded FlutterFragment gets back presses, new intents, permission results,
 * memory trims and leave hints. An NfcHelper stored as caseController gets activity results,
 * pause/resume, permission results and release. Each forward checks its field for null, since a
 * page may create neither.
 */
package com.telrevex.pro.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telrevex.pro.R;
import com.telrevex.pro.ui.order.NotaryCheckFragment;

import common.core.module.LocationHelper;
import core.app.ui.base.BaseActivity;
import core.app.common.ui.cases.reader.NfcHelper;
import core.app.router.PageRouter;
import com.lib.util.ActivityNavigator;

import io.flutter.embedding.android.FlutterFragment;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ContainerActivity extends BaseActivity {
    /**
     * Created only by the case branches; it stays null otherwise, which is why every forward below
     * is null-guarded.
     */
    private NfcHelper caseController;
    /**
     * Set only by the Flutter branches; while non-null it takes over back handling.
     */
    private FlutterFragment flutterFragment;

    /**
     * The index must be nonzero to be honoured: initView treats 0, which is also the default when
     * the extra is missing, as "use the type extra instead".
     */
    public static void startWithIndex(Context context, int index) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    public static void startWithComponent(Context context, String componentName) {
        // These two components open router pages directly and never start this activity.
        if ("EVIDENCE_CASE".equals(componentName)) {
            PageRouter.open(context, "allCase");
            return;
        }
        if ("PRE_CA_ORDER".equals(componentName)) {
            PageRouter.open(context, "notaryOrderPage");
            return;
        }
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("type", componentName);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.container_activity;
    }

    /**
     * Makes the fragment tagged "flutter_fragment" the only visible one, creating it on first use,
     * and returns it.
     */
    private FlutterFragment attachFlutterFragment(@NonNull FragmentActivity fragmentActivity) {
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragmentByTag = fragmentManager.findFragmentByTag("flutter_fragment");

        // Hides every other fragment in one transaction so only the Flutter page shows; a fragment
        // added below is not in this list yet, so this loop never hides it.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment == null) {
                    continue;
                }
                if (fragment == fragmentByTag)
                    transaction.show(fragment);
                else
                    transaction.hide(fragment);
            }
        }
        if (fragmentByTag == null) {
            // The router's "feedback" page becomes the Flutter fragment; the cast at the return
            // needs the router to hand back a FlutterFragment, or a ClassCastException follows.
            fragmentByTag = PageRouter.createFragment(this, "feedback", null);
            transaction.add(R.id.layout_container, fragmentByTag, "flutter_fragment");
        }
        // Commits even if state was already saved, accepting that the change can be lost when the
        // activity is restored.
        transaction.commitAllowingStateLoss();
        return (FlutterFragment) fragmentByTag;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Example: startWithIndex(ctx, 1) gives index 1, so selectTab(1) attaches the Flutter
        // page; startWithComponent(ctx, "1") leaves index 0 and reaches the same branch through
        // openComponent.
        int index = getIntent().getIntExtra("index", 0);
        if (index == 0) {
            openComponent(getIntent().getStringExtra("type"));
        } else {
            selectTab(index);
        }
    }

    public void selectTab(int id) {
        switch (id) {
            // Plain 1 is the Flutter page; the other cases are view IDs, so a caller can pass a
            // button's ID.
            case 1:
                flutterFragment = attachFlutterFragment(this);
                break;
            case R.id.btn_apply:
                ActivityNavigator.replaceFragment(this, NotaryBeforeFragment.class, R.id.layout_container);
                break;
            case R.id.btn_check:
                ActivityNavigator.replaceFragment(this, NotaryCheckFragment.class, R.id.layout_container);
                break;
            case R.id.btn_case:
                // The controller is created alongside the case list so that later results and
                // lifecycle callbacks reach it.
                caseController = new NfcHelper(this);
                ActivityNavigator.replaceFragment(this, AllCaseFragment.class, R.id.layout_container);
                break;
        }
    }

    public void openComponent(String type) {
        // startWithComponent sends "EVIDENCE_CASE" and "PRE_CA_ORDER" to the router, so those
        // branches here run only for Intents that set "type" some other way; any unlisted type
        // adds no fragment.
        switch (type) {
            case "EVIDENCE_CASE":
                caseController = new NfcHelper(this);
                ActivityNavigator.replaceFragment(this, AllCaseFragment.class, R.id.layout_container);
                break;
            case "1":
                flutterFragment = attachFlutterFragment(this);
                break;
            case "PRE_CA_ORDER":
                ActivityNavigator.replaceFragment(this, NotaryBeforeFragment.class, R.id.layout_container);
                break;
        }
    }

    @Override
    public boolean isTranslucent() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != caseController) {
            caseController.handleResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // While the Flutter page exists, back goes only to it and super is not called, so the
        // activity is not finished here.
        if (flutterFragment != null) {
            flutterFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != caseController) {
            caseController.release();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (flutterFragment != null) {
            flutterFragment.onNewIntent(intent);
        }
        // A reload is skipped while the controller is still busy; showLoading is paired with
        // hideLoading, which is passed as the completion callback.
        if (caseController != null && !caseController.isBusy()) {
            showLoading(getString(R.string.loading));
            caseController.reload(false, intent, this::showLoadMessage, this::hideLoading);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != caseController) {
            caseController.pause();
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        if (flutterFragment != null) {
            flutterFragment.onPostResume();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (flutterFragment != null) {
            flutterFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (null != caseController) {
            caseController.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != caseController) {
            caseController.resume();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (flutterFragment != null) {
            flutterFragment.onTrimMemory(level);
        }
    }

    @Override
    public void onUserLeaveHint() {
        if (flutterFragment != null) {
            flutterFragment.onUserLeaveHint();
        }
    }

    /**
     * Only the text reaches the controller; the icon and location arguments are ignored.
     */
    private void showLoadMessage(String text, String icon, LocationHelper.LocationInfo info) {
        caseController.setMessage(text);
    }
}
