package com.tellalio.android.argus.utils;

import com.tellalio.android.argus.api.model.Gender;
import com.tellalio.android.argus.api.model.UserProfile;
import com.google.android.gms.ads.AdRequest;

import java.util.Date;

public class AdUtils {
    /**
     * A null profile still produces a valid request, just without gender or birthday targeting.
     */
    public static AdRequest buildAdRequestForCurrentUser(UserProfile userProfile) {
        return buildAdForUser(userProfile)
                .build();
    }

    private static AdRequest.Builder buildAdForUser(UserProfile userProfile) {

        AdRequest.Builder builder = new AdRequest.Builder();

        if(userProfile == null) {
            return builder;
        }

        // UNKNOWN and any other gender leave the gender unset on the builder.
        Gender gender = userProfile.getGender(Gender.UNKNOWN);
        if(gender == Gender.MALE) {
            builder.setGender(AdRequest.GENDER_MALE);
        } else if(gender == Gender.FEMALE) {
            builder.setGender(AdRequest.GENDER_FEMALE);
        }

        Date birthday = userProfile.getBirthday();

        // A missing birthday leaves age targeting unset.
        if(birthday != null) {
            builder.setBirthday(birthday);
        }

        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        return builder;

    }
}
