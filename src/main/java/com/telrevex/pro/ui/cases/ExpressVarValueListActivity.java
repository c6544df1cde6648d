/*
 * Shows and edits the express-delivery values of one case variable as a list of numbered groups,
 * and saves, deletes or reloads them. The activity receives the variable, org id and its two
 * indexes through the intent. It hands each group row to `GroupAdapter`, which nests a
 * `CaseVarValueAdapter` for that group's values, and value edits are written straight into the
 * shared beans. Scan and pick results come back through `onEvent`, using a pending group/value
 * index pair stored by the scan click. Saving validates every group, checks evidence numbers and
 * passes the collected values to `VerifyHelper`, whose save events then trigger a reload or undo a
 * pending delete.
 */
package com.telrevex.pro.ui.cases;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.pro.App;
import com.telrevex.pro.R;
import com.telrevex.pro.bean.CaseFlowBean;
import com.telrevex.pro.bean.CaseVarBean;
import com.telrevex.pro.bean.CaseVarGroupBean;
import com.telrevex.pro.bean.CaseVarValueBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import core.app.dialog.DialogBuilder;
import com.core.net.ApiClient;
import com.core.net.CaseApi;
import core.app.net.ResponseObserver;
import core.app.ui.model.CheckItemBean;
import core.app.ui.base.BaseActivity;
import app.core.ui.base.VerifyHelper;
import com.util.tools.NumberUtils;
import app.common.adapter.BaseAdapter;
import com.common.adapter.ViewHolder;

import common.util.ToastUtils;
import toolkit.util.InputFilterUtils;
import lib.utils.KeyboardUtils;

import jacky.widget.EmptyHintView;

import java.util.ArrayList;
import java.util.List;

/**
 * 快递变量选择页面
 */
public class ExpressVarValueListActivity extends BaseActivity {

	@BindView(R.id.recycler_view)
	public RecyclerView mRecyclerView;

	@BindView(R.id.empty_hint_view)
	public EmptyHintView mEmptyHintView;

	@BindView(R.id.add)
	public View mViewAdd;
	/**
	 * Variable being edited; replaced by the reloaded entry after a flow-detail fetch, and may
	 * then be null.
	 */
	private CaseVarBean caseVarBean;
	private GroupAdapter groupAdapter;
	/**
	 * First value of the first group, taken once in initView; its caseId and flowId drive reloads
	 * and it is the bean passed to the save call.
	 */
	private CaseVarValueBean currentValue;
	private String caseOrgId;
	private int groupPosition;//当前第几个业务流程
	private int position;//当前选择第几个流程申请

	@Override
	public int getLayoutId() {
		return R.layout.case_var_value_list_activity;
	}

	@Override
	public void initView(Bundle bundle) {
		// The four extras match the keys written by start(); both indexes default to -1 when
		// absent.
		caseVarBean = (CaseVarBean) getIntent().getSerializableExtra("caseVarBean");
		caseOrgId = getIntent().getStringExtra("caseOrgId");
		groupPosition = getIntent().getIntExtra("groupPosition", -1);
		position = getIntent().getIntExtra("position", -1);
		bindViews();
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		groupAdapter = new GroupAdapter(this, caseOrgId, this::onScanClick, this::onDeleteClick).setTitle2(caseVarBean.varName);
		groupAdapter.setData(caseVarBean.varGroupItem.list);
		mRecyclerView.setAdapter(groupAdapter);
		getTitleBar().setTitle(caseVarBean.varName);
		// The first value of the first group must exist because currentValue is read from it
		// below; otherwise the page closes with a toast.
		if (caseVarBean.varGroupItem == null
				|| caseVarBean.varGroupItem.list == null || caseVarBean.varGroupItem.list.size() == 0
				|| caseVarBean.varGroupItem.list.get(0).list == null || caseVarBean.varGroupItem.list.get(0).list.size() == 0) {
			ToastUtils.show("当前第一个变量配置为空");
			finish();
			return;
		}
		currentValue = caseVarBean.varGroupItem.list.get(0).list.get(0);
		// The add button is shown only when the first value allows multiple groups.
		mViewAdd.setVisibility(currentValue.isMulti() ? View.VISIBLE : View.GONE);
	}

