/*
 * Builds one bottom-bar item from an inflated layout holding a font-glyph icon view, an image icon
 * view and a label. Styled attributes are read first, the bound views are then filled, and the
 * inflated view is added last. The item is in image mode once setIconDrawable has been called, and
 * in text-icon mode otherwise. setActive switches icon and text between the normal and selected
 * colours and icons stored by the setters, so colour or icon setters only take full effect on the
 * next setActive call.
 */
package com.tellalio.android.argus.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import butterknife.BindView
import butterknife.ButterKnife
import com.tellalio.android.argus.R
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.CenteredCustomFontView

/**
 * Custom view used in order to create a navigation item for a bottom bar.
 */
class NavigationItem : FrameLayout {
    @BindView(R.id.navigationItemIconDrawable)
    lateinit var iconDrawableImageView: ImageView

    @BindView(R.id.navigation_item_text)
    lateinit var textView: TextView

    @BindView(R.id.navigation_item_icon)
    lateinit var textIconView: CenteredCustomFontView

    private lateinit var mContext: Context

    private var selectedTextColor = 0
    private var normalTextColor = 0

    private var selectedIconColor = 0
    private var normalIconColor = 0
    private var normalTextIcon: String? = null
    private var selectedTextIcon: String? = null
    private var normalDrawable: Drawable? = null
    private var selectedDrawableIcon: Drawable? = null
    private var iconSize = 0
    private var text: String? = ""
    /**
     * -1 means no gravity attribute was given; setupLayout then centres the content.
     */
    private var gravity = -1
    private var hasText = true

    constructor(context: Context) : super(context) {
        mContext = context
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(attrs)
    }

    /**
     * The same value is stored as the normal and the selected icon, so setActive shows no change
     * of glyph until selectedTextIcon is replaced. The view shows the glyph that
     * ArgusIconMap.instance returns for the name.
     */
    fun setTextIcon(iconName: String?) {
        normalTextIcon = iconName
        selectedTextIcon = iconName
        textIconView!!.visibility = View.VISIBLE
        iconDrawableImageView.visibility = View.GONE
        setIconText(ArgusIconMap.instance[iconName])
    }

    /**
     * The drawable kept here switches setActive into image mode. The image is shown through
     * PicassoImageLoader, while later setActive calls use the stored drawables directly.
     */
    fun setIconDrawable(icon: Int) {
        normalDrawable = getDrawable(icon)
        textIconView.visibility = View.GONE
        iconDrawableImageView.visibility = View.VISIBLE
        PicassoImageLoader.loadInto(icon, iconDrawableImageView)
    }

    /**
     * Should be set along with setIconDrawable, because setActive(true) passes
     * selectedDrawableIcon, which is null until this runs.
     */
    fun setSelectedIconDrawable(icon: Int) {
        selectedDrawableIcon = getDrawable(icon)
    }

    private fun setIconDrawable(icon: Drawable?) {
        textIconView.visibility = View.GONE
        iconDrawableImageView.visibility = View.VISIBLE
        iconDrawableImageView.setImageDrawable(icon)
    }

    fun setText(text: String?) {
        this.text = text
        textView.text = text
    }

    fun setTextSize(size: Int) {
        iconSize = size
        initTextSize()
    }

    private fun initTextSize() {
        textIconView.setTextSize(iconSize)
    }

    /**
     * Takes a colour resource id. It sets the normal label colour and the normal icon colour, and
     * applies the icon colour to both icon views at once.
     */
    fun setColor(color: Int) {
        normalTextColor = getColor(color)
        normalIconColor = normalTextColor
        setIconColor(color)
        textView.setTextColor(normalTextColor)
    }

    fun setIconColor(color: Int) {
        normalIconColor = getColor(color)
        setTextIconColor(normalIconColor)
        setDrawableIconColor(normalIconColor)
    }

    /**
     * Same effect as setIconColor: the resolved colour becomes the normal icon colour and is
     * applied to both icon views.
     */
    fun setIconTintColor(color: Int) {
        normalIconColor = getColor(color)
        setTextIconColor(normalIconColor)
        setDrawableIconColor(normalIconColor)
    }

    private fun setTextIconColor(color: Int) {
        textIconView.setTextColor(color)
    }

    private fun setDrawableIconColor(iconColor: Int) {
        iconDrawableImageView.setColorFilter(iconColor)
    }

    /**
     * Only stores the resolved colour for text and icon; nothing changes on screen until
     * setActive(true).
     */
    fun setSelectedColor(color: Int) {
        selectedTextColor = getColor(color)
        selectedIconColor = selectedTextColor
    }

