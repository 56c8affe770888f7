/*
 * Declares one static method taking a Context; its body runs no code.
 */
package com.tellalio.android.argus.authentication;

import android.content.Context;

public class MemberOfferClass {
    public static void showMemberOfferScreen(Context context){
    }
}