	@OnClick({
			R.id.empty_hint_view,
			R.id.add,
			R.id.save
	})
	public void onClick(View v) {
		// Tapping the empty hint view retries the load that failed and made it visible.
		switch (v.getId()) {
			case R.id.add:
				onAddClick();
				break;
			case R.id.save:
				saveVarValues(false, -1);
				break;
			case R.id.empty_hint_view:
				loadFlowVars();
				break;
		}
	}

	/**
	 * 添加新的分组
	 */
	private void onAddClick() {
		// Adding a group is delegated entirely; the new list arrives later through a saved event
		// and reload.
		VerifyHelper.addVarGroup(getActivity(), caseVarBean, caseOrgId, true, groupPosition, position, null);
	}

	/**
	 * Index and group of a removal not yet confirmed by the server; -1 means nothing is pending.
	 */
	private int lastDeletedPosition = -1;
	private CaseVarGroupBean.GroupBean lastDeletedGroup;
	private void onDeleteClick(View v) {
		// The delete view's tag is the group index set in GroupAdapter.bindItem.
		int delPos = (int) v.getTag();
		new DialogBuilder().setTitle("提示")
				.setMessage(String.format("是否确认删除该%s？", getTitleBar().getTitle()))
				.setPositiveButton(null, (d, w) -> onDeleteConfirmed(delPos, d, w))
				.show(getActivity());
	}

	private void onDeleteConfirmed(int delPos, DialogInterface d, int w) {
		// Deleting is a save of the remaining groups plus the ids of the removed group, so it goes
		// through the same validation.
		saveVarValues(true, delPos);
	}

	/**
	 * Static, so the pair persists across instances; both are reset to -1 after a result is
	 * applied.
	 */
	private static int pendingPosition = -1;//选择扫码按钮点击的item 位置
	private static int pendingGroupPosition = 1;//一个item  分组从0开始
	private void onScanClick(View v) {
		// Tag format is "groupIndex,valueIndex" from CaseVarValueAdapter.bindItem, e.g. "2,1"
		// means the second value of the third group.
		String str = (String) v.getTag();
		String[] arr = str.split(",");
		pendingPosition = NumberUtils.parseInt(arr[0]);
		pendingGroupPosition = NumberUtils.parseInt(arr[1]);
		if (getActivity() != null) {
			QrCodeRecognitionActivity.startScanForCase(getActivity(), false, 0);
		}
	}