    /**
     * Colours go to both icon views whatever the mode, so switching modes later keeps the right
     * tint.
     */
    fun setActive(selected: Boolean) {
        if (normalDrawable != null) {
            setIconDrawable(if (selected) selectedDrawableIcon else normalDrawable)
        } else {
            textIconView.visibility = View.VISIBLE
            iconDrawableImageView.visibility = View.GONE
        }
        val selectedIconColor = if (selected) this.selectedIconColor else normalIconColor
        setTextIconColor(selectedIconColor)
        setDrawableIconColor(selectedIconColor)
        textView.setTextColor(if (selected) selectedTextColor else normalTextColor)
        if (!"CM".equals("GB", ignoreCase = true) && !"CM".equals("ihr", ignoreCase = true) && !"CM".equals("sleep", ignoreCase = true)) {
            setIconText(selected, selectedTextIcon)
        }
    }

    private fun setIconText(selected: Boolean, selectedIconName: String?) {
        setIconText(if (!selected) normalTextIcon else selectedIconName)
    }

    private fun setIconText(text: String?) {
        textIconView!!.text = text
    }

    /**
     * readValuesFromAttributes only fills fields, but ButterKnife.bind must come before
     * setupValuesFromAttrs, which touches the bound views. The view is inflated without attaching
     * so setupLayout can give it its own params before addView.
     */
    private fun init(attrs: AttributeSet?) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_navigation_item, this, false)
        readValuesFromAttributes(attrs)
        ButterKnife.bind(this, view)
        setupValuesFromAttrs(text)
        setupLayout(view, gravity)
    }

    /**
     * The selected-colour fallback differs between the branches: bottom_bar_selected_icon_color
     * when attrs exist, activity_select_icon_color when the view is built in code.
     */
    private fun readValuesFromAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val context = this.context
            val a = context.theme.obtainStyledAttributes(
                    attrs, R.styleable.NavigationItem, 0, 0)
            try {
                normalTextColor = a.getColor(R.styleable.NavigationItem_normalColor, getColor(R.color.bottom_bar_normal_icon_color))
                selectedTextColor = a.getInteger(R.styleable.NavigationItem_selectedColor,
                        getColor(R.color.bottom_bar_selected_icon_color))
                normalTextIcon = a.getString(R.styleable.NavigationItem_iconName)
                iconSize = a.getDimension(R.styleable.NavigationItem_iconSize, resources.getDimension(R.dimen.bottom_navigation_item_icon_height)).toInt()
                text = a.getString(R.styleable.NavigationItem_text)
                selectedTextIcon = a.getString(R.styleable.NavigationItem_selectedIconName)
                // An empty or missing selectedIconName falls back to the normal icon.
                selectedTextIcon = if (TextUtils.isEmpty(selectedTextIcon)) normalTextIcon else selectedTextIcon
                gravity = a.getInteger(R.styleable.NavigationItem_android_gravity, -1)
                hasText = a.getBoolean(R.styleable.NavigationItem_hasText, hasText)
            } finally {
                a.recycle()
            }
        } else {
            normalTextColor = getColor(R.color.bottom_bar_normal_icon_color)
            selectedTextColor = getColor(R.color.activity_select_icon_color)
        }
        normalIconColor = normalTextColor
        selectedIconColor = selectedTextColor
    }

    /**
     * An icon name that maps to an empty string leaves the item without a text icon. When it maps
     * to a glyph, both stored icons become mapped glyphs, which setActive later writes directly.
     */
    private fun setupValuesFromAttrs(text: String?) {
        val iconName: String = ArgusIconMap.instance[normalTextIcon]
        if (!TextUtils.isEmpty(iconName)) {
            val selectedIconName: String = ArgusIconMap.instance[selectedTextIcon]
            setTextIcon(iconName)
            selectedTextIcon = selectedIconName
        }
        initTextSize()
        textView.setTextColor(selectedTextColor)
        // Puts the item in its unselected state and overwrites the selected text colour set just
        // above.
        setActive(false)
        setText(text)
        textView.visibility = if (hasText) View.VISIBLE else View.GONE
    }

    /**
     * The item fills its parent, while the inflated content wraps its width inside it, placed by
     * the gravity attribute or centred when that is -1.
     */
    private fun setupLayout(view: View, gravity: Int) {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val params = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.gravity = if (gravity == -1) Gravity.CENTER else gravity
        view.layoutParams = params
        addView(view)
    }

    private fun getColor(color: Int): Int {
        return ContextCompat.getColor(context, color)
    }

    private fun getDrawable(drawableRes: Int): Drawable? {
        return ContextCompat.getDrawable(context, drawableRes)
    }
}
