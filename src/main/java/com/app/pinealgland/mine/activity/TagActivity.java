/*
 * Lets the user pick profile tags from a fixed, sectioned list and returns the chosen tags to the
 * caller. onCreate splits the space-separated "tags" extra into tagList, with slot 0 for career,
 * slot 1 for education and the rest after them, and sets the required-section flags. initListView
 * then builds the 56 row texts and keeps leftover incoming tags as up to three custom tags. It
 * also installs the click handler, which edits tagList, isSelectedMap and selectedCount together.
 * TagAdapter redraws each row from that same shared state, so the handlers end with
 * notifyDataSetChanged, and the commit button returns tagList only when career, education and
 * family are all set.
 */
package com.app.pinealgland.mine.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.pinealgland.R;
import com.app.pinealgland.activity.BaseActivity;
import com.app.pinealgland.adapter.ABaseAdapter;
import com.app.pinealgland.adapter.BaseViewHolder;
import com.app.pinealgland.logic.ActivityIntentHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 编辑个人标签界面
 *
 */
@SuppressLint("UseSparseArrays")
public class TagActivity extends BaseActivity implements OnClickListener {

	/**
	 * Built in initListView; onActivityResult clears and refills it when the text of row 11
	 * changes.
	 */
	private TagAdapter adapter;
	/**
	 * Row positions are fixed: headers sit at 0, 12, 17, 23, 30, 39 and 52, the selectable rows
	 * lie between them, and 53 to 55 are the three custom-tag rows, so the numeric ranges in the
	 * click handler and the adapter depend on this order.
	 */
	List<String> list = new ArrayList<String>();// 记录每个item上显示的文字
	/**
	 * Keyed by row position 0 to 55; every key is put in initListView before the adapter is
	 * attached, because setViewHanlder unboxes the stored value directly.
	 */
	HashMap<Integer, Boolean> isSelectedMap = new HashMap<Integer, Boolean>();// 记录每个checkbox的状态
	/**
	 * First incoming tag when it is not one of the ten listed jobs; row 11 shows it in place of
	 * "其他".
	 */
	private String otherJob;
	/**
	 * Texts of the custom-tag rows 53, 54 and 55; an empty or null value leaves that row's
	 * checkbox unchecked when it is drawn.
	 */
	private String tag1, tag2, tag3;
	private boolean isEdu;
	private boolean isCareer;
	private String lastItem;
	private boolean isFamily;
	/**
	 * Number of family tags counted in tagList; the click handler refuses a new family tag once it
	 * reaches 2.
	 */
	private int familyCount;
	/**
	 * The list returned under "result": slot 0 is the career tag, slot 1 the education tag, and
	 * family, personality, zodiac and custom tags are appended after them; cleared slots hold ""
	 * rather than being removed, so the first two positions stay fixed.
	 */
	private ArrayList<String> tagList = new ArrayList<String>();
	/**
	 * Starts as every non-empty incoming tag; initListView then drops those equal to a row text
	 * unless they contain "@!", and the custom-tag checkboxes add and remove their text here.
	 */
	private ArrayList<String> userTagList = new ArrayList<String>();
	/**
	 * Click handlers raise it tentatively before testing the cap of 8 and lower it back when the
	 * cap is hit; commit returns only when it is below 9.
	 */
	private int selectedCount;// 记录当前选择的个数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_list);
		// 读取传入的标签，没有则关闭界面
		String tags = getIntent().getStringExtra("tags");
		// Without a tag string there is nothing to edit, so the screen closes at once and no
		// result is set here.
		if (tags == null) {
			this.finish();
			return;
		}
		// Repeated spaces yield empty strings; the loop below skips those when filling
		// userTagList.
		String[] split = tags.split(" ");
		// Two placeholder slots are reserved up front, so set(0, ...) and set(1, ...) below stay
		// in bounds even when the string holds fewer tags.
		tagList.add(" ");// 对应职业标签，第一个位置/职业标签
		tagList.add(" ");// 对应给定标签，第二个位置/教育标签