	/**
	 * A group removed by a delete that was not saved goes back in at its original index, so the
	 * order of the remaining groups is restored.
	 */
	private void restoreDeletedGroup() {
		if (lastDeletedPosition >= 0) {
			// Inserting at the stored index puts the group back in its old slot; the flag is
			// cleared so a second call does nothing.
			groupAdapter.getData().add(lastDeletedPosition, lastDeletedGroup);
			lastDeletedPosition = -1;
			groupAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * EVENT_VAR_SAVED means the save succeeded: the delete is confirmed and the list is reloaded.
	 * EVENT_VAR_SAVE_FAILED puts a removed group back at its old position. Events 18 and 42
	 * deliver a scan or pick result for the pending row.
	 */
	@Override
	public void onEvent(int i, Object o) {
		switch (i) {
			case VerifyHelper.EVENT_VAR_SAVED:
				if (lastDeletedPosition >= 0) {
					ToastUtils.show("删除成功");
					lastDeletedPosition = -1;
				}
				loadFlowVars();
				break;
			case VerifyHelper.EVENT_VAR_SAVE_FAILED:
				restoreDeletedGroup();
				break;
			case 18:
			case 42:
				// A JsonObject result may carry its own indexes, which override those stored by
				// the scan click.
				if (o instanceof JsonObject) {
					JsonObject res = (JsonObject) o;
					if (res.has("groupPosition")) {
						pendingGroupPosition = ResponseObserver.getInt(res, "groupPosition");
					}
					if (res.has("position")) {
						pendingPosition = ResponseObserver.getInt(res, "position");
					}
				}
				// Both indexes are bounds-checked against the current data, so a result arriving
				// after a reload shrank the list is dropped.
				if (groupAdapter != null && pendingPosition >= 0 && pendingPosition < groupAdapter.getItemCount()) {
					CaseVarGroupBean.GroupBean group = groupAdapter.getItem(pendingPosition);
					if (pendingGroupPosition >= 0 && group != null && group.list != null
							&& group.list.size() > pendingGroupPosition) { // 第几个快递单号
						CaseVarValueBean bean = group.list.get(pendingGroupPosition);
						if (o instanceof String) {
							// A plain string is the scanned text and becomes the value directly.
							bean.setVarValue(false, (String) o);
						}else if (o instanceof  JsonObject){
							JsonObject res = (JsonObject) o;
							// The object's "back" member is parsed as a full value bean, and its
							// file list and value are copied onto the existing bean.
							final CaseVarValueBean b = new Gson().fromJson(res.get("back"), CaseVarValueBean.class);
							bean.fileList = b.fileList;
							bean.setVarValue(false, b.getVarValue(false));
						}
						// Only the changed group row is rebound, which recreates its nested value
						// adapter.
						groupAdapter.notifyItemChanged(pendingPosition);
						// Clearing both indexes makes a later event without fresh indexes a no-op.
						pendingPosition = pendingGroupPosition = -1;
					}
				}
				break;
		}
	}

	public static void start(Activity activity, CaseVarBean caseVarBean, String caseOrgId, int groupPosition, int position) {
		Intent intent = new Intent(activity, ExpressVarValueListActivity.class);
		intent.putExtra("caseVarBean", caseVarBean);
		intent.putExtra("caseOrgId", caseOrgId);
		intent.putExtra("groupPosition", groupPosition);
		intent.putExtra("position", position);
		activity.startActivity(intent);
	}

	private void loadFlowVars() {
		// Without a flow id the page falls back to the case's variable list.
		if (currentValue.flowId == null) {//无流程ID时加载变量列表
			loadVarList();
			return;
		}
		ApiClient.create(CaseApi.class).getFlowDetail(currentValue.caseId, currentValue.flowId)
				.compose(ApiClient.applySchedulers())
				.subscribe(new ResponseObserver<JsonObject>() {
					@Override
					public void onSuccess(JsonObject res) {
						mEmptyHintView.setVisibility(View.GONE);
						final CaseFlowBean flowBean = new Gson().fromJson(res, CaseFlowBean.class);
						flowBean.groupToVarList();
						// The variable is re-picked from the flow by the same position index this
						// page was opened with.
						caseVarBean = flowBean.varList == null ? null : flowBean.varList.get(position);
						if (caseVarBean != null && caseVarBean.varGroupItem != null && caseVarBean.varGroupItem.list != null) {
							groupAdapter.setData(caseVarBean.varGroupItem.list);
						}else {
							ToastUtils.show("数据为空，请重新进入页面!!");
						}
					}

					@Override
					public void onError(int ecode, String msg) {
						super.onError(ecode, msg);
						// Showing the hint view turns it into a retry button through onClick.
						mEmptyHintView.setVisibility(View.VISIBLE);
					}
				});
	}


	private void loadVarList() {
		ApiClient.create(CaseApi.class).getCaseVarList("1", currentValue.caseId, null)
				.compose(ApiClient.applySchedulers())
				.subscribe(new ResponseObserver<JsonObject>() {
					@Override
					public void onSuccess(JsonObject res) {
						List<CaseVarBean> varList = new Gson()
								.fromJson(res.get("list"), new TypeToken<ArrayList<CaseVarBean>>() {}.getType());
						// Typed groups are merged into the variable list before indexing, so
						// position counts them as the server lists them.
						List<CaseVarGroupBean> tyGroupList = new Gson().fromJson(res.get("tyGroupList"), new TypeToken<ArrayList<CaseVarGroupBean>>() {}.getType());
						CaseFlowBean.groupListAddToVarList(tyGroupList, varList);
						int len = varList == null ? 0 : varList.size();
						for (int i = 0; i < len; i++) {
							CaseVarBean bean = varList.get(i);
							if (bean != null && bean.list != null && bean.list.size() >= 1) {
								// Only the first entry whose first value has code WORK_REMIND is
								// removed, which shifts later entries down; e.g. [A, WORK_REMIND,
								// B] with position 1 selects B.
								if ("WORK_REMIND".equals(bean.list.get(0).varCode)) {
									varList.remove(i);
									break;
								}
							}
						}
						if (varList != null && varList.size() > position) {
							CaseVarBean varBean = varList.get(position);
							if (varBean != null && varBean.varGroupItem != null && varBean.varGroupItem.list != null) {
								groupAdapter.setData(varList.get(position).varGroupItem.list);
							}else {
								ToastUtils.show("数据为空，请重新进入页面");
							}
						}else {
							ToastUtils.show("数据为空，请重新进入页面！");
						}
					}
				});
	}

	/**
	 * 保存变量
	 */
	private void saveVarValues(boolean isDeleted, int delPos) {
		final StringBuilder delVarIds = new StringBuilder();
		if (isDeleted) {
			// Every value id in the deleted group is collected with a leading comma each, e.g. ids
			// 5 and 7 give ",5,7".
			CaseVarGroupBean.GroupBean group = groupAdapter.getItem(delPos);
			if (group != null && group.list != null) {
				for (final CaseVarValueBean bean : group.list) {
					delVarIds.append(",");
					delVarIds.append(bean.id);
				}
				// The group is removed from the adapter before validation runs. A failed
				// validation below puts it back; otherwise event 24 restores it.
				groupAdapter.removeItem(delPos);
				lastDeletedGroup = group;
				lastDeletedPosition = delPos;
			}
		}
		// Dropping the first comma turns ",5,7" into "5,7"; with no deletion the result is an
		// empty string.
		final String delVarId = delVarIds.length() > 1 ? delVarIds.substring(1) : delVarIds.toString();
		final List<CaseVarGroupBean.GroupBean> list = groupAdapter.getData();
		ArrayList<CaseVarValueBean> toSaveList = new ArrayList<>();
		final List<CaseVarValueBean> copyList = new ArrayList<>();
		for (final CaseVarGroupBean.GroupBean group : list) {
			// Groups without a value list are skipped rather than failing the save.
			if (group == null || group.list == null) continue;
			for (final CaseVarValueBean value : group.list) {
				// QR code, signature and location values are neither validated nor sent here.
				if ("notary_qrcode".equals(value.varType) || "sign".equals(value.varType)
						|| "location".equals(value.varType)) {
					continue;
				}
				// An empty value blocks the whole save when it is required or is a waybill number;
				// a pending delete is undone first.
				if (TextUtils.isEmpty(value.varValue) && (value.isNotNull() || "YDHM".equals(value.varCode))) {
					ToastUtils.show(value.getInputHint());
					if (isDeleted) {
						restoreDeletedGroup();
					}
					return;
				}
				// Evidence-number values are gathered only for a normal save, not for a delete.
				if (!isDeleted && "证物编号".equals(value.varName) && !TextUtils.isEmpty(value.varValue)) {
					copyList.add(value);
				}
				toSaveList.add(value);
			}
		}
		final CaseVarValueBean value = currentValue;
		// The flag tells the helper whether there is anything to check; the save runs only through
		// the success callback.
		VerifyHelper.checkEvidenceNumbers(copyList.size() > 0, value.caseId, copyList, () ->
						openNextPage(value, toSaveList, delVarId),
				null);
	}

	private void openNextPage(CaseVarValueBean bean, ArrayList<CaseVarValueBean> toSaveList, String delVarId) {
		// The save carries the first value bean and both indexes so the helper can report back for
		// this variable.
		VerifyHelper.saveVarValues(getActivity(), bean, groupPosition, position, toSaveList, delVarId);
	}

	/**
	 * Row adapter for one preset option: a text plus a check icon, with clicks reported by item
	 * position.
	 */
	public static class CheckItemAdapter extends BaseAdapter<CheckItemBean> {
		public BaseActivity activity;
		public CheckItemAdapter(BaseActivity _activity) {
			activity = _activity;
		}

		@Override
		public View createItemView(ViewGroup parent, int _viewType) {
			return LayoutInflater.from(activity).inflate(R.layout.it_var_value, parent, false);
		}

		@Override
		public void bindItem(ViewHolder holder, final CheckItemBean model, final int position) {
			((TextView) holder.getView(R.id.tv_item)).setText(model.text);
			ImageView imgCheck = (ImageView) holder.getView(R.id.img_check);
			if (model.checked) {
				imgCheck.setImageResource(R.mipmap.check_box_check);
			} else {
				imgCheck.setImageResource(R.mipmap.check_box_normal);
			}

			View vg = holder.getView(R.id.vg_item);
			vg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks are ignored until a listener is set.
					if (itemClickListener != null) {
						itemClickListener.onItemClick(position);
					}
				}
			});
		}

