/*
 * Keeps one category row in step with its LogCategory and with the view model's observable
 * selected category. The setters and the observed selection each set a bit in mDirtyFlags and
 * request a rebind. executeBindings later takes and clears those bits under the lock and updates
 * only the views whose inputs changed. A tap on the row forwards the current category to the view
 * model's onCategorySelected, and any resulting change to the selection field restyles the rows
 * that watch it.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;

public class GbCategoriesItemBindingImpl extends GbCategoriesItemBinding implements com.tellalio.android.argus.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // listeners
    @NonNull
    private final android.view.View.OnClickListener mCallback7;

    public GbCategoriesItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The layout has three tagged views and none found only by id, hence a count of 3 with
        // null tables; indexes 0, 1 and 2 are the root, the label and the icon.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private GbCategoriesItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves slot 0 for observing the view model's
        // selectedCategory.
        super(bindingComponent, root, 1
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[1]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // The tags used to locate the views are cleared once the views are held in fields.
        this.categoryText.setTag(null);
        this.imageIcon.setTag(null);
        this.mainLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new com.tellalio.android.argus.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 stands for all inputs; 0x1 is the selection field, 0x2 the category and
                // 0x4 the view model.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 15 routes to the category setter and id 2 to the view model; any other id returns
        // false so the caller knows this layout lacks that variable.
        if (15 == variableId) {
            setLogCategory((com.tellalio.android.argus.v3logger.LogCategory) variable);
        }
        else if (2 == variableId) {
            setViewModel((com.tellalio.android.argus.v3logger.LoggingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setLogCategory(@Nullable com.tellalio.android.argus.v3logger.LogCategory LogCategory) {
        this.mLogCategory = LogCategory;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // notifyPropertyChanged informs listeners on this binding, and requestRebind then
        // schedules executeBindings.
        notifyPropertyChanged(15);
        super.requestRebind();
    }
    public void setViewModel(@Nullable com.tellalio.android.argus.v3logger.LoggingViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 holds the selectedCategory field registered in executeBindings.
                return onChangeViewModelSelectedCategory((androidx.databinding.ObservableField<com.tellalio.android.argus.v3logger.LogCategory>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelSelectedCategory(androidx.databinding.ObservableField<com.tellalio.android.argus.v3logger.LogCategory> ViewModelSelectedCategory, int fieldId) {
        // ObservableField reports set() with field id 0, so only a whole-value change marks bit
        // 0x1 and asks for a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits in one locked step means a setter running during the pass
        // sets fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.tellalio.android.argus.v3logger.LogCategory logCategory = mLogCategory;
        com.tellalio.android.argus.v3logger.LoggingViewModel viewModel = mViewModel;
        java.lang.String logCategoryDrawable = null;
        java.lang.String logCategoryName = null;
        android.graphics.drawable.Drawable imageIconBackground = null;
        int categoryTextColor = 0;
        int imageIconTextColor = 0;
        com.tellalio.android.argus.v3logger.LogCategory viewModelSelectedCategoryGet = null;
        androidx.databinding.ObservableField<com.tellalio.android.argus.v3logger.LogCategory> viewModelSelectedCategory = null;
        boolean isSelectedCategory = false;

        if ((dirtyFlags & 0xfL) != 0) {
                // 0xa means the category changed or everything was invalidated; only then are the
                // name and the icon glyph read again.
                if ((dirtyFlags & 0xaL) != 0) {
                        if (logCategory != null) {
                            // read logCategory.drawable
                            logCategoryDrawable = logCategory.drawable();
                            // read logCategory.name
                            logCategoryName = logCategory.name();
                        }
                }

                if (viewModel != null) {
                        // read viewModel.selectedCategory
                        viewModelSelectedCategory = viewModel.getSelectedCategory();
                }
                // Registering the current field, or unregistering when the view model is null,
                // keeps the row watching the selection of whichever view model is set now.
                updateRegistration(0, viewModelSelectedCategory);


                // The comparison below uses reference identity, so only the same LogCategory
                // instance counts as selected; with no view model and no category both sides are
                // null and the row takes the selected styling.
                if ((dirtyFlags & 0xfL) != 0) {
                    // read viewModel.selectedCategory.get()
                    viewModelSelectedCategoryGet = (viewModelSelectedCategory != null) ? viewModelSelectedCategory.get() : null;
                }
                // the item is highlighted when it is the selected category
                isSelectedCategory = (viewModelSelectedCategoryGet) == (logCategory);
            if((dirtyFlags & 0xfL) != 0) {
                if(isSelectedCategory) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                }
            }

                // Selected rows get a white glyph on blue_circle_button and a blue label; other
                // rows get a grey glyph on grey_circle_button and a grey label. These resources
                // are resolved on every pass.
                imageIconTextColor = ((isSelectedCategory) ? (getColorFromResource(imageIcon, R.color.white)) : (getColorFromResource(imageIcon, R.color.gb_grey_color)));
                imageIconBackground = ((isSelectedCategory) ? (getDrawableFromResource(imageIcon, R.drawable.blue_circle_button)) : (getDrawableFromResource(imageIcon, R.drawable.grey_circle_button)));
                categoryTextColor = ((isSelectedCategory) ? (getColorFromResource(categoryText, R.color.gb_blue_color)) : (getColorFromResource(categoryText, R.color.gb_grey_color)));
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // A null category leaves both values null, so the label and the glyph are set to null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.categoryText, logCategoryName);
            this.imageIcon.setText(logCategoryDrawable);
        }
        if ((dirtyFlags & 0xfL) != 0) {
            this.categoryText.setTextColor(categoryTextColor);
            this.imageIcon.setTextColor(imageIconTextColor);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.imageIcon, imageIconBackground);
        }
        // The listener is attached only on a full invalidation, which the constructor triggers; it
        // reads the fields at click time, so later setter calls need no new listener.
        if ((dirtyFlags & 0x8L) != 0) {
            this.mainLayout.setOnClickListener(mCallback7);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // logCategory
        com.tellalio.android.argus.v3logger.LogCategory logCategory = mLogCategory;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.tellalio.android.argus.v3logger.LoggingViewModel viewModel = mViewModel;

        // With no view model the tap is dropped; a null category is still passed on.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.onCategorySelected(logCategory);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
