/*
 * Drives a text-overlay editing screen: a TextEditView holds the image and the text templets
 * placed on it, and a sub view offers a horizontal templet strip plus a settings panel for color,
 * alignment, bold, shadow and font. onActivate binds views and listeners on the first activation
 * only; on every activation it reloads the source bitmap, creates fresh decoders, and either loads
 * templets at once or waits for ResourceInitManager to report TEXT_TEMPLET ready. loadTemplets
 * reads templets and fonts on a pool thread, prunes them in prepareResources, then fills both
 * adapters on the UI thread and applies the first templet. Text is typed in a separate full-screen
 * window added through WindowManager. onAttach unregisters the listener, detaches the adapters and
 * releases the decoders.
 */
package com.miritix.camera.android.edit.text;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.database.DataStateListener;
import com.miritix.camera.android.database.ResourceAssets;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.text.FontItem;
import com.miritix.camera.android.database.text.TempletBean;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditSession;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.sticker.decode.StickerDecoder;
import com.miritix.camera.android.edit.text.adapter.TempletAdapter;
import com.miritix.camera.android.edit.text.adapter.TypefaceAdapter;
import com.miritix.camera.android.edit.text.core.TextStyle;
import com.miritix.camera.android.edit.text.core.TextTempletPluginHelper;
import com.miritix.camera.android.edit.text.decode.TypefaceDecoder;
import com.miritix.camera.android.edit.text.utils.TempletItemDecoration;
import com.miritix.camera.android.edit.text.view.ColorListView;
import com.miritix.camera.android.edit.text.view.TextEditView;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.FileUtil;
import com.miritix.camera.android.util.FontLoader;
import com.miritix.camera.android.util.KeyboardUtil;
import com.miritix.camera.android.util.ScreenUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TextEditPlugin extends BaseEditController {

	/**
	 * Icons for the align button. The order matches alignments below, so a single alignIndex
	 * selects both the icon and the Layout.Alignment.
	 */
	private final int[] alignIcons = { R.mipmap.edit_text_align_left, R.mipmap.edit_text_align_center, R.mipmap.edit_text_align_right };
	private final Layout.Alignment[] alignments = { Layout.Alignment.ALIGN_NORMAL, Layout.Alignment.ALIGN_CENTER, Layout.Alignment.ALIGN_OPPOSITE };

	/**
	 * Built once on the first showTextInput call and reused for every later addView of the shade
	 * window.
	 */
	private WindowManager.LayoutParams shadeLayoutParams;

	private FrameLayout shadeLayout;
	private ImageView cancelButton;
	private ImageView confirmButton;
	private TextView cleanButton;
	private AppCompatEditText shadeEditText;

	private View templetLayout;
	private ImageView fontSettingButton;
	private RecyclerView templetRecyclerView;

	private View settingLayout;
	private ColorListView colorListView;
	private View colorListBackground;
	private ImageView alignButton;
	private ImageView styleButton;
	private ImageView shaderButton;
	
	private RecyclerView fontRecyclerView;
	private ImageView fontSettingBackButton;

	/**
	 * Always 0..2. The align button advances it modulo 3, and syncControls resets it from the
	 * view.
	 */
	private int alignIndex;
	/**
	 * Panel mirrors of the selected templet's bold and shadow state. They set button alpha (1.0
	 * on, 0.3 off) and are overwritten by syncControls.
	 */
	private boolean bold, shaderEnabled;

	private List<TempletBean> templets;
	private List<FontItem> fonts;
	private StickerDecoder stickerDecoder;
	private TypefaceDecoder textDecoder;
	private TempletAdapter templetAdapter;
	private TypefaceAdapter fontAdapter;

	/**
	 * Created lazily the first time templets are not ready, registered in onActivate, then
	 * unregistered and cleared in onAttach.
	 */
	private DataStateListener resourceListener;

	/**
	 * Incremented when a load starts and decremented on the UI thread when that load's results are
	 * applied.
	 */
	private AtomicInteger loadingCount = new AtomicInteger(0);

	@Override
	public View createMainView() {
		return createTextEditView();
	}

	@Override
	protected void onActivate(EditSession session, boolean isFirstInit) {
		// Views and listeners are bound only on the first activation. Everything after this block
		// runs on every activation.
		if (isFirstInit) {

			templetLayout = subView.findViewById(R.id.text_templet_layout);
			fontSettingButton = (ImageView) subView.findViewById(R.id.text_font_setting);
			templetRecyclerView = (RecyclerView) subView.findViewById(R.id.text_templet_recyclerview);

			settingLayout = subView.findViewById(R.id.text_setting_layout);
			colorListView = (ColorListView) subView.findViewById(R.id.color_listview);
			colorListBackground = subView.findViewById(R.id.color_listview_bg);
			alignButton = (ImageView) subView.findViewById(R.id.text_align);
			styleButton = (ImageView) subView.findViewById(R.id.text_style);
			shaderButton = (ImageView) subView.findViewById(R.id.text_shader);

			fontRecyclerView = (RecyclerView) subView.findViewById(R.id.font_recycle_view);
			fontSettingBackButton = (ImageView) subView.findViewById(R.id.font_setting_back);

			// 设置颜色列表
			int[] colorList = getResources2().getIntArray(R.array.font_color_list);
			colorListView.setColorList(colorList);
			// 调整布局参数
			float cH = 1.0f * ScreenUtil.screenWidth / colorList.length;
			float cHP = colorListView.getAddHeight(cH);
			ViewGroup.LayoutParams lp = settingLayout.getLayoutParams();
			// Panel height is the tab height plus the bottom bar height plus the extra height
			// ColorListView reports for that cell size.
			lp.height = Math.round(getResources2().getDimension(R.dimen.edit_default_tab_Height) + getResources2().getDimension(R.dimen.edit_bottom_bar_height) + cHP);
			settingLayout.setLayoutParams(lp);
			// 设置颜色监听
			colorListView.setSelectedColorListener(new ColorListView.ColorSelectListener() {
				@Override
				public void onColorSelected(int color) {
					((TextEditView) mainView).setTextColor(color);
				}
			});
			// 为背景设置固定高度
			lp = colorListBackground.getLayoutParams();
			// The background strip is exactly one cell tall, e.g. 90 px in the example above.
			lp.height = Math.round(cH);
			colorListBackground.setLayoutParams(lp);

			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v == fontSettingButton) {
						// 进入设置页面
						showSettingPanel();
					} else if (v == alignButton) {
						// Cycles 0 → 1 → 2 → 0, so pressing while right-aligned returns to left.
						alignIndex = (alignIndex + 1) % alignIcons.length;
						alignButton.setImageResource(alignIcons[alignIndex]);
						((TextEditView) mainView).setTextAlign(alignments[alignIndex]);
					} else if (v == styleButton) {
						bold = !bold;
						styleButton.setAlpha(bold ? 1.0f : 0.3f);
						((TextEditView) mainView).setTextStyle(bold ? TextStyle.BOLD : TextStyle.NORMAL);
					} else if (v == shaderButton) {
						shaderEnabled = !shaderEnabled;
						shaderButton.setAlpha(shaderEnabled ? 1.0f : 0.3f);
						((TextEditView) mainView).setShader(shaderEnabled);
					} else if (v == fontSettingBackButton) {
						// 返回上一步
						hideSettingPanel();
					}
				}
			};

			fontSettingButton.setOnClickListener(clickListener);
			alignButton.setOnClickListener(clickListener);
			styleButton.setOnClickListener(clickListener);
			shaderButton.setOnClickListener(clickListener);
			fontSettingBackButton.setOnClickListener(clickListener);

			((TextEditView) mainView).setEditListener(new TextEditView.TextEditListener() {
				@Override
				public void onEditText(String text) {
					showTextInput(text);
				}

				@Override
				public void onTempletCountChanged(int id) {
					// Confirm is enabled only while the reported value is positive, and disabled
					// at zero or below.
					if (id > 0) {
						setConfirmEnable(true);
					} else {
						setConfirmEnable(false);
					}
				}

				@Override
				public void onSelectChanged(boolean hasSelection) {
					if (hasSelection) {
						fontSettingButton.setVisibility(View.VISIBLE);
					} else {
						fontSettingButton.setVisibility(View.GONE);
						// Losing the selection also closes the settings panel, so its controls are
						// never shown without a selected templet.
						hideSettingPanel();
					}
					syncControls();
				}
			});

			templetAdapter = new TempletAdapter(getContext(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each templet item carries its TempletBean as the view tag. The plugin is
					// loaded from its local path with the view's drawable area and current
					// selection, and the view then adds it or switches the selected one.
					TempletBean tb = (TempletBean) v.getTag();
					((TextEditView) mainView).addOrSwitchTextTemplet(
							TextTempletPluginHelper.loadTextTempletPlugin(getContext(), tb.getLocalPath(), tb.getPackageName(), tb.getPluginInfo(), ((TextEditView) mainView).getSupportDrawableRect(), ((TextEditView) mainView).getSelectedTemplet()));
				}
			});

			fontAdapter = new TypefaceAdapter(getContext(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FontItem tb = (FontItem) v.getTag();
					((TextEditView) mainView).setFont(tb.getPackageName(), tb.getLocalPath());
					// Marks the tapped font in the list only after the view has been told to use
					// it.
					fontAdapter.selectItem(tb);
				}
			});

			templetRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
			templetRecyclerView.addItemDecoration(new TempletItemDecoration(DensityUtil.dpToPx(getContext(), 10f), DensityUtil.dpToPx(getContext(), 5f)));
			templetRecyclerView.setItemAnimator(null); // 禁用默认动画

			fontRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
			fontRecyclerView.addItemDecoration(new TempletItemDecoration(DensityUtil.dpToPx(getContext(), 21f), DensityUtil.dpToPx(getContext(), 10.5f)));
			fontRecyclerView.setItemAnimator(null); // 禁用默认动画
		}

		// 强制刷新Text界面源图片
		((TextEditView) mainView).setImageBitmap(bitmapSource.getCurrentBitmap());

		// Confirm stays off until onTempletCountChanged reports a positive value. The font setting
		// button stays hidden until onSelectChanged reports a selection.
		setConfirmEnable(false);
		fontSettingButton.setVisibility(View.GONE);

		setBottomBarName(R.string.edit_text);

		// New decoders on each activation, because onAttach cancels and releases the previous
		// pair.
		textDecoder = new TypefaceDecoder();
		stickerDecoder = new StickerDecoder();

		templetAdapter.setDecoder(stickerDecoder);
		fontAdapter.setDecoder(textDecoder);

		// When templets are not ready, the loading indicator shows and loadTemplets runs only once
		// the listener receives a successful state change.
		if (!ResourceInitManager.getInstance().isResourceReady(ResourceType.TEXT_TEMPLET)) {
			showLoading();
			if (resourceListener == null) {
				resourceListener = new DataStateListener() {
					@Override
					public void onDataStateChanged(ResourceType type, boolean isSuccess) {
						if (isSuccess) {
							loadTemplets();
						}
					}
				};
			}
			// The same listener object is registered on each activation that finds templets not
			// ready.
			ResourceInitManager.getInstance().register(ResourceType.TEXT_TEMPLET, resourceListener);
		} else {
			showLoading();
			loadTemplets();
		}

		// Records an analytics event each time the text editor is entered.
		TalkingDataTracker.onEvent(getContext(), "EditTextCli");

	}

	/**
	 * 在后台读取模板和字体列表，然后在UI线程中刷新列表并应用第一个模板
	 */
	private void loadTemplets() {
		loadingCount.incrementAndGet();
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Both database queries run on the pool thread, keeping them off the UI thread.
				final List<TempletBean> templetList = ResourceDatabase.getInstance(getContext()).getTextTempletDao().loadByType(ResourceType.TEXT_TEMPLET);
				final List<FontItem> fontList = ResourceDatabase.getInstance(getContext()).getTypefaceDao().loadByType(ResourceType.TEXT_TYPEFACE);
				// prepareResources edits both lists in place, including asset copies, before the
				// UI sees them.
				prepareResources(templetList, fontList);
				// If the controller is no longer active, the results are dropped and no view is
				// touched.
				if (!isActive()) {
					return;
				}
				getContext().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingCount.decrementAndGet();
						templets = templetList;
						fonts = fontList;
						templetAdapter.setItems(templets);
						templetRecyclerView.setAdapter(templetAdapter);
						fontAdapter.setItems(fonts);
						fontRecyclerView.setAdapter(fontAdapter);
						// The first templet is applied and selected only when the list is
						// non-empty. An empty list still fills the adapters and dismisses loading.
						if (templets.size() > 0) {
							TempletBean first = templets.get(0);
							((TextEditView) mainView).addOrSwitchTextTemplet(
									TextTempletPluginHelper.loadTextTempletPlugin(getContext(), first.getLocalPath(), first.getPackageName(), first.getPluginInfo(), ((TextEditView) mainView).getSupportDrawableRect(), ((TextEditView) mainView).getSelectedTemplet()));
							templetAdapter.selectPosition(0);
						}
						dismissLoading();
					}
				});
			}
		});
	}

	/**
	 * Copies alignment, bold, shadow, color and font from the view's current state into the panel
	 * controls, so the panel matches whichever templet is selected.
	 */
	private void syncControls() {
		// 同步当前TextEditView和和设置布局的状态
		Layout.Alignment align = ((TextEditView) mainView).getTextAlign();
		// If the view's alignment matches none of the three, alignIndex keeps its previous value.
		if (align == alignments[0]) {
			alignIndex = 0;
		} else if (align == alignments[1]) {
			alignIndex = 1;
		} else if (align == alignments[2]) {
			alignIndex = 2;
		}
		bold = ((TextEditView) mainView).getTextStyle() == TextStyle.BOLD;
		shaderEnabled = ((TextEditView) mainView).getShader();

		// 同步当前设置
		alignButton.setImageResource(alignIcons[alignIndex]);
		styleButton.setAlpha(bold ? 1.0f : 0.3f);
		shaderButton.setAlpha(shaderEnabled ? 1.0f : 0.3f);
		colorListView.setSelectedColor(((TextEditView) mainView).getTextColor());

		// 获取当前的font，并设定其在列表中的位置
		String curFont = ((TextEditView) mainView).getCurFontPackageName();
		// Linear search by package name, where the first match wins. With no match, the font
		// adapter's selection is left unchanged.
		for (int i = 0, size = fonts.size(); i < size; i++) {
			if (curFont.equals(fonts.get(i).getPackageName())) {
				fontAdapter.selectPosition(i);
				break;
			}
		}
		
		// Posted to the view's queue, so the scroll runs after the current UI work, using the
		// position just selected.
		fontRecyclerView.post(new Runnable() {
			
			@Override
			public void run() {
				fontRecyclerView.scrollToPosition(fontAdapter.getSelectedPosition());
			}
		});
		
	}

	/**
	 * 预处理资源，移除缺损的资源，并在字体列表开头加入默认字体<br/>
	 */
	private void prepareResources(List<TempletBean> t, List<FontItem> f) {
		// Removing an element shifts later ones left, so i and size step back to revisit the same
		// index. E.g. removing index 2 of 5 makes the old index 3 the new index 2, and size
		// becomes 4.
		for (int i = 0, size = t.size(); i < size; i++) {
			TempletBean templet = t.get(i);
			// Only installed templets whose pack file is missing need handling. In modeBack the
			// templet is marked not downloaded instead of copied.
			if (templet.isDownloaded() && templet.getThumbPath() == null) {
				if (templet.getMode() == StoragePaths.modeBack) {
					templet.setDownloaded(false);
				} else {
					// 拷贝Assets文件
					String thumbPath = ResourceAssets.copyAssetTemplet(getContext(), ResourceType.TEXT_TEMPLET, templet.getPackageName());
					if (TextUtils.isEmpty(thumbPath)) {
						// 该资源缺损，删除
						t.remove(i);
						i--;
						size--;
						continue;
					}
				}
			}
		}
		for (int i = 0, size = f.size(); i < size; i++) {
			FontItem typeface = f.get(i);
			if (typeface.isDownloaded()) {
				// Only downloaded fonts are checked. One whose file no longer exists is removed,
				// and fonts not downloaded are kept.
				if (!FileUtil.exists(typeface.getLocalPath())) {
					// 该资源缺损
					f.remove(typeface);
					i--;
					size--;
					continue;
				}
			}
		}
		// Added after pruning, so the default entry always sits at index 0 and is never checked
		// against a file.
		FontItem dt = new FontItem("default", "default", ResourceType.TEXT_TYPEFACE, 0, false, false, false);
		dt.setName("default");
		f.add(0, dt);
	}

	/**
	 * 显示设置面板
	 * @return 面板的状态是否已经改变，false表示当前面板已经显示
	 */
	private boolean showSettingPanel() {
		// Acts only when the panel is hidden, so a repeated tap neither restarts the animation nor
		// resyncs the controls.
		if (settingLayout.getVisibility() == View.GONE) {
			templetLayout.setVisibility(View.GONE);
			settingLayout.setVisibility(View.VISIBLE);
			// Stops any slide still running before the new one starts.
			settingLayout.clearAnimation();
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
			settingLayout.startAnimation(anim);

			// The bottom bar collapses to 0 while the panel is open; hideSettingPanel restores it
			// to getLargeTabHeight.
			setBottomBarHeight(0);
			// 同步设置页面中的控件状态
			syncControls();
			return true;
		}
		return false;
	}

	/**
	 * 隐藏设置面板
	 * @return 面板状态是否已改变，false表示当前面板已经隐藏
	 */
	private boolean hideSettingPanel() {
		// Only a visible panel is hidden; the return value tells hasBottomBar whether anything
		// changed.
		if (settingLayout.getVisibility() == View.VISIBLE) {
			templetLayout.setVisibility(View.VISIBLE);
			settingLayout.setVisibility(View.GONE);
			settingLayout.clearAnimation();
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out);
			settingLayout.startAnimation(anim);

			setBottomBarHeight(getLargeTabHeight());
			return true;
		}
		return false;
	}

	@Override
	protected void onAttach(EditSession session) {
		// After this, a later TEXT_TEMPLET state change no longer triggers loadTemplets for this
		// controller.
		if (resourceListener != null) {
			ResourceInitManager.getInstance().unregister(ResourceType.TEXT_TEMPLET, resourceListener);
			resourceListener = null;
		}

		// Adapters are detached here and attached again when the next loadTemplets finishes.
		fontRecyclerView.setAdapter(null);
		templetRecyclerView.setAdapter(null);
		((TextEditView) mainView).restore();

		// These decoders are replaced by new instances in onActivate.
		textDecoder.cancelAll();
		stickerDecoder.release();
	}

	@Override
	public void release() {

	}

	public TextEditView createTextEditView() {
		TextEditView edit = new TextEditView(getContext());
		edit.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return edit;
	}

	@Override
	public View createBottomView() {
		return null;
	}

	@Override
	public View createSubView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.text_layout, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	@Override
	public boolean isAvailable() {
		// Writes the view's rendered bitmap back as the source image, then returns to the default
		// function and records the confirm event.
		updateSrcBitmap(((TextEditView) mainView).getDstBitmap());
		enterDefaultFunction();
		TalkingDataTracker.onEvent(getContext(), "EditTextConfirm");
		return true;
	}

	@Override
	public boolean canApply() {
		enterDefaultFunction();
		TalkingDataTracker.onEvent(getContext(), "EditTextCancel");
		return true;
	}

	@Override
	public boolean hasBottomBar() {
		// If the settings panel was open, closing it is the whole action. Otherwise it falls
		// through to canApply, which returns to the default function.
		if (hideSettingPanel()) {
			return true;
		} else {
			return canApply();
		}
	}

	@Override
	public boolean needsTabBar() {
		return true;
	}

	@Override
	public boolean acceptsIntent(Intent intent) {
		return false;
	}

	@Override
	public float getLargeTabHeight() {
		return getResources2().getDimension(R.dimen.edit_bottom_bar_height);
	}

	@Override
	public float getDefaultTabHeight() {
		return getResources2().getDimension(R.dimen.edit_default_tab_Height);
	}

	private void showTextInput(String content) {
		final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// The shade window and its views are built on first use and kept. Later calls only reset
		// the text and re-add the window.
		if (shadeLayout == null) {
			shadeLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.text_shade_layout, null, false);
			cancelButton = (ImageView) shadeLayout.findViewById(R.id.cancel);
			confirmButton = (ImageView) shadeLayout.findViewById(R.id.confirm);
			cleanButton = (TextView) shadeLayout.findViewById(R.id.clean_text);
			shadeEditText = (AppCompatEditText) shadeLayout.findViewById(R.id.edit_text);

			shadeEditText.requestFocus();
			shadeEditText.setFocusable(true);
			shadeEditText.setFocusableInTouchMode(true);
			shadeEditText.setTypeface(FontLoader.getTypeface(getContext(), "fonts/The.Northern.Block_Acrom.Bold.ttf"));
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A local WindowManager lookup shadows the outer one, since this listener
					// outlives the call that created it.
					final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
					if (v.getId() == R.id.cancel) {
						// removeView is called only while the window is attached, so a second tap
						// does nothing.
						if (shadeLayout.getParent() != null) {							
							KeyboardUtil.hideSoftInput(getContext(), shadeEditText);
							wm.removeView(shadeLayout);
						}
					} else if (v.getId() == R.id.confirm) {
						((TextEditView) mainView).setText(shadeEditText.getText().toString());
						// The confirmed text is pushed to the view before the keyboard is hidden
						// and the window removed.
						KeyboardUtil.hideSoftInput(getContext(), shadeEditText);
						if (shadeLayout.getParent() != null) {							
							wm.removeView(shadeLayout);
						}
					} else if (v.getId() == R.id.clean_text) {
						shadeEditText.setText("");
					}
				}
			};
			cancelButton.setOnClickListener(clickListener);
			confirmButton.setOnClickListener(clickListener);
			cleanButton.setOnClickListener(clickListener);

			shadeLayoutParams = new WindowManager.LayoutParams();
			shadeLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			shadeLayoutParams.format = PixelFormat.RGBA_8888;
			// FLAG_NOT_TOUCH_MODAL lets touches outside this window's bounds go to windows behind
			// it.
			shadeLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			shadeLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			shadeLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			shadeLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			shadeLayoutParams.alpha = 1.0f;
			// ADJUST_RESIZE shrinks the window to make room for the keyboard. STATE_HIDDEN keeps
			// the keyboard from opening on its own; it is opened explicitly at the end of this
			// method.
			shadeLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
		}
		shadeEditText.setText(content);
		// Puts the cursor after the last character, e.g. offset 5 for "Hello".
		shadeEditText.setSelection(content.length());
		// The window is added only when detached, so repeated edit requests never add it twice.
		if (shadeLayout.getParent() == null) {
			wm.addView(shadeLayout, shadeLayoutParams);
		}
		KeyboardUtil.showSoftInput(getContext(), shadeEditText);
	}
}
