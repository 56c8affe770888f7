package com.tellalio.android.argus.post_premium_purchase;

import java.util.List;

/**
 * The post-purchase unlock screen: two cards of unlocked features, with colors from the app
 * settings.
 */
public interface UnlockPremiumContract {

    interface View {
        void showProgress(boolean show);

        void showCardOneData(String title, String buttonText, String buttonColor);

        void showCardOneContent(List content);

        void showCardTwoData(String title, String buttonText, String buttonColor);

        void showCardTwoContent(List content);

        void setBackgroundColor(int color);

        void setHeaderColor(int color);

        void setTextColor(int color);
    }

    interface Presenter {
        void onCreate();

        void onDestroy();
    }
}