		// 如果用户的标签不少于3个，视为职业和家庭信息已填写
		if (split.length >= 3) {
			// Three or more incoming tags are taken as a profile with career and family already
			// filled in, and the count starts at the number of split parts; "医生 本科 单身 开朗" gives
			// selectedCount 4.
			isFamily = true;
			isCareer = true;
			selectedCount = split.length;
			if (selectedCount == 1) selectedCount = 0;
		}
		for (int j = 0; j < split.length; j++) {
			if (!TextUtils.isEmpty(split[j])) {
				userTagList.add(split[j]);
				// An education word anywhere in the string fills slot 1, whatever its position.
				if (split[j].equals("大专") || split[j].equals("本科") || split[j].equals("硕士") || split[j].equals("博士")) {
					tagList.set(1, split[j]);
					isEdu = true;
				}
				// The first token fills the career slot; if it is not one of the ten listed jobs
				// it is kept as otherJob so that row 11 can show it.
				if (j == 0) {
					tagList.set(0, split[j]);
					if (split[j].equals("医生") || split[j].equals("律师") || split[j].equals("设计师") || split[j].equals("公务员") || split[j].equals("IT精英") || split[j].equals("金融") || split[j].equals("媒体") || split[j].equals("精英销售") || split[j].equals("人力资源") || split[j].equals("自由职业")) {
						isCareer = true;
						otherJob = null;
					} else {
						otherJob = split[j];
					}
				}
			}
		}

