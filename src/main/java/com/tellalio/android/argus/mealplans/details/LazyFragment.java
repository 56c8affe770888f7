package com.tellalio.android.argus.mealplans.details;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import android.view.LayoutInflater;

/**
 * A pager page that builds its content only once it is shown to the user: {@link #setupUi} runs
 * once, when the view exists and the page is visible; {@link #uiInitialized} tells whether it ran.
 */
public abstract class LazyFragment extends Fragment {

    protected boolean uiInitialized = false;
    private boolean visibleToUser = true;

    protected abstract void setupUi(LayoutInflater inflater, View rootView);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        uiInitialized = false;
        setupUiIfNeeded();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        setupUiIfNeeded();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        uiInitialized = false;
    }

    private void setupUiIfNeeded() {
        if (!uiInitialized && visibleToUser && getView() != null && isAdded()) {
            uiInitialized = true;
            setupUi(getLayoutInflater(), getView());
        }
    }
}
