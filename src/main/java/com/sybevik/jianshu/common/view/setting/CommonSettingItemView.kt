/*
 * A settings row that inflates a fixed child layout, fills fields from XML attributes, then
 * renders them into the child views. The constructor runs in a fixed order: it inflates the
 * layout, runs extractAttrs, then runs renderView. renderView pushes each field through the same
 * public setters callers use later, so XML setup and code setup take one path. The right side
 * shows at most one widget at a time, chosen by an integer code. The switch and checkbox forward
 * checked changes to stored lambdas. Dividers, row height and left text color are also chosen by
 * integer codes, and setViewBuilder hands child views to a theme builder.
 */
package com.sybevik.jianshu.common.view.setting

import android.content.Context
import android.content.res.TypedArray
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.sybevik.jianshu.common.R
import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.util.DeviceUiUtils

import kotlinx.android.synthetic.main.view_common_setting.view.*
import org.jetbrains.anko.textColor

class CommonSettingItemView @JvmOverloads constructor(
      private val mContext: Context,
      var attributes: AttributeSet? = null,
      defStyleAttr: Int = 0
) : FrameLayout(mContext, attributes, defStyleAttr) {

  /**
   * Integer codes compared against the ints that extractAttrs reads, grouped by range: 1xxx
   * divider style, 2xxx left layout, 3xxx right widget, 4xxx right image size, 5xxx left text
   * color.
   */
  companion object {

    const val RIGHT_CONTENT_TYPE_IMAGE = 3001            // 右侧是图片

    const val RIGHT_CONTENT_TYPE_TEXT = 3002            // 右侧是文字
    /**
     * SINGLE clears and hides item_left_sub_text, and DOUBLE shows it; any other code leaves the
     * sub text as it is.
     */
    const val LEFT_CONTENT_TYPE_TEXT_SINGLE = 2001
    const val LEFT_CONTENT_TYPE_TEXT_DOUBLE = 2002

    const val RIGHT_CONTENT_TYPE_SWITCHER = 3003             // 右侧是开关
    const val RIGHT_CONTENT_TYPE_ARROW_TEXT = 3004             // 右侧是箭头和文字提醒
    /**
     * Shows item_right_checkbox and wires it to mCheckStatusLitener.
     */
    const val RIGHT_CONTENT_TYPE_ARROW_CHECKBOX = 3005
    /**
     * Neither initRightContent nor setRightContentType has a branch for this code, so the
     * right-side widgets keep the visibility the layout gave them.
     */
    const val RIGHT_CONTENT_TYPE_INVISIBLE = 3006             // 右侧不显示
    /**
     * FULL_SIZE falls into the else branch of setDividerLayoutParams, giving zero margins on both
     * sides.
     */
    const val FULL_SIZE = 1001                                   // 分割线顶满
    /**
     * Divider margins by code: CUT_ON_BOTH is 18dp on each side, CUT_ON_BOTH_FURTHER is 30dp on
     * each side, CUT_ON_LEFT is 18dp on the left only and CUT_ON_RIGHT is 18dp on the right only.
     */
    const val CUT_ON_BOTH = 1002
    const val CUT_ON_BOTH_FURTHER = 1003
    const val CUT_ON_LEFT = 1004
    const val CUT_ON_RIGHT = 1005
    /**
     * Hides the divider with GONE instead of changing its margins.
     */
    const val INVISIBLE = 1006


    /**
     * extractAttrs uses NORMAL as the default, and setRightImageSize leaves the image's layout
     * params alone for it; only SIGN changes them.
     */
    const val RIGHT_IMAGE_SIZE_NORMAL = 4001                                 // 右侧图片
    const val RIGHT_IMAGE_SIZE_SIGN = 4002                                 // 右侧图片
    const val LEFT_TEXT_COLOR_TYPE_DARK = 5001        // 深色
    const val LEFT_TEXT_COLOR_TYPE_LIGHT = 5002           // 浅色

    /**
     * Given in dp and converted with dpToPx only when no mainPartHeight attribute was set.
     */
    const val DEFAULT_MAIN_HEIGHT = 56f
    /**
     * Keys that tell initDivider which divider, and which stored type, to use.
     */
    const val DIVIDER_TYPE_TOP = "top"
    const val DIVIDER_TYPE_BOTTOM = "bottom"

  }

  /**
   * Called from the view's own click listener set in initClickLitener; while it is null, clicks on
   * the row do nothing.
   */
  private var mRootClickLitener: OnClickRootListener? = null
  /**
   * Both default to no-op lambdas, so the checked-change listeners can call them before a caller
   * registers anything.
   */
  private var mSwitchLitener: (Boolean) -> Unit = {}
  private var mCheckStatusLitener: (Boolean) -> Unit = {}

  private var mInfalter: LayoutInflater
  /**
   * Divider codes; 0 matches no branch in switchDividerType, so the divider stays as the layout
   * inflated it.
   */
  private var mTopDevierType = 0
  private var mBottomDeviderType = 0
  private var mLeftContentType = 0                   // 左侧主要内容的类型
  private var mLeftContentMainText: String? = ""               // 左侧主要内容的文字
  private var mContentLabelRes = 0
  private var mLeftContentSubText: String? = ""                   // 左侧次要内容文字- 小字体
  private var mRightContentType = 0                   // 右侧内容的类型
  private var mRightContentText: String? = ""
  private var mRightImageRes = 0              // 右侧如果是图片，图片的资源文件
  private var mRightImageSize = 0               // 右侧如果是图片，图片的大小
  /**
   * Changed only by setRightSwitcherEnable; a user toggle only calls mSwitchLitener, so
   * isRightSwitcherEnable returns the last value set in code.
   */
  private var mRightSwitcherEnable = false            // 右侧如果是开关，开关的状态
  private var mRightCheckBoxEnable = false
  private var mRightReminderText: String? = ""                  // 右侧提醒文字
  private var mLeftImageRes = 0
  /**
   * Read by setLeftDrawableAndEnable when it renders, and written by setLeftImageEnable.
   */
  var mLeftImageEnable = false
  private var mLeftContentMainTextColorType = 0
  private var mSubContentText: String? = ""
  /**
   * Pixel height taken from a dimension attribute; 0 selects DEFAULT_MAIN_HEIGHT.
   */
  private var mMainPartHeight = 0

  /**
   * Inflation must come first because every later step reaches child views through the synthetic
   * accessors, and the attributes must be read before renderView uses the fields.
   */
  init {
    this.mInfalter = LayoutInflater.from(mContext)
    this.initDefaultValues()
    // 读取自定义属性
    this.extractAttrs(attributes)

    this.renderView()
  }

  /**
   * Picks the same attribute that setLeftMainContentTextColor resolves, so theme binding matches
   * the current color type.
   */
  private fun getMainTextAttr(): Int =
      if (mLeftContentMainTextColorType == LEFT_TEXT_COLOR_TYPE_LIGHT) (R.attr.text_color_2) else (R.attr.color_2f_b1)

  /**
   * The lambda resolves to View.setOnClickListener, because this class's overload takes
   * OnClickRootListener, a Kotlin interface that a lambda cannot convert to.
   */
  private fun initClickLitener() {
    this.setOnClickListener {
      this@CommonSettingItemView.mRootClickLitener?.onRootClick()
    }
  }

  /**
   * attachToRoot is true, so the layout's views become children of this FrameLayout, where the
   * synthetic item_* properties find them.
   */
  private fun initDefaultValues() {
    mInfalter.inflate(R.layout.view_common_setting, this, true)
  }

  /**
   * Maps the key to both the stored type and the divider view; an unknown key yields a null view,
   * which switchDividerType ignores.
   */
  private fun initDivider(pos: String) {
    var type: Int
    type = when (pos) {
      DIVIDER_TYPE_BOTTOM -> mBottomDeviderType
      CommonSettingItemView.DIVIDER_TYPE_TOP -> mTopDevierType
      else -> 0
    }
    var v: View? = when (pos) {
      CommonSettingItemView.DIVIDER_TYPE_BOTTOM -> item_bottom_divider
      CommonSettingItemView.DIVIDER_TYPE_TOP -> item_top_divider
      else -> null
    }
    switchDividerType(type, v)
  }

  /**
   * The left content type is applied before the texts; a null or empty sub text leaves the sub
   * view's text unchanged.
   */
  private fun initLeftContent() {
    setLeftContentType(mLeftContentType)
    setLeftMainContentText(mLeftContentMainText)
    setContentLabelRes(mContentLabelRes)
    setLeftMainContentTextColor(mLeftContentMainTextColorType)
    setLeftSubContentText(mLeftContentSubText)
    setLeftDrawableAndEnable(mLeftImageRes)
  }

  /**
   * Sets height on the existing layoutParams object in place during construction, before the first
   * layout pass reads it.
   */
  private fun initMainBody() {
    var lp = item_main_root.layoutParams
    lp.height = if (mMainPartHeight == 0) DeviceUiUtils.dpToPx(DEFAULT_MAIN_HEIGHT) else mMainPartHeight
  }

  /**
   * Each branch calls a setter that also switches the visible widget; IMAGE with resource 0 and
   * TEXT with empty text return before switching.
   */
  private fun initRightContent() {
    when (mRightContentType) {
      RIGHT_CONTENT_TYPE_IMAGE -> setRightImageRes(mRightImageRes)
      RIGHT_CONTENT_TYPE_TEXT -> setRightText(mRightContentText)
      RIGHT_CONTENT_TYPE_SWITCHER -> setRightSwitcherEnable(mRightSwitcherEnable)
      RIGHT_CONTENT_TYPE_ARROW_TEXT -> setRightReminderText(mRightReminderText)
      RIGHT_CONTENT_TYPE_ARROW_CHECKBOX -> setRightCheckBoxEnable(mRightCheckBoxEnable)
    }
  }

  /**
   * Only non-empty text makes item_sub_part visible; null or "" keeps the layout's default.
   */
  private fun initSubContent() {
    mSubContentText?.let {
      if (!it.isEmpty())
        setSubContent(it)
    }
  }

  private fun renderView() {
    this.initMainBody()
    this.initDivider(DIVIDER_TYPE_TOP)
    this.initDivider(DIVIDER_TYPE_BOTTOM)
    this.initLeftContent()
    this.initRightContent()
    this.initSubContent()
    this.initClickLitener()
  }

  /**
   * Extract XML Attrs
   * @param attrs -- attributes from AttributeSet
   */
  private fun extractAttrs(attrs: AttributeSet?) {
    // Built from code without attributes, every field keeps its initial value: 0 codes, empty
    // strings and false flags.
    if (attrs == null) return

    // The TypedArray must be recycled after the reads below.
    val typeArray: TypedArray = mContext.obtainStyledAttributes(attrs, R.styleable.CommonSettingItemView)
    this.mTopDevierType = typeArray.getInt(R.styleable.CommonSettingItemView_topDivider, 0)
    this.mBottomDeviderType = typeArray.getInt(R.styleable.CommonSettingItemView_bottomDivider, 0)
    this.mLeftContentType = typeArray.getInt(R.styleable.CommonSettingItemView_leftContentType, 0)
    // getString returns null when the attribute is absent, so the string fields may become null
    // even though they start as "".
    this.mLeftContentMainText = typeArray.getString(R.styleable.CommonSettingItemView_leftContentMainText)
    this.mContentLabelRes = typeArray.getResourceId(R.styleable.CommonSettingItemView_labelRes, 0)
    this.mRightReminderText = typeArray.getString(R.styleable.CommonSettingItemView_rightReminderText)
    this.mLeftContentMainTextColorType = typeArray.getInt(R.styleable.CommonSettingItemView_leftContentMainTextColorType, 0)
    this.mLeftContentSubText = typeArray.getString(R.styleable.CommonSettingItemView_leftContentSubText)
    this.mLeftImageRes = typeArray.getResourceId(R.styleable.CommonSettingItemView_leftContentTextDrawable, 0)
    this.mLeftImageEnable = typeArray.getBoolean(R.styleable.CommonSettingItemView_leftDrawableEnable, false)
    this.mRightContentType = typeArray.getInt(R.styleable.CommonSettingItemView_rightContentType, 0)
    this.mRightContentText = typeArray.getString(R.styleable.CommonSettingItemView_rightContentText)
    this.mRightImageRes = typeArray.getResourceId(R.styleable.CommonSettingItemView_rightImageRes, 0)
    this.mRightImageSize = typeArray.getInt(R.styleable.CommonSettingItemView_rightImageSize, RIGHT_IMAGE_SIZE_NORMAL)
    this.mRightSwitcherEnable = typeArray.getBoolean(R.styleable.CommonSettingItemView_rightSwitcher, false)
    this.mRightCheckBoxEnable = typeArray.getBoolean(R.styleable.CommonSettingItemView_rightCheckbox, false)
    this.mSubContentText = typeArray.getString(R.styleable.CommonSettingItemView_subContentText)
    // getDimension returns pixels as a float, and toInt truncates it, for example 55.5 becomes 55.
    this.mMainPartHeight = typeArray.getDimension(R.styleable.CommonSettingItemView_mainPartHeight, 0f).toInt()

    typeArray.recycle()
  }

  /**
   * 分割线布局参数调整
   */
  private fun setDividerLayoutParams(dividerView: View, type: Int) {
    // The cast requires the divider's parent to be a LinearLayout; otherwise it throws
    // ClassCastException.
    val param = dividerView.layoutParams as LinearLayout.LayoutParams
    var leftMarginValue: Int
    var rightMarginValue: Int
    when (type) {
      CUT_ON_BOTH -> {
        leftMarginValue = DeviceUiUtils.dpToPx(18f)
        rightMarginValue = DeviceUiUtils.dpToPx(18f)
      }
      CUT_ON_BOTH_FURTHER -> {
        leftMarginValue = DeviceUiUtils.dpToPx(30f)
        rightMarginValue = DeviceUiUtils.dpToPx(30f)
      }
      CUT_ON_LEFT -> {
        leftMarginValue = DeviceUiUtils.dpToPx(18f)
        rightMarginValue = 0
      }
      CUT_ON_RIGHT -> {
        leftMarginValue = 0
        rightMarginValue = DeviceUiUtils.dpToPx(18f)
      }
      else -> {
        leftMarginValue = 0
        rightMarginValue = 0
      }
    }
    param.leftMargin = leftMarginValue
    param.rightMargin = rightMarginValue
    dividerView.layoutParams = param
    // The divider is always made visible here, so setting a margin type after INVISIBLE shows it
    // again.
    dividerView.visibility = View.VISIBLE
  }

  /**
   * Resource 0 hides the icon; otherwise the icon is shown, then dimmed or not according to
   * mLeftImageEnable.
   */
  private fun setLeftDrawableAndEnable(res: Int) {
    if (res != 0) {
      setLeftDrawable(res)
      setLeftImageEnable(mLeftImageEnable)
    } else {
      item_left_icon.visibility = View.GONE
    }
  }

  /**
   * 切换右侧内容类型
   */
  private fun setRightContentType(contentType: Int) {
    // Hiding all five widgets first means at most one is visible afterward; an unknown code leaves
    // all five hidden.
    item_right_image.visibility = View.GONE
    item_right_switcher.visibility = View.GONE
    item_right_text.visibility = View.GONE
    item_right_reminder.visibility = View.GONE
    item_right_checkbox.visibility = View.GONE
    when (contentType) {
      RIGHT_CONTENT_TYPE_IMAGE -> item_right_image.visibility = View.VISIBLE
      RIGHT_CONTENT_TYPE_TEXT -> item_right_text.visibility = View.VISIBLE
      RIGHT_CONTENT_TYPE_SWITCHER -> {
        item_right_switcher.visibility = View.VISIBLE
        // Installed again on each call, replacing the previous listener; it reads mSwitchLitener
        // when the event fires, so setOnSwitchListener works before or after this.
        item_right_switcher.setOnCheckedChangeListener { _, isChecked ->
          mSwitchLitener.invoke(isChecked)
        }
      }
      RIGHT_CONTENT_TYPE_ARROW_TEXT -> item_right_reminder.visibility = View.VISIBLE
      RIGHT_CONTENT_TYPE_ARROW_CHECKBOX -> {
        item_right_checkbox.visibility = View.VISIBLE
        item_right_checkbox.setOnCheckedChangeListener { _, isChecked ->
          mCheckStatusLitener.invoke(isChecked)
        }
      }
    }
  }

  /**
   * 切换分割线样式
   */
  private fun switchDividerType(type: Int, divider: View?) {
    // Codes with no branch, including 0, leave the divider untouched.
    if (divider == null) return
    when (type) {
      FULL_SIZE -> { // full size
        setDividerLayoutParams(divider, FULL_SIZE)
      }
      CUT_ON_BOTH -> {// 两边各一个
        setDividerLayoutParams(divider, CUT_ON_BOTH)
      }
      CUT_ON_BOTH_FURTHER -> {// 两边各一个
        setDividerLayoutParams(divider, CUT_ON_BOTH_FURTHER)
      }
      CUT_ON_LEFT -> {// cut on left
        setDividerLayoutParams(divider, CUT_ON_LEFT)
      }
      CUT_ON_RIGHT -> {// cut on right
        setDividerLayoutParams(divider, CUT_ON_RIGHT)
      }
      INVISIBLE -> {
        divider.visibility = View.GONE
      }
    }
  }

  /**
   * As a side effect, the right side switches to image mode, hiding any switch, text, reminder or
   * checkbox.
   */
  public fun getRightImgView(): ImageView {
    setRightContentType(RIGHT_CONTENT_TYPE_IMAGE)
    return this@CommonSettingItemView.item_right_image
  }

  /**
   * Clears the text as well as hiding the view, so showing it again needs setSubContent.
   */
  fun hideSubContent() {
    item_sub_part.visibility = View.GONE
    item_sub_part.text = ""
  }

  public fun isRightSwitcherEnable(): Boolean = mRightSwitcherEnable

  fun setBottomDividerType(type: Int) {
    switchDividerType(type, this.item_bottom_divider)
  }

  /**
   * The drawable goes in the right slot of the main text; any value of 0 or below clears it.
   */
  fun setContentLabelRes(drawableRes: Int) {
    mContentLabelRes = drawableRes
    item_left_main_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (drawableRes <= 0) 0 else drawableRes,
          0)
  }

  /**
   * Propagates only to the checkbox, switch and both left texts; the left icon and right image
   * keep their own enabled state.
   */
  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)
    item_right_checkbox?.isEnabled = enabled
    item_left_main_text?.isEnabled = enabled
    item_left_sub_text?.isEnabled = enabled
    item_right_switcher?.isEnabled = enabled
  }

  /**
   * Returns this so calls can be chained.
   */
  fun setLeftContentType(type: Int): CommonSettingItemView {
    when (type) {
      LEFT_CONTENT_TYPE_TEXT_DOUBLE -> this.item_left_sub_text.visibility = View.VISIBLE
      LEFT_CONTENT_TYPE_TEXT_SINGLE -> {
        this.item_left_sub_text.text = ""
        this.item_left_sub_text.visibility = View.GONE
      }
    }
    return this
  }

  fun setLeftDrawable(drawableRes: Int) {
    this.mLeftImageRes = drawableRes
    item_left_icon.setImageResource(drawableRes)
    item_left_icon.visibility = View.VISIBLE
  }

  fun setLeftImageEnable(enable: Boolean) {
    this.mLeftImageEnable = enable
    item_left_icon.isEnabled = enable
    // A disabled icon is drawn at 65% opacity.
    item_left_icon.alpha = if (enable) 1f else 0.65f
  }

  fun setLeftMainContentText(mainText: String?) {
    this.mLeftContentMainText = mainText
    this.item_left_main_text.text = this.mLeftContentMainText
  }

  /**
   * Resolves the theme attribute to a color resource once, at call time; later theme changes are
   * handled only through setViewBuilder.
   */
  fun setLeftMainContentTextColor(colorType: Int) {
    var target: Int
    val tv = TypedValue()
    mLeftContentMainTextColorType = colorType
    if (colorType == LEFT_TEXT_COLOR_TYPE_LIGHT) {
      mContext.getTheme().resolveAttribute(R.attr.text_color_2, tv, true)
      target = tv.resourceId
    } else {
      mContext.getTheme().resolveAttribute(R.attr.color_2f_b1, tv, true)
      target = tv.resourceId
    }
    this.item_left_main_text.textColor = mContext.resources.getColor(target)
  }

  fun setLeftSubContentText(subText: String?) {
    this.mLeftContentSubText = subText
    // A null or empty value is stored, but the previously shown text stays on screen.
    if (mLeftContentSubText == null || TextUtils.isEmpty(mLeftContentSubText)) return
    this.item_left_sub_text.text = this.mLeftContentSubText
  }

  /**
   * Takes a color int, not a resource id.
   */
  fun setLeftSubContentTextColor(color: Int) {
    this.item_left_sub_text.textColor = color
  }

  fun setOnCheckboxListener(listener: (Boolean) -> Unit) {
    this.mCheckStatusLitener = listener
  }

  /**
   * 设置点击事件
   * @param listener -- 回调
   */
  fun setOnClickListener(listener: OnClickRootListener) {
    this.mRootClickLitener = listener
  }

  fun setOnSwitchListener(listener: (Boolean) -> Unit) {
    this.mSwitchLitener = listener
  }

  fun setRightCheckBoxEnable(enable: Boolean) {
    setRightContentType(RIGHT_CONTENT_TYPE_ARROW_CHECKBOX)
    this.mRightCheckBoxEnable = enable
    item_right_checkbox.isChecked = enable
  }

  /**
   * Resource 0 is ignored completely, leaving the right content type unchanged.
   */
  fun setRightImageRes(imgRes: Int) {
    if (imgRes != 0) {
      setRightContentType(RIGHT_CONTENT_TYPE_IMAGE)
      mRightImageRes = imgRes
      setRightImageSize(mRightImageSize)
      item_right_image.setImageResource(imgRes)
    }
  }

  public fun setRightImageSize(imgSize: Int) {
    if (imgSize == 0) return
    when (imgSize) {
      RIGHT_IMAGE_SIZE_SIGN -> {
        // The new params replace the old ones, so any margins or gravity from the layout are
        // dropped.
        item_right_image.setLayoutParams(FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
      }
    }
  }

  public fun setRightReminderRedDot(show: Boolean) {
    // Independent of the right content type; the dot's visibility is not reset by
    // setRightContentType.
    this.item_reminder_reddot.visibility = if (show) View.VISIBLE else View.GONE
  }

  /**
   * 设置右侧提示文字
   */
  public fun setRightReminderText(reminderText: String?) {
    // Switches to reminder mode even for null or empty text, which shows an empty reminder.
    setRightContentType(RIGHT_CONTENT_TYPE_ARROW_TEXT)
    val text = if (TextUtils.isEmpty(reminderText)) null else reminderText
    if (text == null) {
      item_reminder_text.text = ""
    } else {
      item_reminder_text.text = text
    }
  }

  public fun setRightSwitcherEnable(enable: Boolean) {
    setRightContentType(RIGHT_CONTENT_TYPE_SWITCHER)
    this.mRightSwitcherEnable = enable
    item_right_switcher.setIsChecked(enable)
  }

  /**
   * Null or empty text returns early, so neither the type nor the stored text changes.
   */
  public fun setRightText(text: String?) {
    var content = if (TextUtils.isEmpty(text)) null else text
    if (content == null) return
    setRightContentType(RIGHT_CONTENT_TYPE_TEXT)
    this.mRightContentText = text
    item_right_text.text = content
  }

  fun setRootPadding(left: Int, top: Int, right: Int, bottom: Int) {
    // Pads item_main_root, not this FrameLayout, so the dividers keep their own margins.
    item_main_root.setPadding(left, top, right, bottom)
  }

  /**
   * 设置副文字
   */
  public fun setSubContent(subContentText: String) {
    item_sub_part.visibility = View.VISIBLE
    item_sub_part.text = subContentText
  }

  fun setTopDividerType(type: Int) {
    switchDividerType(type, this.item_top_divider)
  }

  /**
   * Reuses one builder for every view, calling setTargetView, then the attribute setters, then
   * build. The main text attribute follows the color type at call time, so a later color-type
   * change is not reflected in the binding.
   */
  fun setViewBuilder(builder: ThemeBinding.Builder?) {
    if (builder == null) return
    builder.setTargetView(item_top_divider)
    builder.setBackgroundAttr(R.attr.listview_divider)
    builder.build<View>()
    builder.setTargetView(item_bottom_divider)
    builder.setBackgroundAttr(R.attr.listview_divider)
    builder.build<View>()

    builder.setTargetView(item_left_main_text)
    builder.setTextColorAttr(getMainTextAttr())
    builder.build<View>()

    builder.setTargetView(item_left_sub_text)
    builder.setTextColorAttr(R.attr.color_99_88)
    builder.build<View>()

    builder.setTargetView(item_right_text)
    builder.setTextColorAttr(R.attr.color_99_88)
    builder.build<View>()

    builder.setTargetView(item_sub_part)
    builder.setBackgroundAttr(R.attr.color_f4_3a)
    builder.build<View>()
    builder.setTargetView(item_main_root)
    builder.setBackgroundAttr(R.attr.press_selector)
    builder.build<View>()

    builder.setTargetView(item_root)
    builder.setBackgroundAttr(R.attr.common_bg_white_black)
    builder.build<View>()

    builder.setTargetView(item_reminder_text)
    builder.setTextColorAttr(R.attr.gray500)
    builder.setDrawableAttr(R.attr.icon_common_setting_arrow)
    builder.build<View>()
  }

  /**
   * Row click callback registered through the setOnClickListener overload and called from
   * initClickLitener.
   */
  interface OnClickRootListener {
    fun onRootClick()
  }
}