		public OnItemClickListener itemClickListener;
		public void setOnItemClickListener(OnItemClickListener listener) {
			itemClickListener = listener;
		}

		public interface OnItemClickListener {
			void onItemClick(int position);
		}
	}

	public interface ValueChangeListener {
		void onValueChanged(int position, String content);
	}

	/**
	 * Reports trimmed text changes for one row position, but only while its field has focus.
	 */
	public static class InputFocusListener implements View.OnFocusChangeListener {
		private final int position;

		public InputFocusListener(int position, ValueChangeListener listener) {
			this.position = position;
			this.listener = listener;
		}

		private final ValueChangeListener listener;
		private TextWatcher watcher;
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText editText = (EditText) v;
			// Any previous watcher is removed on every focus change, so focus loss stops reporting
			// and regaining focus does not add a second watcher.
			if (watcher != null) {
				editText.removeTextChangedListener(watcher);
			}
			if (!hasFocus) {
				return;
			}
			editText.addTextChangedListener(watcher = createWatcher());
		}

		private TextWatcher createWatcher() {
			return new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					if (listener != null) {
						listener.onValueChanged(position, s.toString().trim());
					}
				}
			};
		}
	}

	/**
	 * Binds the values of one group into editable rows, with presets, pickers, scan and verify
	 * buttons, and writes edits back into the value beans.
	 */
	public static class CaseVarValueAdapter extends BaseAdapter<CaseVarValueBean> {
		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return activity.getLayoutInflater().inflate(R.layout.dialog_input_multi_text_item, parent, false);
		}
		private final List<CaseVarValueBean> selectedItems = new ArrayList<>();
		public void selectItem(View clickView, int dataPosition) {
			// The view is disabled during removal so a repeated tap cannot remove a second row;
			// added values are dropped without being recorded.
			clickView.setEnabled(false);
			final CaseVarValueBean item = getItem(dataPosition);
			if (!item.isAddValue) {
				selectedItems.add(item);
			}
			removeItem(dataPosition);
			clickView.setEnabled(true);
		}

		public String joinSelectedIds() {
			final StringBuilder builder = new StringBuilder();
			for (final CaseVarValueBean bean : selectedItems) {
				builder.append(",");
				builder.append(bean.id);
			}
			// Leading comma is removed, e.g. ids 3 and 9 give "3,9"; no selections give "".
			return builder.length() > 1 ? builder.toString().substring(1) : "";
		}
		private final List<CheckItemBean> checkItems = new ArrayList<>();
		private void onScanClick(View v) {
			int position = (int)v.getTag();
			CaseVarValueBean bean = getItem(position);
			// Verification is given the value's displayed content, resolved with the
			// usedInputValue flag.
			VerifyHelper.verifyManagement(activity, getValueContent(bean));
		}

		private final View.OnClickListener scanListener;
		private final View.OnClickListener deleteListener;
		/**
		 * Index of the group row that owns this adapter, used in scan tags and picker calls.
		 */
		private final int position;
		private final String caseOrgId;
		private void onPickValue(CaseVarValueBean item, int index, EditText editText, View v) {
			// Only a String result is applied; the field text is refreshed from the bean so it
			// shows what was stored.
			VerifyHelper.selectVarValue(activity, CaseVarBean.init(item), caseOrgId, position, index,
					new ResponseObserver<Object>() {
						@Override
						public void onSuccess(Object res) {
							if (res instanceof String) {
								setValue(item, (String) res);
								editText.setText(getValueContent(item));
							}
						}
					});
		}

		private void showDropDown2(View view) {
			// The tag holds the value's row index, set in bindItem.
			int position = (int) view.getTag();
			if (getItem(position).hasSelectInput()) {
				((AutoCompleteTextView)view).showDropDown();
			}
		}
		public CaseVarValueAdapter(BaseActivity activity, String caseOrgId, int position,
								   View.OnClickListener scanListener,
								   View.OnClickListener deleteListener) {
			this.activity = activity;
			this.position = position;
			this.caseOrgId = caseOrgId;
			this.scanListener = scanListener;
			this.deleteListener = deleteListener;
		}

		private final BaseActivity activity;
		private boolean usedInputValue;

		public void setUsedInputValue(boolean usedInputValue) {
			this.usedInputValue = usedInputValue;
		}
		@Override
		public void bindItem(ViewHolder holder, CaseVarValueBean model, int position) {
			final AutoCompleteTextView editText = (AutoCompleteTextView) holder.getView(R.id.content);
			final ImageView imgCheck = (ImageView) holder.getView(R.id.img_check);
			RecyclerView check = (RecyclerView) holder.getView(R.id.rev);
			check.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
			// Without presets the free-input check icon and the preset list are hidden.
			if (TextUtils.isEmpty(model.presetValues)) {
				imgCheck.setVisibility(View.GONE);
				check.setVisibility(View.GONE);
			}

			final CheckItemAdapter checkItemAdapter = new CheckItemAdapter(activity);
			final List<CheckItemBean> checkItems = new ArrayList<>();
			if (model.presetValues != null && model.presetValues.length() > 0) {
				// Presets are one comma-separated string, e.g. "A,B" gives two options.
				String[] presetList = model.presetValues.split(",");
				for (String value : presetList) {
					CheckItemBean checkItemBean = new CheckItemBean();
					checkItemBean.text = value;
					// checkItems is built on each bind, so each row's check adapter shows only
					// its own presets.
					checkItems.add(checkItemBean);
				}
				checkItemAdapter.setData(checkItems);
				check.setAdapter(checkItemAdapter);
			}
			checkItemAdapter.setOnItemClickListener(new CheckItemAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(int aposition) {
					onCheckItem(editText, position, imgCheck, checkItemAdapter, aposition);
				}
			});
			imgCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The check icon selects free input: all presets are cleared and the icon is
					// shown as checked.
					for (CheckItemBean itemBox : checkItems) {//没有选择
						itemBox.checked = false;
					}
					checkItemAdapter.notifyDataSetChanged();
					imgCheck.setImageResource(R.mipmap.check_box_check);
				}
			});
			// The previous watcher is stored under a view tag because holders are reused; it is
			// removed before setText so loading the model value does not clear preset selection.
			final Object oldWatcher = editText.getTag(R.id.rev);
			if (oldWatcher instanceof TextWatcher) {
				editText.removeTextChangedListener((TextWatcher) oldWatcher);
			}
			final String varVlue = getValueContent(model);
			editText.setText(varVlue);
			if (!TextUtils.isEmpty(varVlue)) {//继续编辑不选中
				editText.setEnabled(true);
				imgCheck.setImageResource(R.mipmap.check_box_check);
			}
			for (CheckItemBean checkItemBean : checkItems) {
				// A stored value equal to a preset is shown by checking that preset and emptying
				// the field; this runs before the new watcher is attached, so the clear does not
				// undo it.
				if (varVlue.equals(checkItemBean.text)) {//回显
					checkItemBean.checked = true;
					checkItemAdapter.notifyDataSetChanged();
					editText.setText("");
					imgCheck.setImageResource(R.mipmap.check_box_normal);
					break;
				}
			}

			// The plain tag holds the row index, separate from the keyed tag holding the watcher.
			editText.setTag(position);
			editText.setHint(model.getInputHint());

			View scan = holder.getView(R.id.ivScan);
			// Tag "groupIndex,valueIndex" is parsed by the activity's scan click handler.
			scan.setTag(this.position + "," + position);
			scan.setOnClickListener(this.scanListener);
			scan.setVisibility(model.needScan() ? View.VISIBLE : View.GONE);

			TextView delete = (TextView) holder.getView(R.id.tvDelete);
			delete.setTag(position);
			delete.setOnClickListener(deleteListener);
			// Per-value delete needs a listener and at least two values; the required marker
			// appears only when delete is not offered, and INVISIBLE keeps its space.
			delete.setVisibility(deleteListener != null && getItemCount() > 1 ? View.VISIBLE : View.GONE);
			holder.getView(R.id.ivMust).setVisibility(model.isNotNull() && deleteListener == null ? View.VISIBLE : View.INVISIBLE);

			// The watcher replaces the one from the previous bind, and any edit unchecks all presets.
			final TextWatcher presetWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					for (CheckItemBean itemBox : checkItems) {//没有选择
						itemBox.checked = false;
					}
					checkItemAdapter.notifyDataSetChanged();
					imgCheck.setImageResource(R.mipmap.check_box_check);
				}
			};
			editText.addTextChangedListener(presetWatcher);
			editText.setTag(R.id.rev, presetWatcher);
			// bindInputType also sets focus behaviour and click handling for the row.
			final boolean numberInput = bindInputType(editText, model, position);
			if (numberInput) {
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			}

			switch (model.varCode) {
				// Each known code sets its own filters and hint; the filters set here are the
				// row's input filters.
				case "WLGSMC":
					InputFilterUtils.setFilters(editText, InputFilterUtils.textFilter(),
							InputFilterUtils.maxLengthFilter(7, "快递公司名称最多7个字符"));
					editText.setHint("请输入快递公司");
					break;
				case "YDHM":
					InputFilterUtils.setFilters(editText, InputFilterUtils.codeFilter(),
							InputFilterUtils.maxLengthFilter(30, "最多30个字符"));
					editText.setHint("请输入运单号码");
					break;
				case "SJRJJRSJH":
				case "SJRSJH":
					editText.setHint("请输入收货人手机号");
					InputFilterUtils.setFilters(editText, InputFilterUtils.numberFilter(),
							InputFilterUtils.maxLengthFilter(15, "手机号最多15个字符"));
					break;
				case "KDQSRQ":
					// No break, so the date field also gets the default length filter below.
					editText.setHint("请选择收货时间");
					// 继续设置默认长度限制
				default:
					final int len = model.getMaxLength();
					// A max length of zero or less means 200, e.g. 0 gives 200 and 50 gives 50.
					final int limit = len <= 0 ? 200 : len;
					InputFilterUtils.setFilters(editText, numberInput ? InputFilterUtils.numberFilter() : InputFilterUtils.textFilter(), new InputFilter.LengthFilter(limit));
					break;
			}
			final TextView vScan = holder.getTextView(R.id.tvVerify);
			// The verify button appears only for the management code, for admins, and when the
			// field has text.
			vScan.setVisibility("management".equals(model.varCode) && App.isAdmin() && editText.length() > 0 ? View.VISIBLE : View.GONE);
			vScan.setTag(position);
			vScan.setOnClickListener(this::onScanClick);
		}


		private void setValueAt(int position, String value) {
			CaseVarValueBean bean = getItem(position);
			setValue(bean, value);
		}
		private boolean bindInputType(EditText editText, CaseVarValueBean baseBean, int position) {
			// A null type leaves the row's focus and click setup as it was.
			if (baseBean.varType == null) {
				return false;
			}
			if (baseBean.isSelectVarCode()) {
				// Select codes have their type rewritten on the bean itself: multi becomes
				// "select", otherwise "checkbox", so both then take the picker branch.
				baseBean.varType = baseBean.isMulti() ? "select" : "checkbox";
			}
			boolean numberInput = false;
			switch (baseBean.varType) {
				case "select_input":
					setFocusMode(editText, true, position);
					break;
				case "input_short":
					setFocusMode(editText, true, position);
					break;
				// Number types return true so the caller switches the keyboard to digits and
				// number filtering.
				case "number":
				case "evid_split_package_count":
					numberInput = true;
					setFocusMode(editText, true, position);
					break;
				case "textarea":
				case "scan":
				case "input":
					setFocusMode(editText, true, position);
					break;
				default:
					// Every other type is picked rather than typed: the field is not focusable and
					// a click opens the picker.
					editText.setOnClickListener((v) -> onPickValue(baseBean, position, editText, v));
					setFocusMode(editText, false, position);
					break;
			}
			return numberInput;
		}

		private void setFocusMode(EditText editText, boolean mode, int position) {
			if (mode) {
				editText.setFocusable(true);
				// Typed text is stored into the bean at this row index through setValue.
				editText.setOnFocusChangeListener(new InputFocusListener(position, (pos, value) -> {
					setValueAt(pos, value);
				}) {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						super.onFocusChange(v, hasFocus);
						// After the base listener has handled the watcher, focusing a select-input
						// row opens its suggestion list.
						if (hasFocus && getItem(position).hasSelectInput()) {
							((AutoCompleteTextView)v).showDropDown();
						}
					}
				});
			} else {
				editText.setFocusable(false);
				// Removing the listener stops a recycled view from writing into another row.
				editText.setOnFocusChangeListener(null);
			}
		}

		private void bindSelectInput(AutoCompleteTextView editText, CaseVarValueBean valueBean) {
			if (!valueBean.hasSelectInput()) {
				editText.setAdapter(null);
				editText.setOnClickListener(null);
				return;
			}
			// Threshold 1 makes suggestions appear after a single typed character; the options are
			// the comma-separated presets.
			editText.setThreshold(1);
			editText.setAdapter(new ArrayAdapter<String>(editText.getContext(),
					R.layout.support_simple_spinner_dropdown_item, valueBean.presetValues.split(",")));
			editText.setOnClickListener(this::showDropDown2);
		}

		private void setValue(CaseVarValueBean bean, String varValue) {
			// The flag decides which of the bean's value fields is written.
			bean.setVarValue(usedInputValue, varValue);
		}

		private String getValueContent(final CaseVarValueBean valueBean) {
			return CaseVarBean.getVarValueContent(valueBean, usedInputValue);
		}

		private void onCheckItem(AutoCompleteTextView editText, int position, ImageView imgCheck, CheckItemAdapter checkItemAdapter, int aposition) {
			// Clearing the text fires the preset watcher, which unchecks every preset; the loop
			// below then checks the chosen one, so this order matters.
			editText.setText("");
			KeyboardUtils.hideKeyboard(activity, editText);
			final List<CheckItemBean> checkItems = checkItemAdapter.getData();
			for (CheckItemBean itemBox : checkItems) {
				// Presets are matched by text; the chosen one is checked and stored as the value,
				// others with a different text are unchecked.
				if (itemBox.text.equals(checkItems.get(aposition).text)) {
					checkItems.get(aposition).checked = true;
					setValue(getItem(position), checkItems.get(aposition).text);
				} else {
					itemBox.checked = false;
				}
			}
			// The normal icon means a preset, not free input, is the current choice.
			imgCheck.setImageResource(R.mipmap.check_box_normal);
			checkItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Binds one row per group with a numbered title, a delete button and a nested value list.
	 */
	public static class GroupAdapter extends BaseAdapter<CaseVarGroupBean.GroupBean> {

		private View.OnClickListener scanListener;
		private View.OnClickListener deleteListener;
		private CharSequence title;
		private String caseOrgId;

		public GroupAdapter setTitle2(CharSequence title) {
			this.title = title;
			return this;
		}

		public GroupAdapter(BaseActivity activity, String caseOrgId, View.OnClickListener scanClick, View.OnClickListener deleteClick) {
			this.activity = activity;
			this.scanListener = scanClick;
			this.deleteListener = deleteClick;
			this.caseOrgId = caseOrgId;
		}

		public BaseActivity activity;

		@Override
		public View createItemView(ViewGroup parent, int viewType) {
			return activity.getLayoutInflater().inflate(R.layout.dialog_input_multi_text_item_express, parent, false);
		}

		@Override
		public void bindItem(ViewHolder holder, final CaseVarGroupBean.GroupBean model, final int position) {
			// Groups with no values are hidden instead of bound.
			if (model == null || model.list == null || model.list.size() == 0) {
				holder.itemView.setVisibility(View.GONE);
				return;
			}
			final TextView tv = (TextView) holder.getView(R.id.title);
			tv.setText(title);
			// Titles count from 1, e.g. position 0 shows "name-1".
			tv.append("-" + (position + 1));
			TextView delete = (TextView) holder.getView(R.id.tvDelete);
			delete.setTag(position);
			delete.setOnClickListener(deleteListener);
			// A group can be deleted only while at least two groups are shown.
			delete.setVisibility(getItemCount() > 1 ? View.VISIBLE : View.GONE);
			RecyclerView check = (RecyclerView) holder.getView(R.id.express_recycler_view);
			check.setLayoutManager(new LinearLayoutManager(activity));
			// A new value adapter is built on each bind, given this group's index for scan tags
			// and no delete listener, which hides per-value delete and shows required markers.
			final CaseVarValueAdapter adapter = new CaseVarValueAdapter(activity, caseOrgId, position,  scanListener,null);
			adapter.setUsedInputValue(usedInputValue);
			adapter.setData(model.list);
			check.setAdapter(adapter);
		}


		/**
		 * Passed on to each nested value adapter to choose which value field is read and written.
		 */
		private boolean usedInputValue;

		public void setUsedInputValue(boolean usedInputValue) {
			this.usedInputValue = usedInputValue;
		}
	}
}