		// Tokens from the third onward are appended after the two fixed slots, and family words
		// among them are counted; for "医生 本科 单身 开朗", tagList ends as [医生, 本科, 单身, 开朗] with
		// familyCount 1.
		for (int i = 0; i < split.length; i++) {
			if (i == 0 || i == 1)
				continue;// 跳过职业和教育，因为单独对应tagList的那2个位置
			if (split[i].equals("单身") || split[i].equals("已婚") || split[i].equals("离婚") || split[i].equals("有孩子") || split[i].equals("有对象")) {
				familyCount++;
			}
			tagList.add(split[i]);
		}
		// Both setup steps read the state filled in above, so they must run after the parsing.
		initListView();
		initTopBtn();
	}

	/**
	 * 设置top的控件
	 */
	private void initTopBtn() {
		TextView commitBtn = (TextView) findViewById(R.id.tag_commitBtn1);
		ImageView backBtn = (ImageView) findViewById(R.id.my_tag_back);

		// Back leaves with RESULT_CANCELED and no data.
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TagActivity.this.setResult(RESULT_CANCELED);
				TagActivity.this.finish();
			}
		});

		commitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three required sections must be set; onCreate sets the flags first and the
				// click handler toggles them.
				if (!isFamily || !isCareer || !isEdu) {
					showToast("职业、教育水平和家庭信息是必填的哦~",false);
					return;
				}
				// When 9 or more tags are counted, the tap does nothing and shows no message. The
				// caller receives result code 3 with tagList, because the second setResult call
				// replaces the code from the first.
				if (selectedCount < 9) {
					Intent backIntent = new Intent();
					backIntent.putStringArrayListExtra("result", tagList);
					setResult(RESULT_OK);
					setResult(3, backIntent);
					TagActivity.this.finish();
				}
			}
		});
	}

	/**
	 * 初始化列表
	 */
	private void initListView() {
		ListView tagListView = (ListView) findViewById(R.id.tagListView);
		adapter = new TagAdapter(this);
		list.add("职业 *");
		list.add("医生");
		list.add("律师");
		list.add("设计师");
		list.add("公务员");
		list.add("IT精英");
		list.add("金融");
		list.add("媒体");
		list.add("精英销售");
		list.add("人力资源");
		list.add("自由职业");
		// Row 11 shows the custom job from the incoming tags if there is one, and otherwise the
		// "其他" placeholder.
		if (TextUtils.isEmpty(otherJob)) {
			list.add("其他");
		} else {
			list.add(otherJob);
		}
		list.add("教育水平 *");// 教育水平
		list.add("大专");
		list.add("本科");
		list.add("硕士");
		list.add("博士");

		list.add("家庭信息 *");// 家庭信息
		list.add("单身");
		list.add("已婚");
		list.add("离婚");
		list.add("有孩子");
		list.add("有对象");

		list.add("性格");// 性格
		list.add("开朗");
		list.add("随和");
		list.add("幽默");
		list.add("浪漫");
		list.add("深沉");
		list.add("内敛");

		list.add("倾听特点");// 倾听特点
		list.add("专注");
		list.add("调节");
		list.add("安抚");
		list.add("指导");

		list.add("耐心");
		list.add("真诚");
		list.add("关心");
		list.add("调和");

		list.add("星座");// 星座
		list.add("白羊座");
		list.add("金牛座");
		list.add("双子座");
		list.add("巨蟹座");
		list.add("狮子座");
		list.add("处女座");
		list.add("天秤座");
		list.add("天蝎座");
		list.add("射手座");
		list.add("摩羯座");
		list.add("水瓶座");
		list.add("双鱼座");
		list.add("自定义标签");

		// 自定义的标签，为了安排位置
		list.add("");
		list.add("");
		list.add("");

		// Every position starts as false before the adapter sees the list; rows whose text is in
		// tagList are switched on when drawn.
		for (int i = 0; i < list.size(); i++) {
			isSelectedMap.put(i, false);
		}
		adapter.addItem(list);
		tagListView.setAdapter(adapter);

		// Drops from userTagList the incoming tags equal to a row text, unless they contain "@!",
		// so the leftovers can be shown as custom tags without repeating a row.
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < userTagList.size(); j++) {
				// 先把标签列表里面是其中item的移除，要不显示会有重复
				if (userTagList.get(j).equals(list.get(i))) {
					if (!userTagList.get(j).contains("@!")) {
						userTagList.remove(j);
					}
				} else if (userTagList.get(j).contains("@!")) {// 自定义标签保留
				}
			}
		}

		// At most three leftover tags are shown, in order, in rows 53, 54 and 55.
		if (userTagList.size() > 0) {
			tag1 = userTagList.get(0);
		}
		if (userTagList.size() > 1) {
			tag2 = userTagList.get(1);
		}
		if (userTagList.size() > 2) {
			tag3 = userTagList.get(2);
		}

		tagListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows are labels only and ignore clicks.
				if (position == 0 || position == 12 || position == 17 || position == 23 || position == 30 || position == 39 || position == 52) {
					return;
				}

				ViewHolder holder = (ViewHolder) view.getTag();
				// Counted before the test so the cap sees the total after this pick; a click that
				// unchecks a box passes the test, because its checkbox is still checked when the
				// test runs.
				selectedCount++;
				if (selectedCount > 8 && !holder.tagCheckBox.isChecked()) {
					showToast("最多选择8个标签",false);
					selectedCount--;
				} else {
					holder.tagCheckBox.toggle();
					isSelectedMap.put(position, holder.tagCheckBox.isChecked());
					if (holder.tagCheckBox.isChecked()) {
						String job = (String) parent.getAdapter().getItem(position);
						// Career rows 1 to 11 are exclusive: each other career row is cleared, and
						// if its text is in tagList the career slot is blanked and the count
						// lowered before the new job goes into slot 0.
						if (position > 0 && position < 12) {// 职业，互斥
							isCareer = true;
							for (int i = 1; i < 12; i++) {
								// 除了当前点击的那一个，都置为false
								if (i != position) {
									isSelectedMap.put(i, false);
									if (tagList.contains(adapter.getItem(i))) {
										tagList.set(0, "");
										selectedCount--;
									}
								} else {
									isCareer = true;
									isSelectedMap.put(position, true);
								}
							}
							tagList.set(0, job);
							// Row 11 opens the name editor; onActivityResult writes the entered
							// name into slot 0 and row 11.
							if (position == 11) {// 点击的是"其他"，跳转输入职业名称
								ActivityIntentHelper.toNameEditActivity(TagActivity.this, NameEditActivity.TYPE_TAG, job);
							}
						} else if (position > 12 && position < 17) {// 教育水平，互斥
							isEdu = true;
							for (int i = 13; i < 17; i++) {
								// 除了当前点击的那一个，都置为false
								if (i != position) {
									isSelectedMap.put(i, false);
									if (tagList.contains(adapter.getItem(i))) {
										selectedCount--;
										tagList.set(1, "");
									}
								} else {
									isEdu = true;
									isSelectedMap.put(position, true);
								}
							}
							tagList.set(1, job);
						} else if (position > 17 && position < 23) {// 家庭信息，只能选2个
							isFamily = true;
							for (int i = 19; i < 23; i++) {
								// Two or more family tags block any further family selection.
								if (familyCount >= 2) {
									// The checkbox was already toggled on above, so it is turned
									// back off and the tentative count undone.
									holder.tagCheckBox.setChecked(false);
									isSelectedMap.put(position, false);
									selectedCount--;
									showToast("最多选择两个家庭信息",false);
									return;
								}
								if (i != position && familyCount > 1) {
									isSelectedMap.put(i, false);
									selectedCount--;
								} else {
									if (familyCount < 2) {
										if (tagList.size() >= 2) {
											tagList.add(job);
										} else {
											tagList.add(2, job);
										}
										familyCount++;
										isSelectedMap.put(position, true);
										break;
									}
								}
							}
						} else if (position > 23 && position < 39) {// 性格和倾听特点
							// Personality and listening rows 24 to 38 have no limit beyond the
							// overall cap; the text is simply appended.
							tagList.add(adapter.getItem(position));
						} else if (position > 39 && position < 52) {// 星座，互斥
							// Zodiac rows 40 to 51 are exclusive: a sign chosen earlier is set to
							// "" in place in tagList, and the clicked sign is appended when the
							// loop reaches its position.
							for (int i = 40; i < 52; i++) {
								// 除了当前点击的那一个，都置为false
								if (i != position) {
									isSelectedMap.put(i, false);
									if (tagList.contains(adapter.getItem(i))) {
										selectedCount--;
										int pos = tagList.indexOf(adapter.getItem(i));
										tagList.set(pos, "");
									}
								} else {
									isSelectedMap.put(position, true);
									tagList.add(job);
								}
							}
						}
					} else {
						// Subtracts 2: one for the tentative increment at the top and one for the
						// tag being removed. From 5 selected, unchecking gives 6 and then 4.
						selectedCount = selectedCount - 2;
						if (position > 0 && position < 12) {// 职业
							isCareer = false;
							// Slots 0 and 1 are blanked rather than removed, so later entries keep
							// their positions.
							tagList.set(0, "");
						} else if (position > 12 && position < 17) {// 教育水平
							isEdu = false;
							tagList.set(1, "");
						} else if (position > 17 && position < 23) {// 家庭信息，只能选2个
							familyCount--;
							if (familyCount <= 0) {
								isFamily = false;
							}
							if (tagList.size() >= 3) {
								// remove(String) drops the first matching entry; the size check
								// protects the two fixed slots.
								tagList.remove((String) (parent.getAdapter().getItem(position)));
							}
						} else {
							if (tagList.size() >= 3) {
								tagList.remove((String) (parent.getAdapter().getItem(position)));
							}
						}
					}
					Log.d("tag", selectedCount + "");
					// Rows are redrawn from isSelectedMap and tagList, which is how the other rows
					// in an exclusive section lose their check.
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Required by the OnClickListener interface; the buttons on this screen use their own
	 * anonymous listeners.
	 */
	@Override
	public void onClick(View v) {}


	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics page tracking; the onPause call below pairs with this one.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a confirmed edit is applied; a cancelled edit leaves row 11 and slot 0 as they
		// were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ActivityIntentHelper.REQ_EDIT_ACTIVITY:
					// This local shadows the otherJob field, which keeps its old value; an empty
					// result falls back to "其他".
					String otherJob = data.getStringExtra("job");
					if (TextUtils.isEmpty(otherJob)) otherJob = "其他";
					tagList.set(0, otherJob);// 把"其他"替换成输入框的内容放到tagList对应位置中
					list.set(11, otherJob);// 把"其他"替换成输入框的内容放到list对应位置中
					// The adapter's items are cleared and re-added from list so that row 11 shows
					// the new text.
					adapter.clear();
					adapter.addItem(list);
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}

	}

	/*
	 * 标签的adapter
	 */
	class TagAdapter extends ABaseAdapter<String, ViewHolder> {

		public TagAdapter(Context context) {
			super(context);
		}

		/**
		 * Every row uses one layout; setViewHanlder decides by position which of its areas are
		 * visible.
		 */
		@Override
		protected int getItemLayoutViewId(int position) {
			return R.layout.item_tag_list;
		}

		@Override
		protected ViewHolder getVieHolder(View convertView, int position) {
			return new ViewHolder(convertView);
		}

		/**
		 * Binds one row by position: headers show only the label, rows 1 to 51 show the name and
		 * checkbox, and rows 53 to 55 each show one custom-tag editor. Each branch sets the
		 * visibility of the areas it uses, because recycled views keep the state of the previous
		 * row.
		 */
		@Override
		protected void setViewHanlder(ViewHolder holder, final String entity, final int position) {
			holder.tagName.setText(entity);
			// The stored state is applied first; the branch below may force it on.
			holder.tagCheckBox.setChecked(isSelectedMap.get(position).booleanValue());
			if (position == 0 || position == 12 || position == 17 || position == 23 || position == 30 || position == 39 || position == 52) {
				holder.selectArea.setVisibility(View.GONE);
				holder.tagLabel.setVisibility(View.VISIBLE);
				holder.makeTagArea1.setVisibility(View.GONE);
				holder.makeTagArea2.setVisibility(View.GONE);
				holder.makeTagArea3.setVisibility(View.GONE);
				holder.makeTagArea4.setVisibility(View.GONE);
				holder.tagLabel.setText(entity);
			} else if (position < 52) {
				holder.tips.setVisibility(View.GONE);
				holder.selectArea.setVisibility(View.VISIBLE);
				holder.makeTagArea1.setVisibility(View.GONE);
				holder.makeTagArea2.setVisibility(View.GONE);
				holder.makeTagArea3.setVisibility(View.GONE);
				holder.makeTagArea4.setVisibility(View.GONE);
				holder.tagLabel.setVisibility(View.GONE);

				// A row whose text is in tagList is forced checked and recorded, which is how tags
				// from the incoming string appear selected.
				if (tagList.contains(entity)) {
					holder.tagCheckBox.setChecked(true);
					isSelectedMap.put(position, true);
				}
			} else if (position == 53) {
				// The previous watcher is detached before setText so that restoring tag1 does not
				// run it and change the selection.
				if (holder.makeTagWatcher1 != null) {
					holder.makeTagEditText1.removeTextChangedListener(holder.makeTagWatcher1);
				}
				if (!TextUtils.isEmpty(tag1)) {
					holder.myTagCheckBox1.setChecked(true);
					holder.makeTagEditText1.setText(tag1);
				} else {
					holder.myTagCheckBox1.setChecked(false);
				}
				holder.selectArea.setVisibility(View.GONE);
				holder.tagLabel.setVisibility(View.GONE);
				holder.makeTagArea1.setVisibility(View.VISIBLE);
				holder.makeTagArea2.setVisibility(View.GONE);
				holder.makeTagArea3.setVisibility(View.GONE);

				// Editing the text swaps the tag: beforeTextChanged unchecks the box, whose
				// listener removes the old text, and afterTextChanged checks it again, which adds
				// the new text. With selectedCount 3 and "A" checked, typing "B" removes "A"
				// (count 2), then the cap test passes and checking adds "AB" (count 3).
				holder.makeTagWatcher1 = new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						holder.myTagCheckBox1.setChecked(false);
					}

					@Override
					public void afterTextChanged(final Editable s) {
						// Tentative increment for the cap test only; both branches undo it, and
						// the checkbox listener does the real counting.
						selectedCount++;
						if (selectedCount > 8) {
							holder.myTagCheckBox1.setChecked(false);
							showToast("最多填写8个标签",false);
							selectedCount--;
						} else {
							selectedCount--;
							tag1 = holder.makeTagEditText1.getText().toString();
							holder.myTagCheckBox1.setChecked(true);
						}
					}
				};
				holder.makeTagEditText1.addTextChangedListener(holder.makeTagWatcher1);
				// Keeps tagList, userTagList, tag1, isSelectedMap and selectedCount in step with
				// this checkbox; calling setChecked(false) inside it re-enters this listener with
				// false.
				holder.myTagCheckBox1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isSelected) {// 自定义的这个比较特殊
						isSelectedMap.put(53, isSelected);
						if (isSelected) {
							tagList.add(holder.makeTagEditText1.getText().toString());
							userTagList.add(holder.makeTagEditText1.getText().toString());
							selectedCount++;
							tag1 = holder.makeTagEditText1.getText().toString();
							if (selectedCount > 8) {
								holder.myTagCheckBox1.setChecked(false);
								selectedCount--;
								tagList.remove(holder.makeTagEditText1.getText().toString());
								userTagList.remove(holder.makeTagEditText1.getText().toString());
								tag1 = "";
							}
						} else {
							tagList.remove(holder.makeTagEditText1.getText().toString());
							userTagList.remove(holder.makeTagEditText1.getText().toString());
							tag1 = "";
							selectedCount--;
						}
					}
				});

				holder.addTagBtn1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {}
				});
			} else if (position == 54) {
				// Same pattern as row 53, for the second custom tag and tag2.
				if (holder.makeTagWatcher2 != null) {
					holder.makeTagEditText2.removeTextChangedListener(holder.makeTagWatcher2);
				}
				if (!TextUtils.isEmpty(tag2)) {
					holder.myTagCheckBox2.setChecked(true);
					holder.makeTagEditText2.setText(tag2);
				} else {
					holder.myTagCheckBox2.setChecked(false);
				}
				holder.selectArea.setVisibility(View.GONE);
				holder.tagLabel.setVisibility(View.GONE);
				holder.makeTagArea1.setVisibility(View.GONE);
				holder.makeTagArea2.setVisibility(View.VISIBLE);
				holder.makeTagArea3.setVisibility(View.GONE);
				holder.makeTagWatcher2 = new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						holder.myTagCheckBox2.setChecked(false);
					}

					@Override
					public void afterTextChanged(final Editable s) {
						selectedCount++;
						if (selectedCount > 8) {
							holder.myTagCheckBox2.setChecked(false);
							showToast("最多填写8个标签",false);
							selectedCount--;
						} else {
							tag2 = holder.makeTagEditText2.getText().toString();
							selectedCount--;
							holder.myTagCheckBox2.setChecked(true);
						}
					}
				};
				holder.makeTagEditText2.addTextChangedListener(holder.makeTagWatcher2);
				holder.myTagCheckBox2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isSelected) {// 自定义的这个比较特殊
						isSelectedMap.put(54, isSelected);
						if (isSelected) {
							tagList.add(holder.makeTagEditText2.getText().toString());
							userTagList.add(holder.makeTagEditText2.getText().toString());
							selectedCount++;
							tag2 = holder.makeTagEditText2.getText().toString();
							if (selectedCount > 8) {
								holder.myTagCheckBox2.setChecked(false);
								selectedCount--;
								tagList.remove(holder.makeTagEditText2.getText().toString());
								userTagList.remove(holder.makeTagEditText2.getText().toString());
								tag2 = "";
							}
						} else {
							tagList.remove(holder.makeTagEditText2.getText().toString());
							userTagList.remove(holder.makeTagEditText2.getText().toString());
							tag2 = "";
							selectedCount--;
						}
					}
				});
				holder.addTagBtn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {}
				});
			} else if (position == 55) {
				// Same pattern as row 53, for the third custom tag and tag3.
				if (holder.makeTagWatcher3 != null) {
					holder.makeTagEditText3.removeTextChangedListener(holder.makeTagWatcher3);
				}
				if (!TextUtils.isEmpty(tag3)) {
					holder.myTagCheckBox3.setChecked(true);
					holder.makeTagEditText3.setText(tag3);
				} else {
					holder.myTagCheckBox3.setChecked(false);
				}
				holder.selectArea.setVisibility(View.GONE);
				holder.tagLabel.setVisibility(View.GONE);
				holder.makeTagArea1.setVisibility(View.GONE);
				holder.makeTagArea2.setVisibility(View.GONE);
				holder.makeTagArea3.setVisibility(View.VISIBLE);

				holder.makeTagWatcher3 = new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						holder.myTagCheckBox3.setChecked(false);
					}

					@Override
					public void afterTextChanged(final Editable s) {
						selectedCount++;
						if (selectedCount > 8) {
							holder.myTagCheckBox3.setChecked(false);
							showToast("最多填写8个标签",false);
							selectedCount--;
						} else {
							tag3 = holder.makeTagEditText3.getText().toString();
							selectedCount--;
							holder.myTagCheckBox3.setChecked(true);
						}
					}
				};
				holder.makeTagEditText3.addTextChangedListener(holder.makeTagWatcher3);
				holder.myTagCheckBox3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isSelected) {// 自定义的这个比较特殊
						isSelectedMap.put(55, isSelected);
						if (isSelected) {
							tagList.add(holder.makeTagEditText3.getText().toString());
							userTagList.add(holder.makeTagEditText3.getText().toString());
							selectedCount++;
							tag3 = holder.makeTagEditText3.getText().toString();
							if (selectedCount > 8) {
								holder.myTagCheckBox3.setChecked(false);
								selectedCount--;
								tagList.remove(holder.makeTagEditText3.getText().toString());
								userTagList.remove(holder.makeTagEditText3.getText().toString());
								tag3 = "";
							}
						} else {
							tagList.remove(holder.makeTagEditText3.getText().toString());
							userTagList.remove(holder.makeTagEditText3.getText().toString());
							tag3 = "";
							selectedCount--;
						}
					}
				});
				holder.addTagBtn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {}
				});
			}
		}

		/**
		 * Exposes the shared selection map; setIsSelected replaces the activity's map, which both
		 * the click handler and setViewHanlder read.
		 */
		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelectedMap;
		}

		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			TagActivity.this.isSelectedMap = isSelected;
		}
	}

	/**
	 * Looks up every view of item_tag_list once per row view; all areas exist in every row, and
	 * setViewHanlder only switches their visibility.
	 */
	class ViewHolder extends BaseViewHolder {
		TextView tagName, tips, tagLabel;
		CheckBox tagCheckBox;
		LinearLayout selectArea;
		CheckBox myTagCheckBox1, myTagCheckBox2, myTagCheckBox3, myTagCheckBox4;
		RelativeLayout makeTagArea1, makeTagArea2, makeTagArea3, makeTagArea4;
		EditText makeTagEditText1, makeTagEditText2, makeTagEditText3, makeTagEditText4;
		ImageView addTagBtn1, addTagBtn2, addTagBtn3, addTagBtn4;
		/**
		 * The watcher last attached to each custom editor, kept so that a rebind can detach it
		 * before attaching a new one.
		 */
		TextWatcher makeTagWatcher1;
		TextWatcher makeTagWatcher2;
		TextWatcher makeTagWatcher3;

		public ViewHolder(View view) {
			super(view);
			selectArea = (LinearLayout) view.findViewById(R.id.selectArea);
			tagName = (TextView) view.findViewById(R.id.tagName);
			tips = (TextView) view.findViewById(R.id.tips);
			tagLabel = (TextView) view.findViewById(R.id.tagLabel);
			tagCheckBox = (CheckBox) view.findViewById(R.id.tagCheckBox);

			myTagCheckBox1 = (CheckBox) view.findViewById(R.id.my_tag_checkbox);
			myTagCheckBox2 = (CheckBox) view.findViewById(R.id.my_tag_checkbox2);
			myTagCheckBox3 = (CheckBox) view.findViewById(R.id.my_tag_checkbox3);
			myTagCheckBox4 = (CheckBox) view.findViewById(R.id.my_tag_checkbox4);

			makeTagArea1 = (RelativeLayout) view.findViewById(R.id.make_tag_area);
			makeTagArea2 = (RelativeLayout) view.findViewById(R.id.make_tag_area2);
			makeTagArea3 = (RelativeLayout) view.findViewById(R.id.make_tag_area3);
			makeTagArea4 = (RelativeLayout) view.findViewById(R.id.make_tag_area4);

			makeTagEditText1 = (EditText) view.findViewById(R.id.make_my_tag);
			makeTagEditText2 = (EditText) view.findViewById(R.id.make_my_tag2);
			makeTagEditText3 = (EditText) view.findViewById(R.id.make_my_tag3);
			makeTagEditText4 = (EditText) view.findViewById(R.id.make_my_tag4);

			addTagBtn1 = (ImageView) view.findViewById(R.id.add_tag_btn);
			addTagBtn2 = (ImageView) view.findViewById(R.id.add_tag_btn2);
			addTagBtn3 = (ImageView) view.findViewById(R.id.add_tag_btn3);
			addTagBtn4 = (ImageView) view.findViewById(R.id.add_tag_btn4);
		}
	}

}
